/*
 * Loads the pins of one package from an XML file and answers look-ups and placement queries over
 * them. InitMcuObj clears the pad list, the remap groups and the shared tables in GlobalVariables.
 * It then has readPin build each GD32PinPad in file order, filling the function-to-pin map and the
 * exclusive list as it goes, and finally reads the test-mode and remap entries. All later methods
 * scan GD32PinPads in list order. The placement methods return copies made through cloneFrom and
 * set used info only on those copies.
 */
package com.cyralix.venustool.gd32mcu;

import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.baseinfo.PinFunctionStruct;
import com.cyralix.venustool.xmlparse.XmlParseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The pins of the loaded part, read from <SeriesPath><package>.xml, and the look-ups over their
 * used state. Look-ups return -1 or "" when nothing matches; pads handed out are copies.
 */
public class GD32MCU {
    /**
     * Each pin named like "PA10" gets these three modes, plus its EXTI function, on top of the
     * functions the file lists.
     */
    private static final String[] GPIO_FUNCTIONS = {"GPIO_Input", "GPIO_Output", "GPIO_Analog"};

    /**
     * Set after loading to the number of pads read; if parsing fails partway, it counts only the
     * pins read before the failure.
     */
    public int MCUPackage;
    /**
     * A pad's index always equals its position here, because readPin takes the index from the list
     * size before adding; the look-ups rely on this when they call get(index).
     */
    public List<GD32PinPad> GD32PinPads = new ArrayList<GD32PinPad>();

    /** Remap groups per peripheral: group name to (pin name to function). */
    private final Map<String, Map<String, Map<String, String>>> remapGroups = new LinkedHashMap<String, Map<String, Map<String, String>>>();

