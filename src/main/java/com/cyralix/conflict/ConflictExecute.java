package com.cyralix.conflict;

import com.cyralix.conflict.util.ConflictUtil;
import com.cyralix.pinoutview.utils.PerisTreeUtil;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.baseinfo.PerisRelateInfo;
import com.cyralix.venustool.baseinfo.RelateNodeStruct;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcubasestruct.WidgetNodeStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The rule engine: applies the relation rules of PerisTreeUtil.PeriRelateMap to the peripheral
 * tree (enabling, disabling, showing or hiding their targets) and finds the pins related to a pin.
 */
public class ConflictExecute {
    private static final String TIPS = "TIPS";

    /** Puts the pins related to pin pinIndex in pinUpdateList. */
    public static void ConflictExecuteByPin(int pinIndex) {
        List<Integer> pins = ConflictUtil.getInstance().pinUpdateList;
        pins.clear();
        addRelatedPins(pinIndex, pins);
        if (!pins.isEmpty()) {
            GlobalVariables.getInstance().isRelationPinUpdate = true;
        }
    }

    /** Puts the pins related to every used pin in pinUpdateList. */
    public static void initPINConflict() {
        GlobalVariables gv = GlobalVariables.getInstance();
        List<Integer> pins = ConflictUtil.getInstance().pinUpdateList;
        pins.clear();
        for (int i = 0; i < gv.GetPinPackageNum(); i++) {
            GD32PinPad pad = gv.GetPinInfo(i);
            if (pad != null && pad.getPinUsedType() != 0) {
                addRelatedPins(i, pins);
            }
        }
        if (!pins.isEmpty()) {
            gv.isRelationPinUpdate = true;
        }
    }

    public static void initPeriConfigConflict(String moduleName) {
        applyRules(moduleName, rulesOf(moduleName));
    }

    public static void initPeriTreeConflict(String moduleName) {
        applyRules(moduleName, rulesOf(moduleName));
    }

    /** Hides every TIPS label, then applies the TIPS rules whose condition names the peripheral. */
    public static void initTipsConflictByClickedPeriPheral(String moduleName) {
        for (NodeStruct node : nodesOf(TIPS)) {
            if (node.getType() == ConstantsUtil.ControlType.Label.ordinal()) {
                node.setState(node.getState() | 2);
            }
        }
        for (PerisRelateInfo rule : rulesOf(TIPS)) {
            if (namesNode(rule, moduleName, null)) {
                applyRule(TIPS, rule);
            }
        }
    }

    /** Applies every rule whose condition names the node at nodePath of moduleName. */
    public static void ConflictExecuteByPeriTree(String moduleName, String nodePath, String value, boolean flag) {
        for (Map.Entry<String, List<PerisRelateInfo>> entry : PerisTreeUtil.PeriRelateMap.entrySet()) {
            for (PerisRelateInfo rule : entry.getValue()) {
                if (namesNode(rule, moduleName, nodePath)) {
                    applyRule(entry.getKey(), rule);
                }
            }
        }
    }

    /**
     * Sets each combo column of the module that names no checked check-box column to the first checked one.
     * With none checked it clears them, except in dictionary mode, where they keep the value their cell shows.
     */
    public static void ConflictExecuteByCoreAssignment(String moduleName, String controlName, String value) {
        ModuleStruct module = GlobalVariables.getInstance().getMCUObj().getModules().get(moduleName);
        if (module == null) {
            return;
        }
        List<String> checked = new ArrayList<String>();
        for (WidgetNodeStruct widget : module.getWidgetNodes().values()) {
            if (widget.getNodeType().equals("Control") && widget.getType() == ConstantsUtil.ControlType.CheckBox.ordinal()
                    && "true".equals(widget.getValue())) {
                checked.add(widget.getNodeName());
            }
        }
        if (checked.isEmpty() && GlobalVariables.getInstance().isPeriTreeDictionaryMode()) {
            return;
        }
        for (WidgetNodeStruct widget : module.getWidgetNodes().values()) {
            if (widget.getNodeType().equals("Control") && widget.getType() == ConstantsUtil.ControlType.Combox.ordinal()
                    && !checked.contains(widget.getValue())) {
                widget.setValue(checked.isEmpty() ? "" : checked.get(0));
            }
        }
    }

    /** Every node of the module, children included, in file order (empty when there is no such module). */
    static List<NodeStruct> nodesOf(String moduleName) {
        List<NodeStruct> nodes = new ArrayList<NodeStruct>();
        ModuleStruct module = GlobalVariables.getInstance().getMCUObj().getModules().get(moduleName);
        if (module != null) {
            for (WidgetNodeStruct widget : module.getWidgetNodes().values()) {
                if (widget instanceof NodeStruct) {
                    addNodes((NodeStruct) widget, nodes);
                }
            }
        }
        return nodes;
    }

