package com.cyralix.venustool.baseinfo;

/**
 * One condition of a relation rule: the node at path Node of peripheral Peris holds Value.
 */
public class RelateNodeStruct {
    private String peris;
    private String node;
    private String value;

    public RelateNodeStruct() { }

    public String getPeris() { return peris; }
    public void setPeris(String v) { this.peris = v; }
    public String getNode() { return node; }
    public void setNode(String v) { this.node = v; }
    public String getValue() { return value; }
    public void setValue(String v) { this.value = v; }
}
