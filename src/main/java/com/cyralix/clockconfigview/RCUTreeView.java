package com.cyralix.clockconfigview;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import com.cyralix.venustool.GlobalVariables;

/**
 * Singleton view of the clock tree; keeps the list of enabled peripheral clocks (the used peripherals).
 */
public class RCUTreeView {
    private static final RCUTreeView instance = new RCUTreeView();
    private List<String> enabledPeriClocks = new ArrayList<String>();

    public static RCUTreeView getInstance() {
        return instance;
    }

    /** Refreshes the enabled peripheral clocks from PeripheralConfigObjMap, sorted by name. */
    public void UpdateView(boolean flag) {
        enabledPeriClocks = new ArrayList<String>(new TreeSet<String>(
                GlobalVariables.getInstance().PeripheralConfigObjMap.keySet()));
    }
}
