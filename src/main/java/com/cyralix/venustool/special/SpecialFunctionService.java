package com.cyralix.venustool.special;

import com.cyralix.venustool.mcubasestruct.NodeStruct;

/**
 * Answers for the peripherals that share pins: which it covers, whether a node can be placed or is set.
 */
public interface SpecialFunctionService {
    boolean supportsSeries(String series);
    boolean supportsPeripheral(String peripheral);
    boolean isControlAvailable(NodeStruct node);
    boolean isConfiguredNode(NodeStruct node);
}
