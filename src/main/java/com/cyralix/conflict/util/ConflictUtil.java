package com.cyralix.conflict.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the rule engine: the indexes of the pins that a pin change affects.
 */
public class ConflictUtil {
    private static final ConflictUtil INSTANCE = new ConflictUtil();

    public List<Integer> pinUpdateList = new ArrayList<Integer>();

    public static ConflictUtil getInstance() {
        return INSTANCE;
    }
}
