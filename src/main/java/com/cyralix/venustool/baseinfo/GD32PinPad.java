package com.cyralix.venustool.baseinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One pad of the package: the pin data read from the package file and its used state. Used type:
 * 0 free, 1 manual, 2 auto, 3 manual and auto, 4 set by "Set unused pins". GPIO model: 0 a single
 * function, 1 several analog functions held as child pads, 2 the two TestMode functions held as
 * child pads.
 */
public class GD32PinPad implements Serializable {
    private static final long serialVersionUID = 1L;

    private int pinIndex;
    private String pinName = "";
    private String displayName = "";
    private String pinNumberStr = "";
    private String pinTypeStr = "I/O";
    private boolean disablePin;
    private List<PinFunctionStruct> pinFunctionList = new ArrayList<PinFunctionStruct>();
    private List<String> pinDisableFunction = new ArrayList<String>();

    private boolean sharedPin;
    private String reSharedPin = "";
    private String reUsedSharedPin = "";

    private String usedFunction = "";
    private String usedPeri = "";
    private int usedType;
    private String remapAFValue = "";
    private String useLabel = "";
    private int gpioModel;
    private List<GD32PinPad> childPads = new ArrayList<GD32PinPad>();

    public GD32PinPad(int pinIndex, String pinName, String pinNumberStr, String pinTypeStr) {
        this.pinIndex = pinIndex;
        this.pinName = pinName;
        this.pinNumberStr = pinNumberStr;
        this.pinTypeStr = pinTypeStr;
    }

    public int getPinIndex() { return pinIndex; }
    public String getPinName() { return pinName; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getPinNumberStr() { return pinNumberStr; }
    /** 0 for an I/O pin, 1 for every other kind (power, reset, boot). */
    public int getPinType() { return "I/O".equals(pinTypeStr) ? 0 : 1; }
    public String getPinTypeStr() { return pinTypeStr; }
    public boolean isDisablePin() { return disablePin; }
    public void setDisablePin(boolean disablePin) { this.disablePin = disablePin; }
    public List<PinFunctionStruct> getPinFunctionList() { return pinFunctionList; }
    public List<String> getPinDisableFunction() { return pinDisableFunction; }

    public String getPinUsedFunctionStr() { return usedFunction; }
    public String getPinUsedPeri() { return usedPeri; }
    public void putPinUsedPeri(String peri) { this.usedPeri = peri; }
    public int getPinUsedType() { return usedType; }
    public void putPinUsedType(int usedType) { this.usedType = usedType; }
    public String getRemapAF_Value() { return remapAFValue; }
    public String getPinUseLabel() { return useLabel; }
    public void setPinUseLabel(String label) { this.useLabel = label; }
    public int getGPIOModel() { return gpioModel; }
    public void setGPIOModel(int model) { this.gpioModel = model; }

    public boolean isSharedPin() { return sharedPin; }
    public void setSharedPin(boolean shared) { this.sharedPin = shared; }
    public String getReSharedPin() { return reSharedPin; }
    /** The partner named by the pin data; it makes this pad a shared pin. */
    public void setReSharedPin(String pinName) {
        this.reSharedPin = pinName;
        this.sharedPin = !pinName.isEmpty();
    }
    public String getReUsedSharedPin() { return reUsedSharedPin; }
    public void setReUsedSharedPin(String pinName) { this.reUsedSharedPin = pinName; }

    /** Writes the five used fields of the pad and nothing else. */
    public void setUsedInfo(String function, String afValue, int usedType, String usedPeri) {
        this.usedFunction = function;
        this.remapAFValue = afValue;
        this.usedType = usedType;
        this.usedPeri = usedPeri;
    }

    /** The pad uses the function, alone, among its comma-joined functions, or in a child pad. */
    public boolean checkFunctionUsedInGD32PinPad(String function) {
        if (Arrays.asList(usedFunction.split(",")).contains(function)) {
            return true;
        }
        return getChildGD32PinPadByFunction(function, "") != null;
    }

    /** The pad offers the function. */
    public boolean checkFunctionExistInGD32PinPad(String function) {
        for (PinFunctionStruct func : pinFunctionList) {
            if (func.getPinFunctionName().equals(function)) {
                return true;
            }
        }
        return false;
    }

    public List<String> getAnalogModeFunctionInPin() {
        List<String> result = new ArrayList<String>();
        for (PinFunctionStruct func : pinFunctionList) {
            if (func.isAnalog()) {
                result.add(func.getPinFunctionName());
            }
        }
        return result;
    }

    public List<GD32PinPad> getChildGD32PinPads() { return childPads; }

    /** The child using the function; an empty peripheral matches any child. */
    public GD32PinPad getChildGD32PinPadByFunction(String function, String peri) {
        for (GD32PinPad child : childPads) {
            if (child.usedFunction.equals(function) && (peri.isEmpty() || child.usedPeri.equals(peri))) {
                return child;
            }
        }
        return null;
    }

    public void removeChildGD32PinPadByFunction(String function, String peri) {
        GD32PinPad child = getChildGD32PinPadByFunction(function, peri);
        if (child != null) {
            childPads.remove(child);
        }
    }

    /** Adds a child pad for the function, or rewrites the child that already holds it. */
    public void putChildGD32PinPad(String function, String afValue, int usedType, String usedPeri) {
        GD32PinPad child = getChildGD32PinPadByFunction(function, "");
        if (child == null) {
            child = new GD32PinPad(pinIndex, pinName, pinNumberStr, pinTypeStr);
            child.displayName = displayName;
            child.pinFunctionList = pinFunctionList;
            child.pinDisableFunction = pinDisableFunction;
            childPads.add(child);
        }
        child.setUsedInfo(function, afValue, usedType, usedPeri);
    }

    /** Recomputes the pad from its children: their functions joined by ",", type and peripheral of the first. */
    public void updateGD32PinPadInfo() {
        if (childPads.isEmpty()) {
            setUsedInfo("", "", 0, "");
            gpioModel = 0;
            return;
        }
        List<String> functions = new ArrayList<String>();
        for (GD32PinPad child : childPads) {
            functions.add(child.usedFunction);
        }
        GD32PinPad first = childPads.get(0);
        setUsedInfo(String.join(",", functions), first.remapAFValue, first.usedType, first.usedPeri);
    }
}
