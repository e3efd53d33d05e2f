package com.cyralix.logging.ide;

import java.util.logging.Logger;

/**
 * Program log over java.util.logging: the category names the logger, debug logs at FINE and
 * error at SEVERE.
 */
public class LogManager {
    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void debug(String category, String message) {
        Logger.getLogger(category).fine(message);
    }

    public void error(String category, String message) {
        Logger.getLogger(category).severe(message);
    }
}
