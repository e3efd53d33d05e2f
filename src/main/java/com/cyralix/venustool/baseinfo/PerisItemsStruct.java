package com.cyralix.venustool.baseinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A used node of the older peripheral map: the functions it places.
 */
public class PerisItemsStruct {
    private List<String> functions = new ArrayList<String>();

    public List<String> getFuction() { return functions; }
}
