/*
 * Exercises public calls of the pinout view on the GD32F303CC part, opened once for the whole
 * class through the shared fixture. Several tests first use the UI to set USART0 Mode to
 * Asynchronous and PB0 to GPIO_Output. They then call project-state methods such as
 * Serialize/DeSerialize or LoadAllGlobalVars and compare the rebuilt maps. Each of these tests
 * restores the state in a finally block, because the singletons and static maps it touches are
 * shared by every test. Other tests write small XML files to a temporary directory to check the
 * older relation and tree parsers and the tree helpers. The rest cover the ADC shared-pin rules,
 * the strategy registry, and disposing and rebuilding the window.
 */
package com.cyralix.pinoutview;

import static com.cyralix.pinoutview.PartFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyralix.pinoutview.peripheral.PeripheralStrategyRegistry;
import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.pinoutview.pinpackage.RotateLabel;
import com.cyralix.pinoutview.utils.PerisTreeUtil;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.pinoutview.xmlparse.PerisRelationXMLParse;
import com.cyralix.pinoutview.xmlparse.PerisTreeXMLParse;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.FunctionPositionStruct;
import com.cyralix.venustool.baseinfo.PerisItemsStruct;
import com.cyralix.venustool.baseinfo.PerisRelateInfo;
import com.cyralix.venustool.baseinfo.PerisTreeStruct;
import com.cyralix.venustool.baseinfo.RelateNodeStruct;
import com.cyralix.venustool.baseinfo.SpecialPeri2FunctionStruct;
import com.cyralix.venustool.baseinfo.mCheckBox;
import com.cyralix.venustool.baseinfo.mComboBox;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNodePeri;
import com.cyralix.venustool.gpio.GPIOInfoUtil;
import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The public calls nothing in the program makes (GD32F30x part): project state, older parsers and helpers. */
class PublicCallsTest {
    /**
     * JUnit injects a new temporary directory for each test; the parser tests write their XML here
     * and also resolve a missing none.xml from it.
     */
    @TempDir
    Path dir;

    /**
     * Runs once for the class, so each test must leave the shared part state as it found it; tests
     * that switch parts reopen GD32F303CC before returning.
     */
    @BeforeAll
    static void openPart() throws Exception {
        open("GD32F303CC");
    }

