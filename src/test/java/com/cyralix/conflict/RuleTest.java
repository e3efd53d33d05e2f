package com.cyralix.conflict;

import static org.junit.jupiter.api.Assertions.*;

import com.cyralix.pinoutview.PartFixture;
import com.cyralix.pinoutview.utils.PerisTreeUtil;
import com.cyralix.pinoutview.xmlparse.PerisRelationXMLParse;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.baseinfo.PerisRelateInfo;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.gd32mcu.GD32MCU;
import com.cyralix.venustool.mcubasestruct.ControlStruct;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.MCUStruct;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcubasestruct.WidgetNodeStruct;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the peripheral settings rest on, over the loaded GD32F303CC data: rule evaluation,
 * core assignment, NVIC EXTI lines, the free pad search and reset look-up, default and available
 * items. Each test starts from a fresh copy of the peripheral tree and free pads.
 */
class RuleTest {
    private static final GlobalVariables GV = GlobalVariables.getInstance();
    private static final String TIP = "Choose a USART0 Mode to place its TX and RX pins.";
    private static Map<String, List<PerisRelateInfo>> dataRules;

    @BeforeAll
    static void load() throws Exception {
        PartFixture.open("GD32F303CC");
        dataRules = PerisTreeUtil.PeriRelateMap;
    }

    @BeforeEach
    void fresh() {
        GV.setMCUObj((MCUStruct) GV.cloneFrom(GV.getMCUObjCopy()));
        for (GD32PinPad p : mcu().GD32PinPads) {
            p.setUsedInfo("", "", 0, "");
            p.setGPIOModel(0);
            p.getChildGD32PinPads().clear();
        }
        GV.relationUpdateNode.clear();
    }

    @AfterEach
    void restore() {
        PerisTreeUtil.PeriRelateMap = dataRules;
        GV.isAllowChangePinPlace = false;
    }

    @Test
    void andOrGroupItemLabelAndEnableFalseRules() throws Exception {
        String c = "<Condition><RelateNode PeriName=\"USART0\" Node=\"Mode\">Single Wire</RelateNode></Condition>";
        String both = "<RelateNode PeriName=\"SPI0\" Node=\"CRC\">true</RelateNode>"
                + "<RelateNode PeriName=\"USART0\" Node=\"IrDA\">true</RelateNode>";
        Path file = Files.createTempFile("rules", ".xml");
        Files.writeString(file, "<PerisRelation><Peri PeriName=\"TIMER0\">"
                + "<Node Name=\"CH0\" Type=\"1\"><Relate Relate=\"AND\" Enable=\"true\">" + both + "</Relate></Node>"
                + "<Node Name=\"CH0N\" Type=\"1\"><Relate Relate=\"OR\" Enable=\"false\">" + both + "</Relate></Node>"
                + "</Peri><Peri PeriName=\"GPIO\"><Node Name=\"Output speed\" Type=\"2\" Item=\"50MHz\">"
                + "<Relate Relate=\"GROUP\" Enable=\"true\"><Condition>" + both + "</Condition>" + c + "</Relate></Node>"
                + "</Peri><Peri PeriName=\"TIPS\"><Node Name=\"" + TIP + "\" Type=\"0\"><Relate Relate=\"AND\" Enable=\"true\">"
                + "<RelateNode PeriName=\"SPI0\" Node=\"CRC\">true</RelateNode></Relate></Node></Peri></PerisRelation>");
        PerisTreeUtil.PeriRelateMap = PerisRelationXMLParse.parsePerisRelateXML(file.toString());
        Files.delete(file);
        NodeStruct ch0 = node("TIMER0", "CH0");
        NodeStruct ch0n = node("TIMER0", "CH0N");
        NodeStruct tip = node("TIPS", TIP);
        ItemStruct fast = (ItemStruct) ControlConflict.getPeriTreeNode("GPIO", "Output speed", "50MHz", "Item");
        ch0.setValue("true");
        node("GPIO", "Output speed").setValue("50MHz");

        change("SPI0", "CRC", "false");
        assertEquals("off on off hidden", states(ch0, ch0n, fast, tip));
        assertEquals(Set.of(ch0, node("GPIO", "Output speed")), Set.copyOf(GV.relationUpdateNode));
        change("SPI0", "CRC", "true");
        assertEquals("off off off shown", states(ch0, ch0n, fast, tip));
        assertEquals(0, tip.getState() & 1, "a label only shows and hides");
        assertEquals(2, GV.relationUpdateNode.size(), "a target at its default is not queued");
        change("USART0", "IrDA", "true");
        assertEquals("on off on shown", states(ch0, ch0n, fast, tip));
        change("SPI0", "CRC", "false");
        change("USART0", "IrDA", "false");
        assertEquals("off on off hidden", states(ch0, ch0n, fast, tip));
        change("USART0", "Mode", "Single Wire");
        assertEquals("on", states(fast), "the second condition group holds");
        ch0.setState(0);
        change("USART0", "Mode", "Asynchronous");
        assertEquals("on", states(ch0), "rules that do not name the changed node are left alone");
    }

