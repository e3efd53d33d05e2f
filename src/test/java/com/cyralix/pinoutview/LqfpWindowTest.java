/*
 * Checks the GD32F303CC main window in PartFixture's shared frame. It covers pin names and
 * colours, the header label and toolbar buttons, and zoom, fit, rotation, wheel and drag on the
 * package view. It also covers the search combo, the legend, the A-Z and Group tabs, a
 * peripheral's register panel, and part selection. Buttons are found by tooltip or text from
 * Messages, and pins by name through the MCU's pin index into PinPanels. Actions go through onEdt,
 * most of them followed by flush, before results are read. Package tests start with Fit so widths
 * and bounds are compared with the standard drawing. State a test changes, such as SPI0's CRC node
 * state or the frame size, is set back before it ends.
 */
package com.cyralix.pinoutview;

import static com.cyralix.pinoutview.PartFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.pinoutview.pinpackage.PinPanel;
import com.cyralix.pinoutview.pinpackage.RotateLabel;
import com.cyralix.pinoutview.utils.Messages;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.mCheckBox;
import com.cyralix.venustool.baseinfo.mComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The LQFP48 part's main window as the start opens it: its package view, search, legend and peripheral table. */
class LqfpWindowTest {

    @BeforeAll
    static void openPart() throws Exception {
        open("GD32F303CC");
    }

    private static JButton button(String tooltipOrText) {
        // Matches either the tooltip or the text, so icon buttons and labelled buttons use one
        // lookup.
        return find(frame, JButton.class, b -> tooltipOrText.equals(b.getToolTipText()) || tooltipOrText.equals(b.getText()));
    }

    private static void click(JButton button) throws Exception {
        onEdt(button::doClick);
        flush();
    }

    private static Rectangle pinBounds(String pin) {
        // The pin name is turned into its index in PinPanels, which follows pin order: index 0 is
        // pin 1, VBAT.
        return pkg().PinPanels[GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName(pin)].getBounds();
    }

    private static Color pinColor(String pin) {
        return pkg().PinPanels[GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName(pin)].getPinButton().getBackground();
    }

    /** Whether the text fits inside the component's border, so Swing draws it whole and not cut with "...". */
    private static boolean fits(Container c, String text) {
        // Compares the text's width in the component's own font with the width left inside the
        // insets: a 100 px label with 4 px insets on each side fits text up to 92 px.
        return c.getFontMetrics(c.getFont()).stringWidth(text) <= c.getWidth() - c.getInsets().left - c.getInsets().right;
    }

