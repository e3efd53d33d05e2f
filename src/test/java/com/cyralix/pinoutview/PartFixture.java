package com.cyralix.pinoutview;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralix.pinoutview.peritree.PerisTreeView;
import com.cyralix.pinoutview.pinpackage.PackageAbstract;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Opens a sample part through the start (PinoutMain.main) and drives its window's pins, menus and
 * table from the event thread. Each test class runs in its own JVM (surefire reuseForks=false), so
 * one part is loaded per class.
 */
public final class PartFixture {
    public static JFrame frame;
    /** PackageView keeps no state of its own: its calls act on the view singletons the start built. */
    public static PackageView view = new PackageView();

    public interface Action {
        void run() throws Exception;
    }

    private PartFixture() {
    }

    /** Starts the part as the command line does and waits until its window is shown. */
    public static void open(String part) throws Exception {
        PinoutMain.main(new String[] {part});
        for (int i = 0; frame == null; i++) {
            assertTrue(i < 200, "no window for " + part);
            Thread.sleep(50);
            onEdt(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (f.isShowing() && part.equals(f.getTitle())) {
                        frame = (JFrame) f;
                    }
                }
            });
        }
        flush();
    }

    /** Builds a new window on the loaded part after the old one was disposed, as the start does. */
    public static void reopenWindow(String title) throws Exception {
        onEdt(() -> {
            view = new PackageView();
            frame = new JFrame(title);
            frame.add(view.createPartControl());
            frame.setSize(1400, 850);
            frame.setVisible(true);
        });
        flush();
    }

    /** Runs the action on the event thread and rethrows what it throws. */
    public static void onEdt(Action action) throws Exception {
        Exception[] failure = new Exception[1];
        Error[] error = new Error[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception e) {
                failure[0] = e;
            } catch (Error e) {
                error[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        if (error[0] != null) {
            throw error[0];
        }
    }

    /** Lets the work queued with invokeLater run. */
    public static void flush() throws Exception {
        for (int i = 0; i < 5; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /**
     * Waits until no pin flash runs: each flash (PinPanel/BGAPinPanel.setHighlightedState) has its
     * own java.util.Timer thread, which ends with the flash; then lets its colour changes run.
     */
    public static void awaitFlashes() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-"))) {
            assertTrue(System.currentTimeMillis() < end, "a pin flash still runs");
            Thread.sleep(20);
        }
        flush();
    }

    public static PackageAbstract pkg() {
        return PinoutUtil.getInstance().packageAbstract;
    }

    public static GD32PinPad pad(String pinName) {
        return GlobalVariables.getInstance().GetPinInfoByPinName(pinName);
    }

    public static NodeStruct node(String peri, String path) {
        return (NodeStruct) ControlConflict.getPeriTreeNode(peri, path, "", "Node");
    }

    /** All components of the type under the root (the root included) that match. */
    public static <T extends Component> List<T> findAll(Component root, Class<T> type, Predicate<T> match) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root) && match.test(type.cast(root))) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(findAll(child, type, match));
            }
        }
        return found;
    }

    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> match) {
        List<T> found = findAll(root, type, match);
        assertTrue(!found.isEmpty(), "no " + type.getSimpleName() + " found");
        return found.get(0);
    }

    /** Clicks the pin's button and returns the menu it opens (null when it opens none). */
    public static JPopupMenu openPinMenu(String pinName) throws Exception {
        closeMenus();
        int index = GlobalVariables.getInstance().getGd32mcuObj().GetPinIndexByPinName(pinName);
        onEdt(() -> pkg().PinPanels[index].getPinButton().doClick());
        flush();
        JPopupMenu[] menu = new JPopupMenu[1];
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                for (JPopupMenu popup : findAll(window, JPopupMenu.class, JPopupMenu::isVisible)) {
                    menu[0] = popup;
                }
            }
        });
        return menu[0];
    }

    /** The menu entry whose text is the given one (null when absent). */
    public static JMenuItem menuItem(JPopupMenu menu, String text) {
        for (Component item : menu.getComponents()) {
            if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(text)) {
                return (JMenuItem) item;
            }
        }
        return null;
    }

    /** Chooses an entry of the pin's menu, as a user clicking it. */
    public static void choose(String pinName, String entry) throws Exception {
        JPopupMenu menu = openPinMenu(pinName);
        assertNotNull(menu, "no menu on " + pinName);
        JMenuItem item = menuItem(menu, entry);
        assertNotNull(item, "no entry " + entry + " on " + pinName);
        onEdt(() -> {
            item.doClick();
            menu.setVisible(false);
        });
        flush();
    }

    public static void closeMenus() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                for (JPopupMenu popup : findAll(window, JPopupMenu.class, JPopupMenu::isVisible)) {
                    popup.setVisible(false);
                }
            }
        });
    }

    public static JTable table() {
        return find(frame, JTable.class, t -> "pinout_peri_table".equals(t.getName()));
    }

    /** Presses the peripheral's row in the table, as a user selecting it. */
    public static void clickPeripheral(String peri) throws Exception {
        onEdt(() -> {
            JTable table = table();
            for (int row = 0; row < table.getRowCount(); row++) {
                if (peri.equals(table.getValueAt(row, 0))) {
                    java.awt.Rectangle cell = table.getCellRect(row, 0, true);
                    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                            cell.x + 2, cell.y + 2, 1, false));
                    return;
                }
            }
            throw new AssertionError("no row " + peri);
        });
        flush();
        assertTrue(peri.equals(PerisTreeView.ClickedPeriPheral));
    }
}
