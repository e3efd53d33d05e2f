/*
 * Tests the GD32T233K part in its QFN package. It checks the 40 drawn pins and the SLCD register
 * tree, whose ports each take one pin for a COM or SEG role. It also checks the SMIO0 pins, which
 * follow its Enable box and bypass settings, and how SLCD pins are labelled in the view and the
 * CSV export. Most tests change the tree through its combo boxes on the event thread and read pin
 * state from the pads; one calls the strategy registry directly. Since the part is opened once,
 * resetSlcd runs after each test to disable the SLCD ports and return Mode to Static Duty.
 */
package com.cyralix.pinoutview;

import static com.cyralix.pinoutview.PartFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyralix.pinoutview.peripheral.PeripheralStrategyRegistry;
import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.pinoutview.pinpackage.PackageQFN;
import com.cyralix.pinoutview.pinpackage.RotateLabel;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.mCheckBox;
import com.cyralix.venustool.baseinfo.mComboBox;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNodePeri;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeGroupNode;
import com.cyralix.venustool.gpio.GPIOInfoUtil;
import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** GD32T23x part (QFN40): the SLCD role rules, SMIO pins and SLCD pin labels. */
class QfnSlcdSmioTest {
    /**
     * The port paths that resetSlcd sets to Disable and that staticDutyReleasesComOneToThree
     * scans.
     */
    private static final String[] PORTS = { "COM0/Port0", "COM0/Port1", "COM1/Port0", "COM1/Port1", "COM2/Port0",
            "COM2/Port1", "COM3/Port0", "COM3/Port1", "SEG0/Port0", "SEG0/Port1", "SEG1/Port0", "SEG1/Port1" };

    @BeforeAll
    static void openPart() throws Exception {
        open("GD32T233K");
    }

    /** Every SLCD port back to Disable, Mode to its default, the SLCD pins free. */
    @AfterEach
    void resetSlcd() throws Exception {
        clickPeripheral("SLCD");
        // Switches to 1/4 Duty first, because under Static Duty the COM1 to COM3 combos are
        // disabled and could not be set back to Disable.
        select("Mode", "1/4 Duty");
        for (String port : PORTS) {
            select(port, "Disable");
        }
        select("Mode", "Static Duty");
        // The SLCD pins used by these tests must all be free again.
        for (String pin : new String[] { "PA1", "PA2", "PA3", "PB0", "PB1", "PB2" }) {
            assertEquals(0, pad(pin).getPinUsedType(), pin);
        }
    }

    @Test
    void qfnDrawsFortyPins() {
        // PinPanels holds one panel per pin, and all 40 must be showing on screen.
        assertTrue(pkg() instanceof PackageQFN);
        assertEquals(40, pkg().PinPanels.length);
        for (int i = 0; i < 40; i++) {
            assertTrue(pkg().PinPanels[i].isShowing(), "pin " + i);
        }
    }

    @Test
    void portChoicesStayUniqueAcrossRoles() throws Exception {
        clickPeripheral("SLCD");
        // Child 1 of the register tree root is the COM0 group node, and its children are the port
        // combo nodes.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) PerisTreeView.RegisterPanelTree.getModel().getRoot();
        DefaultMutableTreeNode com0 = (DefaultMutableTreeNode) root.getChildAt(1);
        assertTrue(com0 instanceof JTreeGroupNode);
        assertEquals("COM0", com0.getUserObject());
        assertTrue(com0.getChildAt(0) instanceof JTreeComboxNodePeri);

        select("COM0/Port0", "PA1");
        select("COM0/Port1", "PB0");
        assertSlcd("PA1");
        assertSlcd("PB0");
        // Giving PA1 to SEG0/Port0 takes it from COM0/Port0, which falls back to Disable; PB0 on
        // another port keeps its role, and the pad stays an SLCD pin.
        select("SEG0/Port0", "PA1");
        assertEquals("Disable", node("SLCD", "COM0/Port0").getValue());
        assertEquals("PA1", node("SLCD", "SEG0/Port0").getValue());
        assertEquals("PB0", node("SLCD", "COM0/Port1").getValue());
        assertSlcd("PA1");
        assertSlcd("PB0");
    }