    @Test
    void serializeRoundTripsKeepProjectState() throws Exception {
        useUsartAndPb0();
        PinoutUtil pu = PinoutUtil.getInstance();
        // Holds the live map and list so the finally block can put the same objects back after the
        // test swaps in empty ones.
        Map<String, List<NodeStruct>> links = pu.pinPeritreeRelateMap;
        List<String> manual = pu.MANUPinList;
        // Adds a disabled function by hand so that both PerisTreeUtil static collections have a
        // non-empty entry to compare after the round trip.
        PerisTreeUtil.lstDisableFunction.add("USART0_CK");
        PerisTreeUtil.DisableFunctionMap.put("USART0_CK", new ArrayList<>(Arrays.asList(new FunctionPositionStruct())));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PinoutUtil and PerisTreeUtil write into one stream, so they must be read back below
            // in this same order.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                pu.Serialize(out);
                PerisTreeUtil.Serialize(out);
            }
            // Empties the state before reading, so the assertions prove the values came from the
            // stream and not from memory.
            pu.pinPeritreeRelateMap = new HashMap<>();
            pu.MANUPinList = new ArrayList<>();
            PerisTreeUtil.ClearAllGlobalVars();
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                pu.DeSerialize(in, "1.1");
                PerisTreeUtil.DeSerialize(in, "1.1");
            }
            // Same pin keys as before writing, and PA9's first linked node is still the USART0
            // Mode node.
            assertEquals(links.keySet(), pu.pinPeritreeRelateMap.keySet());
            assertEquals("Mode", pu.pinPeritreeRelateMap.get("PA9").get(0).getNodeName());
            // MANUPinList holds functions chosen from a pin's menu; here that is PB0's
            // GPIO_Output.
            assertEquals(Arrays.asList("GPIO_Output"), pu.MANUPinList);
            assertEquals(Arrays.asList("USART0_CK"), PerisTreeUtil.lstDisableFunction);
            assertTrue(PerisTreeUtil.DisableFunctionMap.get("USART0_CK").get(0) instanceof FunctionPositionStruct);
        } finally {
            // Restores the original objects, then clears PerisTreeUtil's statics, which drops the
            // hand-added USART0_CK, and undoes the UI choices.
            pu.pinPeritreeRelateMap = links;
            pu.MANUPinList = manual;
            PerisTreeUtil.ClearAllGlobalVars();
            resetUsartAndPb0();
        }
    }

    @Test
    void loadAllGlobalVarsRebuildsFromPinStates() throws Exception {
        useUsartAndPb0();
        PinoutUtil pu = PinoutUtil.getInstance();
        NodeStruct mode = node("USART0", "Mode");
        try {
            // Clears all three stores so that LoadAllGlobalVars has to rebuild them from the pins'
            // current states alone.
            pu.MANUPinList.clear();
            pu.pinPeritreeRelateMap.clear();
            GPIOInfoUtil.GPIOConfigInfoMap.clear();
            pu.LoadAllGlobalVars();
            assertEquals(Arrays.asList("GPIO_Output"), pu.MANUPinList);
            // Both USART0 pins link to the Mode node that assigned them; PB0 was chosen from its
            // pin menu and gets no tree link.
            assertEquals(Arrays.asList(mode), pu.pinPeritreeRelateMap.get("PA9"));
            assertEquals(Arrays.asList(mode), pu.pinPeritreeRelateMap.get("PA10"));
            assertFalse(pu.pinPeritreeRelateMap.containsKey("PB0"));
            // GPIOConfigInfoMap is keyed by peripheral and then by pin, and a row is read by
            // column name; USART0's pins come back in the order PA9, PA10, and PB0 lands under
            // GPIO.
            assertEquals(Arrays.asList("PA9", "PA10"),
                    new ArrayList<>(GPIOInfoUtil.GPIOConfigInfoMap.get("USART0").keySet()));
            assertEquals("USART0_RX", GPIOInfoUtil.GPIOConfigInfoMap.get("USART0").get("PA10")
                    .get(GPIOInfoUtil.getConfigColIndex("Function")));
            assertEquals("GPIO_Output", GPIOInfoUtil.GPIOConfigInfoMap.get("GPIO").get("PB0")
                    .get(GPIOInfoUtil.getConfigColIndex("Function")));
        } finally {
            resetUsartAndPb0();
        }
        // SLCD item functions fix their pin ("SLCD_OUT#[PB0]"); the pads carry the bare SLCD_OUT.
        reopen("GD32T233K");
        try {
            clickPeripheral("SLCD");
            // Mode goes to 1/4 Duty first, because under Static Duty the COM1 to COM3 ports are
            // disabled.
            selectSlcd("Mode", "1/4 Duty");
            selectSlcd("COM2/Port1", "PB0");
            selectSlcd("SEG3/Port0", "PA3");
            // Pins assigned from the tree show used type 2 (as PA9 does after USART0 Mode); a pin
            // chosen from its menu shows 1, as PB1 does in the last test.
            assertEquals(2, pad("PB0").getPinUsedType());
            assertEquals(2, pad("PA3").getPinUsedType());
            pu = PinoutUtil.getInstance();
            // Used here in place of the separate clears above; GPIOConfigInfoMap is still cleared
            // by hand.
            pu.ClearUserConfigVars();
            GPIOInfoUtil.GPIOConfigInfoMap.clear();
            pu.LoadAllGlobalVars();
            // Each pad must link back to the SLCD port node that chose it, even though the
            // function shown on the pad is the bare SLCD_OUT.
            assertEquals(Arrays.asList(node("SLCD", "COM2/Port1")), pu.pinPeritreeRelateMap.get("PB0"));
            assertEquals(Arrays.asList(node("SLCD", "SEG3/Port0")), pu.pinPeritreeRelateMap.get("PA3"));
        } finally {
            // Ports go back to Disable while 1/4 Duty still allows the COM2 port to be changed;
            // only then does Mode return to Static Duty and the default part reopen.
            selectSlcd("COM2/Port1", "Disable");
            selectSlcd("SEG3/Port0", "Disable");
            selectSlcd("Mode", "Static Duty");
            reopen("GD32F303CC");
        }
    }

    @Test
    void relationParserReadsPlainAndGroupRules() throws Exception {
        Path file = dir.resolve("rel.xml");
        // One SPI0 rule with plain AND relate nodes, one GROUP rule whose Condition elements each
        // hold their own relate nodes, and an I2C0 entry with no nodes.
        Files.write(file, ("<PerisRelation><Peri PeriName=\"SPI0\">"
                + "<Node Name=\"Hardware NSS\" Type=\"2\" Item=\"NSS Output\"><Relate Relate=\"AND\" Enable=\"false\">"
                + "<RelateNode PeriName=\"SPI0\" Node=\"Mode\">Disable</RelateNode>"
                + "<RelateNode PeriName=\"USART0\" Node=\"IrDA\">true</RelateNode></Relate></Node>"
                + "<Node Name=\"CRC\" Type=\"1\"><Relate Relate=\"GROUP\" Enable=\"true\">"
                + "<Condition><RelateNode PeriName=\"SPI0\" Node=\"Mode\">Full-Duplex Master</RelateNode></Condition>"
                + "<Condition><RelateNode PeriName=\"SPI0\" Node=\"Mode\">Transmit Only Master</RelateNode>"
                + "<RelateNode PeriName=\"I2C0\" Node=\"Speed\">Fast</RelateNode></Condition></Relate></Node>"
                + "</Peri><Peri PeriName=\"I2C0\"/></PerisRelation>").getBytes());
        Map<String, List<PerisRelateInfo>> rules = PerisRelationXMLParse.parsePerisRelateXML(file.toString());
        // A Peri element with no Node children still gets a key, mapped to an empty list rather
        // than null.
        assertEquals(Collections.emptyList(), rules.get("I2C0"));
        PerisRelateInfo plain = rules.get("SPI0").get(0);
        assertEquals(Arrays.asList("Hardware NSS", "NSS Output", "AND", "false"), Arrays.asList(
                plain.getNodeName(), plain.getItem(), plain.getRelate(), plain.getEnable()));
        RelateNodeStruct second = plain.getRelateNodes().get(1);
        // Relate nodes keep PeriName, Node and their text content in document order, so index 1 is
        // the USART0 one.
        assertEquals(Arrays.asList("USART0", "IrDA", "true"), Arrays.asList(second.getPeris(), second.getNode(), second.getValue()));
        // A plain rule fills only the relate-node list; a GROUP rule fills only the condition
        // groups, one inner list per Condition in order.
        assertTrue(plain.getConditionGroups().isEmpty());
        PerisRelateInfo group = rules.get("SPI0").get(1);
        assertEquals("GROUP", group.getRelate());
        // The CRC node has no Item attribute, and that reads back as null.
        assertNull(group.getItem());
        assertTrue(group.getRelateNodes().isEmpty());
        assertEquals(2, group.getConditionGroups().size());
        assertEquals("Full-Duplex Master", group.getConditionGroups().get(0).get(0).getValue());
        assertEquals("Speed", group.getConditionGroups().get(1).get(1).getNode());
        // A file that does not exist yields an empty map rather than an exception.
        assertTrue(PerisRelationXMLParse.parsePerisRelateXML(dir.resolve("none.xml").toString()).isEmpty());
    }

    @Test
    void olderTreeParserAndTreeHelpers() throws Exception {
        Path file = dir.resolve("tree.xml");
        // A leaf at the top level comes before the Parent="Y" groups; the Mode list has items that
        // set, reset or register no function, and Analog holds a second branch.
        Files.write(file, ("<Peripherals><Peripheral NodeName=\"RTC\" Type=\"1\" Function=\"RTC_OUT\"/>"
                + "<Peripheral NodeName=\"Connectivity\" Parent=\"Y\"><Peripheral NodeName=\"Serial\" Parent=\"Y\">"
                + "<Peripheral NodeName=\"USART0\" Parent=\"Y\">"
                + "<Peripheral NodeName=\"Mode\" Type=\"2\"><Item>Disable</Item>"
                + "<Item Function=\"USART0_TX,USART0_RX\" Action=\"Set\">Asynchronous</Item>"
                + "<Item Function=\"USART0_TX\" Action=\"Reset\">Single Wire</Item></Peripheral>"
                + "<Peripheral NodeName=\"IrDA\" Type=\"1\" Function=\"USART0_IRDA\"/>"
                + "</Peripheral></Peripheral></Peripheral>"
                + "<Peripheral NodeName=\"Analog\" Parent=\"Y\"><Peripheral NodeName=\"ADC0\" Parent=\"Y\">"
                + "<Peripheral NodeName=\"IN0\" Type=\"1\" Function=\"ADC01_IN0\"/></Peripheral></Peripheral>"
                + "</Peripherals>").getBytes());
        Map<String, List<FunctionPositionStruct>> functions = new HashMap<>();
        // parsePeripheralXML fills the map passed in, from function name to positions, while it
        // walks the items and leaves.
        PerisTreeStruct top = PerisTreeXMLParse.parsePeripheralXML(file.toString(), functions);
        // Every Function attribute becomes a key, including both names in the comma-separated pair
        // on the Asynchronous item.
        assertEquals(new HashSet<>(Arrays.asList("RTC_OUT", "USART0_TX", "USART0_RX", "USART0_IRDA", "ADC01_IN0")),
                functions.keySet(), "a top-level leaf is read and the peripherals after it too");
        assertEquals(1, functions.get("USART0_TX").size(), "the Reset item registers nothing");
        // Parsing also stores each peripheral's chain of ancestors, ending in its own name, in a
        // GlobalVariables map keyed by that peripheral.
        assertEquals(Arrays.asList("Connectivity", "Serial", "USART0"),
                GlobalVariables.getInstance().PeripheralMultipleTreeMap.get("USART0"));

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Peripherals");
        // CreateTree makes Swing nodes only for Parent groups, so RTC gets none and USART0 sits
        // three levels down with no children.
        PerisTreeUtil.CreateTree(root, top.getChilds());
        DefaultMutableTreeNode usart = (DefaultMutableTreeNode) root.getChildAt(0).getChildAt(0).getChildAt(0);
        assertEquals("USART0", usart.getUserObject());
        assertEquals(0, usart.getChildCount(), "only expandable nodes become tree nodes");
        assertEquals("ADC0", root.getChildAt(1).getChildAt(0).toString());
        // GetNodePathList drops the root from the Swing path; GetSelectTree then walks the parsed
        // tree by those names and returns null once a name is missing.
        List<String> path = PerisTreeUtil.GetNodePathList(usart.getPath());
        assertEquals(Arrays.asList("Connectivity", "Serial", "USART0"), path);
        PerisTreeStruct usartTree = PerisTreeUtil.GetSelectTree(top, path);
        assertEquals(Arrays.asList("Mode", "IrDA"), Arrays.asList(usartTree.getChilds().get(0).getName(),
                usartTree.getChilds().get(1).getName()));
        assertNull(PerisTreeUtil.GetSelectTree(top, Arrays.asList("Connectivity", "SPI0")));
        // ReturnPeripheralTree searches the whole tree by name and returns the very node
        // GetSelectTree found.
        assertSame(usartTree, PerisTreeUtil.ReturnPeripheralTree(top.getChilds(), "USART0"));
        assertEquals("ADC0", PerisTreeUtil.ReturnPeripheralTree(top.getChilds(), "ADC0").getName());
        assertNull(PerisTreeUtil.ReturnPeripheralTree(top.getChilds(), "SPI0"));
    }

    @Test
    void sharedAdcPinsFollowTheCommonUseRules() {
        // Of these three calls, only the ADC input with type "1" counts as special; an ADC input
        // with type "2" and a USART node do not.
        assertTrue(PerisTreeUtil.isSpecialFunctionItem("ADC1", "IN4", "", "1"));
        assertFalse(PerisTreeUtil.isSpecialFunctionItem("ADC0", "IN0", "", "2"));
        assertFalse(PerisTreeUtil.isSpecialFunctionItem("USART0", "Mode", "", "2"));
        // Neither a USART node nor an ADC Mode node adds to or deletes from the pin lists.
        assertSpecial(false, "USART0", "Mode", "Asynchronous", "2", "", "");
        assertSpecial(false, "ADC0", "Mode", "true", "1", "", "");
        // ADC0 unused: the older PeripheralTreeMap tells whether ADC1 already holds the pin.
        assertSpecial(true, "ADC0", "IN0", "true", "1", "ADC01_IN0", "");
        // A later check-box entry of the same peripheral does not replace the one that matched.
        SpecialPeri2FunctionStruct in2 = new SpecialPeri2FunctionStruct();
        in2.setRelateFunc_NodeType("1");
        in2.setRelatedFuncList(Arrays.asList("IN2"));
        // This is the live set held by GlobalVariables, so the added entry is removed in finally.
        Set<SpecialPeri2FunctionStruct> adc = GlobalVariables.getInstance().SpecialPeri2FunctionMap.get("ADC");
        adc.add(in2);
        try {
            assertSpecial(true, "ADC0", "IN0", "true", "1", "ADC01_IN0", "");
        } finally {
            adc.remove(in2);
        }
        PerisItemsStruct adc1In0 = new PerisItemsStruct();
        adc1In0.getFuction().add("ADC01_IN0");
        // ADC1 is now listed as holding ADC01_IN0 on IN0, so the call is still special but adds
        // nothing.
        GlobalVariables.getInstance().PeripheralTreeMap.put("ADC1", Collections.singletonMap("IN0", adc1In0));
        try {
            assertSpecial(true, "ADC0", "IN0", "true", "1", "", "");
        } finally {
            // Clears the whole map, not just the entry put in above.
            GlobalVariables.getInstance().PeripheralTreeMap.clear();
        }
        // ADC0 used: its own and ADC1's nodes in PeripheralConfigObjMap decide.
        PerisTreeUtil.MapInsert("ADC0", node("ADC0", "IN1"));
        try {
            assertSpecial(true, "ADC0", "IN0", "true", "1", "ADC01_IN0", "");
            PerisTreeUtil.MapInsert("ADC0", node("ADC0", "IN0"));
            // With ADC0 IN0 itself recorded, an empty item value deletes ADC01_IN0.
            assertSpecial(true, "ADC0", "IN0", "", "1", "", "ADC01_IN0");
            PerisTreeUtil.MapInsert("ADC1", node("ADC1", "IN0"));
            // Once ADC1 also holds IN0, ADC0 neither adds nor deletes the shared function,
            // whatever the item value.
            assertSpecial(true, "ADC0", "IN0", "", "1", "", "");
            assertSpecial(true, "ADC0", "IN0", "true", "1", "", "");
        } finally {
            // Deletes in reverse order of insertion, leaving the map as it was before the test.
            PerisTreeUtil.MapDelete("ADC1", node("ADC1", "IN0"));
            PerisTreeUtil.MapDelete("ADC0", node("ADC0", "IN0"));
            PerisTreeUtil.MapDelete("ADC0", node("ADC0", "IN1"));
        }
    }

    @Test
    void strategyRegistryOnThisPart() {
        NodeStruct in4 = node("ADC0", "IN4");
        NodeStruct usartMode = node("USART0", "Mode");
        // Setting the ADC input to true is allowed while its function has pins in PinFunctionMap;
        // without that entry, true is refused but false still passes.
        assertTrue(PeripheralStrategyRegistry.isAssignmentAllowed(in4, "true"));
        // remove returns the pin list, so the finally block can put back exactly that list.
        List<Integer> pins = PinoutUtil.getInstance().PinFunctionMap.remove("ADC01_IN4");
        try {
            assertFalse(PeripheralStrategyRegistry.isAssignmentAllowed(in4, "true"));
            assertTrue(PeripheralStrategyRegistry.isAssignmentAllowed(in4, "false"));
        } finally {
            PinoutUtil.getInstance().PinFunctionMap.put("ADC01_IN4", pins);
        }
        // The check-box node's value is normalized to "false", while the combo node's value is
        // returned unchanged.
        assertEquals("false", PeripheralStrategyRegistry.normalizeSelectionValue(in4, "FALSE"));
        assertEquals("FALSE", PeripheralStrategyRegistry.normalizeSelectionValue(usartMode, "FALSE"));
        // ADC functions carry no special pin label, so getPinLabel returns the function name as it
        // is.
        assertFalse(PeripheralStrategyRegistry.supportsPinLabel("ADC01_IN4"));
        assertEquals("ADC01_IN4", PeripheralStrategyRegistry.getPinLabel("PA4", "ADC01_IN4"));
    }

    @Test
    void packageViewRepaintsDisposesAndBuildsAgain() throws Exception {
        clickPeripheral("USART0");
        int pb1 = GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName("PB1");
        // Sets the node value and the pin info directly on the event thread, bypassing the
        // widgets; UpdatePeriTreePanel must then redraw both the check box and the pin label from
        // them.
        onEdt(() -> {
            node("USART0", "IrDA").setValue("true");
            // Marks PB1 as used for GPIO_Input with used type 1, so the package view shows that
            // text in the pin's panel.
            GlobalVariables.getInstance().UpdatePinInfo(pb1, "GPIO_Input", "", 1, "");
            view.UpdatePeriTreePanel();
            assertTrue(find(frame, mCheckBox.class, c -> c.getNodeObj() != null
                    && "IrDA".equals(c.getNodeObj().getNodeName())).isSelected());
            assertFalse(findAll(pkg().PinPanels[pb1], RotateLabel.class, l -> l.getText().trim().equals("GPIO_Input"))
                    .isEmpty());
            // Both changes are undone within the same event-thread call, before the window is
            // disposed.
            node("USART0", "IrDA").setValue("false");
            GlobalVariables.getInstance().UpdatePinInfo(pb1, "", "", 0, "");
            view.UpdatePeriTreePanel();
        });

        // Keeps the old instance so the test can check that clearInstance emptied it, not just
        // replaced it.
        PinoutUtil old = PinoutUtil.getInstance();
        onEdt(() -> {
            view.dispose();
            frame.dispose();
            assertEquals(0, pkg().jPanelPackage.getComponentCount());
            PinoutUtil.clearInstance();
        });
        // The old object has lost its package and its function map, and the next getInstance
        // builds a new one.
        assertNull(old.packageAbstract);
        assertTrue(old.PinFunctionMap.isEmpty());
        assertNotSame(old, PinoutUtil.getInstance());
        // After the rebuild, the part's 48 pins and the USART0 functions must be back.
        reopenWindow("again");
        assertEquals(48, pkg().PinPanels.length);
        assertTrue(PinoutUtil.getInstance().PinFunctionMap.containsKey("USART0_TX"));
        clickPeripheral("USART0");
        // A pin-menu choice still works after the rebuild; used type 1 marks a pin set from its
        // menu.
        choose("PB1", "GPIO_Output");
        assertEquals(1, pad("PB1").getPinUsedType());
        choose("PB1", "Reset State");
    }

    /**
     * Calls SpecialChanged_FunctionItemPins with the single function ADC01_<label> and new add and
     * delete lists. It then checks the returned flag and each list joined by commas, so "" means
     * the list is empty.
     */
    private static void assertSpecial(boolean result, String module, String label, String item, String type,
            String added, String deleted) {
        List<String> add = new ArrayList<>();
        List<String> del = new ArrayList<>();
        assertEquals(result, PerisTreeUtil.SpecialChanged_FunctionItemPins(module, label, item,
                new ArrayList<>(Arrays.asList("ADC01_" + label)), type, add, del));
        assertEquals(added, String.join(",", add), module + "/" + label + " added");
        assertEquals(deleted, String.join(",", del), module + "/" + label + " deleted");
    }

    /** USART0 Mode Asynchronous (auto PA9, PA10) from its register panel and PB0 GPIO_Output from its pin menu. */
    private static void useUsartAndPb0() throws Exception {
        clickPeripheral("USART0");
        onEdt(() -> usartMode().setSelectedItem("Asynchronous"));
        flush();
        choose("PB0", "GPIO_Output");
        // PA9 at used type 2 confirms that the tree-driven assignment took effect before the test
        // reads any state.
        assertEquals(2, pad("PA9").getPinUsedType());
    }

    /**
     * Undoes useUsartAndPb0 in reverse order and checks that PA9 is free again (used type 0).
     */
    private static void resetUsartAndPb0() throws Exception {
        choose("PB0", "Reset State");
        clickPeripheral("USART0");
        onEdt(() -> usartMode().setSelectedItem("Disable"));
        flush();
        assertEquals(0, pad("PA9").getPinUsedType());
    }

    /** Drops the window and the loaded part's tree, then opens the part. */
    private static void reopen(String part) throws Exception {
        onEdt(() -> {
            view.dispose();
            frame.dispose();
            frame = null;
            PinoutUtil.clearInstance();
        });
        GlobalVariables global = GlobalVariables.getInstance();
        // Also drops the MCU object and the two function-position maps held by the GlobalVariables
        // singleton, which outlives the window.
        global.setMCUObj(null);
        global.FunctionPosInItem.clear();
        global.FunctionPosInWidget.clear();
        open(part);
    }

    /** Chooses the value in the combo box of the SLCD register tree node at the path. */
    private static void selectSlcd(String path, String value) throws Exception {
        NodeStruct target = node("SLCD", path);
        onEdt(() -> {
            // Walks the whole register tree depth first and matches by identity with the node
            // object, because several ports share a name such as Port0.
            for (Object n : Collections.list(((DefaultMutableTreeNode) PerisTreeView.RegisterPanelTree.getModel()
                    .getRoot()).depthFirstEnumeration())) {
                if (n instanceof JTreeComboxNodePeri && ((JTreeComboxNodePeri) n).getJComboBox().getNodeObj() == target) {
                    ((JTreeComboxNodePeri) n).getJComboBox().setSelectedItem(value);
                }
            }
        });
        flush();
        // Fails if the selection was refused and the node kept its old value.
        assertEquals(value, target.getValue(), path);
    }

    /**
     * Finds the combo bound to a node named Mode; it is USART0's once clickPeripheral has opened
     * that panel.
     */
    private static mComboBox usartMode() {
        return find(frame, mComboBox.class, c -> c.getNodeObj() != null && "Mode".equals(c.getNodeObj().getNodeName()));
    }
}
