/*
 * Checks two rules on the GD32F303CC part, which PartFixture opens once for the whole class. The
 * first is that a disabled rule target still at its default is not queued for update. The second
 * is which pad the free pin search gives a function. Before each test, the working MCU structure
 * is replaced by a clone of the stored copy, every pad's use, GPIO model and child pads are reset,
 * and the relation update queue is emptied. This keeps one test's changes from reaching another.
 * After each test, pin moves are turned off again.
 */
package com.cyralix.conflict;

import static org.junit.jupiter.api.Assertions.*;

import com.cyralix.pinoutview.PartFixture;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.gd32mcu.GD32MCU;
import com.cyralix.venustool.mcubasestruct.MCUStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the peripheral settings rest on, over the loaded GD32F303CC data: the reset queue of
 * a disabled target and the free pad search. Each test starts from a fresh copy of the peripheral
 * tree and free pads.
 */
class RuleTest {
    private static final GlobalVariables GV = GlobalVariables.getInstance();

    @BeforeAll
    static void load() throws Exception {
        PartFixture.open("GD32F303CC");
    }

    @BeforeEach
    void fresh() {
        // Values set by one test live in the replaced object, so the next test starts from the
        // stored copy.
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
        GV.isAllowChangePinPlace = false;
    }

    @Test
    void disabledTargetAtItsDefaultIsNotQueued() {
        // Mode must be Asynchronous before IrDA is set; the rules then disable Hardware flow,
        // which shows as bit 0 of its state.
        change("USART0", "Mode", "Asynchronous");
        change("USART0", "IrDA", "true");
        assertEquals(1, node("USART0", "Hardware flow").getState() & 1);
        assertTrue(GV.relationUpdateNode.isEmpty(), "a target at its default is not queued");
    }

    @Test
    void updatePinSearch() {
        GD32MCU mcu = mcu();
        // PA9 is marked as a type 4 GPIO input; the search may still hand it to USART0_TX. Each
        // result reads pin:function:type:peripheral, here with type 2.
        use("PA9", "GPIO_Input", 4, "GPIO");
        assertEquals("PA9:USART0_TX:2:USART0", pins(mcu.GetUpdatePinByFunction("USART0", List.of("USART0_TX"))),
                "a type-4 pad counts as free");
        use("PA9", "GPIO_Output", 1, "GPIO");
        use("PB6", "I2C0_SCL", 1, "I2C0");
        // With PA9 now a type 1 output and PB6 taken by I2C0, the search gives no pad for
        // USART0_TX even though pin moves are allowed.
        GV.isAllowChangePinPlace = true;
        assertEquals("", pins(mcu.GetUpdatePinByFunction("USART0", List.of("USART0_TX"))), "a manual pin stays");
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

    private static void use(String pin, String function, int type, String peri) {
        // Finds the pad's index by its name and records the function, type and peripheral on it,
        // with empty text as the second argument.
        GV.UpdatePinPadInfo(PartFixture.pad(pin).getPinIndex(), function, "", type, peri);
    }

    private static String pins(List<GD32PinPad> pads) {
        List<String> out = new ArrayList<String>();
        for (GD32PinPad p : pads) {
            // Each pad becomes name:function:type:peripheral, and the pads are joined with spaces;
            // an empty list gives empty text.
            out.add(p.getPinName() + ":" + p.getPinUsedFunctionStr() + ":" + p.getPinUsedType() + ":" + p.getPinUsedPeri());
        }
        return String.join(" ", out);
    }
}
