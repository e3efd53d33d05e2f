/*
 * Sets the enabled state, visibility and value of the Swing controls bound to peripheral nodes. It
 * reads packed state bits, where a 0 in bit 0 means enabled and a 1 in bit 1 or bit 6 hides the
 * control. initNodeAndUpdateState is the entry point: it merges the owning module's state with the
 * node's, then either resets a disabled control's node value through PinAssignmentService or
 * initialises a checkbox, combo or label control. During that setup it consults pin availability
 * so that choices which cannot be assigned are disabled, and combo items may instead be checked
 * later by a listener installed on the combo.
 */
package com.cyralix.pinoutview.peritree;

import com.cyralix.pinoutview.peripheral.PeripheralStrategyRegistry;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.baseinfo.mCheckBox;
import com.cyralix.venustool.baseinfo.mComboBox;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Decides the enable and visible state of the controls bound to peripheral nodes.
 */
public class NodeStateService {
	private final PinAssignmentService pinService;

	public NodeStateService(PinAssignmentService pinService) {
		this.pinService = pinService;
	}

	public void initNodeAndUpdateState(int controlType, Object controlObj, NodeStruct node) {
		if (node == null || controlObj == null) {
			return;
		}

		// In the module state, bit 0 set means the whole module is disabled and bit 1 set hides
		// it. Example: module state 2 with node state 0 gives enable 0 and visible 1, so the
		// control is hidden.
		int moduleState = ControlConflict.getModuleByNode(node).getState();
		int moduleEnable = moduleState & 1;
		int moduleVisible = (moduleState >> 1) & 1;
		int state = node.getState();
		int enable = moduleEnable;
		int visible = moduleVisible | ((state >> 6) & 1);

		// A disabled module overrides the node's own enable and hide bits, so on this path only
		// the module's hide bit and the node's bit 6 decide visibility.
		if (enable != 0) {
			handleModuleDisabled(controlType, controlObj, node, enable, visible);
			return;
		}

		// Example: node state 1 with module state 0 gives enable 1, so the control is shown
		// disabled. Node state 64 gives visible 1, so the control is hidden.
		enable = (state & 1) | moduleEnable;
		visible = ((state >> 1) & 1) | moduleVisible | ((state >> 6) & 1);
		if (controlType == ConstantsUtil.ControlType.CheckBox.ordinal()) {
			initCheckBox((mCheckBox) controlObj, node, enable, visible);
		} else if (controlType == ConstantsUtil.ControlType.Combox.ordinal()) {
			initComboBox((mComboBox) controlObj, node, enable, visible);
		} else if (controlType == ConstantsUtil.ControlType.Label.ordinal()) {
			initTipsLabel(controlObj, enable, visible);
		}
	}

	/**
	 * Reached only with a nonzero enable, so the control always ends up disabled and its node
	 * value is reset: a checkbox to "false", a combo to the node's default item when one exists.
	 */
	private void handleModuleDisabled(
			int controlType, Object controlObj, NodeStruct node, int enable, int visible) {
		if (controlType == ConstantsUtil.ControlType.CheckBox.ordinal()) {
			mCheckBox ck = (mCheckBox) controlObj;
			ck.setEnabled(enable == 0);
			ck.setVisible(visible == 0);
			// pinRepaintPeriTree is cleared only around assignAndUpdate and set back to true right
			// after it. The node value and the control's selection change only after the
			// assignment call returns.
			PinoutUtil.getInstance().pinRepaintPeriTree = false;
			pinService.assignAndUpdate(node, "false", "1");
			PinoutUtil.getInstance().pinRepaintPeriTree = true;
			node.setValue("false");
			ck.setSelected(false);
		} else if (controlType == ConstantsUtil.ControlType.Combox.ordinal()) {
			mComboBox cb = (mComboBox) controlObj;
			// Passing true skips both the pin check and the deferred listener, since this control
			// is being disabled.
			fillComboItems(cb, node, enable, true);
			cb.setEnabled(enable == 0);
			cb.setVisible(visible == 0);
			String defaultValue = ControlConflict.getNodeDefaultItem(node);
			if (defaultValue != null) {
				PinoutUtil.getInstance().pinRepaintPeriTree = false;
				pinService.assignAndUpdate(node, defaultValue, "2");
				PinoutUtil.getInstance().pinRepaintPeriTree = true;
				node.setValue(defaultValue);
				cb.setSelectedItem(defaultValue);
			} else {
				cb.setSelectedIndex(-1);
			}
		} else if (controlType == ConstantsUtil.ControlType.Label.ordinal()) {
			initTipsLabel(controlObj, enable, visible);
		}
	}

	private void initCheckBox(mCheckBox ck, NodeStruct node, int enable, int visible) {
		// The checkbox is disabled when the peripheral strategy reports the control unavailable,
		// or when the node cannot be assigned "true". The pin check runs only while the checkbox
		// is still enabled.
		if (!PeripheralStrategyRegistry.isControlAvailable(node)) {
			enable = 1;
		}
		if (enable == 0 && !pinService.canAssign(node, "true", "1")) {
			enable = 1;
		}
		ck.setEnabled(enable == 0);
		ck.setVisible(visible == 0);
		String val = node.getValue();
		// Only a case-insensitive "true" ticks the box; null or any other text leaves it clear.
		if (val != null && "TRUE".equalsIgnoreCase(val)) {
			ck.setSelected(true);
		} else {
			ck.setSelected(false);
		}
	}

