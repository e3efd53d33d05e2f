/*
 * Drives the GD32C231F part through its Swing UI and checks the resulting pin and peripheral-table
 * state. The part is opened once and read through the GlobalVariables singleton, so every test in
 * the class sees the same state. Several tests put back what they change, such as rotating back,
 * selecting Disable or Reset State, so later tests start from the same layout. UI actions run
 * through onEdt and are followed by flush before model values are asserted. The private helpers
 * find table rows, read widget-node values, write cells, list Init editor items and press dialog
 * buttons from a background thread.
 */
package com.cyralix.pinoutview;

import static com.cyralix.pinoutview.PartFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyralix.periconfigview.model.JComboBoxCellEditor;
import com.cyralix.pinoutview.peritree.PeriTableModel;
import com.cyralix.pinoutview.pinpackage.PackageImageView;
import com.cyralix.pinoutview.pinpackage.PackageTSSOP;
import com.cyralix.pinoutview.pinpackage.PinPanel;
import com.cyralix.pinoutview.utils.Messages;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.mComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GD32C231F (TSSOP20, table columns CoreA, CoreB, Init): the package drawing, the flash of a
 * placed pin, the column cells, the code-location prompt, the Init combo column, the clear
 * confirmation and the PA14 warning.
 */
class TssopColumnsTest {

    /**
     * Runs once for the whole class, so anything one test leaves changed is seen by the tests that
     * follow.
     */
    @BeforeAll
    static void openPart() throws Exception {
        open("GD32C231F");
    }

    @Test
    void tssopDrawsTwentyPinsWithNonIoPinsInPowerColour() throws Exception {
        assertTrue(pkg() instanceof PackageTSSOP);
        PinPanel[] panels = pkg().PinPanels;
        assertEquals(20, panels.length);
        for (int i = 0; i < panels.length; i++) {
            // Pin i counts as power when its type string is anything but "I/O". Its button must
            // then be exactly Color_POWER_PIN, and an I/O pin must not be; either mismatch fails
            // with the pin index.
            boolean power = !"I/O".equals(GlobalVariables.getInstance().GetPinInfo(i).getPinTypeStr());
            assertEquals(power, PinoutUtil.Color_POWER_PIN.equals(panels[i].getPinButton().getBackground()),
                    "pin " + i);
        }
        // turned left, both pin columns sit against the body as unturned (odd pin sizes round by a pixel)
        onEdt(() -> pkg().PackageOper(PinoutUtil.LeftRotate));
        Rectangle body = find(pkg().jPanelPackage, PackageImageView.class, v -> true).getBounds();
        for (PinPanel panel : pkg().PinPanels) {
            Rectangle pin = panel.getBounds();
            // For a pin above the body the gap is body.y - (pin.y + pin.height); for one below it
            // is pin.y - (body.y + body.height). With body y=100 and height=200, a pin at y=80
            // with height 20 gives 0, and a pin at y=301 gives 1, which still passes.
            int gap = pin.y < body.y ? body.y - pin.y - pin.height : pin.y - body.y - body.height;
            assertTrue(Math.abs(gap) <= 1, pin + " against " + body);
        }
        // Rotating back restores the package orientation that later tests share.
        onEdt(() -> pkg().PackageOper(PinoutUtil.RightRotate));
    }

    @Test
    void placedPinsFlashOnTheEventThread() throws Exception {
        clickPeripheral("USART0");
        JButton button = pkg().PinPanels[pad("PA2").getPinIndex()].getPinButton();
        List<String> colours = new CopyOnWriteArrayList<String>();
        onEdt(() -> {
            // The listener is added on the event thread before the mode changes, so no background
            // change is missed. Each new colour is recorded with a prefix when it fires off the
            // event thread, and the first assertion below looks for that prefix.
            button.addPropertyChangeListener("background", e -> colours.add(
                    (SwingUtilities.isEventDispatchThread() ? "" : "off the event thread: ") + e.getNewValue()));
            modeCombo().setSelectedItem("Asynchronous");
        });
        flush();
        assertEquals("USART0_TX", pad("PA2").getPinUsedFunctionStr());
        awaitFlashes();
        flush();
        assertTrue(colours.stream().noneMatch(c -> c.startsWith("off")), colours.toString());
        // A flash shows up as at least one change to Color_DEFAULT, and the button must settle on
        // Color_AUTO_SELECTED afterwards.
        assertTrue(colours.contains(String.valueOf(PinoutUtil.Color_DEFAULT)), "no flash: " + colours);
        assertEquals(PinoutUtil.Color_AUTO_SELECTED, button.getBackground());
        // Disabling USART0 frees PA2 (used type 0) so later tests start with it unplaced.
        onEdt(() -> modeCombo().setSelectedItem("Disable"));
        flush();
        assertEquals(0, pad("PA2").getPinUsedType());
    }

