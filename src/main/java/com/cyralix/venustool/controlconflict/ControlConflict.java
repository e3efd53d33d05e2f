package com.cyralix.venustool.controlconflict;

import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.mcubasestruct.ControlStruct;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.MCUStruct;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcubasestruct.WidgetNodeStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Look-ups over the peripheral tree: module of a node, node paths ("top/child"), nodes by path,
 * available and default items, and the maps from functions to the controls that place them.
 */
public class ControlConflict {

    public ControlConflict() {
    }

    /** Fills FunctionPosInWidget (check-box nodes by function) and FunctionPosInItem (Set items by function). */
    public void functionMapInit() {
        GlobalVariables global = GlobalVariables.getInstance();
        for (ModuleStruct module : global.getMCUObj().getModules().values()) {
            for (WidgetNodeStruct widget : module.getWidgetNodes().values()) {
                if (widget instanceof NodeStruct) {
                    mapNode((NodeStruct) widget, global);
                }
            }
        }
    }

    private void mapNode(NodeStruct node, GlobalVariables global) {
        if (node.getType() == ConstantsUtil.ControlType.CheckBox.ordinal()) {
            for (String function : node.getFunctionLst()) {
                global.FunctionPosInWidget.computeIfAbsent(function, k -> new ArrayList<WidgetNodeStruct>()).add(node);
            }
        }
        for (ItemStruct item : node.getItems().values()) {
            if ("Set".equals(item.getAction())) {
                for (String function : item.getFunctionLst()) {
                    global.FunctionPosInItem.computeIfAbsent(function, k -> new ArrayList<ItemStruct>()).add(item);
                }
            }
        }
        for (NodeStruct child : node.getChildNodes().values()) {
            mapNode(child, global);
        }
    }

    public static ModuleStruct getModuleByNode(NodeStruct node) {
        return node.getModule();
    }

    public static ModuleStruct getModuleByControl(ControlStruct control) {
        return control.getModule();
    }

    public static ModuleStruct getModuleByItem(ItemStruct item) {
        return item.getParentNode().getModule();
    }

    /** The names from the top node down to this node, joined by "/", followed by the given path. */
    public static String getNodePath(NodeStruct node, String path) {
        String nodePath = path.isEmpty() ? node.getNodeName() : node.getNodeName() + "/" + path;
        return node.getParentNode() == null ? nodePath : getNodePath(node.getParentNode(), nodePath);
    }

    public static String getFullPath(NodeStruct node, String path) {
        return getModuleByNode(node).getNodeName() + "/" + getNodePath(node, path);
    }

    /**
     * The widget at the path of the peripheral for kinds "Node" and "Control", or its item named
     * itemName for kind "Item"; null when absent.
     */
    public static Object getPeriTreeNode(String periName, String nodePath, String itemName, String kind) {
        return findNode(GlobalVariables.getInstance().getMCUObj(), periName, nodePath, itemName, kind);
    }

    private static Object findNode(MCUStruct mcu, String periName, String nodePath, String itemName, String kind) {
        ModuleStruct module = mcu == null || periName == null ? null : mcu.getModules().get(periName);
        if (module == null || nodePath == null) {
            return null;
        }
        Map<String, ? extends WidgetNodeStruct> level = module.getWidgetNodes();
        WidgetNodeStruct widget = null;
        for (String name : nodePath.split("/")) {
            widget = level == null ? null : level.get(name);
            if (widget == null) {
                return null;
            }
            level = widget instanceof NodeStruct ? ((NodeStruct) widget).getChildNodes() : null;
        }
        return "Item".equals(kind) ? widget.getItems().get(itemName) : widget;
    }

    /** Item names whose state has no disable (bit 0) or hide (bits 1 and 6) bit. */
    public static List<String> getNodeAvailableItems(NodeStruct node) {
        List<String> items = new ArrayList<String>();
        for (ItemStruct item : node.getItems().values()) {
            int state = item.getState();
            if ((state & 1) == 0 && ((state >> 1) & 1) == 0 && ((state >> 6) & 1) == 0) {
                items.add(item.getNodeName());
            }
        }
        return items;
    }

    /** The value of the same node in the untouched copy of the peripheral tree. */
    public static String getNodeDefaultItem(NodeStruct node) {
        Object original = findNode(GlobalVariables.getInstance().getMCUObjCopy(), getModuleByNode(node).getNodeName(),
                getNodePath(node, ""), "", "Node");
        return original == null ? null : ((WidgetNodeStruct) original).getValue();
    }
}
