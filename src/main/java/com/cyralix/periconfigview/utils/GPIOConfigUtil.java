package com.cyralix.periconfigview.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import com.cyralix.pinoutview.peripheral.PeripheralStrategyRegistry;
import com.cyralix.pinoutview.pinpackage.PackageAbstract;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.gpio.GPIOInfoUtil;

/**
 * Keeps the GPIO table ({@link GPIOInfoUtil#GPIOConfigInfoMap}) in step with the pads' used state.
 */
public class GPIOConfigUtil {

    /** Applies and empties the pending lists: rows of deleted pads go, rows of added pads come. */
    public static void UpdatePeriConfigInfo() {
        for (GD32PinPad pad : PerisConfigUtil.DeletePinList) {
            // A pad already cleared names no peripheral: its row goes from whichever holds it.
            boolean cleared = pad.getPinUsedPeri() == null || pad.getPinUsedPeri().isEmpty();
            for (String peri : new ArrayList<String>(GPIOInfoUtil.GPIOConfigInfoMap.keySet())) {
                Map<String, Vector<String>> rows = GPIOInfoUtil.GPIOConfigInfoMap.get(peri);
                if (cleared || peri.equals(periKey(pad))) {
                    rows.remove(pad.getPinName());
                    if (rows.isEmpty()) {
                        GPIOInfoUtil.GPIOConfigInfoMap.remove(peri);
                    }
                }
            }
        }
        for (GD32PinPad pad : PerisConfigUtil.AddPinList) {
            addRow(pad);
        }
        PerisConfigUtil.DeletePinList.clear();
        PerisConfigUtil.AddPinList.clear();
    }

    /** Rebuilds the table from every pad's used state; the pending lists are dropped. */
    public static void reconcilePinAssignments() {
        GPIOInfoUtil.GPIOConfigInfoMap.clear();
        PerisConfigUtil.DeletePinList.clear();
        PerisConfigUtil.AddPinList.clear();
        GlobalVariables gv = GlobalVariables.getInstance();
        for (int i = 0; i < gv.GetPinPackageNum(); i++) {
            GD32PinPad pad = gv.GetPinInfo(i);
            if (pad == null) {
                continue;
            }
            if (pad.getGPIOModel() == 1 || pad.getGPIOModel() == 2) {
                for (GD32PinPad child : pad.getChildGD32PinPads()) {
                    addRow(child);
                }
            } else {
                addRow(pad);
            }
        }
    }

    /** Adds the row of a used pad; a label from the peripheral strategies is also set on the live pad. */
    private static void addRow(GD32PinPad pad) {
        String function = pad.getPinUsedFunctionStr();
        if (pad.getPinUsedType() == 0 || function == null || function.isEmpty()) {
            return;
        }
        String pinName = pad.getPinName();
        String label;
        if (PeripheralStrategyRegistry.supportsPinLabel(function)) {
            label = PeripheralStrategyRegistry.getPinLabel(pinName, function);
            GD32PinPad live = GlobalVariables.getInstance().GetPinInfo(pad.getPinIndex());
            if (live != null) {
                live.setPinUseLabel(label);
                // The pin was drawn before its label was known: show the label there now.
                PackageAbstract view = PinoutUtil.getInstance().packageAbstract;
                if (view != null && view.PinPanels != null && GlobalVariables.getInstance().isShowUserLabel) {
                    view.PinPanels[live.getPinIndex()].setPinFun(label);
                }
            }
        } else {
            label = pad.getPinUseLabel() == null ? "" : pad.getPinUseLabel();
        }
        String peri = periKey(pad);
        GPIOInfoUtil.GPIOConfigInfoMap.computeIfAbsent(peri, k -> new LinkedHashMap<String, Vector<String>>())
                .put(pinName, new Vector<String>(Arrays.asList(pinName, function, peri, label)));
    }

    /** The pad's used peripheral, "GPIO" when it has none. */
    private static String periKey(GD32PinPad pad) {
        String peri = pad.getPinUsedPeri();
        return peri == null || peri.isEmpty() ? "GPIO" : peri;
    }
}