    @Test
    void coreAssignmentTakesTheFirstCheckedColumn() {
        ModuleStruct m = GV.getMCUObj().getModules().get("TIMER0");
        ControlStruct a = control(m, "CoreA", 1, "false");
        ControlStruct b = control(m, "CoreB", 1, "true");
        ControlStruct init = control(m, "Init", 2, "CoreA");
        ConflictExecute.ConflictExecuteByCoreAssignment("TIMER0", "CoreB", "true");
        assertEquals("CoreB", init.getValue());
        a.setValue("true");
        ConflictExecute.ConflictExecuteByCoreAssignment("TIMER0", "CoreA", "true");
        assertEquals("CoreB", init.getValue(), "a checked column is kept");
        a.setValue("false");
        b.setValue("false");
        ConflictExecute.ConflictExecuteByCoreAssignment("TIMER0", "CoreB", "false");
        assertEquals("", init.getValue());
    }

    @Test
    void nvicFollowsTheExtiLinesOfUsedPins() {
        use("PA3", "GPIO_EXTI3", 1, "GPIO");
        use("PB12", "GPIO_EXTI12", 1, "GPIO");
        node("NVIC", "EXTI1 interrupt").setValue("true");
        node("NVIC", "EXTI1 interrupt").setState(0);
        NVICConflictExecute.NVICConflictExecuteByPin("GPIO_EXTI3");
        assertEquals("on off off", states(node("NVIC", "EXTI3 interrupt"), node("NVIC", "EXTI1 interrupt"),
                node("NVIC", "EXTI0 interrupt")));
        assertEquals(Arrays.asList(node("NVIC", "EXTI1 interrupt")), GV.relationUpdateNode);
        assertEquals(0, node("NVIC", "USART0 interrupt").getState());
    }

    @Test
    void updatePinSearch() {
        GD32MCU mcu = mcu();
        assertEquals("PA9:USART0_TX:2:USART0 PA10:USART0_RX:2:USART0", pins(mcu.GetUpdatePinByFunction("USART0",
                Arrays.asList("USART0_TX", "USART0_RX"))), "first free pad in pin order");
        assertEquals("PB6:USART0_TX:2:USART0", pins(mcu.GetUpdatePinByFunction("USART0", List.of("USART0_TX#[PB6]"))));
        assertEquals("", pins(mcu.GetUpdatePinByFunction("USART0", Arrays.asList("USART0_TX", "RTC_OUT"))),
                "RTC_OUT is disabled on its only pin");
        use("PA9", "GPIO_Input", 4, "GPIO");
        assertEquals("PA9:USART0_TX:2:USART0", pins(mcu.GetUpdatePinByFunction("USART0", List.of("USART0_TX"))));
        use("PA9", "USART0_TX", 1, "USART0");
        assertEquals("PA9:USART0_TX:3:USART0", pins(mcu.GetUpdatePinByFunction("USART0", List.of("USART0_TX"))));
        assertEquals("PB6:USART0_TX:2:USART0", pins(mcu.GetUpdatePinByFunction("USART0", List.of("USART0_TX#[PB6]"))));
        use("PA9", "GPIO_Output", 1, "GPIO");
        use("PB6", "I2C0_SCL", 1, "I2C0");
        GV.isAllowChangePinPlace = true;
        assertEquals("", pins(mcu.GetUpdatePinByFunction("USART0", List.of("USART0_TX"))), "a manual pin stays");
        use("PB6", "I2C0_SCL", 2, "I2C0");
        assertEquals("PB6:USART0_TX:2:USART0 PB8:I2C0_SCL:2:I2C0",
                pins(mcu.GetUpdatePinByFunction("USART0", List.of("USART0_TX"))));
        GV.isAllowChangePinPlace = false;
        assertEquals("", pins(mcu.GetUpdatePinByFunction("USART0", List.of("USART0_TX"))));
    }

