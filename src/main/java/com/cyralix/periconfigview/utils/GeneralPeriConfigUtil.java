package com.cyralix.periconfigview.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton holding the user's parameter values of each peripheral, keyed by module name.
 */
public class GeneralPeriConfigUtil {
    private static final GeneralPeriConfigUtil instance = new GeneralPeriConfigUtil();
    private final Map<String, Map<String, String>> periUserConfigVars = new HashMap<String, Map<String, String>>();

    public static GeneralPeriConfigUtil getInstance() {
        return instance;
    }

    /** Drops the stored parameter values of the module. */
    public void ClearPeriUserConfigVars(String moduleName) {
        periUserConfigVars.remove(moduleName);
    }
}
