package com.cyralix.venustool.mcubasestruct;

/**
 * A table column control of a module (a check box or combo cell in the peripheral table).
 */
public class ControlStruct extends WidgetNodeStruct {
    private static final long serialVersionUID = 1L;

    public ControlStruct(String name) {
        super(name, "Control");
    }
}
