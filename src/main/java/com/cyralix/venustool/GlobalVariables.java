package com.cyralix.venustool;
import java.util.*;
import java.io.*;
import java.awt.*;
import java.util.List;
import java.awt.event.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.tree.*;
import com.cyralix.venustool.*;
import com.cyralix.venustool.baseinfo.*;
import com.cyralix.venustool.baseinfo.jtreenode.*;
import com.cyralix.venustool.mcubasestruct.*;
import com.cyralix.venustool.gd32mcu.*;
import com.cyralix.venustool.periconfigbasestruct.*;
import com.cyralix.periconfigview.model.*;

public class GlobalVariables {
    public static GlobalVariables getInstance() { return null; }
    // ---- fields (all read through getInstance() except MultipleFunctionPinList, which is also read as GlobalVariables.X => static)
    public static Map<String, List<String>> MultipleFunctionPinList;
    public Map<String, Map<String, PerisItemsStruct>> PeripheralTreeMap;
    public Map<String, Map<String, NodeStruct>> PeripheralConfigObjMap;
    public Map<String, List<ItemStruct>> FunctionPosInItem;
    public Map<String, List<WidgetNodeStruct>> FunctionPosInWidget;
    public Map<String, List<Integer>> PinFunctionMap;
    public Map<String, Set<SpecialPeri2FunctionStruct>> SpecialPeri2FunctionMap;
    public Map<String, List<String>> PeripheralMultipleTreeMap;
    public Map<String, Map<String, ControlStruct>> PeriCtrlConfigObjMap;
    public PeriConfigViewStruct PeriConfigViewObj;
    public List<String> UseInMutiPeriPins;
    public List<NodeStruct> relationUpdateNode;
    public String SeriesPath;
    public boolean isInitProject;
    public boolean isRelationPinUpdate;
    public boolean isAllowChangePinPlace;
    public boolean isShowUserLabel;
    public boolean isDirtyFlag;
    public boolean isCubeRoverTest;
    public boolean isAnalogMode;
    // ---- MCU objects
    public MCUStruct getMCUObj() { return null; }
    public void setMCUObj(MCUStruct mcu) {  }
    public MCUStruct getMCUObjCopy() { return null; }
    public void setMCUObjCopy(MCUStruct mcu) {  }
    public void rebuildMCUStructLinks(MCUStruct mcu) {  }
    public Object cloneFrom(Object obj) { return null; }
    public GD32MCU getGd32mcuObj() { return null; }
    public void UpdateSeriesPath() {  }
    public boolean isSupportCodeGen() { return false; }
    public boolean getCloseMessageState() { return false; }
    public LinkedHashMap<String, PeriConfigViewTabStruct> getMiddleWareTabList(String moduleName) { return null; }
    // ---- pins
    public GD32PinPad GetPinInfo(int index) { return null; }
    public GD32PinPad GetPinInfoByPinName(String pinName) { return null; }
    public int GetPinPackageNum() { return 0; }
    public int GetBGAPinPackageRowNum() { return 0; }
    public void UpdatePinInfo(int index, String function, String afValue, int usedType, String usedPeri) {  }
    public void UpdatePinPadInfo(int index, String function, String afValue, int usedType, String usedPeri) {  }
    public boolean checkFunctionIsAnalogMode(String function) { return false; }
    public String getPinNameStrInAssignmentPin(String function) { return null; }
    // ---- peripheral table dictionary / assignment
    public boolean isPeriTreeDictionaryMode() { return false; }
    public PeriTreeDictionary getPeriTreeDictionary() { return null; }
    public int getPeriTreeColumnState(String columnId) { return 0; }
    public boolean isPeriUnassigned(String periName) { return false; }
    public boolean isPeriUsedButUnassigned(String periName) { return false; }
    public List<String> getAssignableColumns(String periName) { return null; }
}