    /** Queues a node that a rule disabled while it held a value other than its default. */
    private static void queueReset(NodeStruct node) {
        List<NodeStruct> queue = GlobalVariables.getInstance().relationUpdateNode;
        if (!queue.contains(node) && !node.getValue().equals(ControlConflict.getNodeDefaultItem(node))) {
            queue.add(node);
        }
    }

    private static void addNodes(NodeStruct node, List<NodeStruct> nodes) {
        nodes.add(node);
        for (NodeStruct child : node.getChildNodes().values()) {
            addNodes(child, nodes);
        }
    }

    private static List<PerisRelateInfo> rulesOf(String moduleName) {
        List<PerisRelateInfo> rules = PerisTreeUtil.PeriRelateMap.get(moduleName);
        return rules == null ? Collections.<PerisRelateInfo>emptyList() : rules;
    }

    private static void applyRules(String peri, List<PerisRelateInfo> rules) {
        for (PerisRelateInfo rule : rules) {
            applyRule(peri, rule);
        }
    }

    /** Enables or disables (a label: shows or hides) the rule's target node or item. */
    private static void applyRule(String peri, PerisRelateInfo rule) {
        boolean enable = conditionHolds(rule) == "true".equalsIgnoreCase(rule.getEnable());
        if (rule.getItem() != null && !rule.getItem().isEmpty()) {
            Object found = ControlConflict.getPeriTreeNode(peri, rule.getNodeName(), rule.getItem(), "Item");
            if (found instanceof ItemStruct) {
                ItemStruct item = (ItemStruct) found;
                item.setState(enable ? item.getState() & ~1 : item.getState() | 1);
                // a disabled item that is the node's choice makes the node choose again
                if (!enable && item.getParentNode() instanceof NodeStruct
                        && item.getNodeName().equals(item.getParentNode().getValue())) {
                    queueReset((NodeStruct) item.getParentNode());
                }
            }
            return;
        }
        WidgetNodeStruct target = findWidget(peri, rule.getNodeName());
        if (target == null) {
            return;
        }
        int bit = target.getType() == ConstantsUtil.ControlType.Label.ordinal() ? 2 : 1;
        target.setState(enable ? target.getState() & ~bit : target.getState() | bit);
        if (!enable && bit == 1 && target instanceof NodeStruct) {
            queueReset((NodeStruct) target);
        }
    }

    private static boolean conditionHolds(PerisRelateInfo rule) {
        String relate = rule.getRelate() == null ? "" : rule.getRelate();
        if (relate.length() > 3) {
            for (List<RelateNodeStruct> group : rule.getConditionGroups()) {
                if (allMatch(group)) {
                    return true;
                }
            }
            return false;
        }
        if (relate.equalsIgnoreCase("OR")) {
            for (RelateNodeStruct cond : rule.getRelateNodes()) {
                if (matches(cond)) {
                    return true;
                }
            }
            return false;
        }
        return allMatch(rule.getRelateNodes());
    }

    private static boolean allMatch(List<RelateNodeStruct> conds) {
        for (RelateNodeStruct cond : conds) {
            if (!matches(cond)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(RelateNodeStruct cond) {
        WidgetNodeStruct widget = findWidget(cond.getPeris(), cond.getNode());
        return widget != null && widget.getValue() != null && widget.getValue().equals(cond.getValue());
    }

    /** True when some condition of the rule names the peripheral (and the path, when given). */
    private static boolean namesNode(PerisRelateInfo rule, String peri, String path) {
        List<RelateNodeStruct> conds = new ArrayList<RelateNodeStruct>(rule.getRelateNodes());
        for (List<RelateNodeStruct> group : rule.getConditionGroups()) {
            conds.addAll(group);
        }
        for (RelateNodeStruct cond : conds) {
            if (peri.equals(cond.getPeris()) && (path == null || path.equals(cond.getNode()))) {
                return true;
            }
        }
        return false;
    }

    /** The node or table control at path of the peripheral, else null. */
    private static WidgetNodeStruct findWidget(String peri, String path) {
        return (WidgetNodeStruct) ControlConflict.getPeriTreeNode(peri, path, "", "Node");
    }

    /** Adds the shared partner of pin i, either way, to pins. */
    private static void addRelatedPins(int i, List<Integer> pins) {
        GlobalVariables gv = GlobalVariables.getInstance();
        GD32PinPad pad = gv.GetPinInfo(i);
        if (pad == null) {
            return;
        }
        List<GD32PinPad> related = new ArrayList<GD32PinPad>();
        related.add(gv.GetPinInfoByPinName(pad.getReSharedPin()));
        related.add(gv.GetPinInfoByPinName(pad.getReUsedSharedPin()));
        for (int k = 0; k < gv.GetPinPackageNum(); k++) {
            GD32PinPad other = gv.GetPinInfo(k);
            if (other != null && pad.getPinName().equals(other.getReSharedPin())) {
                related.add(other);
            }
        }
        for (GD32PinPad other : related) {
            if (other != null && other.getPinIndex() != i && !pins.contains(other.getPinIndex())) {
                pins.add(other.getPinIndex());
            }
        }
    }
}
