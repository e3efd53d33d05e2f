package com.cyralix.venustool.mcubasestruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The peripheral tree of a part: its modules in file order and the table columns (names and
 * type codes, "1" check box and "2" combo) outside dictionary mode.
 */
public class MCUStruct implements Serializable {
    private static final long serialVersionUID = 1L;

    private LinkedHashMap<String, ModuleStruct> modules = new LinkedHashMap<String, ModuleStruct>();
    private List<String> groupLst = new ArrayList<String>();
    private List<String> groupTypeLst = new ArrayList<String>();

    public LinkedHashMap<String, ModuleStruct> getModules() { return modules; }
    public List<String> getGroupLst() { return groupLst; }
    public List<String> getGroupTypeLst() { return groupTypeLst; }
}