    @Test
    void staticDutyReleasesComOneToThree() throws Exception {
        clickPeripheral("SLCD");
        // 1/4 Duty first, so that the COM1 and COM3 ports can be chosen.
        select("Mode", "1/4 Duty");
        select("COM0/Port0", "PA1");
        select("COM1/Port0", "PA2");
        select("COM3/Port1", "PB1");
        assertSlcd("PA2");
        assertSlcd("PB1");
        // Going back to Static Duty must set every COM port except COM0's to Disable, disable its
        // combo and free its pin, while COM0's PA1 stays.
        select("Mode", "Static Duty");
        for (String port : PORTS) {
            if (port.startsWith("COM") && !port.startsWith("COM0")) {
                assertEquals("Disable", node("SLCD", port).getValue(), port);
                assertFalse(combo(port).isEnabled(), port);
            }
        }
        assertEquals(0, pad("PA2").getPinUsedType());
        assertEquals(0, pad("PB1").getPinUsedType());
        assertSlcd("PA1");
    }

    @Test
    void slcdCombosCheckPinsOnOpenOrFocus() throws Exception {
        // PA3 and PB2 are taken from their pin menus before the SLCD panel opens, so the item
        // states the combos start with no longer match.
        choose("PA3", "GPIO_Output");
        choose("PB2", "GPIO_Output");
        try {
            clickPeripheral("SLCD");
            mComboBox port0 = combo("COM0/Port0");
            // Item states are not refreshed when the panel opens. After
            // firePopupMenuWillBecomeVisible, PA3 is greyed while the free PA2 stays enabled.
            assertTrue(enabled(port0, "PA3"));
            onEdt(port0::firePopupMenuWillBecomeVisible);
            assertFalse(enabled(port0, "PA3"));
            assertTrue(enabled(port0, "PA2"));

            mComboBox port1 = combo("COM0/Port1");
            assertTrue(enabled(port1, "PB2"));
            onEdt(() -> {
                // Drives the focus path by calling each registered FocusListener with a synthetic
                // FOCUS_GAINED event, so no real window focus is needed.
                for (FocusListener l : port1.getFocusListeners()) {
                    l.focusGained(new FocusEvent(port1, FocusEvent.FOCUS_GAINED));
                }
            });
            assertFalse(enabled(port1, "PB2"));
        } finally {
            choose("PA3", "Reset State");
            choose("PB2", "Reset State");
        }
    }

    @Test
    void slcdPinShowsItsRoleAsUserLabelAndInTheExport() throws Exception {
        // Turns on user labels through the Functions menu; the same item is clicked again in
        // finally to turn them off.
        JPopupMenu suite = openSuite();
        JMenuItem show = menuItem(suite, "Show user label");
        onEdt(show::doClick);
        closeMenus();
        try {
            clickPeripheral("SLCD");
            select("COM0/Port0", "PA2");
            // The label is the function followed by the role in parentheses: COM0 for the
            // COM0/Port0 port.
            String label = "SLCD_OUT(COM0)";
            assertEquals(label, pad("PA2").getPinUseLabel());
            int index = GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName("PA2");
            assertFalse(findAll(pkg().PinPanels[index], RotateLabel.class, l -> l.getText().trim().equals(label))
                    .isEmpty());
            // The same label lands in the UserLabel column of the SLCD row for PA2.
            assertEquals(label, GPIOInfoUtil.GPIOConfigInfoMap.get("SLCD").get("PA2")
                    .get(GPIOInfoUtil.getConfigColIndex("UserLabel")));
            // The CSV row holds the pin, its I/O type, the bare function and then the label.
            assertTrue(exportCsv().contains("PA2,I/O,SLCD_OUT," + label));
        } finally {
            onEdt(show::doClick);
        }
    }

    @Test
    void smioPinsFollowEnableAndBypass() throws Exception {
        clickPeripheral("SMIO0");
        // Checking Enable assigns SMIO0_0 to SMIO0_3 to PA8 to PA11, in that order.
        onEdt(() -> smioEnable().doClick());
        flush();
        String[] pins = { "PA8", "PA9", "PA10", "PA11" };
        for (int i = 0; i < 4; i++) {
            assertEquals("SMIO0_" + i, pad(pins[i]).getPinUsedFunctionStr());
        }
        // Bypassing IO1 frees PA9 while the other SMIO pins keep their functions.
        onEdt(() -> smioBypass("IO1 Bypass").setSelectedItem("Enable"));
        flush();
        assertEquals(0, pad("PA9").getPinUsedType());
        assertEquals("SMIO0_2", pad("PA10").getPinUsedFunctionStr());
        // Unchecking Enable frees all four pins; switching the bypass back afterwards must not
        // give PA9 back while SMIO0 is off.
        onEdt(() -> smioEnable().doClick());
        flush();
        for (String pin : pins) {
            assertEquals(0, pad(pin).getPinUsedType(), pin);
        }
        onEdt(() -> smioBypass("IO1 Bypass").setSelectedItem("Disable"));
        flush();
        assertEquals(0, pad("PA9").getPinUsedType());
    }

