package com.cyralix.venustool.baseinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of the peripheral table in dictionary mode: its id, type code (1 check box, 2 combo),
 * state bits and display items.
 */
public class ColumnSpec {
    private final String id;
    private final int type;
    private final int state;
    private final List<ColumnItem> items = new ArrayList<ColumnItem>();

    public ColumnSpec(String id, int type, int state) {
        this.id = id;
        this.type = type;
        this.state = state;
    }

    public String getId() { return id; }
    public int getType() { return type; }
    public int getState() { return state; }
    public List<ColumnItem> getItems() { return items; }
}
