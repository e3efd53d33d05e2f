package com.cyralix.venustool.mcubasestruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One entry of a module in the peripheral tree: a register node ("Node") or a table column control
 * ("Control"). The type is the ControlType ordinal, the state holds bits 0 (disabled), 1 (hidden)
 * and 6 (removed), and the value is "true"/"false" for check boxes or an item name for combos.
 */
public class WidgetNodeStruct implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name = "";
    private String nodeType = "Node";
    private int type;
    private int state;
    private String value = "";
    private String defaultValue = "";
    private LinkedHashMap<String, ItemStruct> items = new LinkedHashMap<String, ItemStruct>();
    private List<String> functions = new ArrayList<String>();
    private ModuleStruct module;

    public WidgetNodeStruct(String name, String nodeType) {
        this.name = name;
        this.nodeType = nodeType;
    }

    public String getNodeName() { return name; }
    public String getNodeType() { return nodeType; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getDefaultValue() { return defaultValue; }
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
    public List<String> getFunctionLst() { return functions; }
    public LinkedHashMap<String, ItemStruct> getItems() { return items; }
    public ModuleStruct getModule() { return module; }
    public void setModule(ModuleStruct module) { this.module = module; }
}