    @Test
    void resetPinLookUp() {
        GD32MCU mcu = mcu();
        use("PA2", "GPIO_Output", 1, "GPIO");
        use("PA3", "GPIO_Output", 1, "GPIO");
        assertEquals("PA2:GPIO_Output:1:GPIO PA3:GPIO_Output:1:GPIO", pins(mcu.getResetPinIndexByFuncList(List.of("GPIO_Output"))));
        assertEquals("PA3:GPIO_Output:1:GPIO", pins(mcu.getResetPinIndexByFuncList(List.of("GPIO_Output#[PA3]"))));
        GD32PinPad pa0 = PartFixture.pad("PA0");
        pa0.setGPIOModel(1);
        GV.UpdatePinInfo(pa0.getPinIndex(), "ADC01_IN0", "", 2, "ADC");
        GV.UpdatePinInfo(pa0.getPinIndex(), "GPIO_Analog", "", 1, "GPIO");
        List<GD32PinPad> reset = mcu.getResetPinIndexByFuncList(List.of("ADC01_IN0"));
        assertEquals("PA0:ADC01_IN0:2:ADC", pins(reset));
        assertEquals(pa0.getPinIndex(), reset.get(0).getPinIndex());
    }

    @Test
    void defaultAndAvailableItems() {
        NodeStruct speed = node("I2C0", "Speed");
        assertEquals(List.of("Standard", "Fast"), ControlConflict.getNodeAvailableItems(speed));
        speed.getItems().get("Fast").setState(2);
        speed.getItems().get("Standard").setState(64);
        assertEquals(List.of(), ControlConflict.getNodeAvailableItems(speed));
        speed.setValue("Fast");
        assertEquals("Standard", ControlConflict.getNodeDefaultItem(speed));
        node("USART0", "IrDA").setValue("true");
        assertEquals("false", ControlConflict.getNodeDefaultItem(node("USART0", "IrDA")));
    }

    private static GD32MCU mcu() {
        return GV.getGd32mcuObj();
    }

    private static NodeStruct node(String peri, String path) {
        return (NodeStruct) ControlConflict.getPeriTreeNode(peri, path, "", "Node");
    }

    /** Sets a node's value and applies the rules that name it, as a control change does. */
    private static void change(String peri, String path, String value) {
        node(peri, path).setValue(value);
        ConflictExecute.ConflictExecuteByPeriTree(peri, path, value, true);
    }

    private static String states(Object... targets) {
        List<String> out = new ArrayList<String>();
        for (Object t : targets) {
            int state = t instanceof ItemStruct ? ((ItemStruct) t).getState() : ((WidgetNodeStruct) t).getState();
            boolean label = t instanceof NodeStruct && ((NodeStruct) t).getType() == 0;
            out.add(label ? ((state & 2) == 0 ? "shown" : "hidden") : ((state & 1) == 0 ? "on" : "off"));
        }
        return String.join(" ", out);
    }

    private static ControlStruct control(ModuleStruct m, String name, int type, String value) {
        ControlStruct c = new ControlStruct(name);
        c.setType(type);
        c.setValue(value);
        c.setModule(m);
        m.getWidgetNodes().put(name, c);
        return c;
    }

    private static void use(String pin, String function, int type, String peri) {
        GV.UpdatePinPadInfo(PartFixture.pad(pin).getPinIndex(), function, "", type, peri);
    }

    private static String pins(List<GD32PinPad> pads) {
        List<String> out = new ArrayList<String>();
        for (GD32PinPad p : pads) {
            out.add(p.getPinName() + ":" + p.getPinUsedFunctionStr() + ":" + p.getPinUsedType() + ":" + p.getPinUsedPeri());
        }
        return String.join(" ", out);
    }
}
