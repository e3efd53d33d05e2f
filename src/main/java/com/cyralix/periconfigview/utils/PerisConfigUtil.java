package com.cyralix.periconfigview.utils;

import java.util.ArrayList;
import java.util.List;

import com.cyralix.venustool.baseinfo.GD32PinPad;

/**
 * The pending GPIO-table changes: pads whose rows are to be added or removed by
 * {@link GPIOConfigUtil#UpdatePeriConfigInfo()}.
 */
public class PerisConfigUtil {
    public static List<GD32PinPad> AddPinList = new ArrayList<GD32PinPad>();
    public static List<GD32PinPad> DeletePinList = new ArrayList<GD32PinPad>();
}
