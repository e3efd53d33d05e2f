/*
 * Checks and applies pin-pad assignments when a peripheral tree node's value changes. Both public
 * methods first work out which pin functions the new value needs and which the current value
 * holds. canAssign then runs a probe: it clears the pads of the current selection, asks the MCU
 * object for pads that could host the new functions, and writes the old pad values back.
 * assignAndUpdate runs the same probe and, on success, commits the change to the node, the
 * peri-tree map, MANUPinList and the pin lists. All shared state lives in the GlobalVariables and
 * PinoutUtil singletons, which both methods read and change.
 */
package com.cyralix.pinoutview.peritree;

import com.cyralix.pinoutview.utils.PerisTreeUtil;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcubasestruct.WidgetNodeStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds no fields; every read and write goes through static ControlConflict and PerisTreeUtil
 * calls or the GlobalVariables and PinoutUtil instances.
 */
public class PinAssignmentService {

    /**
     * Returns false only when the new value needs pin functions and no pad can host them. Pads are
     * changed only during the probe and restored before returning.
     */
    public boolean canAssign(NodeStruct node, String strAction, String controlType) {
        // Choosing the value the node already has changes nothing, so it always succeeds.
        if (node.getValue().equals(strAction)) {
            return true;
        }

        String periName = ControlConflict.getModuleByNode(node).getNodeName();
        String nodeName = "";
        nodeName = ControlConflict.getNodePath(node, nodeName);
        String ItemName = "";

        List<String> usedFuncList = new ArrayList<>();
        boolean isSetPin = true;
        // For control type "1" the node's own function list is used, and the action "false" means
        // nothing is set. Other types look up the item named by strAction, and only an item whose
        // action is "Set" claims pins.
        if (controlType.equals("1")) {
            usedFuncList = node.getFunctionLst();
            if ("false".equals(strAction)) {
                isSetPin = false;
            }
        } else {
            ItemStruct itemObj = (ItemStruct) ControlConflict.getPeriTreeNode(periName, nodeName, strAction, "Item");
            if (!itemObj.getAction().equals("Set")) {
                isSetPin = false;
            } else {
                usedFuncList = itemObj.getFunctionLst();
            }

            Object nodeObj = ControlConflict.getPeriTreeNode(periName, nodeName, "", "Node");
            if (nodeObj != null) {
                WidgetNodeStruct widgetObj = (WidgetNodeStruct) nodeObj;
                LinkedHashMap<String, ItemStruct> mapItem = widgetObj.getItems();
                int index = -1;
                Iterator<String> iterator = mapItem.keySet().iterator();
                while (iterator.hasNext()) {
                    String itemStr = iterator.next();
                    index++;

                    if (itemStr.equals(strAction)) {
                        break;
                    }
                }
            }
        }

        // With nothing to claim there can be no conflict, so the probe below is skipped.
        if (!isSetPin || usedFuncList.size() <= 0) {
            return true;
        }

        // Rewrites ADC function names that are not keys of PinFunctionMap. A key is accepted when
        // it contains "ADC", matches the name's second "_" field, and its first field without
        // "ADC" contains periName without "ADC". For example, "ADC_IN3" with periName "ADC1"
        // matches key "ADC01_IN3", because "01" contains "1". The inner loop has no break, so the
        // last matching key in map order wins.
        Object[] allFunctions = PinoutUtil.getInstance().PinFunctionMap.keySet().toArray();
        List<Object> allFunctionList = Arrays.asList(allFunctions);
        for (int i = 0; i < usedFuncList.size(); i++) {
            String funcName = usedFuncList.get(i);
            if (funcName.toUpperCase().contains("ADC")) {
                if (!PinoutUtil.getInstance().PinFunctionMap.containsKey(funcName)) {
                    String[] functionNameList = funcName.split("_");

                    if (functionNameList.length >= 2) {
                        for (Object key : allFunctionList) {
                            String[] keyStrList = ((String) key).split("_");
                            if (keyStrList.length < 2
                                    || !((String) key).contains("ADC")
                                    || !functionNameList[1].equals(keyStrList[1])) {
                                continue;
                            }

                            String tmpKey = ((String) key).split("_")[0];
                            tmpKey = tmpKey.replace("ADC", "");
                            String periNumber = periName;
                            periNumber = periNumber.replace("ADC", "");
                            if (!tmpKey.contains(periNumber)) {
                                continue;
                            }
                            usedFuncList.set(i, (String) key);
                        }
                    }
                }
            }
        }

        List<GD32PinPad> UpdatePinList = new ArrayList<>();
        List<GD32PinPad> ResetPinIndexList = new ArrayList<GD32PinPad>();

        // 初始化是否为NoUsedPin引脚;
        boolean isNoUsedPin = false;

        String moduleNameStr = periName;
        // ItemName is always empty here. For a special item of an ADC peripheral, pads are
        // searched under the module name "ADC" rather than the exact peripheral name.
        Boolean SpecialFlag = PerisTreeUtil.isSpecialFunctionItem(periName, nodeName, ItemName, controlType);
        if (SpecialFlag && periName.contains("ADC")) {
            moduleNameStr = "ADC";
        }

        List<String> resetPinFuncList = new ArrayList<>();
        // These are the functions the current value (node.getValue()) holds. For type "1" this
        // happens only when switching to "false"; otherwise it is the current item's list if that
        // item's action is "Set".
        if (controlType.equals("1")) {
            if ("false".equals(strAction)) {
                resetPinFuncList = node.getFunctionLst();
            }
        } else {
            ItemStruct itemObj = (ItemStruct) ControlConflict.getPeriTreeNode(periName, nodeName, node.getValue(), "Item");
            if (itemObj.getAction().equals("Set")) {
                resetPinFuncList = itemObj.getFunctionLst();
            }
        }

        // The old selection's pads are blanked so the probe below treats them as free for the new
        // functions.
        if (resetPinFuncList.size() > 0) {
            ResetPinIndexList.addAll(GlobalVariables.getInstance().getGd32mcuObj()
                    .getResetPinIndexByFuncList(resetPinFuncList));
            for (int i = 0; i < ResetPinIndexList.size(); i++) {
                GD32PinPad obj = ResetPinIndexList.get(i);
                GlobalVariables.getInstance().UpdatePinPadInfo(obj.getPinIndex(), "", "", 0, "");
            }
        }

        // An empty result means no pad can host the requested functions. That is the only case
        // reported as a failure.
        if (isSetPin && usedFuncList.size() != 0) {
            UpdatePinList = GlobalVariables.getInstance().getGd32mcuObj()
                    .GetUpdatePinByFunction(moduleNameStr, usedFuncList);
            if (UpdatePinList.isEmpty()) {
                isNoUsedPin = true;
            }
        }

        // Writes back each blanked pad's function, remap AF value, used type and peripheral, as
        // read from its pad object, so the probe leaves the pin table as it was.
        if (isSetPin && usedFuncList.size() > 0) {
            for (int i = 0; i < ResetPinIndexList.size(); i++) {
                GD32PinPad obj = ResetPinIndexList.get(i);
                GlobalVariables.getInstance().UpdatePinPadInfo(obj.getPinIndex(),
                        obj.getPinUsedFunctionStr(), obj.getRemapAF_Value(), obj.getPinUsedType(),
                        obj.getPinUsedPeri());
            }
        }

        if (isNoUsedPin) {
            return false;
        }

        return true;
    }

