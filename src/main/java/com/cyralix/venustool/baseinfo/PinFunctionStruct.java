package com.cyralix.venustool.baseinfo;

import java.io.Serializable;

/**
 * One function a pin offers: its name, its peripheral, its alternate-function value and whether
 * it is an analog function or one that several peripherals share (Exclusive in the pin data).
 */
public class PinFunctionStruct implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String peri;
    private final String af;
    private final boolean analog;
    private final boolean exclusive;

    public PinFunctionStruct(String name, String peri, String af, boolean analog, boolean exclusive) {
        this.name = name;
        this.peri = peri;
        this.af = af;
        this.analog = analog;
        this.exclusive = exclusive;
    }

    public String getPinFunctionName() { return name; }
    public String getPinFunctionPeri() { return peri; }
    public String getAFValue() { return af; }
    public boolean isAnalog() { return analog; }
    public boolean isExclusive() { return exclusive; }
}
