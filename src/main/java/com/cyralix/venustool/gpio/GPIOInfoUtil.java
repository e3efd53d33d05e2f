package com.cyralix.venustool.gpio;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The GPIO table: peripheral ("GPIO" for plain pins) to pin name to the row
 * [pin name, function, peripheral, user label].
 */
public class GPIOInfoUtil {
    public static Map<String, Map<String, Vector<String>>> GPIOConfigInfoMap =
            new LinkedHashMap<String, Map<String, Vector<String>>>();

    /** Column names in row order. */
    private static final List<String> COLUMNS = Arrays.asList("PinName", "Function", "Peripheral", "UserLabel");

    /** The index of the named column in a row, -1 for an unknown name. */
    public static int getConfigColIndex(String columnName) {
        return COLUMNS.indexOf(columnName);
    }
}
