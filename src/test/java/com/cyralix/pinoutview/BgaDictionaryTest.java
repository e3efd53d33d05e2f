/*
 * Drives the GD32H777 part, which PartFixture opens once, through its BGA package view, pin menus
 * and peripheral table. The ball test counts panels and distinct x and y positions, then checks
 * that Fit followed by four right turns gives back the same package bounds. The pin tests pick
 * menu entries and read each entry's enabled state or the pad's fields. They check the shared
 * rules of PA0 and PA0_C, the stacking of analog functions on PA0, and the two debug functions on
 * PA13, and each ends with Reset State so the pins are left free. The table tests read column
 * names, the Init text the renderer shows, and the rows of the A-Z and Group tabs. All tests share
 * one window and one part state.
 */
package com.cyralix.pinoutview;

import static com.cyralix.pinoutview.PartFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyralix.pinoutview.peritree.PeriTableModel;
import com.cyralix.pinoutview.pinpackage.PackageBGA;
import com.cyralix.pinoutview.pinpackage.PinPanel;
import com.cyralix.pinoutview.pinpackage.RoundButton;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GD32H777 (BGA64, dictionary columns CM7, CM4, Init): the ball grid, the shared-pin analog and
 * digital rules, analog and TestMode pins holding several functions, and the dictionary table.
 */
class BgaDictionaryTest {

    @BeforeAll
    static void openPart() throws Exception {
        open("GD32H777");
    }

    @Test
    void bgaDrawsSixtyFourRoundBallsInAnEightByEightGrid() throws Exception {
        assertEquals(8, GlobalVariables.getInstance().GetBGAPinPackageRowNum());
        assertTrue(pkg() instanceof PackageBGA);
        PinPanel[] panels = pkg().PinPanels;
        assertEquals(64, panels.length);
        // Sixty-four panels spread over exactly eight x values and eight y values place the balls
        // on an 8 by 8 grid.
        Set<Integer> xs = new HashSet<Integer>(), ys = new HashSet<Integer>();
        for (int i = 0; i < panels.length; i++) {
            assertTrue(panels[i].getPinButton() instanceof RoundButton);
            xs.add(panels[i].getX());
            ys.add(panels[i].getY());
            // Only balls whose pin type is Power have their colour checked.
            boolean power = "Power".equals(GlobalVariables.getInstance().GetPinInfo(i).getPinTypeStr());
            if (power) {
                assertEquals(PinoutUtil.Color_POWER_PIN, panels[i].getPinButton().getBackground());
            }
        }
        assertEquals(8, xs.size());
        assertEquals(8, ys.size());
        // redraws keep the grid's size: after Fit, four turns give back the same drawing
        onEdt(() -> pkg().PackageOper(PinoutUtil.Common));
        Rectangle grid = pkg().jPanelPackage.getBounds();
        onEdt(() -> {
            for (int turn = 0; turn < 4; turn++) {
                pkg().PackageOper(PinoutUtil.RightRotate);
            }
        });
        assertEquals(grid, pkg().jPanelPackage.getBounds());
    }

    @Test
    void sharedPinsFollowTheAnalogAndDigitalRules() throws Exception {
        // Taking ADC0_IN0 on PA0_C closes the analog inputs and comparator of PA0, but leaves
        // PA0's digital TIMER1_CH0 and GPIO_Analog open. PA0_C's own GPIO_Analog entry closes.
        choose("PA0_C", "ADC0_IN0");
        assertFalse(enabled("PA0", "ADC0_IN16"));
        assertFalse(enabled("PA0", "CMP0_INP"));
        assertTrue(enabled("PA0", "TIMER1_CH0"));
        assertTrue(enabled("PA0", "GPIO_Analog"));
        assertFalse(enabled("PA0_C", "GPIO_Analog"));
        // Freeing PA0_C reopens the analog inputs of PA0.
        choose("PA0_C", "Reset State");
        assertTrue(enabled("PA0", "ADC0_IN16"));

        // With PA0 on a digital function, PA0_C may still take an ADC input but not GPIO_Analog,
        // until PA0 is reset.
        choose("PA0", "TIMER1_CH0");
        assertFalse(enabled("PA0_C", "GPIO_Analog"));
        assertTrue(enabled("PA0_C", "ADC0_IN0"));
        choose("PA0", "Reset State");
        assertTrue(enabled("PA0_C", "GPIO_Analog"));
    }

    @Test
    void analogPinHoldsSeveralAnalogFunctionsUntilADigitalOrExclusiveOne() throws Exception {
        GD32PinPad pa0 = pad("PA0");
        choose("PA0", "ADC0_IN16");
        // The + entry adds a second analog function instead of replacing the first. The GPIO model
        // becomes 1, the pad gets two child pads, and its used text lists both functions joined by
        // a comma.
        choose("PA0", "+ ADC1_IN16");
        assertEquals(1, pa0.getGPIOModel());
        assertEquals(2, pa0.getChildGD32PinPads().size());
        assertEquals("ADC0_IN16,ADC1_IN16", pa0.getPinUsedFunctionStr());
        // A digital function replaces the whole stack: the model goes back to 0, the children are
        // gone, and ADC1's IN16 node is turned off to false.
        choose("PA0", "TIMER1_CH0");
        assertEquals(0, pa0.getGPIOModel());
        assertTrue(pa0.getChildGD32PinPads().isEmpty());
        assertEquals("TIMER1_CH0", pa0.getPinUsedFunctionStr());
        assertEquals("false", node("ADC1", "IN16").getValue());

        choose("PA0", "ADC0_IN16");
        choose("PA0", "+ ADC1_IN16");
        // CMP0_INP also replaces the stacked ADC inputs rather than joining them.
        choose("PA0", "CMP0_INP");
        assertEquals("CMP0_INP", pa0.getPinUsedFunctionStr());
        choose("PA0", "Reset State");
        assertEquals(0, pad("PA0").getPinUsedType());
    }