    /** Duty counts, role matching and label text, asked of the registry directly. */
    @Test
    void slcdAndSmioStrategyRules() throws Exception {
        NodeStruct mode = node("SLCD", "Mode");
        // SLCD Mode defers its pin check and an SMIO bypass node does not; SLCD_OUT may sit on
        // several pins, and only the numbered SMIO0 counts as special.
        assertTrue(PeripheralStrategyRegistry.isPinCheckDeferred(mode));
        assertFalse(PeripheralStrategyRegistry.isPinCheckDeferred(node("SMIO0", "IO0 Bypass")));
        assertTrue(PeripheralStrategyRegistry.isMultiPinFunction("SLCD", "SLCD_OUT"));
        assertTrue(PeripheralStrategyRegistry.isSpecialPeripheral("SMIO0"));
        assertFalse(PeripheralStrategyRegistry.isSpecialPeripheral("SMIO"));
        // SMIO functions keep their name as the label; PB2 has no SLCD port assigned, so it shows
        // the bare SLCD_OUT.
        assertFalse(PeripheralStrategyRegistry.supportsPinLabel("SMIO0_0"));
        assertEquals("SMIO0_0", PeripheralStrategyRegistry.getPinLabel("PA8", "SMIO0_0"));
        assertEquals("SLCD_OUT", PeripheralStrategyRegistry.getPinLabel("PB2", "SLCD_OUT"));

        onEdt(() -> {
            PerisTreeView view = PerisTreeView.getInstance();
            // pinAssignAndStructUpdate sets a node value and assigns its pin without going through
            // the combos.
            view.pinAssignAndStructUpdate(mode, "1/4 Duty", "2");
            // PA1 gets two roles (COM1/Port0 and SEG0/Port0), PB0 goes to COM2/Port1 and PB1 to
            // SEG1/Port1.
            for (String[] set : new String[][] { { "COM1/Port0", "PA1" }, { "SEG0/Port0", "PA1" },
                    { "COM2/Port1", "PB0" }, { "SEG1/Port1", "PB1" } }) {
                view.pinAssignAndStructUpdate(node("SLCD", set[0]), set[1], "2");
            }
            assertEquals("SLCD_OUT(SEG1)", PeripheralStrategyRegistry.getPinLabel("PB1", "SLCD_OUT"));
            // An unchanged value releases nothing; only ports of the same name are matched.
            PeripheralStrategyRegistry.beforeValueChange(node("SLCD", "COM1/Port0"), "PA1");
            PeripheralStrategyRegistry.beforeValueChange(node("SLCD", "SEG0/Port0"), "PB0");
            assertEquals("PA1", node("SLCD", "SEG0/Port0").getValue());
            assertEquals("PB0", node("SLCD", "COM2/Port1").getValue());
            // Setting COM0/Port0 to PA1 releases both other Port0 nodes that hold PA1, whatever
            // role each has.
            PeripheralStrategyRegistry.beforeValueChange(node("SLCD", "COM0/Port0"), "PA1");
            assertEquals("Disable", node("SLCD", "COM1/Port0").getValue());
            assertEquals("Disable", node("SLCD", "SEG0/Port0").getValue());
            // 1/2 Duty drives COM0 and COM1 only; a mode of no duty releases every role.
            view.pinAssignAndStructUpdate(node("SLCD", "COM1/Port0"), "PA2", "2");
            // Switching to 1/2 Duty keeps the COM1 and SEG ports and drops COM2.
            PeripheralStrategyRegistry.beforeValueChange(mode, "1/2 Duty");
            assertEquals("PA2", node("SLCD", "COM1/Port0").getValue());
            assertEquals("Disable", node("SLCD", "COM2/Port1").getValue());
            assertEquals("PB1", node("SLCD", "SEG1/Port1").getValue());
            PeripheralStrategyRegistry.beforeValueChange(mode, "Off");
            assertEquals("Disable", node("SLCD", "COM1/Port0").getValue());
            assertEquals("Disable", node("SLCD", "SEG1/Port1").getValue());
            // Releasing a role also frees its pad, so PB1 ends at used type 0.
            assertEquals(0, pad("PB1").getPinUsedType());
        });
    }