	private void initComboBox(mComboBox cb, NodeStruct node, int enable, int visible) {
		// The returned flag tells whether the item matching the node's current value ended up
		// disabled. In that case the value is replaced by the node's default item.
		boolean needFallbackToDefault = fillComboItems(cb, node, enable, false);
		cb.setEnabled(enable == 0);
		cb.setVisible(visible == 0);
		String current = node.getValue();
		if (current != null) {
			if (needFallbackToDefault) {
				String def = ControlConflict.getNodeDefaultItem(node);
				if (def != null) {
					PinoutUtil.getInstance().pinRepaintPeriTree = false;
					boolean assigned = pinService.assignAndUpdate(node, def, "2");
					PinoutUtil.getInstance().pinRepaintPeriTree = true;
					// If the assignment is refused, neither the node value nor the selection
					// changes, so the combo keeps whatever selection the refill left.
					if (assigned) {
						node.setValue(def);
						cb.setSelectedItem(def);
					}
				} else {
					cb.setSelectedIndex(-1);
				}
			} else {
				cb.setSelectedItem(current);
			}
		} else {
			// A node without a value shows no selection.
			cb.setSelectedIndex(-1);
		}
	}

	private void initTipsLabel(Object controlObj, int enable, int visible) {
		if (controlObj instanceof JScrollPane) {
			JScrollPane sp = (JScrollPane) controlObj;
			sp.setEnabled(enable == 0);
			sp.setVisible(visible == 0);
		} else if (controlObj instanceof JComponent) {
			JComponent comp = (JComponent) controlObj;
			comp.setEnabled(enable == 0);
			comp.setVisible(visible == 0);
		}
	}

	/**
	 * Populate the comboBox with node'item.
	 *
	 * When pin checking is deferred (see
	 * {@link PeripheralStrategyRegistry#isPinCheckDeferred(NodeStruct)}),
	 * it fills the items without the pin assignment check here, and installs a
	 * {@link DeferredPinCheck} listener on the combo box.
	 * The listener checks each item's pin assignment when the combo gains focus
	 * or its popup is opened, and disables the items that cannot be assigned.
	 *
	 * @return true if the item of the node's current value was disabled
	 */
	private boolean fillComboItems(mComboBox cb, NodeStruct node, int enable, boolean ignorePinAssignCheck) {
		// On the deferred path, the recursive call with ignorePinAssignCheck true fills items by
		// their own state alone. The returned flag therefore ignores pin conflicts, which the
		// listener applies later.
		if (enable == 0 && !ignorePinAssignCheck
				&& PeripheralStrategyRegistry.isPinCheckDeferred(node)) {
			boolean currentValueDisabled = fillComboItems(cb, node, enable, true);
			DeferredPinCheck pinCheck = new DeferredPinCheck(cb, node);
			cb.addPopupMenuListener(pinCheck);
			cb.addFocusListener(pinCheck);
			return currentValueDisabled;
		}
		cb.removeAllItems();
		boolean currentValueDisabled = false;
		
		LinkedHashMap<String, ItemStruct> mapItem = node.getItems();
		// Items are cleared before this check, so a node without items leaves an empty combo and
		// reports no disabled current value.
		if (mapItem == null) {
			return false;
		}
		//Insert combo items
		for (String itemName : mapItem.keySet()) {
			ItemStruct item = mapItem.get(itemName);
			if (item == null) {
				continue;
			}
			int itemState = item.getState();
			int itemEnable = itemState & 1;
			// Items use the same bits as nodes: bit 0 set disables the item, and bit 1 or bit 6
			// set hides it. Hidden items are not added at all.
			int itemVisible = ((itemState >> 1) & 1) | ((itemState >> 6) & 1);
			// The pin check uses the item's map key, while the combo shows and compares
			// item.getValue().
			if (enable == 0 && !ignorePinAssignCheck &&
					!pinService.canAssign(node, itemName, "2")) {
				itemEnable = 1;
			}
			if (itemVisible == 0) {
				String display = item.getValue();
				cb.addItem(display);
				if (itemEnable != 0) {
					cb.disableItem(display);
					// The node's value is compared with the displayed text, so a disabled item
					// flags the current value only on an exact text match.
					if (display.equals(node.getValue())) {
						currentValueDisabled = true;
					}
				}
			}
		}
		return currentValueDisabled;
	}

	/**
	 * Re-checks a comboBox's items against pin availability the first time the
	 * combo gains focus or its popup is opened; it runs at most once.
	 */
	private final class DeferredPinCheck extends FocusAdapter implements PopupMenuListener {
		private final mComboBox comboBox;
		private final NodeStruct node;
		private boolean checked;

		DeferredPinCheck(mComboBox comboBox, NodeStruct node) {
			this.comboBox = comboBox;
			this.node = node;
		}

		@Override
		public void focusGained(FocusEvent e) {
			check();
		}

		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			check();
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
		}

		private void check() {
			// A node without items returns before checked is set, so a later focus or popup event
			// tries again. After one full pass the check never runs again.
			if (checked || node.getItems() == null) {
				return;
			}
			checked = true;
			for (Map.Entry<String, ItemStruct> entry : node.getItems().entrySet()) {
				ItemStruct item = entry.getValue();
				if (item == null) {
					continue;
				}
				int itemState = item.getState();
				int itemEnable = itemState & 1;
				int itemVisible = ((itemState >> 1) & 1) | ((itemState >> 6) & 1);
				// Only items that are shown and enabled by their own state are tested. This pass
				// only disables items; it never changes the current selection or the node value.
				if (itemEnable == 0 && itemVisible == 0
						&& !pinService.canAssign(node, entry.getKey(), "2")) {
					comboBox.disableItem(item.getValue());
				}
			}
		}
	}
}