    /**
     * Same checks as canAssign, but on success it stores strAction in the node and applies the pad
     * resets and updates. It returns false when no pad fits, and nothing is committed in that
     * case.
     */
    public boolean assignAndUpdate(NodeStruct node, String strAction, String controlType) {
        if (node.getValue().equals(strAction)) {
            return true;
        }

        String periName = ControlConflict.getModuleByNode(node).getNodeName();
        String nodeName = "";
        nodeName = ControlConflict.getNodePath(node, nodeName);
        String ItemName = "";

        List<String> usedFuncList = new ArrayList<>();
        boolean isDefaultItem = false;
        boolean isSetPin = true;
        // isDefaultItem decides below whether the node is removed from the peri-tree map
        // (MapDelete) or stored in it (MapInsert).
        if (controlType.equals("1")) {
            usedFuncList = node.getFunctionLst();
            if ("false".equals(strAction)) {
                isSetPin = false;
                isDefaultItem = true;
            }
        } else {
            ItemStruct itemObj = (ItemStruct) ControlConflict.getPeriTreeNode(periName, nodeName, strAction, "Item");
            if (!itemObj.getAction().equals("Set")) {
                isSetPin = false;
            } else {
                usedFuncList = itemObj.getFunctionLst();
            }

            Object nodeObj = ControlConflict.getPeriTreeNode(periName, nodeName, "", "Node");
            if (nodeObj != null) {
                WidgetNodeStruct widgetObj = (WidgetNodeStruct) nodeObj;
                LinkedHashMap<String, ItemStruct> mapItem = widgetObj.getItems();
                int index = -1;
                Iterator<String> iterator = mapItem.keySet().iterator();
                while (iterator.hasNext()) {
                    String itemStr = iterator.next();
                    index++;

                    if (itemStr.equals(strAction)) {
                        break;
                    }
                }
                // The loop stops at the position of strAction. If no key matches, index ends at
                // the last position. It is -1 when the map is empty. Position 0 counts as the
                // default item.
                if (index == 0) {
                    isDefaultItem = true;
                }
            }
        }

        // Same ADC name rewrite as in canAssign. newFuncList below is built from these rewritten
        // names.
        Object[] allFunctions = PinoutUtil.getInstance().PinFunctionMap.keySet().toArray();
        List<Object> allFunctionList = Arrays.asList(allFunctions);
        for (int i = 0; i < usedFuncList.size(); i++) {
            String funcName = usedFuncList.get(i);
            if (funcName.toUpperCase().contains("ADC")) {
                if (!PinoutUtil.getInstance().PinFunctionMap.containsKey(funcName)) {
                    String[] functionNameList = funcName.split("_");

                    if (functionNameList.length >= 2) {
                        for (Object key : allFunctionList) {
                            String[] keyStrList = ((String) key).split("_");
                            if (keyStrList.length < 2
                                    || !((String) key).contains("ADC")
                                    || !functionNameList[1].equals(keyStrList[1])) {
                                continue;
                            }

                            String tmpKey = ((String) key).split("_")[0];
                            tmpKey = tmpKey.replace("ADC", "");
                            String periNumber = periName;
                            periNumber = periNumber.replace("ADC", "");
                            if (!tmpKey.contains(periNumber)) {
                                continue;
                            }
                            usedFuncList.set(i, (String) key);
                        }
                    }
                }
            }
        }

        List<GD32PinPad> UpdatePinList = new ArrayList<>();
        List<GD32PinPad> ResetPinIndexList = new ArrayList<GD32PinPad>();

        // 初始化是否为NoUsedPin引脚;
        boolean isNoUsedPin = false;

        String moduleNameStr = periName;
        Boolean SpecialFlag = PerisTreeUtil.isSpecialFunctionItem(periName, nodeName, ItemName, controlType);
        if (SpecialFlag && periName.contains("ADC")) {
            moduleNameStr = "ADC";
        }

        List<String> resetPinFuncList = new ArrayList<>();
        if (controlType.equals("1")) {
            if ("false".equals(strAction)) {
                resetPinFuncList = node.getFunctionLst();
            }
        } else {
            ItemStruct itemObj = (ItemStruct) ControlConflict.getPeriTreeNode(periName, nodeName, node.getValue(), "Item");
            if (itemObj.getAction().equals("Set")) {
                resetPinFuncList = itemObj.getFunctionLst();
            }
        }

        // Functions to drop from MANUPinList are only collected here. They are removed after the
        // probe succeeds and the test flag is off.
        List<String> manuRemoveList = new ArrayList<>();
        if (resetPinFuncList.size() > 0) {
            ResetPinIndexList.addAll(GlobalVariables.getInstance().getGd32mcuObj()
                    .getResetPinIndexByFuncList(resetPinFuncList));
            // A pad stays assigned only if the new selection reuses its function and its used type
            // is 1 or 3. Every other pad is cleared, and its function is dropped from MANUPinList
            // once the selection is applied.
            if (isSetPin && usedFuncList.size() > 0) {
                for (int i = 0; i < ResetPinIndexList.size(); i++) {
                    GD32PinPad obj = ResetPinIndexList.get(i);
                    if (!usedFuncList.contains(obj.getPinUsedFunctionStr())
                            || !(obj.getPinUsedType() == 1 || obj.getPinUsedType() == 3)) {
                        GlobalVariables.getInstance().UpdatePinInfo(obj.getPinIndex(), "", "", 0, "");
                        if (PinoutUtil.getInstance().MANUPinList.contains(obj.getPinUsedFunctionStr())) {
                            manuRemoveList.add(obj.getPinUsedFunctionStr());
                        }
                    }
                }
            }
        }

        // When nothing is being set, the pads of usedFuncList are released as well. For item
        // controls that list is empty here, because it is filled only for "Set" items.
        if (!isSetPin) {
            ResetPinIndexList.addAll(GlobalVariables.getInstance().getGd32mcuObj()
                    .getResetPinIndexByFuncList(usedFuncList));
        } else {
            if (usedFuncList.size() != 0) {
                UpdatePinList = GlobalVariables.getInstance().getGd32mcuObj()
                        .GetUpdatePinByFunction(moduleNameStr, usedFuncList);
                if (UpdatePinList.isEmpty()) {
                    isNoUsedPin = true;
                }

                // Candidate pads whose function belongs to the request are tagged with this
                // peripheral before being handed to UpdatePinList.
                for (GD32PinPad obj : UpdatePinList) {
                    if (usedFuncList.contains(obj.getPinUsedFunctionStr())) {
                        obj.putPinUsedPeri(periName);
                    }
                }
            }
        }

        // newFuncList follows usedFuncList index for index. It holds each function's display name
        // from getPinNameStrInAssignmentPin.
        List<String> newFuncList = new ArrayList<>();
        for (int i = 0; i < usedFuncList.size(); i++) {
            String newFuncName = GlobalVariables.getInstance().getPinNameStrInAssignmentPin(usedFuncList.get(i));
            newFuncList.add(newFuncName);
        }

        // Restores the pads blanked during the probe. The lasting reset and update are applied
        // below through PinoutUtil.
        if (isSetPin && usedFuncList.size() > 0) {
            for (int i = 0; i < ResetPinIndexList.size(); i++) {
                GD32PinPad obj = ResetPinIndexList.get(i);
                GlobalVariables.getInstance().UpdatePinInfo(obj.getPinIndex(),
                        obj.getPinUsedFunctionStr(), obj.getRemapAF_Value(), obj.getPinUsedType(),
                        obj.getPinUsedPeri());
            }
        }

        // No pad can host the functions: return false with the node value, the map and MANUPinList
        // unchanged.
        if (isNoUsedPin) {
            if (GlobalVariables.getInstance().isCubeRoverTest) {
                return false;
            }

            return false;
        }
        // In CubeRover test mode a successful probe returns true without committing anything.
        if (GlobalVariables.getInstance().isCubeRoverTest) {
            return true;
        }
        // Removal happens only now, so a failed or test-mode call leaves MANUPinList untouched.
        for (String func : manuRemoveList) {
            PinoutUtil.getInstance().MANUPinList.remove(func);
        }

        // Both branches store strAction in the node. The default item is removed from the
        // peri-tree map, and any other value is inserted.
        if (!isDefaultItem) {
            node.setValue(strAction);
            PerisTreeUtil.MapInsert(periName, node);
        } else {
            node.setValue(strAction);
            PerisTreeUtil.MapDelete(periName, node);
        }

        // 更新并重置Used Peri Info;
        for (int i = 0; i < ResetPinIndexList.size(); i++) {
            // Every pad being reset is tagged with this peripheral before ResetPinList receives
            // it.
            ResetPinIndexList.get(i).putPinUsedPeri(periName);
            // Pads freed without a new selection drop their functions from MANUPinList as well.
            if (!isSetPin) {
                PinoutUtil.getInstance().MANUPinList.remove(ResetPinIndexList.get(i).getPinUsedFunctionStr());
            }
        }

        // ResetPinList runs before UpdatePinList, so pads are freed before the new ones are
        // assigned.
        if (!ResetPinIndexList.isEmpty()) {
            PinoutUtil.getInstance().ResetPinList(ResetPinIndexList, node);
        }

        if (!UpdatePinList.isEmpty()) {
            // pinUpdatePeriTree is false only while UpdatePinList runs. If that call throws, the
            // flag stays false.
            PinoutUtil.getInstance().pinUpdatePeriTree = false;
            PinoutUtil.getInstance().UpdatePinList(UpdatePinList, newFuncList, node);
            PinoutUtil.getInstance().pinUpdatePeriTree = true;
        }

        return true;
    }

