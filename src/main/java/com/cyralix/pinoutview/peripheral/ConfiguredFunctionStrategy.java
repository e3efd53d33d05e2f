/*
 * Implements peripheral rules by delegating to a SpecialFunctionService. The service comes from
 * the factory by default, or is supplied by the caller. The series, peripheral and control checks
 * go straight to the service. Assignment and normalization add small rules on top that compare the
 * value's text without regard to case.
 */
package com.cyralix.pinoutview.peripheral;

import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.special.SpecialFunctionService;
import com.cyralix.venustool.special.SpecialFunctionServiceFactory;

/**
 * Adapts configured pin/register selections to the generic peripheral strategy API.
 */
public final class ConfiguredFunctionStrategy implements PeripheralStrategy {
	private static final String DISABLED_VALUE = "false";

	private final SpecialFunctionService specialFunctionService;

	public ConfiguredFunctionStrategy() {
		this(SpecialFunctionServiceFactory.getService());
	}

	public ConfiguredFunctionStrategy(SpecialFunctionService specialFunctionService) {
		this.specialFunctionService = specialFunctionService;
	}

	@Override
	public boolean supportsSeries(String series) {
		return specialFunctionService.supportsSeries(series);
	}

	@Override
	public boolean supportsPeripheral(String peripheral) {
		return specialFunctionService.supportsPeripheral(peripheral);
	}

	@Override
	public boolean isControlAvailable(NodeStruct node) {
		return specialFunctionService.isControlAvailable(node);
	}

	@Override
	public boolean isAssignmentAllowed(NodeStruct node, String value) {
		// Any value other than "true" in any case is allowed, null included; "true" is allowed
		// only when the service reports the control as available.
		return !Boolean.TRUE.toString().equalsIgnoreCase(value)
				|| isControlAvailable(node);
	}

	@Override
	public String normalizeSelectionValue(NodeStruct node, String value) {
		// For configured nodes only, any case of "false" is rewritten to lowercase; for example,
		// "FALSE" becomes "false". Every other value passes through unchanged.
		return specialFunctionService.isConfiguredNode(node) && DISABLED_VALUE.equalsIgnoreCase(value)
				? DISABLED_VALUE
				: value;
	}
}
