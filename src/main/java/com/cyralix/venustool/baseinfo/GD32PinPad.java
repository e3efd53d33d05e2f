package com.cyralix.venustool.baseinfo;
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

public class GD32PinPad implements Serializable {
    public int getPinIndex() { return 0; }
    public String getPinName() { return null; }
    public String getDisplayName() { return null; }
    public String getPinNumberStr() { return null; }
    public int getPinType() { return 0; }
    public String getPinTypeStr() { return null; }
    public String getPinUsedFunctionStr() { return null; }
    public String getPinUsedPeri() { return null; }
    public void putPinUsedPeri(String peri) {  }
    public int getPinUsedType() { return 0; }
    public void putPinUsedType(int usedType) {  }
    public String getRemapAF_Value() { return null; }
    public String getPinUseLabel() { return null; }
    public void setPinUseLabel(String label) {  }
    public int getGPIOModel() { return 0; }
    public void setGPIOModel(int model) {  }
    public List<PinFunctionStruct> getPinFunctionList() { return null; }
    public List<String> getPinDisableFunction() { return null; }
    public List<String> getAnalogModeFunctionInPin() { return null; }
    public boolean isDisablePin() { return false; }
    public boolean isSharedPin() { return false; }
    public void setSharedPin(boolean shared) {  }
    public String getReSharedPin() { return null; }
    public String getReUsedSharedPin() { return null; }
    public void setReUsedSharedPin(String pinName) {  }
    public boolean checkFunctionUsedInGD32PinPad(String function) { return false; }
    public boolean checkFunctionExistInGD32PinPad(String function) { return false; }
    public List<GD32PinPad> getChildGD32PinPads() { return null; }
    public GD32PinPad getChildGD32PinPadByFunction(String function, String peri) { return null; }
    public void removeChildGD32PinPadByFunction(String function, String peri) {  }
    public void updateGD32PinPadInfo() {  }
}