    /**
     * Selects on the event thread and flushes before the caller reads any pads.
     */
    private static void select(String path, String value) throws Exception {
        onEdt(() -> combo(path).setSelectedItem(value));
        flush();
    }

    private static void assertSlcd(String pin) {
        // An SLCD pin shows the bare SLCD_OUT function and the SLCD peripheral, whatever its role.
        assertEquals("SLCD_OUT", pad(pin).getPinUsedFunctionStr(), pin);
        assertEquals("SLCD", pad(pin).getPinUsedPeri(), pin);
    }

    /** The register tree's combo box of the SLCD node at the path. */
    private static mComboBox combo(String path) {
        NodeStruct target = node("SLCD", path);
        for (Object n : Collections.list(((DefaultMutableTreeNode) PerisTreeView.RegisterPanelTree.getModel()
                .getRoot()).depthFirstEnumeration())) {
            // Matches by identity with the node object; throws when no combo in the current
            // register tree is bound to it.
            if (n instanceof JTreeComboxNodePeri && ((JTreeComboxNodePeri) n).getJComboBox().getNodeObj() == target) {
                return ((JTreeComboxNodePeri) n).getJComboBox();
            }
        }
        throw new AssertionError("no combo " + path);
    }

    private static mCheckBox smioEnable() {
        return find(frame, mCheckBox.class, c -> c.getNodeObj() != null && "Enable".equals(c.getNodeObj().getNodeName()));
    }

    private static mComboBox smioBypass(String name) {
        return find(frame, mComboBox.class, c -> c.getNodeObj() != null && name.equals(c.getNodeObj().getNodeName()));
    }

    /** Whether the combo draws the item enabled (a disabled item is greyed). */
    private static boolean enabled(mComboBox combo, String item) throws Exception {
        boolean[] result = new boolean[1];
        // Renders the item with a throwaway JList on the event thread; the one-element array
        // carries the result out of the lambda.
        onEdt(() -> result[0] = combo.getRenderer().getListCellRendererComponent(new JList<String>(), item, 0,
                false, false).isEnabled());
        return result[0];
    }

    private static JPopupMenu openSuite() throws Exception {
        // Clicks the Functions button and returns the first visible popup found across all
        // windows.
        JButton button = find(frame, JButton.class, b -> "Functions".equals(b.getText()));
        onEdt(button::doClick);
        flush();
        List<JPopupMenu> menus = new ArrayList<JPopupMenu>();
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                menus.addAll(findAll(w, JPopupMenu.class, JPopupMenu::isVisible));
            }
        });
        return menus.get(0);
    }

    /** Runs Export pinout (CSV) into a new temp file, answering its chooser and success dialogs. */
    private static String exportCsv() throws Exception {
        File file = new File(Files.createTempDirectory("export").toFile(), "out.csv");
        // Swing timers fire on the event thread, so every 200 ms this can answer the dialogs the
        // export opens while the click is still running: it fills a file chooser with the temp
        // file, or presses OK.
        Timer timer = new Timer(200, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isVisible()) {
                    List<JFileChooser> choosers = findAll(w, JFileChooser.class, c -> true);
                    if (!choosers.isEmpty()) {
                        choosers.get(0).setSelectedFile(file);
                        choosers.get(0).approveSelection();
                    } else {
                        findAll(w, JButton.class, b -> "OK".equals(b.getText())).forEach(JButton::doClick);
                    }
                }
            }
        });
        timer.start();
        JPopupMenu suite = openSuite();
        try {
            onEdt(() -> menuItem(suite, "Export pinout (CSV)").doClick());
        } finally {
            // Stopped in finally so that it cannot answer dialogs opened by later tests.
            timer.stop();
            closeMenus();
        }
        return new String(Files.readAllBytes(file.toPath()));
    }
}