    private static List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int r = 0; r < table().getRowCount(); r++) {
            // Column 0 holds each row's peripheral name.
            rows.add((String) table().getValueAt(r, 0));
        }
        return rows;
    }

    @Test
    void windowShowsTablePackageAndHeader() {
        assertEquals(Arrays.asList("USART0", "SPI0", "I2C0", "ADC0", "ADC1", "TIMER0", "GPIO", "NVIC", "RTOS_KERNEL"), rows());
        assertEquals(48, pkg().PinPanels.length);
        List<String> names = new ArrayList<String>();
        for (PinPanel panel : pkg().PinPanels) {
            assertTrue(panel.isShowing());
            // Each pin button's first RotateLabel carries the pin name; index 29 is pin 30, PA9.
            names.add(findAll(panel.getPinButton(), RotateLabel.class, l -> true).get(0).getText());
        }
        assertEquals("VBAT", names.get(0));
        assertEquals("PA9", names.get(29));
        // Supply and BOOT0 pins use the power colour, and a free I/O pin uses the default colour.
        assertEquals(PinoutUtil.Color_POWER_PIN, pinColor("VBAT"));
        assertEquals(PinoutUtil.Color_POWER_PIN, pinColor("BOOT0"));
        assertEquals(PinoutUtil.Color_DEFAULT, pinColor("PA9"));
        // The header label shows the part and its package on two lines through HTML.
        assertTrue(find(frame, JLabel.class, l -> l.getText().equals("<html>GD32F303CC<br>LQFP48_Firmware</html>")).isShowing());
        for (String tip : new String[] {Messages.TOOLTIP_MAGNIFY, Messages.TOOLTIP_SHRINK, Messages.TOOLTIP_COMMON,
                Messages.TOOLTIP_LEFT_ROTATE, Messages.TOOLTIP_RIGHT_ROTATE, Messages.UI_FUNCTION_SUITE_LABEL}) {
            assertTrue(button(tip).isShowing(), tip);
        }
        // the suite button and the legend labels have fixed widths, which their texts must fit
        assertTrue(fits(button(Messages.UI_FUNCTION_SUITE_LABEL), Messages.UI_FUNCTION_SUITE_LABEL), Messages.UI_FUNCTION_SUITE_LABEL);
        // The editable combo is the search box.
        assertTrue(find(frame, JComboBox.class, JComboBox::isEditable).isShowing());
        for (String text : new String[] {Messages.LEGEND_AUTO_SELECT, Messages.LEGEND_MANU_SELECT, Messages.LEGEND_POWER_PIN,
                Messages.LEGEND_ANALOG_MODE, Messages.LEGEND_BATCH_AUTO}) {
            JLabel legend = find(frame, JLabel.class, l -> text.equals(l.getText()));
            assertTrue(legend.isShowing() && fits(legend, text), text);
        }
    }

    @Test
    void zoomFitAndRotateButtonsRedrawThePackage() throws Exception {
        click(button(Messages.TOOLTIP_COMMON));
        int width = pkg().PackageViewWidth;
        Rectangle before = pinBounds("PA9");
        click(button(Messages.TOOLTIP_MAGNIFY));
        // Magnify adds 80 and then scales by 1.1, and the int cast truncates: a fitted width of
        // 600 becomes (680 * 1.1) = 748.
        assertEquals((int) ((width + 80) * 1.1), pkg().PackageViewWidth);
        assertNotEquals(before, pinBounds("PA9"));
        click(button(Messages.TOOLTIP_SHRINK));
        click(button(Messages.TOOLTIP_SHRINK));
        assertTrue(pkg().PackageViewWidth < width);
        click(button(Messages.TOOLTIP_LEFT_ROTATE));
        // Each left turn takes one from RotateNum and each right turn adds one.
        assertEquals(-1, pkg().RotateNum);
        // Fit resets the rotation and the width and puts PA9 back in its first bounds.
        click(button(Messages.TOOLTIP_COMMON));
        assertEquals(0, pkg().RotateNum);
        assertEquals(width, pkg().PackageViewWidth);
        assertEquals(before, pinBounds("PA9"));
        click(button(Messages.TOOLTIP_RIGHT_ROTATE));
        assertEquals(1, pkg().RotateNum);
        // pin 1 (VBAT) sits at the top of the left side; a right turn moves it to the top side
        assertTrue(pinBounds("VBAT").height > pinBounds("VBAT").width);
        click(button(Messages.TOOLTIP_LEFT_ROTATE));
        assertEquals(0, pkg().RotateNum);
        // Back on the left side, the panel lies flat again: wider than tall.
        assertTrue(pinBounds("VBAT").width > pinBounds("VBAT").height);
    }

    @Test
    void mouseWheelZooms() throws Exception {
        click(button(Messages.TOOLTIP_COMMON));
        int width = pkg().PackageViewWidth;
        Container pinPanel = pkg().jPanelPackage.getParent();
        // One wheel notch each way. A negative rotation must grow the width and a positive one
        // must shrink it, and the new width becomes the base for the next notch.
        for (int rotation : new int[] {-1, 1}) {
            onEdt(() -> pinPanel.dispatchEvent(new MouseWheelEvent(pinPanel, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation)));
            flush();
            assertEquals(rotation < 0, pkg().PackageViewWidth > width, "rotation " + rotation);
            width = pkg().PackageViewWidth;
        }
    }

    @Test
    void draggingMovesThePackageAndResizeRefits() throws Exception {
        click(button(Messages.TOOLTIP_COMMON));
        JPanel panel = pkg().jPanelPackage;
        Rectangle start = panel.getBounds();
        onEdt(() -> {
            // Pressing at 10,10 and dragging to 60,30 should move the panel 50 right and 20 down,
            // keeping its size.
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON1));
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 60, 30, 1, false));
            // the mouse stays on the same spot of the panel it dragged along
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON1));
        });
        flush();
        assertEquals(new Rectangle(start.x + 50, start.y + 20, start.width, start.height), panel.getBounds());
        // CenterX follows the moved panel: its new left edge plus half its width.
        assertEquals(start.x + 50 + start.width / 2, pkg().CenterX);
        // a resize leaves a hand-placed package alone; after fit it refits to the new size
        onEdt(() -> PinoutView.getInstance().updatePackageShow(700, 500));
        assertEquals(start.x + 50, panel.getX());
        click(button(Messages.TOOLTIP_COMMON));
        // After Fit, the centre is half the 700 width given to updatePackageShow, which is 350.
        assertEquals(700 / 2, pkg().CenterX);
        onEdt(() -> frame.setSize(1200, 700));
        flush();
        // Four parents up from the package panel is the scroll area whose size the frame resize
        // sets.
        Component scroll = pkg().jPanelPackage.getParent().getParent().getParent().getParent();
        assertEquals(scroll.getWidth(), pkg().PackageFrameWidth);
        // Fit makes the view width the shorter side plus a quarter of it: a 900 by 560 area gives
        // 560 + 140 = 700.
        int side = Math.min(scroll.getWidth(), scroll.getHeight());
        assertEquals(side + side / 4, pkg().PackageViewWidth);
        // The frame is resized to 1400 by 850 so the window does not stay at 1200 by 700.
        onEdt(() -> frame.setSize(1400, 850));
        flush();
    }

    private static List<Object> items(JComboBox<?> combo) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i));
        }
        return items;
    }

    @Test
    void searchFiltersTheListAndHighlightsPins() throws Exception {
        JComboBox<?> combo = find(frame, JComboBox.class, JComboBox::isEditable);
        JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
        // Matching ignores case: usart0_t finds USART0_TX as the only item.
        onEdt(() -> editor.setText("usart0_t"));
        flush();
        assertEquals(1, combo.getItemCount());
        assertEquals("USART0_TX", combo.getItemAt(0));
        onEdt(() -> editor.setText("pb1"));
        // Pin names are searched too: pb1 lists PB1 and then PB10 to PB15.
        assertEquals(Arrays.asList("PB1", "PB10", "PB11", "PB12", "PB13", "PB14", "PB15"), items(combo));
        // Choosing a function highlights pins that can carry it, PA9 and PB6 among them.
        onEdt(() -> combo.setSelectedItem("USART0_TX"));
        flush();
        assertEquals(PinoutUtil.Color_Search_PIN, pinColor("PA9"));
        assertEquals(PinoutUtil.Color_Search_PIN, pinColor("PB6"));
        onEdt(() -> editor.setText("PA2"));
        // Choosing a pin moves the highlight: PA2 is marked, and PA9 and PB6 go back to the
        // default colour.
        onEdt(() -> combo.setSelectedItem("PA2"));
        flush();
        assertEquals(PinoutUtil.Color_Search_PIN, pinColor("PA2"));
        assertEquals(PinoutUtil.Color_DEFAULT, pinColor("PA9"));
        assertEquals(PinoutUtil.Color_DEFAULT, pinColor("PB6"));
        onEdt(() -> editor.setText(""));
        // Empty text with the NULL item clears the highlight from PA2.
        onEdt(() -> combo.setSelectedItem("NULL"));
        flush();
        assertEquals(PinoutUtil.Color_DEFAULT, pinColor("PA2"));
    }

    @Test
    void legendCloseAndOpenButtonsHideAndShowIt() throws Exception {
        JLabel legend = find(frame, JLabel.class, l -> Messages.LEGEND_MANU_SELECT.equals(l.getText()));
        // Close hides the legend and shows an Open button in its place; Open reverses both.
        click(button(Messages.BUTTON_CLOSE));
        assertFalse(legend.isShowing());
        assertTrue(button(Messages.BUTTON_OPEN).isShowing());
        click(button(Messages.BUTTON_OPEN));
        assertTrue(legend.isShowing());
        assertFalse(button(Messages.BUTTON_OPEN).isShowing());
    }

    @Test
    void azAndGroupTabsSwitchBetweenTableAndGroupTree() throws Exception {
        JToggleButton group = find(frame, JToggleButton.class, b -> "Group".equals(b.getText()));
        Component table = table();
        onEdt(group::doClick);
        flush();
        assertFalse(table.isShowing());
        // The group tree is the showing JTree whose root has children; Connectivity is its first
        // group.
        JTree tree = find(frame, JTree.class, t -> t.isShowing() && t.getModel().getChildCount(t.getModel().getRoot()) > 0);
        assertEquals("Connectivity", tree.getModel().getChild(tree.getModel().getRoot(), 0).toString());
        onEdt(find(frame, JToggleButton.class, b -> "A-Z".equals(b.getText()))::doClick);
        flush();
        assertTrue(table.isShowing());
        // The check reads the tree model after switching back to A-Z, so the tree does not need to
        // be showing.
        for (int i = 0; i < tree.getModel().getChildCount(tree.getModel().getRoot()); i++) {
            Object groupNode = tree.getModel().getChild(tree.getModel().getRoot(), i);
            assertFalse(tree.getModel().isLeaf(groupNode), groupNode + " shows no peripheral");
        }
    }

    @Test
    void clickingAPeripheralShowsItsRegisterPanel() throws Exception {
        clickPeripheral("USART0");
        // The register panel is the JPanel named pinout_peri_panel, and its controls are found by
        // their names.
        Container panel = find(frame, JPanel.class, p -> "pinout_peri_panel".equals(p.getName()));
        mComboBox mode = find(panel, mComboBox.class, c -> "Mode".equals(c.getName()));
        assertTrue(mode.isEnabled());
        // A freshly opened part starts with Mode on Disable.
        assertEquals("Disable", mode.getSelectedItem());
        assertTrue(find(mode.getParent(), JLabel.class, l -> "Mode".equals(l.getText())).isShowing());
        // State bit 0 disables: Hardware flow needs an asynchronous mode
        assertFalse(find(panel, mComboBox.class, c -> "Hardware flow".equals(c.getName())).isEnabled());
        assertTrue(find(panel, mCheckBox.class, c -> "IrDA".equals(c.getName())).isEnabled());
        // State bit 1 hides
        node("SPI0", "CRC").setState(2);
        try {
            clickPeripheral("SPI0");
            Container spi = find(frame, JPanel.class, p -> "pinout_peri_panel".equals(p.getName()));
            assertTrue(findAll(spi, mCheckBox.class, c -> "CRC".equals(c.getName())).isEmpty());
            assertEquals(1, findAll(spi, mComboBox.class, c -> "Mode".equals(c.getName())).size());
        } finally {
            node("SPI0", "CRC").setState(0);
        }
        assertFalse(PerisTreeView.RegisterPanelTree.isShowing());
    }

    @Test
    void selectPartRejectsAnUnknownName() throws Exception {
        // An unknown part name gives false rather than throwing.
        assertFalse(PinoutMain.selectPart("NOPE123"));
    }
}