    @Test
    void tableHasOneColumnPerColumnControl() {
        JTable t = table();
        List<String> names = new ArrayList<String>();
        for (int c = 0; c < t.getColumnCount(); c++) {
            names.add(t.getColumnName(c));
        }
        // Column 0 is named " " and holds the peripheral names that row() searches; the core
        // columns are Boolean checkboxes.
        assertEquals(List.of(" ", "CoreA", "CoreB", "Init"), names);
        assertEquals(Boolean.class, t.getColumnClass(1));
        assertEquals(Boolean.class, t.getColumnClass(2));
        assertTrue(t.getCellEditor(row("USART0"), 3) instanceof JComboBoxCellEditor);
        assertEquals("CoreA", t.getValueAt(row("USART0"), 3));
    }

    @Test
    void unassignedPeripheralIsRedAndItsPromptAssignsIt() throws Exception {
        // Rendering touches Swing components, so it runs on the event thread; SPI0 starts with no
        // core ticked and is drawn in red.
        onEdt(() -> assertEquals(new Color(200, 0, 0), rendered("SPI0", 0).getForeground()));
        clickPeripheral("SPI0");
        // The prompt's label text is the message title bound with the peripheral name.
        String title = NLS.bind(Messages.CODE_LOCATION_REQUIRED_TITLE, "SPI0");
        find(frame, JLabel.class, l -> title.equals(l.getText()));
        List<JButton> buttons = findAll(frame, JButton.class, b -> b.getText().startsWith("Core"));
        assertEquals(List.of("CoreA", "CoreB"), buttons.stream().map(JButton::getText).toList());
        // Index 1 is CoreB, following the button order asserted above.
        onEdt(() -> buttons.get(1).doClick());
        flush();
        assertEquals("true", value("SPI0", "CoreB"));
        assertEquals(Boolean.TRUE, table().getValueAt(row("SPI0"), 2));
        assertTrue(findAll(frame, JLabel.class, l -> title.equals(l.getText())).isEmpty());
        modeCombo();
        assertFalse(((PeriTableModel) table().getModel()).isUnassignedModule("SPI0"));
        // Unticking SPI0's only core leaves its Init value as an empty string.
        setCell(false, "SPI0", 2);
        assertEquals("false", value("SPI0", "CoreB"));
        assertEquals("", value("SPI0", "Init"));
    }

    @Test
    void initColumnOffersOnlyTickedCoresAndFollowsThem() throws Exception {
        assertEquals(List.of("CoreA"), initItems("USART0"));
        setCell(true, "USART0", 2);
        assertEquals(List.of("CoreA", "CoreB"), initItems("USART0"));
        // With both cores ticked, unticking CoreA moves Init to the remaining CoreB, both in the
        // widget node and in the table cell.
        setCell(false, "USART0", 1);
        assertEquals("CoreB", value("USART0", "Init"));
        assertEquals("CoreB", table().getValueAt(row("USART0"), 3));
        assertEquals(List.of("CoreB"), initItems("USART0"));
        setCell(true, "USART0", 1);
        setCell(false, "USART0", 2);
        // Ticking CoreA again and unticking CoreB brings Init back to CoreA, which is USART0's
        // starting state.
        assertEquals("CoreA", value("USART0", "Init"));
    }

    @Test
    void uncheckingLastCoreOfUsedPeripheralAsksBeforeReset() throws Exception {
        setCell(true, "I2C0", 1);
        clickPeripheral("I2C0");
        mComboBox mode = modeCombo();
        onEdt(() -> mode.setSelectedItem("I2C"));
        flush();
        assertEquals("I2C0_SCL", pad("PB6").getPinUsedFunctionStr());
        assertTrue(GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey("I2C0"));

        // The answering thread starts before the edit, so it is already polling when the
        // confirmation dialog appears.
        AtomicBoolean cancelled = answer(Messages.DIALOG_CLEAR_PERI_CONFIG_TITLE, Messages.BUTTON_CANCEL);
        setCell(false, "I2C0", 1);
        assertTrue(cancelled.get());
        // Cancel keeps the core ticked and leaves the I2C mode and its pins in place.
        assertEquals("true", value("I2C0", "CoreA"));
        assertEquals(Boolean.TRUE, table().getValueAt(row("I2C0"), 1));
        assertEquals("I2C", node("I2C0", "Mode").getValue());

        AtomicBoolean confirmed = answer(Messages.DIALOG_CLEAR_PERI_CONFIG_TITLE, Messages.BUTTON_OK);
        setCell(false, "I2C0", 1);
        assertTrue(confirmed.get());
        assertEquals("false", value("I2C0", "CoreA"));
        // Confirming resets Mode to Disable, frees both I2C0 pins and drops its configuration
        // entry.
        assertEquals("Disable", node("I2C0", "Mode").getValue());
        assertEquals(0, pad("PB6").getPinUsedType());
        assertEquals(0, pad("PB7").getPinUsedType());
        assertFalse(GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey("I2C0"));
    }

