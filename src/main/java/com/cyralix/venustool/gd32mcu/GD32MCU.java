package com.cyralix.venustool.gd32mcu;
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

public class GD32MCU {
    public int MCUPackage;
    public List<GD32PinPad> GD32PinPads;
    public void InitMcuObj(String seriesPath, String partNumber, String packageType) {  }
    public int GetPinIndexByPinName(String pinName) { return 0; }
    public int GetPinIndexByUsedFunc(String function) { return 0; }
    public String GetPinNameByUsedFunc(String function) { return null; }
    public String GetGPIOAFValue(String pinName, String function) { return null; }
    public List<GD32PinPad> GetUpdatePinByFunction(String peripheral, List<String> functions) { return null; }
    public List<GD32PinPad> getResetPinIndexByFuncList(List<String> functions) { return null; }
    public int FuncContainInUpdatePinList(String function, List<GD32PinPad> pins) { return 0; }
    public int PinContainInUpdatePinList(String pinName, List<GD32PinPad> pins) { return 0; }
    public boolean getisRemap() { return false; }
    public List<GD32PinPad> getResetPinInEqualRemapGroup(String peri, String function, int pinIndex) { return null; }
}
