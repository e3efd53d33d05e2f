package com.cyralix.venustool.baseinfo;

/**
 * A value of a dictionary column and the text the table shows for it.
 */
public class ColumnItem {
    private final String value;
    private final String display;

    public ColumnItem(String value, String display) {
        this.value = value;
        this.display = display;
    }

    public String getValue() { return value; }
    public String getDisplay() { return display; }
}
