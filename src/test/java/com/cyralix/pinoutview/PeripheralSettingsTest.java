/*
 * Checks that a peripheral's register-panel controls on a loaded part place and free pins, colour
 * its table row, grey or disable dependent controls, and switch the tips shown. Work goes through
 * PartFixture: show rebuilds a peripheral's panel, then select or tick changes one control on the
 * event thread and flushes the queued updates before the checks read pad state, nodes and the
 * configured-peripheral map through GlobalVariables. All tests share one loaded part and its
 * global state, so a change left in place by one test would alter the start of the next.
 */
package com.cyralix.pinoutview;

import static com.cyralix.pinoutview.PartFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyralix.pinoutview.peritree.PeriTableModel;
import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.pinoutview.pinpackage.PinPanel;
import com.cyralix.pinoutview.utils.Messages;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.baseinfo.mCheckBox;
import com.cyralix.venustool.baseinfo.mComboBox;
import com.cyralix.venustool.mcubasestruct.ControlStruct;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Register-panel controls on GD32F303CC: they place and free pins, mark the peripheral used, and
 * follow the relation rules of resources/PerisRelation/GD32F30x.xml. Each test puts back what it
 * changed.
 */
class PeripheralSettingsTest {
    /**
     * Singleton holding the pin pads, the map of configured peripherals and the test-mode flag;
     * the tests read and set it directly.
     */
    private static final GlobalVariables GV = GlobalVariables.getInstance();

    @BeforeAll
    static void openPart() throws Exception {
        // Loaded once for the class; every test works on this one window.
        open("GD32F303CC");
    }

    @Test
    void modePlacesPinsAndDisableFreesThem() throws Exception {
        show("USART0");
        select("Mode", "Asynchronous");
        // assertUsed joins function and used type into one string, so a failure shows both; type 2
        // goes with the auto-selected colour checked below.
        assertUsed("PA9", "USART0_TX", 2);
        assertUsed("PA10", "USART0_RX", 2);
        awaitFlashes(); // a placed pin flashes once (PinPanel.setHighlightedState), then keeps its colour
        JButton button = button("PA9");
        assertEquals(PinoutUtil.Color_AUTO_SELECTED, button.getBackground());
        assertTrue(button.getToolTipText().contains("Pinout control: <br>1. USART0--Mode--Asynchronous"),
                button.getToolTipText());
        assertTrue(GV.PeripheralConfigObjMap.containsKey("USART0"));
        // Read through prepareRenderer, so this is the colour the table paints, light green while
        // USART0 sits in the configured map.
        assertEquals(new Color(128, 255, 128), rowColour("USART0"));

        // Disable undoes every effect checked above: both pads back to type 0, default colour, no
        // control line in the tooltip, map entry gone, white row.
        select("Mode", "Disable");
        assertEquals(0, pad("PA9").getPinUsedType());
        assertEquals(0, pad("PA10").getPinUsedType());
        assertEquals(PinoutUtil.Color_DEFAULT, button.getBackground());
        assertFalse(button.getToolTipText().contains("Pinout control"), button.getToolTipText());
        assertFalse(GV.PeripheralConfigObjMap.containsKey("USART0"));
        assertEquals(Color.WHITE, rowColour("USART0"));
    }

    @Test
    void itemWithoutFreePinIsGreyed() throws Exception {
        // Holding PA4 as a GPIO output beforehand is what leaves NSS Output without a free pin;
        // the last line gives PA4 back.
        choose("PA4", "GPIO_Output");
        show("SPI0");
        select("Mode", "Full-Duplex Master");
        // The combo stays enabled; only the single item is drawn greyed.
        assertTrue(greyed("Hardware NSS", "NSS Output"));
        assertFalse(greyed("Hardware NSS", "Disable"));
        select("Mode", "Disable");
        choose("PA4", "Reset State");
    }

