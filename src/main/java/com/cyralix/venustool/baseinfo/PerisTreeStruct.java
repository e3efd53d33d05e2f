package com.cyralix.venustool.baseinfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One node of the peripheral tree in the older format: its name, parent, children, whether it can
 * be expanded, and its Type, Function and Action attributes (or its text for an item node).
 */
public class PerisTreeStruct {
    private String name;
    private PerisTreeStruct parentNode;
    private boolean parentAttribute;
    private List<PerisTreeStruct> childs = new ArrayList<PerisTreeStruct>();
    private String action = "";
    private List<String> functions = new ArrayList<String>();
    private String data = "";
    private boolean itemFlag;

    public PerisTreeStruct(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /** The first child of that name, or null. */
    public PerisTreeStruct getChild(String name) {
        for (PerisTreeStruct child : childs) {
            if (child.getName() != null && child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    public List<PerisTreeStruct> getChilds() { return childs; }
    public void addChildNode(PerisTreeStruct child) { childs.add(child); }
    public PerisTreeStruct getParentNode() { return parentNode; }
    public void setParentNode(PerisTreeStruct parent) { this.parentNode = parent; }
    public boolean getParentAttribute() { return parentAttribute; }
    public void setParentAttribute(boolean isParent) { this.parentAttribute = isParent; }
    public boolean isLeaf() { return childs.isEmpty(); }

    /** Takes the Function (comma separated) and Action attributes; absent ones stay empty. */
    public void setInfo(Map<String, String> info) {
        action = info.getOrDefault("Action", "");
        String function = info.getOrDefault("Function", "");
        functions = function.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(function.split(",")));
    }

    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public List<String> getFunction() { return functions; }
    public void setData(String data) { this.data = data; }
    public void setItemFlag(boolean itemFlag) { this.itemFlag = itemFlag; }
}
