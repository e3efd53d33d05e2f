package com.cyralix.venustool.baseinfo;

import java.io.Serializable;

/**
 * One function a pin offers: its name, its peripheral, its alternate-function value and whether
 * it is an analog function.
 */
public class PinFunctionStruct implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String peri;
    private final String af;
    private final boolean analog;

    public PinFunctionStruct(String name, String peri, String af, boolean analog) {
        this.name = name;
        this.peri = peri;
        this.af = af;
        this.analog = analog;
    }

    public String getPinFunctionName() { return name; }
    public String getPinFunctionPeri() { return peri; }
    public String getAFValue() { return af; }
    public boolean isAnalog() { return analog; }
}