    @Test
    void allowChangePinPlaceMovesAnAutoPlacedFunction() throws Exception {
        show("I2C0");
        select("Mode", "I2C");
        assertUsed("PB6", "I2C0_SCL", 2);
        // I2C0 has auto-placed SCL on PB6 and PA9 is now held by hand, so USART0's TX could only
        // go to PB6.
        choose("PA9", "GPIO_Output");
        show("USART0");
        // With the option off, a pin auto-placed for another peripheral counts as held, so
        // Asynchronous is greyed.
        assertTrue(greyed("Mode", "Asynchronous"), "PB6 is held without the option");
        // The option is a toggle; the finally toggles it back even when an assertion fails, so the
        // next test sees it unchanged.
        tickAllowAutoChange();
        try {
            // Checked without rebuilding the panel.
            assertFalse(greyed("Mode", "Asynchronous"), "the open panel follows the option");
            select("Mode", "Asynchronous");
            // USART0 takes PB6 and I2C0's SCL moves to PB8, still as type 2; the tooltips show the
            // control entry moved with the function.
            assertUsed("PB6", "USART0_TX", 2);
            assertEquals("USART0", pad("PB6").getPinUsedPeri());
            assertUsed("PB8", "I2C0_SCL", 2);
            assertEquals("I2C0", pad("PB8").getPinUsedPeri());
            assertTrue(button("PB8").getToolTipText().contains("1. I2C0--Mode--I2C"), button("PB8").getToolTipText());
            assertFalse(button("PB6").getToolTipText().contains("I2C0"), button("PB6").getToolTipText());
            assertUsed("PB7", "I2C0_SDA", 2);
            assertUsed("PA10", "USART0_RX", 2);
        } finally {
            tickAllowAutoChange();
        }
        // This Disable acts on USART0, whose panel is still open; I2C0 is disabled next, and the
        // last check shows the moved SCL pin PB8 was freed too.
        select("Mode", "Disable");
        show("I2C0");
        select("Mode", "Disable");
        choose("PA9", "Reset State");
        assertEquals(0, pad("PB8").getPinUsedType());
    }

    @Test
    void adcChannelsShareTheAdc01Pin() throws Exception {
        show("ADC0");
        // Both ADCs map IN0 to the one function ADC01_IN0 on PA0; tick toggles, so each second
        // tick unticks.
        tick("IN0");
        assertUsed("PA0", "ADC01_IN0", 2);
        show("ADC1");
        tick("IN0");
        assertUsed("PA0", "ADC01_IN0", 2);
        assertTrue(GV.PeripheralConfigObjMap.containsKey("ADC0") && GV.PeripheralConfigObjMap.containsKey("ADC1"));
        show("ADC0");
        tick("IN0");
        assertUsed("PA0", "ADC01_IN0", 2); // ADC1 still holds it
        show("ADC1");
        tick("IN0");
        // Only once both channels are unticked is PA0 freed.
        assertEquals(0, pad("PA0").getPinUsedType());
    }

    /** AND rule, Enable="false" rule, and the reset of a disabled target that held a value. */
    @Test
    void hardwareFlowFollowsModeAndIrda() throws Exception {
        show("USART0");
        // Hardware flow is enabled only while Mode is set and IrDA is unticked, as the next four
        // steps show.
        assertFalse(combo("Hardware flow").isEnabled());
        select("Mode", "Asynchronous");
        assertTrue(combo("Hardware flow").isEnabled());
        tick("IrDA");
        assertFalse(combo("Hardware flow").isEnabled());
        tick("IrDA");
        assertTrue(combo("Hardware flow").isEnabled());
        select("Hardware flow", "CTS and RTS");
        // CTS and RTS place CTS on PA11; PA12 is checked as freed further down.
        assertUsed("PA11", "USART0_CTS", 2);
        // Single Wire keeps TX, frees RX, disables Hardware flow and resets it to Disable in both
        // combo and node, which frees the flow-control pins and disables the IrDA box.
        select("Mode", "Single Wire");
        assertUsed("PA9", "USART0_TX", 2);
        assertEquals(0, pad("PA10").getPinUsedType());
        assertFalse(combo("Hardware flow").isEnabled());
        assertEquals("Disable", combo("Hardware flow").getSelectedItem());
        assertEquals("Disable", node("USART0", "Hardware flow").getValue());
        assertEquals(0, pad("PA11").getPinUsedType());
        assertEquals(0, pad("PA12").getPinUsedType());
        assertFalse(checkBox("IrDA").isEnabled());
        select("Mode", "Disable");
        // IrDA was ticked twice above, so it is back to unticked here.
        assertTrue(checkBox("IrDA").isEnabled());
    }

    @Test
    void itemRuleFollowsI2cMode() throws Exception {
        show("I2C0");
        // Fast Plus is greyed under Disable and SMBus and allowed under I2C.
        assertTrue(greyed("Speed", "Fast Plus"));
        select("Mode", "I2C");
        assertFalse(greyed("Speed", "Fast Plus"));
        select("Speed", "Fast Plus");
        select("Mode", "SMBus");
        assertTrue(greyed("Speed", "Fast Plus"));
        // A value that becomes greyed falls back to Standard in the node.
        assertEquals("Standard", node("I2C0", "Speed").getValue());
        select("Mode", "Disable");
    }

