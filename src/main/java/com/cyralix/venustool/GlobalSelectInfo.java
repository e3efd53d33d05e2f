/*
 * Keeps one shared instance, made when the class loads, whose selector info the start fills with
 * the chosen part and other code reads back.
 */
package com.cyralix.venustool;

import com.cyralix.venustool.baseinfo.MCUSeletorInfo;

/**
 * Holds the part chosen at start.
 */
public class GlobalSelectInfo {
    private static final GlobalSelectInfo instance = new GlobalSelectInfo();
    private final MCUSeletorInfo mcuSeletorInfo = new MCUSeletorInfo();

    private GlobalSelectInfo() {
    }

    public static GlobalSelectInfo getInstance() {
        return instance;
    }

    public MCUSeletorInfo getMcuSeletorInfo() {
        return mcuSeletorInfo;
    }
}
