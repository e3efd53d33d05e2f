package com.cyralix.pinoutview.peripheral;

import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcubasestruct.WidgetNodeStruct;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enforces SLCD role rules on one series. Each role node, such as COMn, holds child port nodes,
 * and changing the Mode node limits how many COM roles may be used.
 */
final class SlcdPeripheralStrategy implements PeripheralStrategy {
	private static final String SERIES = "GD32T23x";
	private static final String PERIPHERAL = "SLCD";
	private static final String PIN_FUNCTION = "SLCD_OUT";
	private static final String PIN_ITEM_FUNCTION_FORMAT = "SLCD_OUT#[%s]";
	private static final String PIN_LABEL_FORMAT = "%s(%s)";
	private static final String MODE_NODE = "Mode";
	private static final String DISABLE_ITEM = "Disable";
	private static final String STATIC_DUTY = "Static Duty";
	/**
	 * Matches the mode texts of the form "1/N Duty"; for example, "1/4 Duty" yields 4.
	 */
	private static final Pattern DUTY = Pattern.compile("1/(\\d+) Duty");
	private static final Pattern COM_ROLE = Pattern.compile("COM(\\d+)");

	@Override
	public boolean supportsSeries(String series) {
		return SERIES.equals(series);
	}

	@Override
	public boolean supportsPeripheral(String peripheral) {
		return PERIPHERAL.equals(peripheral);
	}

	@Override
	public void beforeValueChange(NodeStruct node, String newValue) {
		// A null or unchanged value triggers no releases.
		if (newValue == null || newValue.equals(node.getValue())) {
			return;
		}
		ModuleStruct module = ControlConflict.getModuleByNode(node);
		// A mode change disables every role the new duty count can no longer drive.
		if (MODE_NODE.equals(node.getNodeName())) {
			releaseUnavailableRoles(module, newValue);
			return;
		}
		NodeStruct role = node.getParentNode();
		// Choosing Disable frees the choice, so no other role has to give it up.
		if (role == null || DISABLE_ITEM.equals(newValue)) {
			return;
		}
		// Keeps a port choice unique across roles: the same-named port in any other role that
		// holds the new value is set to Disable. The role being edited is skipped.
		for (WidgetNodeStruct widget : module.getWidgetNodes().values()) {
			if (widget == role || !(widget instanceof NodeStruct)) {
				continue;
			}
			NodeStruct port = ((NodeStruct) widget).getChildNodes().get(node.getNodeName());
			if (port != null && newValue.equals(port.getValue())) {
				disable(port);
			}
		}
	}

	@Override
	public boolean isPinCheckDeferred() {
		return true;
	}

	@Override
	public boolean isMultiPinFunction(String function) {
		return PIN_FUNCTION.equals(function);
	}

	@Override
	public boolean supportsPinLabel(String function) {
		return PIN_FUNCTION.equals(function);
	}

	@Override
	public String getPinLabel(String pinName, String function) {
		String role = getPinRole(pinName);
		// Labels have the form function(role); for example, a pin claimed by role COM0 becomes
		// "SLCD_OUT(COM0)". A pin that no role claims keeps the bare function name.
		return role == null ? function : String.format(PIN_LABEL_FORMAT, function, role);
	}

	private String getPinRole(String pinName) {
		if (GlobalVariables.getInstance().getMCUObj() == null) {
			return null;
		}
		ModuleStruct module = GlobalVariables.getInstance()
				.getMCUObj()
				.getModules()
				.get(PERIPHERAL);
		if (module == null) {
			return null;
		}
		// A port claims the pin when its selected item lists the function text with the pin name
		// inside "#[...]".
		String pinFunction = String.format(PIN_ITEM_FUNCTION_FORMAT, pinName);
		for (WidgetNodeStruct widget : module.getWidgetNodes().values()) {
			if (!(widget instanceof NodeStruct)) {
				continue;
			}
			for (NodeStruct port : ((NodeStruct) widget).getChildNodes().values()) {
				ItemStruct item = port.getItems().get(port.getValue());
				if (item != null && item.getFunctionLst().contains(pinFunction)) {
					return widget.getNodeName();
				}
			}
		}
		return null;
	}

	private void releaseUnavailableRoles(ModuleStruct module, String mode) {
		int comCount = getComCount(mode);
		for (WidgetNodeStruct widget : module.getWidgetNodes().values()) {
			// Only widgets whose getParent() is true are treated as roles.
			if (!(widget instanceof NodeStruct) || !((NodeStruct) widget).getParent()) {
				continue;
			}
			Matcher comMatcher = COM_ROLE.matcher(widget.getNodeName());
			// COMn stays available when n is below the COM count; for example, "1/4 Duty" keeps
			// COM0 to COM3 and releases COM4 and above. Roles that are not COM stay while the
			// count is above zero.
			boolean available = comMatcher.matches()
					? Integer.parseInt(comMatcher.group(1)) < comCount
					: comCount > 0;
			if (available) {
				continue;
			}
			for (NodeStruct port : ((NodeStruct) widget).getChildNodes().values()) {
				if (!DISABLE_ITEM.equals(port.getValue())) {
					disable(port);
				}
			}
		}
	}

	private int getComCount(String mode) {
		// "Static Duty" uses a single COM; any mode text other than "Static Duty" or "1/N Duty"
		// gives 0, which releases every role.
		if (STATIC_DUTY.equals(mode)) {
			return 1;
		}
		Matcher duty = DUTY.matcher(mode);
		return duty.matches() ? Integer.parseInt(duty.group(1)) : 0;
	}

	private void disable(NodeStruct port) {
		PerisTreeView.getInstance().pinAssignAndStructUpdate(port, DISABLE_ITEM, "2");
	}
}
