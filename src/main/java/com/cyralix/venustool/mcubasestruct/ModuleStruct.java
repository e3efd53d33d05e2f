/*
 * Holds one module of the peripheral tree: name, type (defaulting to "Peripheral"), group, state,
 * tab names, and its widget nodes keyed by name in insertion order. The lists and the map are
 * handed out live, so callers fill them in place. The multi-level check looks only at the
 * top-level nodes, for a NodeStruct that has children.
 */
package com.cyralix.venustool.mcubasestruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A peripheral or middleware module: its widget nodes in file order, keyed by name.
 */
public class ModuleStruct implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String moduleType = "Peripheral";
    private String group = "";
    private int state;
    private List<String> tabs = new ArrayList<String>();
    /**
     * A LinkedHashMap keeps nodes in the order they were added, so iterating over them gives file
     * order.
     */
    private LinkedHashMap<String, WidgetNodeStruct> widgetNodes = new LinkedHashMap<String, WidgetNodeStruct>();

    public ModuleStruct(String name) {
        this.name = name;
    }

    public String getNodeName() { return name; }
    public String getModuleType() { return moduleType; }
    public void setModuleType(String moduleType) { this.moduleType = moduleType; }
    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public List<String> getTabs() { return tabs; }
    public LinkedHashMap<String, WidgetNodeStruct> getWidgetNodes() { return widgetNodes; }

    /** True when some node of the module holds child nodes. */
    public boolean checkForMultiLevelNodes() {
        // Children of children are not examined; one non-empty top-level node is enough to return
        // true.
        for (WidgetNodeStruct widget : widgetNodes.values()) {
            if (widget instanceof NodeStruct && !((NodeStruct) widget).getChildNodes().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputed on each call, so it reflects nodes added after earlier checks.
     */
    public boolean getMultiNodeFlag() {
        return checkForMultiLevelNodes();
    }
}
