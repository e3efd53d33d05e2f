package com.cyralix.venustool.periconfigbasestruct;

import java.util.LinkedHashMap;

/**
 * One group of the Group tab: its modules, keyed by name.
 */
public class PeriConfigGroupStruct {
    private final LinkedHashMap<String, PeriConfigViewNodeStruct> nodeList = new LinkedHashMap<String, PeriConfigViewNodeStruct>();

    public LinkedHashMap<String, PeriConfigViewNodeStruct> getNodeList() { return nodeList; }
}
