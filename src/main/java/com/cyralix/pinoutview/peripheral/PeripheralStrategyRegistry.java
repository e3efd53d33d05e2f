/*
 * Picks the strategies that apply on each call, with no caching. It first keeps those whose series
 * matches the MCU group currently selected. Then, for node and peripheral queries, it keeps only
 * those that claim the peripheral, in the fixed order SMIO, SLCD, configured-function. The public
 * methods then combine the chosen strategies. Control and assignment checks need every strategy to
 * agree, the deferred-pin check needs just one, and normalization passes the value through each
 * strategy in turn. With no matching strategy, every answer falls back to the permissive default.
 */
package com.cyralix.pinoutview.peripheral;

import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.baseinfo.MCUSeletorInfo;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Entry point that selects peripheral strategies from the MCU identity and the module affected by a change.
 */
public final class PeripheralStrategyRegistry {
	/**
	 * Kept apart from STRATEGIES so that it is always considered after the peripheral-specific
	 * strategies. Its normalization therefore runs last in the chain.
	 */
	private static final PeripheralStrategy CONFIGURED_FUNCTION_STRATEGY =
			new ConfiguredFunctionStrategy();
	private static final List<PeripheralStrategy> STRATEGIES = Collections.unmodifiableList(Arrays.asList(
			new SmioPeripheralStrategy(),
			new SlcdPeripheralStrategy()));

	private PeripheralStrategyRegistry() {
	}

	/**
	 * Returns false as soon as one strategy vetoes; a node outside any known module gets true.
	 */
	public static boolean isControlAvailable(NodeStruct node) {
		for (PeripheralStrategy strategy : getPeripheralStrategies(node)) {
			if (!strategy.isControlAvailable(node)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAssignmentAllowed(NodeStruct node, String value) {
		for (PeripheralStrategy strategy : getPeripheralStrategies(node)) {
			if (!strategy.isAssignmentAllowed(node, value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each strategy receives the output of the one before it, so the order of the list matters.
	 */
	public static String normalizeSelectionValue(NodeStruct node, String value) {
		String normalizedValue = value;
		for (PeripheralStrategy strategy : getPeripheralStrategies(node)) {
			normalizedValue = strategy.normalizeSelectionValue(node, normalizedValue);
		}
		return normalizedValue;
	}

	/**
	 * Every matching strategy runs; none can stop the change, and any side effects happen in list
	 * order.
	 */
	public static void beforeValueChange(NodeStruct node, String newValue) {
		for (PeripheralStrategy strategy : getPeripheralStrategies(node)) {
			strategy.beforeValueChange(node, newValue);
		}
	}

	public static void afterValueChange(NodeStruct node) {
		for (PeripheralStrategy strategy : getPeripheralStrategies(node)) {
			strategy.afterValueChange(node);
		}
	}

	/**
	 * Unlike the checks above, one strategy asking to defer is enough.
	 */
	public static boolean isPinCheckDeferred(NodeStruct node) {
		for (PeripheralStrategy strategy : getPeripheralStrategies(node)) {
			if (strategy.isPinCheckDeferred()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A peripheral counts as special when at least one strategy for the current series claims it.
	 */
	public static boolean isSpecialPeripheral(String peripheral) {
		return !getPeripheralStrategies(peripheral).isEmpty();
	}

	public static boolean isMultiPinFunction(String peripheral, String function) {
		for (PeripheralStrategy strategy : getPeripheralStrategies(peripheral)) {
			if (strategy.isMultiPinFunction(function)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pin labels are matched on the function alone, across all strategies for the series, without
	 * filtering by peripheral.
	 */
	public static boolean supportsPinLabel(String function) {
		return getPinLabelStrategy(function) != null;
	}

	public static String getPinLabel(String pinName, String function) {
		PeripheralStrategy strategy = getPinLabelStrategy(function);
		// Without a strategy that supports it, the label is the function name itself.
		return strategy == null ? function : strategy.getPinLabel(pinName, function);
	}

	/**
	 * The first strategy that supports the function wins, so the list order decides any overlap.
	 */
	private static PeripheralStrategy getPinLabelStrategy(String function) {
		for (PeripheralStrategy strategy : getSeriesStrategies()) {
			if (strategy.supportsPinLabel(function)) {
				return strategy;
			}
		}
		return null;
	}

	private static List<PeripheralStrategy> getPeripheralStrategies(NodeStruct node) {
		// Nodes with no owning module get an empty, mutable list, so every query takes its
		// default.
		ModuleStruct module = ControlConflict.getModuleByNode(node);
		if (module == null) {
			return new ArrayList<PeripheralStrategy>();
		}
		return getPeripheralStrategies(module.getNodeName());
	}

	private static List<PeripheralStrategy> getPeripheralStrategies(String peripheral) {
		List<PeripheralStrategy> strategies = new ArrayList<PeripheralStrategy>();
		if (peripheral == null) {
			return strategies;
		}
		for (PeripheralStrategy strategy : getSeriesStrategies()) {
			if (strategy.supportsPeripheral(peripheral)) {
				strategies.add(strategy);
			}
		}
		return strategies;
	}

	private static List<PeripheralStrategy> getSeriesStrategies() {
		List<PeripheralStrategy> strategies = new ArrayList<PeripheralStrategy>();
		MCUSeletorInfo selectorInfo = GlobalSelectInfo.getInstance().getMcuSeletorInfo();
		// Without a selected MCU or group, no strategy applies, even ones whose supportsSeries
		// might accept null.
		if (selectorInfo == null || selectorInfo.getMCUGroup() == null) {
			return strategies;
		}
		for (PeripheralStrategy strategy : STRATEGIES) {
			if (strategy.supportsSeries(selectorInfo.getMCUGroup())) {
				strategies.add(strategy);
			}
		}
		if (CONFIGURED_FUNCTION_STRATEGY.supportsSeries(selectorInfo.getMCUGroup())) {
			strategies.add(CONFIGURED_FUNCTION_STRATEGY);
		}
		return strategies;
	}
}
