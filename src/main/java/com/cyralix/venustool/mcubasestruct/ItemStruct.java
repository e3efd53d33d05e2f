package com.cyralix.venustool.mcubasestruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One choice of a combo node: its name, its display text (the value), its action ("Set" places
 * the functions on pins), its functions, its state bits and the node that holds it.
 */
public class ItemStruct implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private String action = "";
    private int state;
    private List<String> functions = new ArrayList<String>();
    private WidgetNodeStruct parentNode;

    public ItemStruct(String name) {
        this.name = name;
        this.value = name;
    }

    public String getNodeName() { return name; }
    public String getValue() { return value; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public List<String> getFunctionLst() { return functions; }
    public WidgetNodeStruct getParentNode() { return parentNode; }
    public void setParentNode(WidgetNodeStruct parentNode) { this.parentNode = parentNode; }
}
