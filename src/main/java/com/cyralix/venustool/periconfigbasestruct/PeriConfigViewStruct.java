package com.cyralix.venustool.periconfigbasestruct;

import java.util.LinkedHashMap;

/**
 * The module groups of the Group tab, keyed by group name in file order.
 */
public class PeriConfigViewStruct {
    private final LinkedHashMap<String, PeriConfigGroupStruct> periTypeGroupMap = new LinkedHashMap<String, PeriConfigGroupStruct>();

    public LinkedHashMap<String, PeriConfigGroupStruct> getPeriTypeGroupMap() { return periTypeGroupMap; }
}
