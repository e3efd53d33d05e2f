package com.cyralix.venustool.baseinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Dictionary of a PerisTree file: the table columns with their states and display texts.
 */
public class PeriTreeDictionary {
    private final List<ColumnSpec> columns = new ArrayList<ColumnSpec>();

    public List<ColumnSpec> getColumns() { return columns; }
}