    /**
     * Returns the pads held by the node's current value that must be freed when switching to
     * targetValue. The logic matches the reset-list step of the public methods, but it also
     * tolerates a missing item.
     */
    private List<GD32PinPad> getResetPinsIfNeeded(NodeStruct node, String controlType, String targetValue,
                                                  String periName, String nodePath) {
        List<String> resetFuncs = new ArrayList<>();
        if ("1".equals(controlType)) {
            if ("false".equals(targetValue)) {
                resetFuncs = node.getFunctionLst();
            }
        } else {
            ItemStruct oldItem = (ItemStruct) ControlConflict.getPeriTreeNode(periName, nodePath, node.getValue(), "Item");
            // A missing item or a non-"Set" action yields an empty reset list instead of an
            // exception.
            if (oldItem != null && "Set".equals(oldItem.getAction())) {
                resetFuncs = oldItem.getFunctionLst();
            }
        }

        // Collections.emptyList() is immutable, so callers must copy the result before adding
        // pads.
        if (resetFuncs.isEmpty()) {
            return Collections.emptyList();
        }
        return GlobalVariables.getInstance().getGd32mcuObj().getResetPinIndexByFuncList(resetFuncs);
    }

    /**
     * Rewrites unknown ADC function names in funcs in place, using the same key-matching rule as
     * the public methods.
     */
    private void normalizeAdcFunctions(String periName, List<String> funcs) {
        if (funcs.isEmpty()) {
            return;
        }
        Object[] all = PinoutUtil.getInstance().PinFunctionMap.keySet().toArray();
        List<Object> allList = Arrays.asList(all);
        for (int i = 0; i < funcs.size(); i++) {
            String f = funcs.get(i);
            if (!f.toUpperCase().contains("ADC")) {
                continue;
            }
            if (PinoutUtil.getInstance().PinFunctionMap.containsKey(f)) {
                continue;
            }
            String[] parts = f.split("_");
            if (parts.length < 2) {
                continue;
            }
            for (Object obj : allList) {
                String key = (String) obj;
                String[] kParts = key.split("_");
                if (kParts.length < 2 || !key.contains("ADC")) {
                    continue;
                }
                if (!parts[1].equals(kParts[1])) {
                    continue;
                }
                // For example, key "ADC01_IN3" gives "01", and periName "ADC1" gives "1". "01"
                // contains "1", so the name is replaced; a later matching key would overwrite it.
                String tmp = key.split("_")[0].replace("ADC", "");
                String periNum = periName.replace("ADC", "");
                if (!tmp.contains(periNum)) {
                    continue;
                }
                funcs.set(i, key);
            }
        }
    }
}
