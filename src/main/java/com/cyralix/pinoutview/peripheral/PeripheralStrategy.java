/*
 * Contract for rules tied to one MCU series and peripheral. Only supportsSeries and
 * supportsPeripheral must be implemented. Every other method defaults to allowing the change,
 * keeping the value, doing nothing, or returning the function unchanged as its label, so a
 * strategy overrides only the hooks it needs.
 */
package com.cyralix.pinoutview.peripheral;

import com.cyralix.venustool.mcubasestruct.NodeStruct;

/**
 * Declares peripheral-specific rules without coupling generic callers to a concrete peripheral.
 */
public interface PeripheralStrategy {
	default boolean isControlAvailable(NodeStruct node) {
		return true;
	}

	default boolean isAssignmentAllowed(NodeStruct node, String value) {
		return true;
	}

	default String normalizeSelectionValue(NodeStruct node, String value) {
		return value;
	}

	boolean supportsSeries(String series);

	boolean supportsPeripheral(String peripheral);

	default void beforeValueChange(NodeStruct node, String newValue) {
	}

	default void afterValueChange(NodeStruct node) {
	}

	default boolean isPinCheckDeferred() {
		return false;
	}

	default boolean isMultiPinFunction(String function) {
		return false;
	}

	default boolean supportsPinLabel(String function) {
		return false;
	}

	/**
	 * Used only when supportsPinLabel returned true for the same function.
	 */
	default String getPinLabel(String pinName, String function) {
		return function;
	}
}
