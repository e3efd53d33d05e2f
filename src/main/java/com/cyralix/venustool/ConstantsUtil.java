package com.cyralix.venustool;

/**
 * Constants shared by the peripheral tree code.
 */
public class ConstantsUtil {
    /** Control kinds; the ordinal is the Type attribute of the PerisTree file (0 Label, 1 CheckBox, 2 Combox). */
    public enum ControlType { Label, CheckBox, Combox }
}
