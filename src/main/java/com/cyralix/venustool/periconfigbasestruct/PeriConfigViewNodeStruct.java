package com.cyralix.venustool.periconfigbasestruct;

/**
 * A module entry of a Group tab group; the name is its key in the group.
 */
public class PeriConfigViewNodeStruct {
}
