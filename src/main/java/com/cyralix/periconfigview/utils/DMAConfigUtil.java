package com.cyralix.periconfigview.utils;

import java.util.ArrayList;
import java.util.List;

import com.cyralix.venustool.GlobalVariables;

/**
 * Keeps the list of peripherals that can request DMA (the used ones) in step with
 * PeripheralConfigObjMap.
 */
public class DMAConfigUtil {
    private static final List<String> DMAPeriList = new ArrayList<String>();

    /** Adds the module when it is used, removes it otherwise. */
    public static void UpdatePeriConfigInfo(String moduleName) {
        if (GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(moduleName)) {
            if (!DMAPeriList.contains(moduleName)) {
                DMAPeriList.add(moduleName);
            }
        } else {
            DMAPeriList.remove(moduleName);
        }
    }
}
