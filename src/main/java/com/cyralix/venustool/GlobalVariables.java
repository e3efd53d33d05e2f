package com.cyralix.venustool;

import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.baseinfo.PerisItemsStruct;
import com.cyralix.venustool.baseinfo.PeriTreeDictionary;
import com.cyralix.venustool.baseinfo.SpecialPeri2FunctionStruct;
import com.cyralix.venustool.baseinfo.ColumnSpec;
import com.cyralix.venustool.gd32mcu.GD32MCU;
import com.cyralix.venustool.mcubasestruct.ControlStruct;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.MCUStruct;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcubasestruct.WidgetNodeStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewTabStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State shared by the pinout view and the peripheral table: the pins of the loaded part, the
 * peripheral tree, the used peripherals and the view flags.
 */
public class GlobalVariables {
    private static final GlobalVariables instance = new GlobalVariables();

    /** TestMode pins and the two functions each may hold at once. */
    public static Map<String, List<String>> MultipleFunctionPinList = new HashMap<String, List<String>>();

    public Map<String, Map<String, PerisItemsStruct>> PeripheralTreeMap = new HashMap<String, Map<String, PerisItemsStruct>>();
    public Map<String, Map<String, NodeStruct>> PeripheralConfigObjMap = new LinkedHashMap<String, Map<String, NodeStruct>>();
    public Map<String, List<ItemStruct>> FunctionPosInItem = new HashMap<String, List<ItemStruct>>();
    public Map<String, List<WidgetNodeStruct>> FunctionPosInWidget = new HashMap<String, List<WidgetNodeStruct>>();
    public Map<String, List<Integer>> PinFunctionMap = new LinkedHashMap<String, List<Integer>>();
    public Map<String, Set<SpecialPeri2FunctionStruct>> SpecialPeri2FunctionMap = new HashMap<String, Set<SpecialPeri2FunctionStruct>>();
    public Map<String, List<String>> PeripheralMultipleTreeMap = new HashMap<String, List<String>>();
    public Map<String, Map<String, ControlStruct>> PeriCtrlConfigObjMap = new HashMap<String, Map<String, ControlStruct>>();
    public PeriConfigViewStruct PeriConfigViewObj;
    /** Functions marked Exclusive in the pin data. */
    public List<String> UseInMutiPeriPins = new ArrayList<String>();
    /** Nodes a relation rule disabled while they held a value other than their default. */
    public List<NodeStruct> relationUpdateNode = new ArrayList<NodeStruct>();
    public String SeriesPath = "";
    public boolean isInitProject;
    public boolean isRelationPinUpdate;
    public boolean isAllowChangePinPlace;
    public boolean isShowUserLabel;
    public boolean isDirtyFlag;
    /** Test mode: no dialogs and no flashing. */
    public boolean isCubeRoverTest;
    public boolean isAnalogMode;

    private final GD32MCU gd32mcuObj = new GD32MCU();
    private MCUStruct mcuObj;
    private MCUStruct mcuObjCopy;
    private PeriTreeDictionary periTreeDictionary;

    private GlobalVariables() {
    }

    public static GlobalVariables getInstance() {
        return instance;
    }

    public MCUStruct getMCUObj() { return mcuObj; }
    public void setMCUObj(MCUStruct mcu) { this.mcuObj = mcu; }
    public MCUStruct getMCUObjCopy() { return mcuObjCopy; }
    public void setMCUObjCopy(MCUStruct mcu) { this.mcuObjCopy = mcu; }
    public GD32MCU getGd32mcuObj() { return gd32mcuObj; }
    public boolean getCloseMessageState() { return false; }

    public void UpdateSeriesPath() {
        SeriesPath = GeneralPathUtil.ResourcePath + "MCU" + File.separator
                + GlobalSelectInfo.getInstance().getMcuSeletorInfo().getSeries() + File.separator;
    }

    public boolean isSupportCodeGen() {
        return GlobalSelectInfo.getInstance().getMcuSeletorInfo().isCodeGen();
    }

