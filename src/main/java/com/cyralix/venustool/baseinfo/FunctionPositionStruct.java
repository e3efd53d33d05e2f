package com.cyralix.venustool.baseinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Where a function sits in the older peripheral tree: peripheral, node, item and the functions
 * placed there.
 */
public class FunctionPositionStruct implements Serializable {
    private static final long serialVersionUID = 1L;

    private String peris = "";
    private String node = "";
    private String item = "";
    private List<String> functions = new ArrayList<String>();

    public FunctionPositionStruct() { }

    public void setPeris(String peris) { this.peris = peris; }
    public void setNode(String node) { this.node = node; }
    public void setItem(String item) { this.item = item; }
    public void setFunction(List<String> functions) { this.functions = functions; }
}
