/*
 * Tests the pin pop-up menu, how choosing a function on a pin marks, frees or moves pins and
 * switches related nodes, and the Function Suite entries that export the pinout, set unused pins
 * and show user labels, all on GD32F303CC. Pins and menus are driven through PartFixture on the
 * event thread. Dialogs that a Function Suite entry opens are answered by a Swing timer: the modal
 * dialog runs its own event loop inside the click, so the timer's events still fire. After each
 * test every used pin is freed through its menu, so each test starts from free pins.
 */
package com.cyralix.pinoutview;

import static com.cyralix.pinoutview.PartFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyralix.pinoutview.pinpackage.PinPanel;
import com.cyralix.pinoutview.pinpackage.RotateLabel;
import com.cyralix.pinoutview.utils.Messages;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.baseinfo.mCheckBox;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pin menu, the pin rules and the Function Suite menu on the LQFP48 part. */
class PinMenuTest {

    /**
     * A new directory for each test; exports are written here.
     */
    @TempDir
    File dir;

    @BeforeAll
    static void openPart() throws Exception {
        // Loaded once; resetPins keeps tests apart.
        open("GD32F303CC");
    }

    /** Frees every used pin through its menu, as a user would. */
    @AfterEach
    void resetPins() throws Exception {
        for (GD32PinPad pad : GlobalVariables.getInstance().getGd32mcuObj().GD32PinPads) {
            // Pins of a nonzero pin type and disabled pins open no menu, so only the rest are
            // reset; the used type is read at each step, so a pin freed with an earlier one is
            // skipped.
            if (pad.getPinUsedType() != 0 && pad.getPinType() == 0 && !pad.isDisablePin()) {
                choose(pad.getPinName(), "Reset State");
            }
        }
    }

    private static PinPanel panel(String pin) {
        return pkg().PinPanels[pad(pin).getPinIndex()];
    }

    /** The text written beside the pin. */
    private static String label(String pin) {
        PinPanel panel = panel(pin);
        // The button holds a label of its own; excluding it reads the text beside the pin.
        return find(panel, RotateLabel.class, l -> !SwingUtilities.isDescendingFrom(l, panel.getPinButton())).getText().trim();
    }


    private static void assertPin(String pin, String function, int usedType) {
        assertEquals(function, pad(pin).getPinUsedFunctionStr(), pin);
        assertEquals(usedType, pad(pin).getPinUsedType(), pin);
    }

    private static List<String> texts(JPopupMenu menu) {
        List<String> texts = new ArrayList<String>();
        for (Component item : menu.getComponents()) {
            // Components that are not items, such as separators, are skipped.
            if (item instanceof JMenuItem) {
                texts.add(((JMenuItem) item).getText());
            }
        }
        return texts;
    }

