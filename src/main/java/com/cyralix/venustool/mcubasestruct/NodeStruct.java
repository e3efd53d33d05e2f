package com.cyralix.venustool.mcubasestruct;

import java.util.LinkedHashMap;

/**
 * A register node of a module. A node with Parent="Y" holds child nodes; the top node of a chain
 * has no parent node.
 */
public class NodeStruct extends WidgetNodeStruct {
    private static final long serialVersionUID = 1L;

    private NodeStruct parentNode;
    private boolean parent;
    private LinkedHashMap<String, NodeStruct> childNodes = new LinkedHashMap<String, NodeStruct>();

    public NodeStruct(String name) {
        super(name, "Node");
    }

    public NodeStruct getParentNode() { return parentNode; }
    public void setParentNode(NodeStruct parentNode) { this.parentNode = parentNode; }
    public boolean getParent() { return parent; }
    public void setParent(boolean parent) { this.parent = parent; }
    public LinkedHashMap<String, NodeStruct> getChildNodes() { return childNodes; }
}