    /** Deep copy by serialization. */
    public Object cloneFrom(Object obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets every back-reference: node and control to module, child to parent node, item to node. */
    public void rebuildMCUStructLinks(MCUStruct mcu) {
        for (ModuleStruct module : mcu.getModules().values()) {
            for (WidgetNodeStruct widget : module.getWidgetNodes().values()) {
                linkWidget(widget, module, null);
            }
        }
    }

    private void linkWidget(WidgetNodeStruct widget, ModuleStruct module, NodeStruct parent) {
        widget.setModule(module);
        for (ItemStruct item : widget.getItems().values()) {
            item.setParentNode(widget);
        }
        if (widget instanceof NodeStruct) {
            NodeStruct node = (NodeStruct) widget;
            node.setParentNode(parent);
            for (NodeStruct child : node.getChildNodes().values()) {
                linkWidget(child, module, node);
            }
        }
    }

    /** One tab per peripheral named in the module's Tabs attribute. */
    public LinkedHashMap<String, PeriConfigViewTabStruct> getMiddleWareTabList(String moduleName) {
        LinkedHashMap<String, PeriConfigViewTabStruct> tabs = new LinkedHashMap<String, PeriConfigViewTabStruct>();
        ModuleStruct module = mcuObj == null ? null : mcuObj.getModules().get(moduleName);
        if (module != null) {
            for (String tab : module.getTabs()) {
                tabs.put(tab, new PeriConfigViewTabStruct());
            }
        }
        return tabs;
    }

    public GD32PinPad GetPinInfo(int index) {
        List<GD32PinPad> pads = gd32mcuObj.GD32PinPads;
        return index < 0 || index >= pads.size() ? null : pads.get(index);
    }

    public GD32PinPad GetPinInfoByPinName(String pinName) {
        return GetPinInfo(gd32mcuObj.GetPinIndexByPinName(pinName));
    }

    public int GetPinPackageNum() {
        return gd32mcuObj.GD32PinPads.size();
    }

    /** The largest column number among the ball numbers (A1..H8 gives 8). */
    public int GetBGAPinPackageRowNum() {
        int max = 0;
        for (GD32PinPad pad : gd32mcuObj.GD32PinPads) {
            String digits = pad.getPinNumberStr().replaceAll("[^0-9]", "");
            if (!digits.isEmpty()) {
                max = Math.max(max, Integer.parseInt(digits));
            }
        }
        return max;
    }

    /**
     * Writes function, AF, used type and peripheral of pad i. On a pad in GPIO model 1 or 2 a
     * function is kept in a child pad and the pad is recomputed from its children; an empty
     * function clears the children and returns the pad to model 0.
     */
    public void UpdatePinInfo(int index, String function, String afValue, int usedType, String usedPeri) {
        GD32PinPad pad = GetPinInfo(index);
        if (pad == null) {
            return;
        }
        if (pad.getGPIOModel() == 1 || pad.getGPIOModel() == 2) {
            if (!function.isEmpty()) {
                pad.putChildGD32PinPad(function, afValue, usedType, usedPeri);
                pad.updateGD32PinPadInfo();
                return;
            }
            pad.getChildGD32PinPads().clear();
            pad.setGPIOModel(0);
        }
        pad.setUsedInfo(function, afValue, usedType, usedPeri);
    }

    /** Writes the five used fields of pad i and nothing else. */
    public void UpdatePinPadInfo(int index, String function, String afValue, int usedType, String usedPeri) {
        GD32PinPad pad = GetPinInfo(index);
        if (pad != null) {
            pad.setUsedInfo(function, afValue, usedType, usedPeri);
        }
    }

    public boolean checkFunctionIsAnalogMode(String function) {
        return gd32mcuObj.GD32PinPads.stream().flatMap(pad -> pad.getPinFunctionList().stream())
                .anyMatch(func -> func.isAnalog() && func.getPinFunctionName().equals(function));
    }

    /** Drops the "#[PIN]" suffix by which an item function fixes its pin. */
    public String getPinNameStrInAssignmentPin(String function) {
        int mark = function.indexOf("#[");
        return mark < 0 ? function : function.substring(0, mark);
    }

    public void setPeriTreeDictionary(PeriTreeDictionary dictionary) {
        this.periTreeDictionary = dictionary;
    }

    public boolean isPeriTreeDictionaryMode() {
        return periTreeDictionary != null;
    }

    public PeriTreeDictionary getPeriTreeDictionary() {
        return periTreeDictionary;
    }

    public int getPeriTreeColumnState(String columnId) {
        if (periTreeDictionary != null) {
            for (ColumnSpec column : periTreeDictionary.getColumns()) {
                if (column.getId().equals(columnId)) {
                    return column.getState();
                }
            }
        }
        return 0;
    }

    /** The check-box column controls of a peripheral (its code-location columns). */
    private List<ControlStruct> getColumnCheckControls(String periName) {
        List<ControlStruct> controls = new ArrayList<ControlStruct>();
        ModuleStruct module = mcuObj == null ? null : mcuObj.getModules().get(periName);
        if (module != null) {
            for (WidgetNodeStruct widget : module.getWidgetNodes().values()) {
                if (widget instanceof ControlStruct
                        && widget.getType() == ConstantsUtil.ControlType.CheckBox.ordinal()) {
                    controls.add((ControlStruct) widget);
                }
            }
        }
        return controls;
    }

    /** The peripheral has check-box column controls and none of them is ticked. */
    public boolean isPeriUnassigned(String periName) {
        List<ControlStruct> controls = getColumnCheckControls(periName);
        for (ControlStruct control : controls) {
            if ("true".equals(control.getValue())) {
                return false;
            }
        }
        return !controls.isEmpty();
    }

    public boolean isPeriUsedButUnassigned(String periName) {
        return PeripheralConfigObjMap.containsKey(periName) && isPeriUnassigned(periName);
    }

    /** Names of the peripheral's check-box column controls that are enabled and visible. */
    public List<String> getAssignableColumns(String periName) {
        List<String> columns = new ArrayList<String>();
        for (ControlStruct control : getColumnCheckControls(periName)) {
            int state = control.getState();
            if ((state & 1) == 0 && ((state >> 1) & 1) == 0 && ((state >> 6) & 1) == 0) {
                columns.add(control.getNodeName());
            }
        }
        return columns;
    }
}