    @Test
    void choosingAFunctionOnPa14ShowsTheOptionByteWarning() throws Exception {
        AtomicBoolean warned = answer("Option Bytes Configuration Required", "OK");
        choose("PA14", "DBG_SWCLK");
        // Waits up to 100 × 50 ms (5 s) for the warning dialog to be answered.
        for (int i = 0; i < 100 && !warned.get(); i++) {
            Thread.sleep(50);
        }
        assertTrue(warned.get());
        assertEquals("DBG_SWCLK", pad("PA14").getPinUsedFunctionStr());
        assertEquals(1, pad("PA14").getPinUsedType());
        // Reset State returns PA14 to used type 0.
        choose("PA14", "Reset State");
        assertEquals(0, pad("PA14").getPinUsedType());
    }

    /**
     * Scans column 0 row by row and fails with an AssertionError when no row has that name.
     */
    private static int row(String peri) {
        JTable t = table();
        for (int r = 0; r < t.getRowCount(); r++) {
            if (peri.equals(t.getValueAt(r, 0))) {
                return r;
            }
        }
        throw new AssertionError("no row " + peri);
    }

    /**
     * Reads the named widget node's value string; the core columns hold "true" or "false", and
     * Init holds a core name or "".
     */
    private static String value(String peri, String control) {
        return GlobalVariables.getInstance().getMCUObj().getModules().get(peri).getWidgetNodes().get(control)
                .getValue();
    }

    /** Writes a cell through the model, which fires the table's listener as an edit does. */
    private static void setCell(Object value, String peri, int col) throws Exception {
        // Writes on the event thread, then flushes so the listener's follow-up work is done before
        // the caller asserts.
        onEdt(() -> table().setValueAt(value, row(peri), col));
        flush();
    }

    private static Component rendered(String peri, int col) {
        JTable t = table();
        int r = row(peri);
        // prepareRenderer applies the table's per-cell styling, such as the red foreground, that a
        // bare renderer would not.
        return t.prepareRenderer(t.getCellRenderer(r, col), r, col);
    }

    /** The items the Init cell editor offers for the peripheral's row. */
    private static List<String> initItems(String peri) throws Exception {
        List<String> items = new ArrayList<String>();
        onEdt(() -> {
            JTable t = table();
            int r = row(peri);
            // The editor component is built for the cell's current value, and its items are read
            // on the event thread. The list is filled inside the lambda and returned once onEdt
            // completes.
            JComboBox<?> combo = (JComboBox<?>) t.getCellEditor(r, 3)
                    .getTableCellEditorComponent(t, t.getValueAt(r, 3), false, r, 3);
            for (int i = 0; i < combo.getItemCount(); i++) {
                items.add(String.valueOf(combo.getItemAt(i)));
            }
        });
        return items;
    }

    private static mComboBox modeCombo() {
        // Matches the first mComboBox whose node is named "Mode"; combos without a node object are
        // skipped.
        return find(frame, mComboBox.class, c -> c.getNodeObj() != null && "Mode".equals(c.getNodeObj().getNodeName()));
    }

    /** Starts a thread that presses the button of the dialog with this title once it shows. */
    private static AtomicBoolean answer(String title, String button) {
        AtomicBoolean done = new AtomicBoolean();
        Thread thread = new Thread(() -> {
            // Polls every 50 ms for at most 200 rounds (about 10 s), and stops early once a button
            // has been pressed.
            for (int i = 0; i < 200 && !done.get(); i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                        for (JButton b : findAll(w, JButton.class, b -> button.equals(b.getText()))) {
                            // The poller runs off the event thread, so the click is posted with
                            // invokeLater. Every matching button in the dialog is clicked.
                            SwingUtilities.invokeLater(b::doClick);
                            done.set(true);
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // As a daemon, an unanswered poller cannot keep the JVM alive; an interrupt ends it early,
        // and the returned flag tells the test whether the dialog was ever answered.
        thread.setDaemon(true);
        thread.start();
        return done;
    }
}