    /**
     * Must run before any look-up, and it empties the shared global tables first so loading a
     * second package does not mix in old pins. The path is plain concatenation, so seriesPath
     * needs its trailing separator: "parts/" and "LQFP64" give "parts/LQFP64.xml". Any exception
     * is printed and stops loading, and the tables keep whatever was read up to then.
     */
    public void InitMcuObj(String seriesPath, String partNumber, String packageType) {
        GlobalVariables global = GlobalVariables.getInstance();
        GD32PinPads = new ArrayList<GD32PinPad>();
        remapGroups.clear();
        global.PinFunctionMap.clear();
        global.UseInMutiPeriPins.clear();
        GlobalVariables.MultipleFunctionPinList.clear();
        try {
            Document document = XmlParseUtil.readDocument(seriesPath + packageType + ".xml");
            Element root = document.getRootElement();
            // A missing attribute parses as false.
            global.isAnalogMode = Boolean.parseBoolean(root.attributeValue("AnalogMode"));
            for (Element pinElm : root.elements("Pin")) {
                readPin(pinElm);
            }
            for (Element testElm : root.elements("TestMode")) {
                // The Functions list is split on commas with no trimming, so "A,B" gives
                // ["A","B"]; a later TestMode for the same pin replaces the earlier one.
                GlobalVariables.MultipleFunctionPinList.put(testElm.attributeValue("Pin"),
                        new ArrayList<String>(Arrays.asList(testElm.attributeValue("Functions").split(","))));
            }
            for (Element remapElm : root.elements("Remap")) {
                Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
                for (Element groupElm : remapElm.elements("Group")) {
                    Map<String, String> pins = new LinkedHashMap<String, String>();
                    for (Element pinElm : groupElm.elements("Pin")) {
                        pins.put(pinElm.attributeValue("Name"), pinElm.attributeValue("Function"));
                    }
                    groups.put(groupElm.attributeValue("Name"), pins);
                }
                // A later Remap element for the same Peri replaces the earlier groups.
                remapGroups.put(remapElm.attributeValue("Peri"), groups);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MCUPackage = GD32PinPads.size();
    }

    private void readPin(Element pinElm) {
        GlobalVariables global = GlobalVariables.getInstance();
        int index = GD32PinPads.size();
        String name = pinElm.attributeValue("Name");
        // Number defaults to "" and Type to "I/O".
        GD32PinPad pad = new GD32PinPad(index, name, pinElm.attributeValue("Number", ""),
                pinElm.attributeValue("Type", "I/O"));
        pad.setDisplayName(pinElm.attributeValue("Display", ""));
        pad.setReSharedPin(pinElm.attributeValue("Shared", ""));
        pad.setDisablePin(Boolean.parseBoolean(pinElm.attributeValue("Disabled")));
        String disabled = pinElm.attributeValue("DisableFunctions", "");
        if (!disabled.isEmpty()) {
            pad.getPinDisableFunction().addAll(Arrays.asList(disabled.split(",")));
        }
        List<PinFunctionStruct> functions = pad.getPinFunctionList();
        for (Element funcElm : pinElm.elements("Function")) {
            String func = funcElm.attributeValue("Name");
            // Peri defaults to the text before the first underscore: "USART0_TX" gives "USART0",
            // and a name with no underscore gives the whole name.
            functions.add(new PinFunctionStruct(func, funcElm.attributeValue("Peri", func.split("_")[0]),
                    funcElm.attributeValue("AF", ""), Boolean.parseBoolean(funcElm.attributeValue("Analog"))));
            // The function is listed once, even when several pins mark it exclusive.
            if (Boolean.parseBoolean(funcElm.attributeValue("Exclusive")) && !global.UseInMutiPeriPins.contains(func)) {
                global.UseInMutiPeriPins.add(func);
            }
        }
        // Every plain port pin offers the GPIO modes and its EXTI line (a disabled pin offers none).
        if (pad.getPinType() == 0 && !pad.isDisablePin() && name.matches("P[A-Z][0-9]+")) {
            // The EXTI name keeps the digits after the port letter, so "PA10" and "PB10" both
            // offer "GPIO_EXTI10". The PinFunctionMap entry then lists both pins.
            for (String func : GPIO_FUNCTIONS) {
                functions.add(new PinFunctionStruct(func, "GPIO", "", false));
            }
            functions.add(new PinFunctionStruct("GPIO_EXTI" + name.substring(2), "GPIO", "", false));
        }
        // Maps each function name to every pad index that offers it, the added GPIO functions
        // included.
        for (PinFunctionStruct func : functions) {
            List<Integer> pins = global.PinFunctionMap.get(func.getPinFunctionName());
            if (pins == null) {
                pins = new ArrayList<Integer>();
                global.PinFunctionMap.put(func.getPinFunctionName(), pins);
            }
            pins.add(index);
        }
        GD32PinPads.add(pad);
    }

    /**
     * Gives the first pad with that exact name, or -1.
     */
    public int GetPinIndexByPinName(String pinName) {
        for (GD32PinPad pad : GD32PinPads) {
            if (pad.getPinName().equals(pinName)) {
                return pad.getPinIndex();
            }
        }
        return -1;
    }

    /** The used pad whose used function is the function, or that holds it in a child. */
    public int GetPinIndexByUsedFunc(String function) {
        // Pads with used type 0 are skipped, and the first match in list order wins.
        for (GD32PinPad pad : GD32PinPads) {
            if (pad.getPinUsedType() != 0 && pad.checkFunctionUsedInGD32PinPad(function)) {
                return pad.getPinIndex();
            }
        }
        return -1;
    }

    public String GetPinNameByUsedFunc(String function) {
        int index = GetPinIndexByUsedFunc(function);
        return index < 0 ? "" : GD32PinPads.get(index).getPinName();
    }

    public String GetGPIOAFValue(String pinName, String function) {
        int index = GetPinIndexByPinName(pinName);
        if (index >= 0) {
            // Gives the AF of the first function with that name, or "" when the pin is unknown or
            // does not offer it.
            for (PinFunctionStruct func : GD32PinPads.get(index).getPinFunctionList()) {
                if (func.getPinFunctionName().equals(function)) {
                    return func.getAFValue();
                }
            }
        }
        return "";
    }

    /**
     * The result is a position in the given list, not a pad index.
     */
    public int FuncContainInUpdatePinList(String function, List<GD32PinPad> pins) {
        for (int i = 0; i < pins.size(); i++) {
            if (pins.get(i).getPinUsedFunctionStr().equals(function)) {
                return i;
            }
        }
        return -1;
    }

    public int PinContainInUpdatePinList(String pinName, List<GD32PinPad> pins) {
        for (int i = 0; i < pins.size(); i++) {
            if (pins.get(i).getPinName().equals(pinName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the file had at least one Remap element.
     */
    public boolean getisRemap() {
        return !remapGroups.isEmpty();
    }

    /**
     * When pin i carries the function in a remap group of the peripheral, copies of the
     * peripheral's other used pins moved to their pin in that group; null when (i, function) is
     * in no group of the peripheral.
     */
    public List<GD32PinPad> getResetPinInEqualRemapGroup(String peri, String function, int pinIndex) {
        // The current pad comes from GlobalVariables.GetPinInfo, not from this list.
        Map<String, Map<String, String>> groups = remapGroups.get(peri);
        GD32PinPad current = GlobalVariables.getInstance().GetPinInfo(pinIndex);
        if (groups == null || current == null) {
            return null;
        }
        for (Map<String, String> group : groups.values()) {
            // A group maps a pin name to a function. It matches only when it assigns exactly this
            // function to the current pad's pin.
            if (!function.equals(group.get(current.getPinName()))) {
                continue;
            }
            List<GD32PinPad> moved = new ArrayList<GD32PinPad>();
            for (GD32PinPad pad : GD32PinPads) {
                String used = pad.getPinUsedFunctionStr();
                // a pad already on its pin of the group stays
                if (pad == current || pad.getPinUsedType() == 0 || !peri.equals(pad.getPinUsedPeri())
                        || used.equals(group.get(pad.getPinName()))) {
                    continue;
                }
                // Each group pin carrying the pad's used function becomes a copy that takes over
                // that function. Example: group {PB6: I2C0_SCL, PB7: I2C0_SDA}, current PB6 with
                // I2C0_SCL, and another pad using I2C0_SDA: the result is a copy of PB7 with
                // I2C0_SDA, PB7's AF, and that pad's used type.
                for (Map.Entry<String, String> entry : group.entrySet()) {
                    if (entry.getValue().equals(used)) {
                        // Every pin a group names must exist among the pads, since the index found
                        // here is used directly.
                        GD32PinPad target = copyOf(GD32PinPads.get(GetPinIndexByPinName(entry.getKey())));
                        target.setUsedInfo(used, GetGPIOAFValue(entry.getKey(), used), pad.getPinUsedType(), peri);
                        moved.add(target);
                    }
                }
            }
            // Only the first matching group is used; an empty list means no pad needs to move,
            // while null means no group matched.
            return moved;
        }
        return null;
    }

    /**
     * For each function, the pad already holding it, else a copy of the first free pad offering
     * it, marked auto (2) for the peripheral. A "#[PIN]" suffix fixes the pin. An empty list when
     * some function finds no pad.
     */
    public List<GD32PinPad> GetUpdatePinByFunction(String peripheral, List<String> functions) {
        GlobalVariables global = GlobalVariables.getInstance();
        List<GD32PinPad> result = new ArrayList<GD32PinPad>();
        Set<Integer> taken = new HashSet<Integer>();
        for (String entry : functions) {
            String function = global.getPinNameStrInAssignmentPin(entry);
            String fixedPin = fixedPinOf(entry);
            GD32PinPad holder = null;
            for (GD32PinPad pad : GD32PinPads) {
                // Used types 0 and 4 count as not holding a function. An existing holder is reused
                // rather than placing the function again.
                if (pad.getPinUsedType() != 0 && pad.getPinUsedType() != 4 && pad.checkFunctionUsedInGD32PinPad(function)
                        && (fixedPin == null || pad.getPinName().equals(fixedPin))) {
                    holder = pad;
                    break;
                }
            }
            if (holder != null) {
                GD32PinPad copy = copyOf(holder);
                // The copy keeps the holder's remap AF and peripheral; used type 1 becomes 3, and
                // any other type is kept.
                copy.setUsedInfo(function, holder.getRemapAF_Value(),
                        holder.getPinUsedType() == 1 ? 3 : holder.getPinUsedType(), holder.getPinUsedPeri());
                taken.add(holder.getPinIndex());
                result.add(copy);
                continue;
            }
            // A skip of -1 excludes no pad.
            GD32PinPad free = findFreePad(function, fixedPin, taken, -1);
            // Moving an already placed function is tried only when isAllowChangePinPlace is set.
            if (free == null && global.isAllowChangePinPlace) {
                // Take a pad whose auto-placed function can move to another free pad.
                for (GD32PinPad pad : GD32PinPads) {
                    // Only auto-placed pads (type 2) with GPIO model 0 are candidates, when not
                    // already taken in this call and able to offer the function.
                    if (pad.getPinUsedType() != 2 || pad.getGPIOModel() != 0 || taken.contains(pad.getPinIndex())
                            || !offers(pad, function, fixedPin)) {
                        continue;
                    }
                    String movedFunction = pad.getPinUsedFunctionStr();
                    // Looks for a free pad for the displaced function, leaving out the candidate
                    // itself.
                    GD32PinPad other = findFreePad(movedFunction, null, taken, pad.getPinIndex());
                    if (other != null) {
                        free = pad;
                        taken.add(pad.getPinIndex());
                        taken.add(other.getPinIndex());
                        // Two entries are added: the requested function on the candidate, and the
                        // displaced function on the other pad under its original peripheral.
                        result.add(markAuto(pad, function, peripheral));
                        result.add(markAuto(other, movedFunction, pad.getPinUsedPeri()));
                        break;
                    }
                }
                if (free != null) {
                    continue;
                }
            }
            // All or nothing: one function that cannot be placed discards every earlier result.
            if (free == null) {
                return new ArrayList<GD32PinPad>();
            }
            // Marking the pad taken keeps two functions of one call off the same pad.
            taken.add(free.getPinIndex());
            result.add(markAuto(free, function, peripheral));
        }
        return result;
    }

    /**
     * Returns the first pad in list order that has used type 0 or 4, is not taken or skipped, and
     * offers the function.
     */
    private GD32PinPad findFreePad(String function, String fixedPin, Set<Integer> taken, int skip) {
        for (GD32PinPad pad : GD32PinPads) {
            if ((pad.getPinUsedType() == 0 || pad.getPinUsedType() == 4) && pad.getPinIndex() != skip
                    && !taken.contains(pad.getPinIndex()) && offers(pad, function, fixedPin)) {
                return pad;
            }
        }
        return null;
    }

    /** The pad is an enabled I/O pad that offers the function (on the fixed pin, if any). */
    private boolean offers(GD32PinPad pad, String function, String fixedPin) {
        // A function in the pad's disable list is refused even though the pad lists it.
        return pad.getPinType() == 0 && !pad.isDisablePin() && pad.checkFunctionExistInGD32PinPad(function)
                && !pad.getPinDisableFunction().contains(function)
                && (fixedPin == null || pad.getPinName().equals(fixedPin));
    }

    private GD32PinPad markAuto(GD32PinPad pad, String function, String peripheral) {
        GD32PinPad copy = copyOf(pad);
        // The AF is looked up by pin name and function, and is "" when the pad does not offer it.
        copy.setUsedInfo(function, GetGPIOAFValue(pad.getPinName(), function), 2, peripheral);
        return copy;
    }

    private static String fixedPinOf(String function) {
        // "USART0_TX#[PA9]" gives "PA9". Any entry containing "#[" must also have a closing "]"
        // after it.
        int mark = function.indexOf("#[");
        return mark < 0 ? null : function.substring(mark + 2, function.indexOf(']', mark));
    }

    /**
     * Copies of the pads (or child pads) whose used function is one of the functions; a "#[PIN]"
     * suffix limits a function to that pin.
     */
    public List<GD32PinPad> getResetPinIndexByFuncList(List<String> functions) {
        GlobalVariables global = GlobalVariables.getInstance();
        List<GD32PinPad> result = new ArrayList<GD32PinPad>();
        for (String entry : functions) {
            String function = global.getPinNameStrInAssignmentPin(entry);
            String fixedPin = fixedPinOf(entry);
            for (GD32PinPad pad : GD32PinPads) {
                if (fixedPin != null && !pad.getPinName().equals(fixedPin)) {
                    continue;
                }
                // For GPIO models 1 and 2, only the child pads are matched, and their used type is
                // not checked.
                if (pad.getGPIOModel() == 1 || pad.getGPIOModel() == 2) {
                    for (GD32PinPad child : pad.getChildGD32PinPads()) {
                        if (child.getPinUsedFunctionStr().equals(function)) {
                            result.add(copyOf(child));
                        }
                    }
                } else if (pad.getPinUsedType() != 0 && pad.getPinUsedFunctionStr().equals(function)) {
                    result.add(copyOf(pad));
                }
            }
        }
        return result;
    }

    /**
     * Every pad handed out goes through here, so callers never receive a stored pad.
     */
    private static GD32PinPad copyOf(GD32PinPad pad) {
        return (GD32PinPad) GlobalVariables.getInstance().cloneFrom(pad);
    }
}
