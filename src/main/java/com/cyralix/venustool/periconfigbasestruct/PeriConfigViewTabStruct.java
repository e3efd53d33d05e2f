package com.cyralix.venustool.periconfigbasestruct;

/**
 * A configuration tab of a middleware module; the peripheral it names is its key.
 */
public class PeriConfigViewTabStruct {
}