    @Test
    void testModePinHoldsBothFunctions() throws Exception {
        choose("PA13", "DBG_SWDIO");
        // The second debug function joins the first rather than replacing it: the GPIO model is 2
        // and the pad has two child pads.
        choose("PA13", "DBG_JTMS");
        GD32PinPad pa13 = pad("PA13");
        assertEquals(2, pa13.getGPIOModel());
        assertEquals(2, pa13.getChildGD32PinPads().size());
        assertTrue(pa13.checkFunctionUsedInGD32PinPad("DBG_SWDIO"));
        assertTrue(pa13.checkFunctionUsedInGD32PinPad("DBG_JTMS"));
        // Choosing a held function again removes just that one, which leaves DBG_JTMS.
        choose("PA13", "DBG_SWDIO");
        assertEquals("DBG_JTMS", pa13.getPinUsedFunctionStr());
        choose("PA13", "Reset State");
        assertEquals(0, pa13.getPinUsedType());
    }

    @Test
    void tableShowsACoreColumnEachAndDictionaryTexts() throws Exception {
        JTable t = table();
        List<String> names = new ArrayList<String>();
        for (int c = 0; c < t.getColumnCount(); c++) {
            names.add(t.getColumnName(c));
        }
        // Column 0 is the name column, titled with a single space. CM7 and CM4 are check box
        // columns, and Init is column 3.
        assertEquals(List.of(" ", "CM7", "CM4", "Init"), names);
        assertEquals(Boolean.class, t.getColumnClass(1));
        assertEquals(Boolean.class, t.getColumnClass(2));
        onEdt(() -> {
            // The Init cell shows the dictionary's display text for the stored value: USART0 shows
            // Cortex-M7 and SPI0 shows Cortex-M4.
            assertEquals("Cortex-M7", shownInit(t, "USART0"));
            assertEquals("Cortex-M4", shownInit(t, "SPI0"));
        });
        // with no core ticked the Init control keeps the value its cell shows
        int usart = rows().indexOf("USART0");
        onEdt(() -> t.setValueAt(false, usart, 1));
        flush();
        assertEquals("CM7", GlobalVariables.getInstance().getMCUObj().getModules().get("USART0").getWidgetNodes()
                .get("Init").getValue());
        onEdt(() -> assertEquals("Cortex-M7", shownInit(t, "USART0")));
        // CM7 is ticked again so the USART0 row ends as it started.
        onEdt(() -> t.setValueAt(true, usart, 1));
        flush();
    }

    @Test
    void groupTabShowsHeaderRowsAndAzReturnsToPlainRows() throws Exception {
        tab("Group");
        // In the Group tab each header row, marked #, is followed by the modules of that group.
        assertEquals(List.of("#Connectivity", "SPI0", "USART0", "#Analog", "ADC0", "ADC1", "#Timers", "TIMER0"),
                rows());
        tab("A-Z");
        // A-Z drops the headers and lists the five modules in the table's own order; USART0 comes
        // before SPI0, so they are not sorted by name.
        assertEquals(List.of("USART0", "SPI0", "ADC0", "ADC1", "TIMER0"), rows());
    }

    /** Whether the pin's menu entry is enabled (it must be there). */
    private static boolean enabled(String pin, String entry) throws Exception {
        // The menu is closed before the assertion, so a missing entry does not leave a popup open.
        JMenuItem item = menuItem(openPinMenu(pin), entry);
        closeMenus();
        assertNotNull(item, entry + " on " + pin);
        return item.isEnabled();
    }

    private static Object shownInit(JTable t, String peri) {
        for (int r = 0; r < t.getRowCount(); r++) {
            if (peri.equals(t.getValueAt(r, 0))) {
                // Read through the renderer instead of getValueAt, because the combo's selected
                // item is the text the user sees (Cortex-M7), not the stored value (CM7).
                return ((JComboBox<?>) t.prepareRenderer(t.getCellRenderer(r, 3), r, 3)).getSelectedItem();
            }
        }
        // A missing row fails the test rather than returning null.
        throw new AssertionError("no row " + peri);
    }

    private static void tab(String text) throws Exception {
        // Tab buttons are found by their text, Group or A-Z.
        JToggleButton button = find(frame, JToggleButton.class, b -> text.equals(b.getText()));
        onEdt(button::doClick);
        flush();
    }

    /** Column 0 of every row, group header rows marked with "#". */
    private static List<String> rows() {
        JTable t = table();
        PeriTableModel model = (PeriTableModel) t.getModel();
        List<String> rows = new ArrayList<String>();
        for (int r = 0; r < t.getRowCount(); r++) {
            // Header rows get a # prefix so an expected list can tell a group name from a module
            // name.
            rows.add((model.isGroupHeaderRow(r) ? "#" : "") + t.getValueAt(r, 0));
        }
        return rows;
    }
}