    @Test
    void groupRuleFollowsSpiModeAndCrc() throws Exception {
        show("SPI0");
        // With CRC ticked, Transmit Only Master disables the combo while Full-Duplex Master
        // enables it, so the rule looks at both values together.
        assertFalse(combo("Hardware NSS").isEnabled());
        select("Mode", "Transmit Only Master");
        assertTrue(combo("Hardware NSS").isEnabled());
        tick("CRC");
        assertFalse(combo("Hardware NSS").isEnabled());
        select("Mode", "Full-Duplex Master");
        assertTrue(combo("Hardware NSS").isEnabled());
        select("Mode", "Disable");
        assertFalse(combo("Hardware NSS").isEnabled());
        // The second tick unticks CRC again.
        tick("CRC");
    }

    @Test
    void tipsPanelShowsTheTipsOfTheClickedPeripheral() throws Exception {
        // Tips are matched by the whole text of their text area, so these strings must equal the
        // tips exactly.
        String choose = "Choose a USART0 Mode to place its TX and RX pins.";
        String async = "USART0 is asynchronous: TX on PA9 and RX on PA10, or PB6 and PB7 when remapped.";
        show("USART0");
        // Before a Mode is chosen the choose tip shows; Asynchronous swaps it for the async tip.
        assertTrue(tipShown(choose));
        assertFalse(tipShown(async));
        select("Mode", "Asynchronous");
        assertFalse(tipShown(choose));
        assertTrue(tipShown(async));
        clickPeripheral("SPI0");
        assertFalse(tipShown(choose) || tipShown(async));
        // Three parents up from the text area: viewport, scroll pane, tips panel.
        assertFalse(tipArea(async).getParent().getParent().getParent().isVisible(), "tips panel hidden");
        // Row 3 is asserted to be USART0 before the press, so a different tree order fails here
        // instead of pressing a wrong row.
        onEdt(find(frame, JToggleButton.class, b -> "Group".equals(b.getText()))::doClick);
        onEdt(() -> {
            JTree tree = find(frame, JTree.class, JTree::isShowing);
            Rectangle row = tree.getRowBounds(3);
            assertEquals("USART0", tree.getPathForRow(3).getLastPathComponent().toString());
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    row.x + 2, row.y + 2, 1, false));
        });
        flush();
        // Back to the A-Z tab before the check, the view the other tests start from.
        onEdt(find(frame, JToggleButton.class, b -> "A-Z".equals(b.getText()))::doClick);
        assertTrue(tipShown(async), "choosing it in the Group tab shows its tips too");
        show("USART0");
        select("Mode", "Disable");
    }

    /** In test mode a selection is only checked: the node and the manual pin list stay as they were. */
    @Test
    void testModeKeepsTheManualPinList() throws Exception {
        show("USART0");
        // Choosing TX and RX by hand switches Mode to Asynchronous, as the next line checks.
        choose("PA9", "USART0_TX");
        choose("PA10", "USART0_RX");
        assertEquals("Asynchronous", node("USART0", "Mode").getValue());
        // Test mode is set only around the one selection and cleared in the finally so no later
        // test runs in it.
        GV.isCubeRoverTest = true;
        try {
            select("Mode", "Single Wire");
        } finally {
            GV.isCubeRoverTest = false;
        }
        assertEquals("Asynchronous", node("USART0", "Mode").getValue());
        // The manual pin list still holds RX after the checked selection.
        assertTrue(PinoutUtil.getInstance().MANUPinList.contains("USART0_RX"));
        show("USART0");
        select("Mode", "Disable");
        // Disable after the rebuild frees the manual RX pin.
        assertEquals(0, pad("PA10").getPinUsedType());
    }

    /** A part whose Middleware module is hidden shows an empty Middleware group; pressing it selects nothing. */
    @Test
    void pressingAGroupWithoutShownPeripheralsSelectsNothing() throws Exception {
        // State 2 hides the RTOS_KERNEL module; the window is rebuilt so the tree reflects it, and
        // the finally restores state 0 and rebuilds again.
        GV.getMCUObj().getModules().get("RTOS_KERNEL").setState(2);
        try {
            rebuildWindow();
            onEdt(find(frame, JToggleButton.class, b -> "Group".equals(b.getText()))::doClick);
            onEdt(() -> {
                JTree tree = find(frame, JTree.class, JTree::isShowing);
                // The empty Middleware group is the tree's last row.
                int last = tree.getRowCount() - 1;
                assertEquals("Middleware", tree.getPathForRow(last).getLastPathComponent().toString());
                Rectangle row = tree.getRowBounds(last);
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        row.x + 2, row.y + 2, 1, false));
            });
            flush();
            // The pressed group name never becomes the clicked peripheral.
            assertNotEquals("Middleware", PerisTreeView.ClickedPeriPheral);
        } finally {
            GV.getMCUObj().getModules().get("RTOS_KERNEL").setState(0);
            rebuildWindow();
        }
    }

    /** A row added as null becomes an empty row with a control slot for every column. */
    @Test
    void tableModelTakesANullRow() {
        // Two columns, no data rows.
        PeriTableModel model = new PeriTableModel(null, new Vector<Object>(List.of("Modules", "CM7")));
        model.addRow((Vector<Object>) null);
        ControlStruct control = new ControlStruct("CM7");
        // Succeeds only because the null row got a slot for column 1.
        model.setCellControlObj(control, 0, 1);
        assertSame(control, model.getCellControlObj(0, 1));
    }

    /** Drops the window and builds it again from the loaded part, as PackageView does at start. */
    private static void rebuildWindow() throws Exception {
        // The singleton is cleared in the same event-thread call that disposes the view, so the
        // PackageView made by reopenWindow builds fresh state from the part that stays loaded.
        onEdt(() -> {
            view.dispose();
            frame.dispose();
            PinoutUtil.clearInstance();
        });
        reopenWindow("GD32F303CC");
    }

    /** Clicks "Allow auto change pin place" in the Function Suite menu, as a user would. */
    private static void tickAllowAutoChange() throws Exception {
        // The flush lets the popup show before its items are searched.
        onEdt(find(frame, JButton.class, b -> Messages.UI_FUNCTION_SUITE_LABEL.equals(b.getText()))::doClick);
        flush();
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                // Every window is searched because the popup may sit in a window of its own;
                // isShowing keeps items of hidden menus out.
                for (JMenuItem item : findAll(window, JMenuItem.class,
                        i -> i.isShowing() && Messages.MENU_ALLOW_AUTO_CHANGE_PIN.equals(i.getText()))) {
                    item.doClick();
                }
            }
        });
        // Closes the menu in case the click left it open.
        closeMenus();
        flush();
    }


    /** Clicks another row first so the peripheral's panel is built afresh. */
    private static void show(String peri) throws Exception {
        clickPeripheral("GPIO");
        clickPeripheral(peri);
    }

    private static Container panel() {
        // Looked up on each call, since show replaces the panel.
        return find(frame, JPanel.class, p -> "pinout_peri_panel".equals(p.getName()));
    }

    private static mComboBox combo(String name) {
        // Matched by the node name behind the control, not the component name; controls without a
        // node are skipped.
        return find(panel(), mComboBox.class, c -> c.getNodeObj() != null && name.equals(c.getNodeObj().getNodeName()));
    }

    private static mCheckBox checkBox(String name) {
        return find(panel(), mCheckBox.class, c -> c.getNodeObj() != null && name.equals(c.getNodeObj().getNodeName()));
    }

    private static void select(String name, String item) throws Exception {
        // setSelectedItem fires the combo's action as a user choice does; flush lets the queued
        // pin and panel updates run.
        onEdt(() -> combo(name).setSelectedItem(item));
        flush();
    }

    private static void tick(String name) throws Exception {
        // doClick toggles, so ticking the same box twice restores it.
        onEdt(() -> checkBox(name).doClick());
        flush();
    }

    /** The item is drawn greyed by the combo's own renderer. */
    private static boolean greyed(String name, String item) {
        mComboBox c = combo(name);
        // Renders the item into a throwaway list as unselected and unfocused; the returned
        // component's enabled flag is the greyed state.
        return !c.getRenderer().getListCellRendererComponent(new JList<String>(), item, 0, false, false).isEnabled();
    }

    private static JButton button(String pin) {
        // The pad's index selects the pin's panel in PinPanels.
        return pkg().PinPanels[pad(pin).getPinIndex()].getPinButton();
    }

    private static void assertUsed(String pin, String function, int type) {
        GD32PinPad p = pad(pin);
        assertEquals(function + "/" + type, p.getPinUsedFunctionStr() + "/" + p.getPinUsedType(), pin);
    }

    private static Color rowColour(String peri) throws Exception {
        Color[] colour = new Color[1];
        onEdt(() -> {
            JTable t = table();
            for (int row = 0; row < t.getRowCount(); row++) {
                if (peri.equals(t.getValueAt(row, 0))) {
                    // prepareRenderer applies the table's own row colouring; if several rows
                    // matched, the last would win.
                    colour[0] = t.prepareRenderer(t.getCellRenderer(row, 0), row, 0).getBackground();
                }
            }
        });
        return colour[0];
    }

    private static JTextArea tipArea(String text) {
        return find(frame, JTextArea.class, a -> text.equals(a.getText()));
    }

    /** The tip's scroll pane and the tips panel around it are visible. */
    private static boolean tipShown(String text) {
        List<JTextArea> areas = findAll(frame, JTextArea.class, a -> text.equals(a.getText()));
        for (JTextArea area : areas) {
            Component pane = area.getParent().getParent();
            // Several text areas may hold the same text; any one with a visible scroll pane and
            // panel counts.
            if (pane.isVisible() && pane.getParent().isVisible()) {
                return true;
            }
        }
        return false;
    }
}