    /** Opens the Function Suite menu and returns its entry. */
    private static JMenuItem suiteItem(String text) throws Exception {
        // Closing open menus first makes the search below find the entry of the newly opened menu.
        closeMenus();
        onEdt(find(frame, JButton.class, b -> Messages.UI_FUNCTION_SUITE_LABEL.equals(b.getText()))::doClick);
        flush();
        JMenuItem[] item = new JMenuItem[1];
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                findAll(window, JMenuItem.class, i -> i.isShowing() && text.equals(i.getText())).forEach(i -> item[0] = i);
            }
        });
        assertNotNull(item[0], text);
        return item[0];
    }

    /**
     * Clicks the Function Suite entry; each dialog it opens gets the next answer (from a timer on
     * the event thread). Returns what each dialog showed.
     */
    @SafeVarargs
    private static List<String> runSuiteItem(String text, Consumer<JDialog>... answers) throws Exception {
        JMenuItem item = suiteItem(text);
        List<String> shown = new ArrayList<String>();
        Set<Window> seen = new HashSet<Window>();
        // Runs on the event thread every 100 ms; seen keeps one dialog from being handled twice,
        // and each record is the option pane's message or else the dialog title.
        Timer timer = new Timer(100, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && seen.add(window)) {
                    List<JOptionPane> panes = findAll(window, JOptionPane.class, p -> true);
                    shown.add(panes.isEmpty() ? ((JDialog) window).getTitle() : String.valueOf(panes.get(0).getMessage()));
                    // A dialog beyond the given answers is recorded and disposed, so the count
                    // check below fails: two answers and three dialogs give size 3.
                    if (shown.size() > answers.length) {
                        window.dispose();
                    } else {
                        answers[shown.size() - 1].accept((JDialog) window);
                    }
                }
            }
        });
        timer.start();
        try {
            onEdt(() -> {
                item.doClick();
                // Hides the menu holding the item once the click returns.
                SwingUtilities.getAncestorOfClass(JPopupMenu.class, item).setVisible(false);
            });
            flush();
        } finally {
            // Stopped in the finally so it cannot answer dialogs of a later test.
            timer.stop();
        }
        assertEquals(answers.length, shown.size(), "dialogs: " + shown);
        return shown;
    }

    private Consumer<JDialog> saveInDir(List<String> names) {
        return d -> {
            JFileChooser chooser = find(d, JFileChooser.class, c -> true);
            // Records the name the chooser proposes, then keeps that name but saves into the temp
            // directory.
            names.add(chooser.getSelectedFile().getName());
            chooser.setSelectedFile(new File(dir, chooser.getSelectedFile().getName()));
            chooser.approveSelection();
        };
    }

    private static Consumer<JDialog> press(String button) {
        return d -> find(d, JButton.class, b -> button.equals(b.getText())).doClick();
    }

    @Test
    void menuShowsNumberNameResetAndFunctions() throws Exception {
        JPopupMenu menu = openPinMenu("PA9");
        // Order: a heading of number and pin name, Reset State, then the pin's functions.
        assertEquals(Arrays.asList("(30)-PA9", "Reset State", "USART0_TX", "GPIO_Input", "GPIO_Output", "GPIO_Analog",
                "GPIO_EXTI9"), texts(menu));
        // The heading is an entry but cannot be chosen.
        assertFalse(menuItem(menu, "(30)-PA9").isEnabled());
        closeMenus();
    }

    @Test
    void choosingAFunctionMarksThePinManual() throws Exception {
        choose("PB8", "I2C0_SCL");
        // A function chosen from the menu gives used type 1, drawn with the manual colour.
        assertPin("PB8", "I2C0_SCL", 1);
        assertEquals(PinoutUtil.Color_MANU_SELECTED, panel("PB8").getPinButton().getBackground());
        assertEquals("I2C0_SCL", label("PB8"));
        assertEquals("<html>(45)-PB8-I2C0_SCL</html>", panel("PB8").getPinButton().getToolTipText());
    }

    @Test
    void theSameFunctionOnAnotherPinFreesTheFirst() throws Exception {
        choose("PB8", "I2C0_SCL");
        // A function sits on one pin at a time, so choosing it on PB6 frees PB8.
        choose("PB6", "I2C0_SCL");
        assertPin("PB6", "I2C0_SCL", 1);
        assertPin("PB8", "", 0);
        assertEquals(PinoutUtil.Color_DEFAULT, panel("PB8").getPinButton().getBackground());
        assertEquals("", label("PB8"));
    }

    @Test
    void resetStateFreesThePin() throws Exception {
        choose("PA2", "USART1_TX");
        choose("PA2", "Reset State");
        assertPin("PA2", "", 0);
        assertEquals(PinoutUtil.Color_DEFAULT, panel("PA2").getPinButton().getBackground());
        // A freed pin's tooltip names Reset State.
        assertEquals("<html>(12)-PA2-Reset State</html>", panel("PA2").getPinButton().getToolTipText());
    }

    @Test
    void powerAndDisabledPinsOpenNoMenu() throws Exception {
        assertNull(openPinMenu("VBAT"));
        assertNull(openPinMenu("NRST"));
        // PD1 opens no menu and is drawn with the power-pin colour.
        assertNull(openPinMenu("PD1"));
        assertEquals(PinoutUtil.Color_POWER_PIN, panel("PD1").getPinButton().getBackground());
    }

    @Test
    void functionsTheDataDisablesAreGreyed() throws Exception {
        JPopupMenu menu = openPinMenu("PC13");
        // RTC_OUT is listed but disabled, while its neighbour stays choosable.
        assertFalse(menuItem(menu, "RTC_OUT").isEnabled());
        assertTrue(menuItem(menu, "RTC_TAMPER").isEnabled());
        closeMenus();
    }

    @Test
    void movingUsart0TxToItsRemappedPinMovesRx() throws Exception {
        choose("PA2", "USART1_TX");
        choose("PA9", "USART0_TX");
        choose("PA10", "USART0_RX");
        // Moving TX to PB6 takes RX to PB7 and frees PA9 and PA10; the unrelated PA2 keeps its
        // function.
        choose("PB6", "USART0_TX");
        assertEquals("USART0_TX", pad("PB6").getPinUsedFunctionStr());
        assertEquals("USART0_RX", pad("PB7").getPinUsedFunctionStr());
        assertPin("PA9", "", 0);
        assertPin("PA10", "", 0);
        assertPin("PA2", "USART1_TX", 1);
        // The flash must end before the colour check, since its timer sets the colour as it runs.
        awaitFlashes();
        assertEquals(PinoutUtil.Color_DEFAULT, panel("PA10").getPinButton().getBackground(),
                "a freed pin is not drawn green again after its flash");
    }

    @Test
    void extiNodeFollowsEveryPinOnItsLineOnly() throws Exception {
        // GPIO functions are not exclusive: two pins may hold the same line
        choose("PA1", "GPIO_EXTI1");
        choose("PB1", "GPIO_EXTI1");
        choose("PC13", "GPIO_EXTI13");
        assertPin("PA1", "GPIO_EXTI1", 1);
        // EXTI2, with no pin on its line, has bit 0 of its state set; EXTI1, with pins, has it
        // clear and its check box enabled.
        assertEquals(1, node("NVIC", "EXTI2 interrupt").getState() & 1);
        clickPeripheral("NVIC");
        mCheckBox exti1 = find(frame, mCheckBox.class, c -> "EXTI1 interrupt".equals(c.getName()));
        assertTrue(exti1.isEnabled());
        // Ticks EXTI1 by hand, giving it the value true.
        onEdt(exti1::doClick);
        flush();
        choose("PA1", "Reset State");
        assertEquals(0, node("NVIC", "EXTI1 interrupt").getState() & 1);
        assertEquals("true", node("NVIC", "EXTI1 interrupt").getValue());
        choose("PB1", "Reset State");
        assertEquals(1, node("NVIC", "EXTI1 interrupt").getState() & 1);
        // the line's last pin unticks the node and frees NVIC at once
        assertEquals("false", node("NVIC", "EXTI1 interrupt").getValue());
        // With NVIC out of the map its EXTI1 box is disabled.
        assertFalse(GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey("NVIC"));
        assertFalse(find(frame, mCheckBox.class, c -> "EXTI1 interrupt".equals(c.getName())).isEnabled());
    }

    @Test
    void aComboItemSwitchesOnOnlyOnceAllItsFunctionsAreChosen() throws Exception {
        choose("PA9", "USART0_TX");
        // TX alone leaves Mode at Disable and PA9 a plain manual pin.
        assertEquals("Disable", node("USART0", "Mode").getValue());
        assertPin("PA9", "USART0_TX", 1);
        choose("PA10", "USART0_RX");
        assertEquals("Asynchronous", node("USART0", "Mode").getValue());
        // Once RX is chosen too, Mode switches on and both pins become type 3.
        assertPin("PA9", "USART0_TX", 3);
        assertPin("PA10", "USART0_RX", 3);
        // Freeing PA9 switches Mode off and frees PA10; TX chosen alone again stays one manual pin.
        choose("PA9", "Reset State");
        assertEquals("Disable", node("USART0", "Mode").getValue());
        choose("PA9", "USART0_TX");
        assertEquals("Disable", node("USART0", "Mode").getValue());
        // RX is not placed again with TX.
        assertPin("PA10", "", 0);
    }

    @Test
    void aFunctionTiedToOneCheckBoxSwitchesItOn() throws Exception {
        choose("PA8", "TIMER0_CH0");
        // A function tied to one check box switches it on at once: type 3, auto colour, and the
        // control in the tooltip.
        assertPin("PA8", "TIMER0_CH0", 3);
        assertEquals(PinoutUtil.Color_AUTO_SELECTED, panel("PA8").getPinButton().getBackground());
        assertTrue(panel("PA8").getPinButton().getToolTipText().contains("TIMER0--CH0--true"));
        clickPeripheral("TIMER0");
        assertTrue(find(frame, mCheckBox.class, c -> "CH0".equals(c.getName())).isSelected());
        choose("PA8", "Reset State");
        // Freeing the pin sets the check box's node back to false.
        assertEquals("false", node("TIMER0", "CH0").getValue());
    }

    @Test
    void exportWritesTheCsvAndAsksBeforeOverwriting() throws Exception {
        choose("PA9", "USART0_TX");
        List<String> names = new ArrayList<String>();
        File csv = new File(dir, "GD32F303CC_PINOUT.csv");
        // Two dialogs: the file chooser, then a message naming the saved file.
        List<String> shown = runSuiteItem(Messages.MENU_EXPORT_PINOUT, saveInDir(names), press(Messages.BUTTON_OK));
        assertEquals("GD32F303CC_PINOUT.csv", names.get(0));
        assertTrue(shown.get(1).contains(csv.getAbsolutePath()), shown.get(1));
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals(49, lines.size());
        assertEquals("Pin Number,Pin Name,Type,Function,User Label", lines.get(0));
        assertEquals("1,VBAT,Power,,", lines.get(1));
        assertEquals("30,PA9,I/O,USART0_TX,", lines.get(30));
        assertEquals("31,PA10,I/O,,", lines.get(31));
        // Declining the overwrite keeps the file; accepting rewrites it.
        choose("PA10", "USART0_RX");
        // The chooser proposes the same name, the overwrite question is declined, and the file
        // keeps the earlier lines.
        shown = runSuiteItem(Messages.MENU_EXPORT_PINOUT, saveInDir(names), press(Messages.BUTTON_NO));
        assertTrue(shown.get(1).contains("already exists"), shown.get(1));
        assertEquals(lines, Files.readAllLines(csv.toPath()));
        // Three dialogs: chooser, overwrite accepted, then the saved message.
        runSuiteItem(Messages.MENU_EXPORT_PINOUT, saveInDir(names), press(Messages.BUTTON_OK), press(Messages.BUTTON_OK));
        assertTrue(Files.readAllLines(csv.toPath()).get(31).startsWith("31,PA10,I/O,USART0_RX,"));
    }

    @Test
    void setUnusedPinsGivesFreePinsGpioInputAndResetFreesThem() throws Exception {
        choose("PA9", "USART0_TX");
        runSuiteItem(Messages.MENU_SET_UNUSED_PINS, d -> {
            find(d, JComboBox.class, c -> true).setSelectedItem("GPIO_Input");
            find(d, JButton.class, b -> Messages.BUTTON_OK.equals(b.getText())).doClick();
        });
        for (GD32PinPad pad : GlobalVariables.getInstance().getGd32mcuObj().GD32PinPads) {
            if (pad.getPinName().equals("PA9")) {
                assertPin("PA9", "USART0_TX", 1);
            } else if (pad.checkFunctionExistInGD32PinPad("GPIO_Input")) {
                // Every free pin offering GPIO_Input gets it as type 4 with the unused-auto
                // colour; PA9 keeps its manual function.
                assertPin(pad.getPinName(), "GPIO_Input", 4);
                assertEquals(PinoutUtil.Color_UNUSED_AUTO_USED, panel(pad.getPinName()).getPinButton().getBackground());
            } else {
                assertEquals(0, pad.getPinUsedType(), pad.getPinName());
            }
        }
        // Running it again with OK and the combo left as shown frees all type-4 pins, leaving only
        // PA9 used.
        runSuiteItem(Messages.MENU_SET_UNUSED_PINS, d -> find(d, JButton.class, b -> Messages.BUTTON_OK.equals(b.getText())).doClick());
        for (GD32PinPad pad : GlobalVariables.getInstance().getGd32mcuObj().GD32PinPads) {
            assertEquals(pad.getPinName().equals("PA9") ? 1 : 0, pad.getPinUsedType(), pad.getPinName());
        }
    }

    @Test
    void showUserLabelWritesTheLabelBesideThePin() throws Exception {
        choose("PB8", "I2C0_SCL");
        // The label is set on the pad directly, not through a dialog.
        pad("PB8").setPinUseLabel("SENSOR_SCL");
        // No answers are given, so the entry must open no dialog; it toggles between user label
        // and function name.
        runSuiteItem(Messages.MENU_SHOW_USER_LABEL);
        assertEquals("SENSOR_SCL", label("PB8"));
        runSuiteItem(Messages.MENU_SHOW_USER_LABEL);
        assertEquals("I2C0_SCL", label("PB8"));
    }
}
