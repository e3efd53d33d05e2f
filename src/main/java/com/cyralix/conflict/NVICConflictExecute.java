package com.cyralix.conflict;

import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the NVIC EXTI interrupt nodes in step with the EXTI lines the pins use.
 */
public class NVICConflictExecute {
    private static final Pattern EXTI_NODE = Pattern.compile("^(EXTI\\d+)(\\D.*)?$");

    /**
     * Enables each NVIC check box named after an EXTI line while some pin uses that line and
     * disables it otherwise; a checked one that is disabled is unticked at once.
     */
    public static void NVICConflictExecuteByPin(String functionStr) {
        GlobalVariables gv = GlobalVariables.getInstance();
        Set<String> usedLines = new HashSet<String>();
        for (int k = 0; k < gv.GetPinPackageNum(); k++) {
            GD32PinPad pad = gv.GetPinInfo(k);
            if (pad == null) {
                continue;
            }
            for (String function : pad.getPinUsedFunctionStr().split(",")) {
                for (String part : function.split("_")) {
                    usedLines.add(part);
                }
            }
        }
        for (NodeStruct node : ConflictExecute.nodesOf("NVIC")) {
            Matcher m = EXTI_NODE.matcher(node.getNodeName());
            if (node.getType() != ConstantsUtil.ControlType.CheckBox.ordinal() || !m.matches()) {
                continue;
            }
            if (usedLines.contains(m.group(1))) {
                node.setState(node.getState() & ~1);
            } else {
                node.setState(node.getState() | 1);
                if ("true".equals(node.getValue())) {
                    PerisTreeView.pinSelecteToCheckboxChanged(node, "false");
                }
            }
        }
    }
}
