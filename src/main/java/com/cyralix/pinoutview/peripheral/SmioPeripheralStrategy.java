/*
 * Keeps SMIO I/O pins in step with the peripheral's settings after any of its values change. For
 * each "IOn Bypass" node it builds the function name as module name, underscore, n. The pin is
 * occupied when the Enable node is true and that I/O is set to Disable (not bypassed); otherwise
 * the pin is released. Both paths go through the shared GD32MCU object and the PinoutUtil
 * singleton.
 */
package com.cyralix.pinoutview.peripheral;

import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.gd32mcu.GD32MCU;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcubasestruct.WidgetNodeStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SmioPeripheralStrategy implements PeripheralStrategy {
	private static final String SERIES = "GD32T23x";
	private static final Pattern PERIPHERAL_NAME = Pattern.compile("SMIO\\d+");
	private static final Pattern IO_NODE_NAME = Pattern.compile("IO(\\d+) Bypass");
	private static final String ENABLE_NODE = "Enable";
	private static final String ENABLED_VALUE = "true";
	private static final String NOT_BYPASSED_ITEM = "Disable";
	private static final String FUNCTION_SEPARATOR = "_";

	@Override
	public boolean supportsSeries(String series) {
		return SERIES.equals(series);
	}

	@Override
	public boolean supportsPeripheral(String peripheral) {
		// Accepts SMIO followed by one or more digits, such as SMIO0; a bare "SMIO" does not
		// match.
		return PERIPHERAL_NAME.matcher(peripheral).matches();
	}

	@Override
	public void afterValueChange(NodeStruct node) {
		ModuleStruct module = ControlConflict.getModuleByNode(node);
		WidgetNodeStruct enableNode = module.getWidgetNodes().get(ENABLE_NODE);
		// A missing Enable node counts as disabled, so every I/O pin is released.
		boolean enabled = enableNode != null && ENABLED_VALUE.equalsIgnoreCase(enableNode.getValue());
		for (WidgetNodeStruct widget : module.getWidgetNodes().values()) {
			Matcher ioMatcher = IO_NODE_NAME.matcher(widget.getNodeName());
			if (!(widget instanceof NodeStruct) || !ioMatcher.matches()) {
				continue;
			}
			// For example, module SMIO1 with node "IO3 Bypass" gives function "SMIO1_3".
			String function = module.getNodeName()
					+ FUNCTION_SEPARATOR
					+ ioMatcher.group(1);
			boolean occupy = enabled && NOT_BYPASSED_ITEM.equals(widget.getValue());
			syncPin((NodeStruct) widget, module.getNodeName(), function, occupy);
		}
	}

	private void syncPin(NodeStruct ioNode, String peripheral, String function, boolean occupy) {
		GD32MCU mcu = GlobalVariables.getInstance().getGd32mcuObj();
		List<String> functions = new ArrayList<String>(1);
		functions.add(function);
		if (occupy) {
			// A function that already has a pin is left alone, so repeated changes do not assign
			// it twice.
			if (!mcu.GetPinNameByUsedFunc(function).isEmpty()) {
				return;
			}
			List<GD32PinPad> updatePins = mcu.GetUpdatePinByFunction(peripheral, functions);
			if (updatePins.isEmpty()) {
				return;
			}
			for (GD32PinPad pin : updatePins) {
				pin.putPinUsedPeri(peripheral);
			}
			// The shared pinUpdatePeriTree flag is cleared only for this UpdatePinList call and is
			// then set back to true whatever its value was before.
			PinoutUtil.getInstance().pinUpdatePeriTree = false;
			PinoutUtil.getInstance().UpdatePinList(updatePins, functions, ioNode);
			PinoutUtil.getInstance().pinUpdatePeriTree = true;
		} else {
			// Release goes through the pins currently linked to the function; when there are none,
			// nothing is reset.
			List<GD32PinPad> resetPins = mcu.getResetPinIndexByFuncList(functions);
			if (resetPins.isEmpty()) {
				return;
			}
			for (GD32PinPad pin : resetPins) {
				pin.putPinUsedPeri(peripheral);
			}
			PinoutUtil.getInstance().ResetPinList(resetPins, ioNode);
		}
	}
}
