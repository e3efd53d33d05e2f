/*
 * Builds and drives the peripheral table panel. It holds a table with one row per peripheral and
 * one column per configuration group, a grouped tree you can switch to, a register panel of check
 * boxes and combo boxes for the selected peripheral, and a tips area. Edits from table cells,
 * combo cell editors and register controls all pass through the PinAssignmentService and then
 * rightUpdate, which runs conflict rules and related side effects. After that, tableUIRepaint
 * rebuilds the cells and panels from the model structures. One live instance is held statically:
 * createPartControl disposes the previous one and builds the UI, and the static entry points
 * forward to it only while it exists.
 */
package com.cyralix.pinoutview.peritree;

import com.cyralix.clockconfigview.RCUTreeView;
import com.cyralix.conflict.ConflictExecute;
import com.cyralix.customui.gdui.GDScrollPane;
import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.model.JComboBoxCellEditor;
import com.cyralix.periconfigview.model.MyEvent;
import com.cyralix.periconfigview.utils.DMAConfigUtil;
import com.cyralix.periconfigview.utils.GPIOConfigUtil;
import com.cyralix.periconfigview.utils.GeneralPeriConfigUtil;
import com.cyralix.pinoutview.model.MyDefaultTreeCellRenderer;
import com.cyralix.pinoutview.peripheral.PeripheralStrategyRegistry;
import com.cyralix.pinoutview.utils.Messages;
import com.cyralix.pinoutview.utils.PerisTreeUtil;
import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.pinoutview.utils.StringNumberComparator;
import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.ColumnItem;
import com.cyralix.venustool.baseinfo.ColumnSpec;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeCellEditor;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeCellRenderer;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeCheckboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNodePeri;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeGroupNode;
import com.cyralix.venustool.baseinfo.mCheckBox;
import com.cyralix.venustool.baseinfo.mComboBox;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.ControlStruct;
import com.cyralix.venustool.mcubasestruct.ItemStruct;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;
import com.cyralix.venustool.mcubasestruct.NodeStruct;
import com.cyralix.venustool.mcubasestruct.WidgetNodeStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigGroupStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewNodeStruct;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.osgi.util.NLS;


/**
 * Instance fields belong to the one UI built by createPartControl. The public static fields are
 * shared with other code, and dispose resets them to null.
 */
public class PerisTreeView {

    /**
     * The live instance. Every static wrapper does nothing while it is null, for example before
     * createPartControl or after dispose.
     */
    private static PerisTreeView instance = null;


    /**
     * Name of the peripheral whose table row or tree leaf was last pressed. tableUIRepaint
     * rebuilds the register and tips panels for it, and pressing that same row again only reopens
     * an active combo popup.
     */
    public static String ClickedPeriPheral = null;

    /**
     * After createPartControl this holds the table split pane. Its width minus the divider
     * location minus 80 gives the width of controls inside register tree nodes.
     */
    public static JSplitPane SplitPane = null;

    public static JSplitPane JtableSplitPane = null;

    /**
     * Tree shown in the register panel when the selected module has multi-level nodes. It is
     * rebuilt on every register panel update and released by cleanupRegisterPanel.
     */
    public static JTree RegisterPanelTree;

    private JTree tree;

    private JSplitPane TipsSplitPane;
    private JPanel TipsPanel;

    private JSplitPane JtreeSplitPane;
    private GDScrollPane scrollPaneL;

    private JTable table;

    /**
     * Holds the row values, the ControlStruct behind each cell, the group header rows and the
     * highlight lists. Column 0 is the module name, and group i is column i + 1.
     */
    private PeriTableModel model_table;

    /**
     * Column headers. They are a blank first header plus one per group when there are several
     * groups or dictionary mode is on, otherwise the single header Modules.
     */
    private Vector<String> headVector;

    private JPanel JTtableRegisterPanel;

    private GDScrollPane ScrollPanelOnJTtableRegisterPanel;

    private JPanel RegisterPanelCtrl;

    /**
     * Row height in pixels, shared by the table, the group tree and the register controls.
     * ctrlInterval is the vertical gap between register controls.
     */
    private Integer ctrlHight = 30;

    private Integer ctrlInterval = 3;

    /**
     * Width rules in pixels used when sizing columns: text width plus padding, clamped between the
     * minimum and maximum for the column kind.
     */
    private static final int CELL_PADDING = 16;
    private static final int COL_MIN_WIDTH = 30;
    private static final int MODULE_COL_MIN_WIDTH = 110;
    private static final int MODULE_COL_MAX_WIDTH = 220;
    private static final int CHECK_COL_MIN_WIDTH = 56;
    private static final int COMBO_COL_MIN_WIDTH = 96;
    private static final int CTRL_COL_MAX_WIDTH = 140;

    /**
     * The table side is as wide as the sum of its column widths plus this slack, capped at
     * TABLE_MAX_WIDTH.
     */
    private static final int TABLE_WIDTH_SLACK = 24;
    private static final int TABLE_MAX_WIDTH = 640;

    /**
     * Combo cell editors keyed by group id and filled by AddRenderEditor. applyComboEditor looks
     * up the editor by a control's node name to set that row's item list.
     */
    private LinkedHashMap<String, JComboBoxCellEditor> comBoxcellEditorMap =
            new LinkedHashMap<String, JComboBoxCellEditor>();

    /**
     * Register-panel controls created since the last cleanup. dispose disposes them;
     * cleanupRegisterPanel only empties the lists.
     */
    private List<mCheckBox> trackedCheckBoxes = new ArrayList<mCheckBox>();
    private List<mComboBox> trackedComboBoxes = new ArrayList<mComboBox>();


    /**
     * Set while the register panel is built when the module has multi-level nodes. It selects the
     * tree layout instead of the flat control list.
     */
    private boolean JTreeFlag;

    /**
     * Parallel lists: column ids and their type codes. Type "1" marks a check box column and "2" a
     * combo column, and index i matches table column i + 1.
     */
    private List<String> mcuObjGroupLst;

    private List<String> mcuObjGroupTypeLst;

    /**
     * One state value per column, passed to the model. It is always 0 outside dictionary mode.
     */
    private List<Integer> columnStates = new ArrayList<Integer>();

    /**
     * Read from GlobalVariables when the columns are built. In this mode combo cells list every
     * item together with its state, and columns can have display maps.
     */
    private boolean dictionaryMode;

    /**
     * Only switched on in dictionary mode. Rows are then grouped under header rows instead of
     * following the module map order.
     */
    private boolean groupViewMode;

    /**
     * Limit on nested propagateControlChange calls. cascadeDepth counts the current nesting, and
     * cascadeVisited holds the module, control and value keys seen during the current outermost
     * propagation.
     */
    private static final int MAX_CASCADE_DEPTH = 32;
    /**
     * Horizontal space taken off the prompt panel width before the hint text is wrapped.
     */
    private static final int HINT_HORIZONTAL_INSET = 24;
    private int cascadeDepth = 0;
    private final Set<String> cascadeVisited = new HashSet<String>();


    /**
     * One-slot out value. AddNodePanelImpl sets slot 0 to true, and the tree-node builders set it
     * to false when the control came out hidden, so the node is not added.
     */
    private List<Boolean> nodeVisableFlag = new ArrayList<Boolean>();
    /**
     * Register panel scroll position, saved before an edit rebuilds the panel. forcedAdjustCount
     * counts how many TRACK adjustments have since been forced back to this position.
     */
    private int treeScrollBarPos = 0;
    private JScrollBar bar;
    private int forcedAdjustCount = 0;
    private AdjustmentListener scrollBarAdjustmentListener;

    private PropertyChangeListener splitPaneListener;
    private ActionListener azButtonListener;
    private ActionListener groupButtonListener;
    private TableModelListener tableModelListener;
    private MouseListener tableMouseListener;
    private MouseListener treeMouseListener;
    private TreeSelectionListener treeSelectionListener;
    private MouseAdapter treeMouseAdapter;
    private JToggleButton btnAZ;
    private JToggleButton btnGroup;

    /**
     * Module name of the tips entries. The TIPS module is never a table row and only feeds the
     * tips panel.
     */
    public static final String strTips = "TIPS";

    /**
     * Shared services: NodeStateService is built on the same PinAssignmentService that checks and
     * performs pin assignments here.
     */
    private static final PinAssignmentService PIN_SERVICE = new PinAssignmentService();
    private static final NodeStateService NODE_STATE_SERVICE =
            new NodeStateService(PIN_SERVICE);

    private PerisTreeView() {}

    /**
     * Creates a bare instance with no UI when none exists. Only createPartControl builds the
     * components that the instance methods rely on.
     */
    static public synchronized PerisTreeView getInstance() {
        if (instance == null) {
            instance = new PerisTreeView();
        }
        return instance;
    }
    /**
     * Disposes any previous instance first, so its listeners and static references are released,
     * then builds a new UI. Returns null when the peripheral data cannot be loaded.
     */
    public static JComponent createPartControl() {
        if (instance != null) {
            instance.dispose();
        }
        
        instance = new PerisTreeView();
        return instance.initPartControl();
    }

    /**
     * Order matters: listeners are removed while the components they hang on still exist, then
     * components, collections and static fields are cleared. Afterwards the collections are null,
     * so this object cannot build its UI again, and the static wrappers become no-ops.
     */
    public void dispose() {
        removeAllListeners();
        
        cleanupGuiComponents();
        
        cleanupCollections();
        
        clearStaticReferences();
        
        instance = null;
    }
    
    /**
     * Each tracked listener is removed from the component it was added to, and its field is
     * cleared. The null checks cover a UI that was only partly built.
     */
    private void removeAllListeners() {
        if (SplitPane != null && splitPaneListener != null) {
            SplitPane.removePropertyChangeListener(splitPaneListener);
            splitPaneListener = null;
        }
        
        if (btnAZ != null && azButtonListener != null) {
            btnAZ.removeActionListener(azButtonListener);
            azButtonListener = null;
        }
        if (btnGroup != null && groupButtonListener != null) {
            btnGroup.removeActionListener(groupButtonListener);
            groupButtonListener = null;
        }
        
        if (model_table != null && tableModelListener != null) {
            model_table.removeTableModelListener(tableModelListener);
            tableModelListener = null;
        }
        if (table != null && tableMouseListener != null) {
            table.removeMouseListener(tableMouseListener);
            tableMouseListener = null;
        }
        
        // Removes every remaining mouse listener on the table, not only the tracked one.
        if (table != null) {
            for (MouseListener ml : table.getMouseListeners()) {
                table.removeMouseListener(ml);
            }
        }
        
        if (tree != null && treeMouseListener != null) {
            tree.removeMouseListener(treeMouseListener);
            treeMouseListener = null;
        }
        
        if (tree != null) {
            for (MouseListener ml : tree.getMouseListeners()) {
                tree.removeMouseListener(ml);
            }
            if (treeSelectionListener != null) {
                tree.removeTreeSelectionListener(treeSelectionListener);
                treeSelectionListener = null;
            }
            if (treeMouseAdapter != null) {
                tree.removeMouseListener(treeMouseAdapter);
                treeMouseAdapter = null;
            }
        }
    }
    
    /**
     * Detaches models, children and viewport views so the old table, tree and panels drop their
     * contents. The table gets an empty model rather than null.
     */
    private void cleanupGuiComponents() {
        if (table != null) {
            table.setModel(new DefaultTableModel());
            table = null;
        }
        
        if (tree != null) {
            tree.setModel(null);
            tree = null;
        }
        
        if (JTtableRegisterPanel != null) {
            JTtableRegisterPanel.removeAll();
            JTtableRegisterPanel = null;
        }
        if (TipsPanel != null) {
            TipsPanel.removeAll();
            TipsPanel = null;
        }
        if (RegisterPanelCtrl != null) {
            RegisterPanelCtrl.removeAll();
            RegisterPanelCtrl = null;
        }
        
        if (scrollPaneL != null) {
            scrollPaneL.setViewportView(null);
            scrollPaneL = null;
        }
        if (ScrollPanelOnJTtableRegisterPanel != null) {
            ScrollPanelOnJTtableRegisterPanel.setViewportView(null);
            ScrollPanelOnJTtableRegisterPanel = null;
        }
        
        if (TipsSplitPane != null) {
            TipsSplitPane.setTopComponent(null);
            TipsSplitPane.setBottomComponent(null);
            TipsSplitPane = null;
        }
        if (JtreeSplitPane != null) {
            JtreeSplitPane.setLeftComponent(null);
            JtreeSplitPane.setRightComponent(null);
            JtreeSplitPane = null;
        }
        
        model_table = null;
        headVector = null;
        bar = null;
        btnAZ = null;
        btnGroup = null;
    }
    
    /**
     * Each combo editor is stopped, and its editing component is fetched with null table arguments
     * so the combo box behind it can be disposed. Failures are ignored so that one editor cannot
     * stop the rest from being released.
     */
    private void cleanupCollections() {
        if (comBoxcellEditorMap != null) {
            for (JComboBoxCellEditor editor : comBoxcellEditorMap.values()) {
                if (editor != null) {
                    try {
                        editor.stopCellEditing();
                    } catch (Exception e) {
                    }
                    try {
                        Component component =
                                editor.getTableCellEditorComponent(null, null, false, 0, 0);
                        if (component instanceof mComboBox) {
                            ((mComboBox) component).dispose();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            comBoxcellEditorMap.clear();
            comBoxcellEditorMap = null;
        }
        
        if (nodeVisableFlag != null) {
            nodeVisableFlag.clear();
            nodeVisableFlag = null;
        }
        
        if (mcuObjGroupLst != null) {
            mcuObjGroupLst.clear();
            mcuObjGroupLst = null;
        }
        if (mcuObjGroupTypeLst != null) {
            mcuObjGroupTypeLst.clear();
            mcuObjGroupTypeLst = null;
        }
        
        if (trackedCheckBoxes != null) {
            for (mCheckBox checkBox : trackedCheckBoxes) {
                if (checkBox != null) {
                    checkBox.dispose();
                }
            }
            trackedCheckBoxes.clear();
            trackedCheckBoxes = null;
        }
        
        if (trackedComboBoxes != null) {
            for (mComboBox comboBox : trackedComboBoxes) {
                if (comboBox != null) {
                    comboBox.dispose();
                }
            }
            trackedComboBoxes.clear();
            trackedComboBoxes = null;
        }
    }
    
    /**
     * Resets the shared static fields so other code sees no split pane, register tree or selected
     * peripheral.
     */
    private void clearStaticReferences() {
        SplitPane = null;
        JtableSplitPane = null;
        RegisterPanelTree = null;
        ClickedPeriPheral = null;
    }

    /**
     * Tears down the previous register panel before updateRegisterPanelImpl builds a new one. The
     * tree root is disposed, controls inside the control panel are disposed recursively, and the
     * scroll bar listener is detached but kept in its field so it can be added to the next scroll
     * bar. The tracked lists are emptied without disposing their entries, and forcedAdjustCount returns
     * to 0.
     */
    private void cleanupRegisterPanel() {
        if (RegisterPanelTree != null) {
            TreeModel model = RegisterPanelTree.getModel();
            if (model != null) {
                Object rootObj = model.getRoot();
                if (rootObj instanceof AbstractJTreeNode) {
                    try {
                        ((AbstractJTreeNode) rootObj).dispose();
                    } catch (Throwable t) {
                        System.err.println("Error disposing tree node: " + t.getMessage());
                    }
                }
            }
            RegisterPanelTree.setModel(null);
            RegisterPanelTree.setCellRenderer(null);
            RegisterPanelTree.setCellEditor(null);
            RegisterPanelTree = null;
        }
        
        if (RegisterPanelCtrl != null) {
            cleanupPanelComponents(RegisterPanelCtrl);
            RegisterPanelCtrl.removeAll();
            RegisterPanelCtrl = null;
        }
        
        if (ScrollPanelOnJTtableRegisterPanel != null) {
            if (bar != null && scrollBarAdjustmentListener != null) {
                bar.removeAdjustmentListener(scrollBarAdjustmentListener);
            }
            ScrollPanelOnJTtableRegisterPanel.setViewportView(null);
            ScrollPanelOnJTtableRegisterPanel = null;
            bar = null;
        }
        
        if (trackedCheckBoxes != null) {
            trackedCheckBoxes.clear();
        }
        if (trackedComboBoxes != null) {
            trackedComboBoxes.clear();
        }
        forcedAdjustCount = 0;
    }
    
    /**
     * Walks the component hierarchy depth first, disposing every mCheckBox and mComboBox and
     * searching other containers recursively.
     */
    private void cleanupPanelComponents(Container container) {
        if (container == null) {
            return;
        }
        
        Component[] components = container.getComponents();
        for (Component comp : components) {
            if (comp instanceof mCheckBox) {
                ((mCheckBox) comp).dispose();
            } else if (comp instanceof mComboBox) {
                ((mComboBox) comp).dispose();
            } else if (comp instanceof Container) {
                cleanupPanelComponents((Container) comp);
            }
        }
    }

    /**
     * Loads the peripheral XML when no MCU object exists yet and returns null if that fails. The
     * split pane made here is replaced by the table split pane inside createPeriTablePanel. As a
     * result, the divider listener and the returned component both belong to the table split pane.
     */
    private JComponent initPartControl() {
        if (GlobalVariables.getInstance().getMCUObj() == null) {
            if (!PerisTreeUtil.initPeriXML()) {
                return null;
            }
        }

        SplitPane = new JSplitPane();

        SplitPane.setLayout(null);
        SplitPane.setBackground(Color.white);

        createPeriTablePanel();

        // When the divider moves and the selected module uses multi-level nodes, resizes the
        // register tree's node controls to the right-hand width minus 80 and repaints the tree.
        splitPaneListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (PerisTreeView.ClickedPeriPheral != null) {
                    Map<String, ModuleStruct> tableInfoMap =
                            GlobalVariables.getInstance().getMCUObj().getModules();
                    ModuleStruct tempModuleStruct = tableInfoMap.get(ClickedPeriPheral);
                    if (tempModuleStruct != null) {
                        if (tempModuleStruct.getMultiNodeFlag()) {
                            JTree currentTree = PerisTreeView.RegisterPanelTree;
                            if (currentTree != null) {
                                DefaultMutableTreeNode root = (DefaultMutableTreeNode) currentTree
                                        .getModel().getRoot();
                                AbstractJTreeNode.traverseTree(root,
                                        SplitPane.getWidth() - SplitPane.getDividerLocation() - 80);
                                currentTree.updateUI();
                            }
                        }
                    }
                }
            }
        };
        SplitPane.addPropertyChangeListener("dividerLocation", splitPaneListener);

        return SplitPane;
    }

    /**
     * Builds the table, the group tree, the two tab buttons, the register and tips areas, and all
     * their listeners. Columns must be set up first, because the header, the column states and the
     * display maps all index into mcuObjGroupLst.
     */
    private JSplitPane createPeriTablePanel() {
        headVector = new Vector<String>();
        initPeriTableColumns();
        // Example: groups [X, Y] give headers [" ", X, Y]. A single group outside dictionary mode
        // gives only [Modules], and row filling then leaves column 1 unwritten.
        if (mcuObjGroupLst.size() > 1 || dictionaryMode)
        {
            headVector.add(" ");
            for (int i = 0; i < mcuObjGroupLst.size(); i++) {
                headVector.add(mcuObjGroupLst.get(i));
            }

            model_table = new PeriTableModel(null, headVector);
        }
        else {
            headVector.add("Modules");
            model_table = new PeriTableModel(null, headVector);
        }
        // The state of group i goes to table column i + 1.
        for (int i = 0; i < mcuObjGroupLst.size(); i++) {
            model_table.setColumnState(i + 1, columnStates.get(i).intValue());
        }
        // Maps each stored item value to its display text, per dictionary column. For example,
        // column id X at list index 0 gets its map on table column 1. Dictionary columns not in
        // mcuObjGroupLst are skipped.
        if (dictionaryMode) {
            for (ColumnSpec column : GlobalVariables.getInstance()
                    .getPeriTreeDictionary().getColumns()) {
                int columnIndex = mcuObjGroupLst.indexOf(column.getId());
                if (columnIndex < 0) {
                    continue;
                }
                Map<String, String> displayMap = new HashMap<String, String>();
                for (ColumnItem item : column.getItems()) {
                    displayMap.put(item.getValue(), item.getDisplay());
                }
                model_table.setColumnDisplayMap(columnIndex + 1, displayMap);
            }
        }
        table = new JTable(model_table);
        table.getTableHeader().setReorderingAllowed(false);
        PeriTableGrid.apply(table);

        JTableHeader head = table.getTableHeader();
        head.setFont(new Font("Arial", Font.BOLD, 15));
        table.setFont(new Font("Arial", Font.BOLD, 15));
        table.setRowHeight(ctrlHight);

        PeriTableCellRender myRender = new PeriTableCellRender();
        table.setDefaultRenderer(Object.class, myRender);
        table.setBackground(Color.white);
        table.setName("pinout_peri_table");

        // The first fill runs before the table model listener is attached.
        getTableModelData(model_table);

        table.setRowSelectionAllowed(false);

        JtableSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        JtableSplitPane.setBackground(Color.WHITE);
        TipsSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        TipsSplitPane.setResizeWeight(0.9);
        TipsSplitPane.setDividerSize(5);
        JTree perJTree = createPeriTree();
        tree = perJTree;
        tree.setName("pinout_peri_tree");

        btnAZ = new JToggleButton("A-Z");
        btnGroup = new JToggleButton("Group");

        ButtonGroup tabGroup = new ButtonGroup();
        tabGroup.add(btnAZ);
        tabGroup.add(btnGroup);
        btnAZ.setSelected(true);

        Font tabFont = new Font("Arial", Font.BOLD, 16);
        btnAZ.setFont(tabFont);
        btnGroup.setFont(tabFont);

        btnAZ.setFocusPainted(false);
        btnGroup.setFocusPainted(false);
        btnAZ.setBorderPainted(false);
        btnGroup.setBorderPainted(false);
        btnAZ.setOpaque(true);
        btnGroup.setOpaque(true);
        btnAZ.setContentAreaFilled(true);
        btnGroup.setContentAreaFilled(true);
        btnAZ.setMargin(new Insets(4, 14, 4, 14));
        btnGroup.setMargin(new Insets(4, 14, 4, 14));

        // Styles the tab buttons so the selected one looks attached to the list below.
        Runnable refreshButtonStyle = () -> {
            Color borderColor = new Color(170, 170, 170);
            Color activeBg = Color.WHITE;
            Color inactiveBg = new Color(245, 245, 245);

            Color activeFg = new Color(2, 104, 181);
            Color inactiveFg = Color.BLACK;

            boolean azActive = btnAZ.isSelected();

            btnAZ.setBackground(azActive ? activeBg : inactiveBg);
            btnGroup.setBackground(!azActive ? activeBg : inactiveBg);
            btnAZ.setForeground(azActive ? activeFg : inactiveFg);
            btnGroup.setForeground(!azActive ? activeFg : inactiveFg);

            // The active tab's border has no bottom edge, so it opens onto the list below. The
            // inactive tab is boxed on all four sides.
            Border activeBorder = BorderFactory.createMatteBorder(1, 1, 0, 1, borderColor);
            Border inactiveBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor);
            btnAZ.setBorder(azActive ? activeBorder : inactiveBorder);
            btnGroup.setBorder(!azActive ? activeBorder : inactiveBorder);
        };

        scrollPaneL = new GDScrollPane(table);
        scrollPaneL.getViewport().setBackground(Color.WHITE);

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(170, 170, 170)));
        headerPanel.setBackground(Color.WHITE);

        JPanel buttonContainer = new JPanel(new GridLayout(1, 2, 0, 0));
        buttonContainer.setBackground(Color.WHITE);
        buttonContainer.add(btnAZ);
        buttonContainer.add(btnGroup);

        headerPanel.add(buttonContainer, BorderLayout.CENTER);

        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.setBackground(Color.WHITE);
        leftPanel.add(headerPanel, BorderLayout.NORTH);
        leftPanel.add(scrollPaneL, BorderLayout.CENTER);

        // A-Z leaves group view, which in dictionary mode rebuilds the rows in module order. It
        // always shows the table, scrolled to the top.
        azButtonListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnAZ.setSelected(true);
                btnGroup.setSelected(false);
                if (dictionaryMode && groupViewMode) {
                    groupViewMode = false;
                    updatePeriTablePanel();
                }
                scrollPaneL.setViewportView(table);
                scrollPaneL.getVerticalScrollBar().setValue(0);
                refreshButtonStyle.run();
            }
        };

        // In dictionary mode, Group shows the table with header rows and rebuilds only when
        // switching into group view. Otherwise it swaps in the separate group tree.
        groupButtonListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnGroup.setSelected(true);
                btnAZ.setSelected(false);
                if (dictionaryMode) {
                    if (!groupViewMode) {
                        groupViewMode = true;
                        updatePeriTablePanel();
                    }
                    scrollPaneL.setViewportView(table);
                } else {
                    scrollPaneL.setViewportView(perJTree);
                }
                scrollPaneL.getVerticalScrollBar().setValue(0);
                refreshButtonStyle.run();
            }
        };

        btnAZ.addActionListener(azButtonListener);
        btnGroup.addActionListener(groupButtonListener);

        refreshButtonStyle.run();

        JTtableRegisterPanel = new JPanel();
        JTtableRegisterPanel.setBackground(Color.WHITE);
        GDScrollPane scrollPaneR = new GDScrollPane(JTtableRegisterPanel);

        TipsPanel = new JPanel();
        TipsPanel.setBackground(Color.white);
        TipsPanel.setLayout(new BoxLayout(TipsPanel, BoxLayout.Y_AXIS));
        TipsPanel.setVisible(false);

        TipsSplitPane.setTopComponent(scrollPaneR);
        TipsSplitPane.setBottomComponent(TipsPanel);

        JtableSplitPane.setLeftComponent(leftPanel);
        JtableSplitPane.setRightComponent(TipsSplitPane);

        // The divider starts at the computed table width, or at a fixed width by series when the
        // columns are not sized.
        JtableSplitPane.setDividerLocation(getModulesColWidth());
        JtableSplitPane.setContinuousLayout(true);


        // Handles only UPDATE events for one real cell, so the row inserts from a rebuild never
        // trigger propagation. The register scroll position is saved first because propagation
        // rebuilds the register panel. The cell text and the control value are compared as
        // strings. Only a real change writes the control and propagates it, keeping the old value
        // so a refused change can be reverted.
        tableModelListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getType() != TableModelEvent.UPDATE) {
                    return;
                }
                int r = e.getFirstRow(), c = e.getColumn();
                if (r < 0 || c < 0 || r >= model_table.getRowCount()) {
                    return;
                }
                if (bar != null) {
                    forcedAdjustCount = 0;
                    treeScrollBarPos = bar.getValue();
                }
                ControlStruct controlObj = model_table.getCellControlObj(r, c);
                Object value = table.getValueAt(r, c);
                if (controlObj == null || value == null) {
                    return;
                }
                String newVal = value.toString(), lastVal = controlObj.getValue();
                if (newVal.equals(lastVal)) {
                    return;
                }
                controlObj.setValue(newVal);
                propagateControlChange(controlObj, lastVal);
            }
        };

        table.getModel().addTableModelListener(tableModelListener);

        tableMouseListener = new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {

            }

            @Override
            public void mouseReleased(MouseEvent event) {

            }

            // Ignores presses outside any row and on group header rows. Pressing the already
            // selected peripheral skips the rebuild and only reopens an active combo popup.
            // Otherwise the selection, label and tree selection change at once. The conflict tips
            // and the register and tips panels are rebuilt on a later event-queue turn, after the
            // rest of this press is handled.
            @Override
            public void mousePressed(MouseEvent event) {
                int r = table.rowAtPoint(event.getPoint());
                if (r < 0 || r >= model_table.getRowCount() || model_table.isGroupHeaderRow(r)) {
                    return;
                }
                Object value = table.getValueAt(r, 0);
                if (value == null) {
                    return;
                }

                String selectValue = value.toString();
                if (selectValue.equals(ClickedPeriPheral)) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            restoreEditingPopup(POPUP_RESTORE_RETRY);
                        }
                    });
                    return;
                }
                ClickedPeriPheral = selectValue;
                model_table.setLableValue(selectValue);
                selectNodeByName(perJTree, selectValue);
                table.repaint();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ConflictExecute.initTipsConflictByClickedPeriPheral(selectValue);
                        updateRegisterPanel(selectValue);
                        updateTipsPanel();
                        restoreEditingPopup(POPUP_RESTORE_RETRY);
                    }
                });
            }

            @Override
            public void mouseEntered(MouseEvent event) {

            }

            @Override
            public void mouseExited(MouseEvent event) {

            }
        };

        table.addMouseListener(tableMouseListener);

        treeMouseListener = new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {

            }

            @Override
            public void mouseReleased(MouseEvent event) {

            }

            // A leaf press in the group tree selects that peripheral and rebuilds its panels at
            // once. Presses on group nodes are handled by the adapter from configureTree; a group
            // left without peripherals is a leaf too, but it names no module and is ignored.
            @Override
            public void mousePressed(MouseEvent event) {
                int row = perJTree.getRowForLocation(event.getX(), event.getY());
                if (row != -1) {
                    TreePath path = perJTree.getPathForRow(row);
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                    if (node.isLeaf() && GlobalVariables.getInstance().getMCUObj().getModules()
                            .containsKey(node.toString())) {
                        String selectValue = node.toString();
                        ClickedPeriPheral = selectValue;
                        ConflictExecute.initTipsConflictByClickedPeriPheral(selectValue);
                        updateRegisterPanel(selectValue);
                        updateTipsPanel();
                        model_table.setLableValue(selectValue);
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent event) {

            }

            @Override
            public void mouseExited(MouseEvent event) {

            }
        };
        perJTree.addMouseListener(treeMouseListener);

        // Second fill, after the listeners are attached. removeAll drops the first fill, and
        // AddRenderEditor installs the column editors again. The table split pane then becomes the
        // static SplitPane.
        updatePeriTablePanel();
        JtableSplitPane.updateUI();
        PerisTreeView.SplitPane = JtableSplitPane;
        return JtableSplitPane;
    }

    /**
     * Rebuilds every row from the model structures, then re-applies the row highlights.
     */
    private void updatePeriTablePanel() {
        model_table.removeAll();
        getTableModelData(model_table);
        updateTableColor();
        scrollPaneL.updateUI();
    }


    /**
     * Number of extra event-queue turns that restoreEditingPopup waits for the editor to become
     * visible.
     */
    private static final int POPUP_RESTORE_RETRY = 3;

    // Reopens the popup of an active combo box editor once it is showing again.
    private void restoreEditingPopup(final int retry) {
        // Does nothing unless a combo box editor is active. If the editor is not yet on screen,
        // the check is queued again with one less retry. Starting from 3, it is tried four times
        // in all before giving up.
        if (table == null || !table.isEditing()) {
            return;
        }
        final Component editor = table.getEditorComponent();
        if (!(editor instanceof JComboBox)) {
            return;
        }
        if (editor.isShowing()) {
            ((JComboBox<?>) editor).setPopupVisible(true);
            return;
        }
        if (retry <= 0) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                restoreEditingPopup(retry - 1);
            }
        });
    }

    /**
     * Static entry points like this one forward to the live instance and do nothing when none
     * exists.
     */
    public static void updateTipsPanel() {
        if (instance != null) {
            instance.updateTipsPanelImpl();
        }
    }

    /**
     * Rebuilds the tips panel from the Node entries of the TIPS module; only Label nodes produce
     * content. Without a TIPS module the panel is emptied and left without a refresh. The panel is
     * shown only when at least one tip scroll pane stays visible after its node state is applied.
     */
    private void updateTipsPanelImpl() {
        TipsPanel.removeAll();
        Map<String, ModuleStruct> tableInfoMap = GlobalVariables.getInstance().getMCUObj()
                .getModules();
        ModuleStruct tempModuleStruct = tableInfoMap.get(strTips);
        if (tempModuleStruct == null) {
            return;
        }
        Map<String, WidgetNodeStruct> tempWidgetNodeStructMap = tempModuleStruct.getWidgetNodes();
        for (String key : tempWidgetNodeStructMap.keySet()) {
            WidgetNodeStruct tempWidgetNodeStruct = tempWidgetNodeStructMap.get(key);
            if (tempWidgetNodeStruct.getNodeType().equals("Node")) {
                NodeStruct tempNodeStruct = (NodeStruct) tempWidgetNodeStructMap.get(key);
                String nodename = tempNodeStruct.getNodeName();
                int type = tempNodeStruct.getType();
                createTipsPanel(type, nodename, tempNodeStruct);
            }
        }
        TipsSplitPane.setResizeWeight(0.9);
        TipsSplitPane.resetToPreferredSizes();
        TipsPanel.updateUI();

        TipsPanel.setVisible(hasVisibleTips());
    }

    public static void updateRegisterPanel(String selectValue) {
        if (instance != null) {
            instance.updateRegisterPanelImpl(selectValue);
        }
    }

    /**
     * Replaces the register panel for the given module, whose name must be a key of the module
     * map; a null name is ignored. An unassigned peripheral gets a prompt with one button per
     * assignable column. Otherwise every Node entry that is not hidden becomes a control. Modules
     * with multi-level nodes get a tree of group and control nodes, and other modules get a flat
     * list of check boxes and labelled combo boxes.
     */
    private void updateRegisterPanelImpl(String selectValue) {
        if (selectValue == null) {
            return;
        }
        cleanupRegisterPanel();
        JTtableRegisterPanel.removeAll();
        JTreeFlag = false;
        JTtableRegisterPanel.setLayout(new GridLayout());

        RegisterPanelTree = new JTree();
        RegisterPanelTree.setEditable(true);
        RegisterPanelTree.setFont(new Font("Arial", Font.BOLD, 14));
        RegisterPanelTree.setName("pinout_peri_tree");

        RegisterPanelCtrl = new JPanel();
        RegisterPanelCtrl.setBackground(Color.white);
        RegisterPanelCtrl.setLayout(new BoxLayout(RegisterPanelCtrl, BoxLayout.Y_AXIS));
        RegisterPanelCtrl.setName("pinout_peri_panel");

        // Hidden root of the register tree. Its labels are never displayed because the tree does
        // not show its root.
        AbstractJTreeNode root = new JTreeGroupNode("a", "b");
        Map<String, ModuleStruct> tableInfoMap = GlobalVariables.getInstance().getMCUObj()
                .getModules();
        model_table.setLableValue(selectValue);
        ModuleStruct tempModuleStruct = tableInfoMap.get(selectValue);
        String nodeName = tempModuleStruct.getNodeName();
        Map<String, WidgetNodeStruct> tempWidgetNodeStructMap = tempModuleStruct.getWidgetNodes();


        if (GlobalVariables.getInstance().isPeriUnassigned(selectValue)) {
            buildCodeLocationPrompt(selectValue);
        } else {
            for (String key : tempWidgetNodeStructMap.keySet()) {
                WidgetNodeStruct tempWidgetNodeStruct = tempWidgetNodeStructMap.get(key);
                if (tempWidgetNodeStruct.getNodeType().equals("Node")) {
                    NodeStruct tempNodeStruct = (NodeStruct) tempWidgetNodeStructMap.get(key);

                    String nodename = tempNodeStruct.getNodeName();
                    int type = tempNodeStruct.getType();
                    int state = tempNodeStruct.getState();
                    // Bit 6 of the state hides the node.
                    int bit6 = ((state >> 6) & 1);
                    if (bit6 == 1) {
                        continue;
                    }
                    // This is a property of the whole module, so JTreeFlag becomes true for any
                    // module that has such nodes. Nodes with children become group subtrees, and
                    // leaves become single control nodes.
                    if (tempModuleStruct.checkForMultiLevelNodes()) {
                        JTreeFlag = true;
                        if (tempNodeStruct.getChildNodes().size() > 0) {
                            createRegisterPanel(nodename, tempNodeStruct.getChildNodes(), root);
                        } else {
                            AddNodePanel(type, nodename, tempNodeStruct, root);
                        }
                    } else {
                        // Compares the module's own name with TIPS. A tips module feeds the tips
                        // panel here, and any other module feeds the control list.
                        if (nodeName.equals(strTips) == true) {
                            createTipsPanel(type, nodename, tempNodeStruct);
                        } else {
                            createRegisterPanel(type, nodename, tempNodeStruct);
                        }
                    }
                }
            }
        }

        // Tree layout: top-level nodes in bold, every path expanded, the root hidden, and a custom
        // renderer and editor so the embedded controls can be used.
        if (JTreeFlag) {
            AbstractJTreeNode.applyTopLevelBold(root);
            DefaultTreeModel model = new DefaultTreeModel(root);
            RegisterPanelTree.setModel(model);
            expandTree(RegisterPanelTree);
            RegisterPanelTree.setCellRenderer(new JTreeCellRenderer());
            JTreeCellEditor jTreeCellEditor = new JTreeCellEditor();
            RegisterPanelTree.setCellEditor(jTreeCellEditor);
            RegisterPanelTree.setRootVisible(false);
            RegisterPanelTree.setShowsRootHandles(true);
            JTtableRegisterPanel.add(RegisterPanelTree);

        } else {
            // Flat layout: the control list scrolls, and the saved position is applied again to
            // the new scroll bar.
            ScrollPanelOnJTtableRegisterPanel = new GDScrollPane(RegisterPanelCtrl);
            ScrollPanelOnJTtableRegisterPanel.setBorder(BorderFactory.createEmptyBorder());
            JTtableRegisterPanel.add(ScrollPanelOnJTtableRegisterPanel);

            bar = ScrollPanelOnJTtableRegisterPanel.getVerticalScrollBar();
            // Created once and reused across rebuilds. On each TRACK event it sets the bar back to
            // treeScrollBarPos while forcedAdjustCount is between 0 and 3, so at most four forced
            // resets follow each save. Later drags move freely until the next save resets the
            // counter.
            if (scrollBarAdjustmentListener == null) {
                // Keeps the saved scroll position while the rebuilt panel settles.
                scrollBarAdjustmentListener = new AdjustmentListener() {
                    
                    @Override
                    public void adjustmentValueChanged(AdjustmentEvent e) {
                        if (e.getAdjustmentType() == AdjustmentEvent.TRACK) {
                            if (forcedAdjustCount <= 3) {
                                bar.setValue(treeScrollBarPos);
                                forcedAdjustCount++;
                            }
                        }
                    }
                };
            }
            bar.addAdjustmentListener(scrollBarAdjustmentListener);
            bar.setValue(treeScrollBarPos);
        }
        JTtableRegisterPanel.updateUI();
        JtableSplitPane.updateUI();
        TipsPanel.updateUI();
    }

    /**
     * Prompt for a peripheral that is not yet assigned to any column. It shows a title, a wrapping
     * hint and one button per column from getAssignableColumns, and each button calls
     * assignPeriToColumn for its column. The prompt panel replaces RegisterPanelCtrl, so the flat
     * layout branch wraps it in the scroll pane.
     */
    private void buildCodeLocationPrompt(final String periName) {
        WidthTrackingPanel promptPanel = new WidthTrackingPanel();
        promptPanel.setBackground(Color.white);
        promptPanel.setLayout(new BoxLayout(promptPanel, BoxLayout.Y_AXIS));
        promptPanel.setName("pinout_peri_panel");
        RegisterPanelCtrl = promptPanel;

        JLabel title = new JLabel(NLS.bind(Messages.CODE_LOCATION_REQUIRED_TITLE, periName));
        title.setFont(new Font("Arial", Font.BOLD, 15));
        title.setAlignmentX(Component.LEFT_ALIGNMENT);
        title.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        RegisterPanelCtrl.add(title);

        JTextArea hint = new JTextArea(Messages.CODE_LOCATION_REQUIRED_HINT);
        hint.setFont(new Font("Arial", Font.PLAIN, 13));
        hint.setLineWrap(true);
        hint.setWrapStyleWord(true);
        hint.setEditable(false);
        hint.setFocusable(false);
        hint.setBackground(RegisterPanelCtrl.getBackground());
        hint.setAlignmentX(Component.LEFT_ALIGNMENT);
        hint.setBorder(BorderFactory.createEmptyBorder(0, 12, 10, 12));
        RegisterPanelCtrl.add(hint);

        // Re-wraps the hint text to the panel width on resize.
        promptPanel.addComponentListener(new ComponentAdapter() {
            // The remembered width stops repeated work when revalidate causes another resize event
            // at the same width.
            private int lastWidth = -1;

            @Override
            public void componentResized(ComponentEvent e) {
                // Example: a 300 pixel panel leaves 276 pixels. Giving the text area that width
                // and a very tall height makes its preferred height reflect the wrapped text. That
                // height then fixes its preferred and maximum size, so the box layout does not
                // stretch it.
                int available = promptPanel.getWidth() - HINT_HORIZONTAL_INSET;
                if (available <= 0 || available == lastWidth) {
                    return;
                }
                lastWidth = available;
                hint.setSize(available, Short.MAX_VALUE);
                int wrappedHeight = hint.getPreferredSize().height;
                hint.setPreferredSize(new Dimension(available, wrappedHeight));
                hint.setMaximumSize(new Dimension(Integer.MAX_VALUE, wrappedHeight));
                promptPanel.revalidate();
            }
        });

        for (String columnId : GlobalVariables.getInstance().getAssignableColumns(periName)) {
            final String targetColumn = columnId;
            JButton button = new JButton(columnId);
            button.setFont(new Font("Arial", Font.BOLD, 14));
            button.setAlignmentX(Component.LEFT_ALIGNMENT);
            button.setMaximumSize(new Dimension(Integer.MAX_VALUE, ctrlHight));
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    assignPeriToColumn(periName, targetColumn);
                }
            });
            RegisterPanelCtrl.add(button);
            RegisterPanelCtrl.add(Box.createVerticalStrut(4));
        }
    }

    /**
     * Scroll view that always takes the viewport's width, so its contents wrap instead of
     * scrolling sideways, while its height still scrolls. The unit and block steps are 16 and 64
     * pixels.
     */
    private static final class WidthTrackingPanel extends JPanel implements Scrollable {

        private static final long serialVersionUID = 1L;

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
                int direction) {
            return 16;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,
                int direction) {
            return 64;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

    /**
     * Sets the chosen column's check box control to true and propagates it, as if that table cell
     * had been checked. Nothing happens when the module or widget is missing, the widget is not a
     * control, or its value already parses as true.
     */
    private void assignPeriToColumn(String periName, String columnId) {
        Map<String, ModuleStruct> modules =
                GlobalVariables.getInstance().getMCUObj().getModules();
        ModuleStruct module = modules.get(periName);
        if (module == null || module.getWidgetNodes() == null) {
            return;
        }
        WidgetNodeStruct node = module.getWidgetNodes().get(columnId);
        if (!(node instanceof ControlStruct)) {
            return;
        }
        ControlStruct control = (ControlStruct) node;
        String lastVal = control.getValue();
        if (Boolean.parseBoolean(lastVal)) {
            return;
        }
        control.setValue("true");
        propagateControlChange(control, lastVal);
    }

    public void setFocus() {

    }

    /**
     * Forwards to DMAConfigUtil for the named module.
     */
    public static void UpdatePeriConfigInfo(String moduleName) {
        DMAConfigUtil.UpdatePeriConfigInfo(moduleName);
    }

    /**
     * Expands every node below the model root.
     */
    private void expandTree(JTree tree) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        expandAll(tree, new TreePath(root), true);
    }

    /**
     * Visits children before the parent, so each subtree is expanded before the path above it.
     */
    private void expandAll(JTree tree, TreePath parent, boolean expand) {
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (Enumeration<? extends TreeNode> e = node.children(); e.hasMoreElements();) {
                TreeNode n = e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(tree, path, expand);
            }
        }

        if (expand) {
            tree.expandPath(parent);
        } else {
            tree.collapsePath(parent);
        }
    }

    public static AbstractJTreeNode setJTreeComboxNode(String name, NodeStruct childNodeStruct,
            int controlType) {
        if (instance != null) {
            return instance.setJTreeComboxNodeImpl(name, childNodeStruct, controlType);
        }
        return null;
    }

    /**
     * Builds a tree node holding a combo box for a child node structure. Its width follows the
     * split pane: total width minus divider location minus 80, for example 900 - 300 - 80 = 520
     * pixels. If the combo box is hidden once its state is applied, slot 0 of nodeVisableFlag is
     * cleared so AddNodePanelImpl drops the node. The listener and tracking are set up either way.
     */
    private AbstractJTreeNode setJTreeComboxNodeImpl(String name, NodeStruct childNodeStruct,
            int controlType) {
        List<String> itemList = new ArrayList<String>();
        JTreeComboxNodePeri peri = new JTreeComboxNodePeri(name, name, itemList);
        peri.getComboxView()
                .setPreferredSize(new Dimension(
                        SplitPane.getWidth() - SplitPane.getDividerLocation() - 80, ctrlHight));
        mComboBox comboBox = peri.getJComboBox();
        comboBox.setNodeObj(childNodeStruct);
        comboBox.setName(name);
        initNodeAndUpdateState(controlType, comboBox, childNodeStruct);
        if (comboBox.isVisible() == false) {
            nodeVisableFlag.set(0, false);
        }
        // Reacts only to SELECTED events, because a combo change also fires a DESELECTED event for
        // the old item.
        ItemListener comboBoxListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    onControlClickedSlot(ConstantsUtil.ControlType.Combox.ordinal(), comboBox);
                }
            }
        };
        comboBox.addItemListener(comboBoxListener);
        
        trackedComboBoxes.add(comboBox);

        peri.setVisible(true);
        peri.setEnable(true);
        return peri;
    }


    public static AbstractJTreeNode setJTreeCheckboxNode(String name, NodeStruct childNodeStruct,
            boolean value, int controlType) {
        if (instance != null) {
            return instance.setJTreeCheckboxNodeImpl(name, childNodeStruct, value, controlType);
        }
        return null;
    }

    /**
     * Same steps as the combo node builder, for a check box with the given initial value.
     */
    private AbstractJTreeNode setJTreeCheckboxNodeImpl(String name, NodeStruct childNodeStruct,
            boolean value, int controlType) {
        JTreeCheckboxNode node = new JTreeCheckboxNode(name, name, value);
        node.getCheckboxView()
                .setPreferredSize(new Dimension(
                        SplitPane.getWidth() - SplitPane.getDividerLocation() - 80, ctrlHight));
        mCheckBox checkBox = node.getJCheckBox();
        checkBox.setNodeObj(childNodeStruct);
        checkBox.setName(name);

        initNodeAndUpdateState(controlType, checkBox, childNodeStruct);

        if (checkBox.isVisible() == false) {
            nodeVisableFlag.set(0, false);
        }

        // Both selection states of a check box matter, so every item event is forwarded.
        ItemListener checkBoxListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                onControlClickedSlot(ConstantsUtil.ControlType.CheckBox.ordinal(), checkBox);
            }
        };
        checkBox.addItemListener(checkBoxListener);
        
        trackedCheckBoxes.add(checkBox);

        node.setVisible(true);
        node.setEnable(true);

        return node;
    }

    /**
     * Fills the model with one row per visible module, or with grouped rows under header rows in
     * group view. Conflict rules are first initialised for every module except TIPS. Each row's
     * column-to-control map is also stored in PeriCtrlConfigObjMap under the module name.
     * Dictionary values replaced while building are propagated only after all rows have been
     * added.
     */
    private void getTableModelData(final PeriTableModel model) {
        AddRenderEditor();
        Map<String, ModuleStruct> tableInfoMap = GlobalVariables.getInstance().getMCUObj()
                .getModules();

        for (String primeKey : tableInfoMap.keySet()) {
            if (primeKey.equals(strTips)) {
                continue;
            }
            ConflictExecute.initPeriTreeConflict(primeKey);
        }

        List<ControlStruct> fallbackControls = new ArrayList<ControlStruct>();
        List<String> fallbackLastValues = new ArrayList<String>();

        int columnCount = headVector.size();
        int rowIndex = 0;
        for (PeriRowEntry entry : buildRowOrder(tableInfoMap)) {
            String key = entry.name;

            // Header rows carry only the group name in column 0 and are marked so that clicks and
            // highlighting skip them. They still take a row index.
            if (entry.groupHeader) {
                Vector<Object> headerRow = new Vector<Object>();
                headerRow.add(key);
                for (int i = 1; i < columnCount; i++) {
                    headerRow.add(null);
                }
                model.addRow(headerRow);
                model.markGroupHeaderRow(rowIndex);
                rowIndex++;
                continue;
            }

            if (key.equals(strTips)) {
                continue;
            }
            ModuleStruct tempModuleStruct = tableInfoMap.get(key);
            int statePeri = tempModuleStruct.getState();
            // Bits 1 and 6 of the state mark a removed or hidden peripheral.
            int delete = ((statePeri >> 6) & 1) | ((statePeri >> 1) & 1);
            if (delete == 1) {
                continue;
            }

            Vector<Object> rowValues = new Vector<Object>();
            rowValues.add(key);
            for (int i = 1; i < columnCount; i++) {
                rowValues.add(null);
            }

            LinkedHashMap<String, Boolean> checkedColumns = new LinkedHashMap<>();
            // Runs pending relation updates before the module's values are read. It returns at
            // once when none are pending.
            updateRelationNode();
            Map<String, WidgetNodeStruct> tempWidgetNodeStructMap = tempModuleStruct
                    .getWidgetNodes();
            Map<Integer, ControlStruct> mapColObj = new HashMap<Integer, ControlStruct>();

            // Check box controls are placed before combo controls, because a combo's item list
            // depends on which check box columns of the same row are checked. Example: with
            // columns [X, Y], a check box control named Y lands in column 2. An empty or missing
            // value counts as unchecked.
            for (String key1 : tempWidgetNodeStructMap.keySet()) {
                ControlStruct tempControlStruct =
                        getColumnControl(tempWidgetNodeStructMap.get(key1));
                if (tempControlStruct != null
                        && tempControlStruct.getType() == ConstantsUtil.ControlType.CheckBox
                                .ordinal()) {
                    String group = tempControlStruct.getNodeName();
                    int colIndex = getColumnIndex(group, key);
                    if (colIndex < 0) {
                        continue;
                    }
                    String initValue = tempControlStruct.getValue();

                    Boolean checked = initValue != null && !initValue.equals("")
                            && Boolean.parseBoolean(initValue);
                    // colIndex can equal columnCount when a single group sits under the Modules
                    // header. The control is still recorded for that column.
                    if (colIndex < columnCount) {
                        rowValues.set(colIndex, checked);
                    }
                    checkedColumns.put(group, checked);
                    mapColObj.put(colIndex, tempControlStruct);
                }
            }

            for (String key1 : tempWidgetNodeStructMap.keySet()) {
                ControlStruct tempControlStruct =
                        getColumnControl(tempWidgetNodeStructMap.get(key1));
                if (tempControlStruct != null
                        && tempControlStruct.getType() == ConstantsUtil.ControlType.Combox.ordinal()) {
                    String group = tempControlStruct.getNodeName();
                    int colIndex = getColumnIndex(group, key);
                    if (colIndex < 0) {
                        continue;
                    }
                    String cellValue = applyComboEditor(tempControlStruct, group, rowIndex,
                            checkedColumns, fallbackControls, fallbackLastValues);
                    if (colIndex < columnCount) {
                        rowValues.set(colIndex, cellValue);
                    }
                    mapColObj.put(colIndex, tempControlStruct);
                }
            }

            model.addRow(rowValues);
            // Table column col maps back to the group id at list index col - 1.
            Map<String, ControlStruct> mapConfigCtrl = new LinkedHashMap<String, ControlStruct>();
            for (int col : mapColObj.keySet()) {
                ControlStruct controlStruct = mapColObj.get(col);
                model.setCellControlObj(controlStruct, rowIndex, col);
                mapConfigCtrl.put(mcuObjGroupLst.get(col - 1), controlStruct);
            }
            if (!mapConfigCtrl.isEmpty()) {
                GlobalVariables.getInstance().PeriCtrlConfigObjMap.put(key, mapConfigCtrl);
            }
            rowIndex++;
        }
        
        for (int i = 0; i < fallbackControls.size(); i++) {
            rightUpdate(fallbackControls.get(i), fallbackLastValues.get(i));
        }
    }

    /**
     * One row to build: a module name, or a group name when groupHeader is set.
     */
    private static final class PeriRowEntry {

        private final String name;
        private final boolean groupHeader;

        private PeriRowEntry(String name, boolean groupHeader) {
            this.name = name;
            this.groupHeader = groupHeader;
        }
    }

    /**
     * Group view needs the peri config view object. Each non-empty group becomes a header row
     * followed by its modules, sorted with StringNumberComparator. Names contained in the literal
     * list, hidden modules and names missing from the module map are left out, and a group left
     * with no rows gets no header. When group view is off or yields no rows, rows follow the
     * module map's key order.
     */
    private List<PeriRowEntry> buildRowOrder(Map<String, ModuleStruct> tableInfoMap) {
        List<PeriRowEntry> entries = new ArrayList<PeriRowEntry>();

        if (groupViewMode && GlobalVariables.getInstance().PeriConfigViewObj != null) {
            LinkedHashMap<String, PeriConfigGroupStruct> mapPeriTypeGroup =
                    GlobalVariables.getInstance().PeriConfigViewObj.getPeriTypeGroupMap();
            for (String periGroup : mapPeriTypeGroup.keySet()) {
                if (periGroup != null && !periGroup.isEmpty()) {
                    PeriConfigGroupStruct periConfigGroupStruct =
                            mapPeriTypeGroup.get(periGroup);
                    if (periConfigGroupStruct == null) {
                        continue;
                    }
                    List<String> sortedKeys =
                            new ArrayList<String>(periConfigGroupStruct.getNodeList().keySet());
                    Collections.sort(sortedKeys, new StringNumberComparator());

                    List<PeriRowEntry> groupEntries = new ArrayList<PeriRowEntry>();
                    for (String peri : sortedKeys) {
                        if ("DMA/NVIC/GPIO/MDMA".contains(peri) || isHidePeri(peri)
                                || !tableInfoMap.containsKey(peri)) {
                            continue;
                        }
                        groupEntries.add(new PeriRowEntry(peri, false));
                    }
                    if (!groupEntries.isEmpty()) {
                        entries.add(new PeriRowEntry(periGroup, true));
                        entries.addAll(groupEntries);
                    }
                }
            }
            if (!entries.isEmpty()) {
                return entries;
            }
        }

        for (String key : tableInfoMap.keySet()) {
            entries.add(new PeriRowEntry(key, false));
        }
        return entries;
    }

    /**
     * Sets the row's combo item list on the column's editor and returns the cell text. Outside
     * dictionary mode only items whose name is a checked check box column are listed. Example:
     * items X and Y with only Y checked and value X give the list [Y] and the cell Y. With nothing
     * checked the cell is null.
     */
    private String applyComboEditor(ControlStruct tempControlStruct, String group,
            int rowIndex, Map<String, Boolean> checkedColumns,
            List<ControlStruct> fallbackControls, List<String> fallbackLastValues) {
        String initValue = tempControlStruct.getValue();
        Map<String, ItemStruct> controlItems = tempControlStruct.getItems();
        List<String> itemList = new ArrayList<String>();
        LinkedHashMap<String, Integer> itemStateMap = null;
        String cellValue = null;
        // Dictionary mode lists every item with its state and resolves the value through
        // resolveDictionaryValue.
        if (dictionaryMode) {
            itemStateMap = new LinkedHashMap<String, Integer>();
            for (String itemName : controlItems.keySet()) {
                itemList.add(itemName);
                itemStateMap.put(itemName, controlItems.get(itemName).getState());
            }
            cellValue = resolveDictionaryValue(tempControlStruct, initValue);
            if (cellValue != null && !cellValue.equals(initValue)) {
                // The control takes the resolved value at once, so table and model agree. Its
                // propagation waits for the caller's fallback pass, which receives the old value.
                tempControlStruct.setValue(cellValue);
                fallbackControls.add(tempControlStruct);
                fallbackLastValues.add(initValue);
            }
        } else {
            for (String itemName : controlItems.keySet()) {
                Boolean columnChecked = checkedColumns.get(itemName);
                if (columnChecked != null && columnChecked) {
                    itemList.add(itemName);
                }
            }
            if (itemList.size() > 0) {
                Boolean initChecked =
                        initValue == null ? null : checkedColumns.get(initValue);
                cellValue = initChecked != null && initChecked ? initValue : itemList.get(0);
            }
        }
        // Editors exist only for type "2" columns. Without one, only the returned cell text
        // changes.
        JComboBoxCellEditor cellEditor = comBoxcellEditorMap.get(group);
        if (cellEditor != null) {
            if (itemStateMap != null) {
                cellEditor.setItem(itemList, itemStateMap, rowIndex);
            } else {
                cellEditor.setItem(itemList, rowIndex);
            }
        }
        return cellValue;
    }

    /**
     * Picks, in order: the current value if available, the declared default if available, the
     * first available item in map order, and finally the default even if it is unavailable or
     * null.
     */
    private String resolveDictionaryValue(ControlStruct control, String currentValue) {
        Map<String, ItemStruct> items = control.getItems();
        if (isItemAvailable(items, currentValue)) {
            return currentValue;
        }
        String defaultValue = control.getDefaultValue();
        if (isItemAvailable(items, defaultValue)) {
            return defaultValue;
        }
        for (String itemName : items.keySet()) {
            if (isItemAvailable(items, itemName)) {
                return itemName;
            }
        }
        return defaultValue;
    }

    /**
     * An item counts only when it exists and its state has none of the hide or disable bits set.
     * Example: state 4 has bits 0, 1 and 6 clear and is available, while state 3 is both hidden
     * and disabled.
     */
    private boolean isItemAvailable(Map<String, ItemStruct> items, String itemName) {
        if (itemName == null) {
            return false;
        }
        ItemStruct item = items.get(itemName);
        if (item == null) {
            return false;
        }
        int state = item.getState();
        // Bits 1 and 6 hide an item, bit 0 disables it.
        boolean hidden = (((state >> 1) & 1) | ((state >> 6) & 1)) != 0;
        boolean disabled = (state & 1) != 0;
        return !hidden && !disabled;
    }

    /**
     * Returns the widget as a ControlStruct only when its node type is Control and its class
     * agrees. Otherwise it returns null, and callers skip the widget.
     */
    private ControlStruct getColumnControl(WidgetNodeStruct widgetNodeStruct) {
        if (widgetNodeStruct == null
                || !widgetNodeStruct.getNodeType().equals("Control")) {
            return null;
        }
        if (!(widgetNodeStruct instanceof ControlStruct)) {
            return null;
        }
        return (ControlStruct) widgetNodeStruct;
    }

    /**
     * Common path for table and combo editor changes; the caller has already written the new
     * value. If the change clears the last assignment of a used peripheral, the user is asked
     * first. A refusal cancels editing, restores lastVal and redraws. Otherwise the project is
     * marked dirty, and the change runs through rightUpdate, the optional configuration reset and
     * a repaint, under the cascade guard.
     */
    private void propagateControlChange(ControlStruct control, String lastVal) {
        ModuleStruct module = control.getModule();
        boolean clearPeriConfig = isLastAssignmentCleared(control, module);
        if (clearPeriConfig && !confirmClearPeriConfig(module.getNodeName())) {
            if (table != null && table.isEditing()) {
                table.removeEditor();
            }
            control.setValue(lastVal);
            tableUIRepaint();
            return;
        }

        GlobalVariables.getInstance().isDirtyFlag = true;

        // Stops endless cascades between controls that update each other.
        String moduleName = module == null ? "" : module.getNodeName();
        // Example: module M, control C and value true give the key M, NUL, C, NUL, true. The NUL
        // separators keep the parts from running together.
        String stateKey = moduleName + '\0' + control.getNodeName() + '\0'
                + control.getValue();
        // Both checks run before the depth is raised, so an abandoned propagation leaves the
        // counter unchanged.
        if (cascadeDepth >= MAX_CASCADE_DEPTH) {
            LogManager.getInstance().error("PeriTree",
                    "PeriTree cascade exceeded depth " + MAX_CASCADE_DEPTH + " at " + stateKey
                            + ", propagation stopped.");
            return;
        }
        if (!cascadeVisited.add(stateKey)) {
            LogManager.getInstance().error("PeriTree",
                    "PeriTree cascade revisited state " + stateKey
                            + ", propagation stopped.");
            return;
        }

        // The visited set lasts for one outermost propagation. It is cleared only when the depth
        // falls back to 0, so nested propagations share it.
        cascadeDepth++;
        try {
            rightUpdate(control, lastVal);
            // The reset runs only after the unchecking itself has been propagated.
            if (clearPeriConfig) {
                resetPeriConfiguration(module);
            }
            tableUIRepaint();
        } finally {
            cascadeDepth--;
            if (cascadeDepth == 0) {
                cascadeVisited.clear();
            }
        }
    }

    /**
     * True only for a check box control that is now false, on a module that GlobalVariables
     * reports as used but unassigned.
     */
    private boolean isLastAssignmentCleared(ControlStruct control, ModuleStruct module) {
        if (module == null || control.getType() != ConstantsUtil.ControlType.CheckBox.ordinal()) {
            return false;
        }
        if (Boolean.parseBoolean(control.getValue())) {
            return false;
        }
        return GlobalVariables.getInstance().isPeriUsedButUnassigned(module.getNodeName());
    }

    /**
     * Test mode skips the dialog. Only the first option, OK, confirms. Cancel, or closing the
     * dialog, returns another index and counts as a refusal, and Cancel is the preselected option.
     */
    private boolean confirmClearPeriConfig(String periName) {
        if (GlobalVariables.getInstance().isCubeRoverTest) {
            return true;
        }
        int choice = JOptionPane.showOptionDialog(null,
                NLS.bind(Messages.DIALOG_CLEAR_PERI_CONFIG, periName),
                Messages.DIALOG_CLEAR_PERI_CONFIG_TITLE,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                new Object[] {Messages.BUTTON_OK, Messages.BUTTON_CANCEL},
                Messages.BUTTON_CANCEL);
        return choice == 0;
    }

    /**
     * Returns every leaf node of the module to its declared default through the pin service.
     * rightUpdate runs for each node whose assignment succeeded. Nodes with no default, or already
     * at it, are skipped.
     */
    private void resetPeriConfiguration(ModuleStruct module) {
        List<NodeStruct> nodes = new ArrayList<NodeStruct>();
        collectPeriNodes(module.getWidgetNodes(), nodes);
        for (NodeStruct node : nodes) {
            String defaultVal = declaredDefaultValue(node);
            String lastVal = node.getValue();
            if (defaultVal == null || defaultVal.equals(lastVal)) {
                continue;
            }
            if (pinAssignAndStructUpdate(node, defaultVal, String.valueOf(node.getType()))) {
                rightUpdate(node, lastVal);
            }
        }
    }

    /**
     * Collects leaf nodes depth first. A node with children contributes only its descendants, and
     * null maps add nothing.
     */
    private void collectPeriNodes(Map<String, ? extends WidgetNodeStruct> widgetNodes,
            List<NodeStruct> result) {
        if (widgetNodes == null) {
            return;
        }
        for (WidgetNodeStruct widget : widgetNodes.values()) {
            if (!(widget instanceof NodeStruct)) {
                continue;
            }
            NodeStruct node = (NodeStruct) widget;
            if (node.getChildNodes().size() > 0) {
                collectPeriNodes(node.getChildNodes(), result);
                continue;
            }
            result.add(node);
        }
    }

    /**
     * Check boxes default to false and combo boxes to their first item in map order. Other types,
     * and combo boxes without items, give null.
     */
    private String declaredDefaultValue(NodeStruct node) {
        if (node.getType() == ConstantsUtil.ControlType.CheckBox.ordinal()) {
            return "false";
        }
        if (node.getType() == ConstantsUtil.ControlType.Combox.ordinal()) {
            Map<String, ItemStruct> items = node.getItems();
            for (String itemName : items.keySet()) {
                return itemName;
            }
        }
        return null;
    }


    /**
     * Maps a group id to its table column, one past its list index. Unknown ids are logged at
     * debug level and give -1.
     */
    private int getColumnIndex(String group, String moduleName) {
        int groupIndex = mcuObjGroupLst.indexOf(group);
        if (groupIndex < 0) {
            LogManager.getInstance().debug("PeriTree",
                    "Unknown peri tree column '" + group + "' on module '" + moduleName
                            + "', control is ignored.");
            return -1;
        }
        return groupIndex + 1;
    }

    /**
     * Dictionary mode takes the columns from the dictionary, dropping those whose state has bit 1
     * or 6 set and keeping each state. Otherwise the MCU group and type lists are used, each with
     * state 0.
     */
    private void initPeriTableColumns() {
        mcuObjGroupLst = new ArrayList<String>();
        mcuObjGroupTypeLst = new ArrayList<String>();
        columnStates = new ArrayList<Integer>();
        dictionaryMode = GlobalVariables.getInstance().isPeriTreeDictionaryMode();
        if (dictionaryMode) {
            for (ColumnSpec column : GlobalVariables.getInstance()
                    .getPeriTreeDictionary().getColumns()) {
                int state = GlobalVariables.getInstance()
                        .getPeriTreeColumnState(column.getId());
                if (((state >> 1) & 1) == 1 || ((state >> 6) & 1) == 1) {
                    continue;
                }
                mcuObjGroupLst.add(column.getId());
                mcuObjGroupTypeLst.add(String.valueOf(column.getType()));
                columnStates.add(state);
            }
        } else {
            mcuObjGroupLst.addAll(GlobalVariables.getInstance().getMCUObj().getGroupLst());
            mcuObjGroupTypeLst
                    .addAll(GlobalVariables.getInstance().getMCUObj().getGroupTypeLst());
            for (int i = 0; i < mcuObjGroupLst.size(); i++) {
                columnStates.add(Integer.valueOf(0));
            }
        }
    }

    /**
     * Installs per-column renderers and editors. Type "1" columns get the check renderer, and type
     * "2" columns get a combo editor and renderer registered under the group id. The loop stops at
     * the table's column count, so the single Modules layout gets none.
     */
    public void AddRenderEditor() {
        int columnCount = table.getColumnModel().getColumnCount();
        for (int i = 0; i < mcuObjGroupTypeLst.size(); i++) {
            if (i + 1 >= columnCount) {
                break;
            }
            if (mcuObjGroupTypeLst.get(i).equals("1")) {
                table.getColumnModel().getColumn(i + 1).setCellRenderer(new CheckCellRender());

            } else if (mcuObjGroupTypeLst.get(i).equals("2")) {
                JComboBoxCellEditor comboEditor = new JComboBoxCellEditor();
                table.getColumnModel().getColumn(i + 1).setCellEditor(comboEditor);
                table.getColumnModel().getColumn(i + 1).setCellRenderer(new ComboCellRender());
                comBoxcellEditorMap.put(mcuObjGroupLst.get(i), comboEditor);

                final int editorColumn = i + 1;
                final JComboBoxCellEditor editorRef = comboEditor;
                // Reads the row from the editor and the value from the selected item. As in the
                // model listener, only a real change is written and propagated.
                MyEvent comboChangeEvent = new MyEvent() {
                    public void invoke(ItemEvent e) {
                        final mComboBox ComboBoxObj = (mComboBox) e.getSource();
                        int r = editorRef.getSelectedIndex(), c = editorColumn;
                        if (r < 0 || r >= model_table.getRowCount()) {
                            return;
                        }
                        ControlStruct controlObj = model_table.getCellControlObj(r, c);
                        Object value = ComboBoxObj.getSelectedItem();
                        if (controlObj == null || value == null) {
                            return;
                        }
                        String newVal = value.toString(), lastVal = controlObj.getValue();
                        if (newVal.equals(lastVal)) {
                            return;
                        }
                        controlObj.setValue(newVal);
                        propagateControlChange(controlObj, lastVal);
                    }
                };
                comboEditor.SetEvent(comboChangeEvent);
            }
        }
    }

    /**
     * Adds one flat-list control for a node: a padded check box, or a label and combo box on one
     * GridBag row weighted 0.1 to 0.9. Controls left invisible by their state are tracked but not
     * added. Both kinds are capped at ctrlHight, so the box layout does not stretch them.
     */
    private void createRegisterPanel(int type, String nodename, NodeStruct tempNodeStruct) {
        if (type == ConstantsUtil.ControlType.CheckBox.ordinal()) {
            final mCheckBox tempCheckBox = new mCheckBox();
            tempCheckBox.setText(nodename);
            tempCheckBox.setNodeObj(tempNodeStruct);

            tempCheckBox.setName(nodename);

            tempCheckBox.setName(nodename);
            trackedCheckBoxes.add(tempCheckBox);

            initNodeAndUpdateState(ConstantsUtil.ControlType.CheckBox.ordinal(), tempCheckBox,
                    tempNodeStruct);

            if (tempCheckBox.isVisible() == false) {
                return;
            }
            tempCheckBox.setBackground(Color.white);
            tempCheckBox.setFont(new Font("Arial", Font.BOLD, 15));
            tempCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
            tempCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
            tempCheckBox.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(0, 10, 0, 0), tempCheckBox.getBorder()));

            tempCheckBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    onControlClickedSlot(ConstantsUtil.ControlType.CheckBox.ordinal(),
                            tempCheckBox);
                }
            });
            tempCheckBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, ctrlHight));
            tempCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            RegisterPanelCtrl.add(tempCheckBox);
            RegisterPanelCtrl.add(Box.createVerticalStrut(ctrlInterval));
        } else if (type == ConstantsUtil.ControlType.Combox.ordinal()) {
            JLabel tempLab = new JLabel(nodename);
            tempLab.setFont(new Font("Arial", Font.BOLD, 15));
            tempLab.setHorizontalAlignment(SwingConstants.LEFT);
            final mComboBox tempComboBox = new mComboBox();
            tempComboBox.setNodeObj(tempNodeStruct);

            trackedComboBoxes.add(tempComboBox);
            initNodeAndUpdateState(ConstantsUtil.ControlType.Combox.ordinal(), tempComboBox,
                    tempNodeStruct);

            if (tempComboBox.isVisible() == false) {
                return;
            }
            tempComboBox.setBackground(Color.white);

            tempComboBox.setName(nodename);
            tempComboBox.setFont(new Font("Arial", Font.PLAIN, 15));
            tempComboBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        onControlClickedSlot(ConstantsUtil.ControlType.Combox.ordinal(),
                                tempComboBox);
                    }
                }
            });

            JPanel panelLine = new JPanel();
            panelLine.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;
            panelLine.setBackground(Color.white);

            panelLine.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            gbc.weightx = 0.1;
            gbc.gridx = 0;
            gbc.insets = new Insets(0, 5, 0, 5);
            gbc.anchor = GridBagConstraints.WEST;
            panelLine.add(tempLab, gbc);
            gbc.weightx = 0.9;
            gbc.gridx = 1;
            gbc.insets = new Insets(0, 0, 0, 5);
            gbc.anchor = GridBagConstraints.WEST;
            panelLine.add(tempComboBox, gbc);
            panelLine.setMaximumSize(new Dimension(Integer.MAX_VALUE, ctrlHight));
            panelLine.setAlignmentX(Component.LEFT_ALIGNMENT);
            
            RegisterPanelCtrl.add(panelLine);
            RegisterPanelCtrl.add(Box.createVerticalStrut(ctrlInterval));
        }

    }

    /**
     * Only Label nodes produce tips: red, wrapping, read-only text in a scroll pane whose
     * visibility comes from the node state.
     */
    private void createTipsPanel(int type, String nodename, NodeStruct tempNodeStruct) {
        if (type == ConstantsUtil.ControlType.Label.ordinal()) {
            JTextArea textArea = new JTextArea(nodename);
            textArea.setEditable(false);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);

            textArea.setBorder(BorderFactory.createEmptyBorder());
            textArea.setForeground(Color.red);
            textArea.setBackground(Color.white);

            GDScrollPane scrollPane = new GDScrollPane(textArea);
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane
                    .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            scrollPane.setBackground(Color.white);
            initNodeAndUpdateState(ConstantsUtil.ControlType.Label.ordinal(), scrollPane,
                    tempNodeStruct);

            TipsPanel.add(scrollPane);
            TipsPanel.add(Box.createVerticalStrut(ctrlInterval));
        }
    }

    /**
     * Builds a group tree node for a multi-level node. Children with bit 6 of their state set are
     * skipped, parent children recurse into sub-groups, and the rest become control nodes. The
     * group is attached to the given root after its children.
     */
    private void createRegisterPanel(String nodename, Map<String, NodeStruct> nodeChildMap,
            AbstractJTreeNode root) {
        AbstractJTreeNode groupNode = new JTreeGroupNode(nodename, nodename);

        groupNode.setVisible(true);
        groupNode.setEnable(true);

        groupNode.setName(nodename);
        for (String nodeChildName : nodeChildMap.keySet()) {
            NodeStruct childNodeStruct = nodeChildMap.get(nodeChildName);
            String childNodename = childNodeStruct.getNodeName();

            boolean nodeParent = childNodeStruct.getParent();
            int childType = childNodeStruct.getType();
            int state = childNodeStruct.getState();
            int bit6 = ((state >> 6) & 1);
            if (bit6 == 1) {
                continue;
            }
            if (nodeParent) {
                createRegisterPanel(childNodename, childNodeStruct.getChildNodes(), groupNode);
            } else {
                AddNodePanel(childType, nodeChildName, childNodeStruct, groupNode);
            }
        }
        root.add(groupNode);
    }

    /**
     * Runs the peri tree conflict rules for the node's module, using the node's path and current
     * value, then the shared side effects. Returns without effect when the node has no module.
     */
    public static void rightUpdate(NodeStruct node ,
            String lastVal) {
        ModuleStruct moduleStruct = ControlConflict.getModuleByNode(node);
        if (moduleStruct == null) {
            return;
        }
        ConflictExecute.ConflictExecuteByPeriTree(moduleStruct.getNodeName(),
                ControlConflict.getNodePath(node, ""), node.getValue(), true);
        rightUpdateSideEffect(moduleStruct);
    }

    /**
     * For table-level controls: conflict rules by peri tree and by core assignment, then pin
     * reconciliation, then the shared side effects.
     */
    public static void rightUpdate(ControlStruct controlStruct, String lastVal) {
        ModuleStruct moduleStruct = ControlConflict.getModuleByControl(controlStruct);
        if (moduleStruct == null) {
            return;
        }
        ConflictExecute.ConflictExecuteByPeriTree(moduleStruct.getNodeName(),
                controlStruct.getNodeName(), controlStruct.getValue(), true);
        ConflictExecute.ConflictExecuteByCoreAssignment(moduleStruct.getNodeName(),
                controlStruct.getNodeName(), controlStruct.getValue());
        GPIOConfigUtil.reconcilePinAssignments();
        rightUpdateSideEffect(moduleStruct);
    }

    /**
     * Runs pending relation updates on the live instance. It calls PackageOper only when
     * isRelationPinUpdate is set, and then clears that flag. It clears the user config variables
     * of a module not in PeripheralConfigObjMap, and finally calls UpdateView(false) on
     * RCUTreeView.
     */
    private static void rightUpdateSideEffect(ModuleStruct moduleStruct) {
        if (PerisTreeView.instance != null) {
            PerisTreeView.instance.updateRelationNode();
        }

        if (GlobalVariables.getInstance().isRelationPinUpdate) {
            PinoutUtil.getInstance().packageAbstract.PackageOper(PinoutUtil.RefreshPin);
            GlobalVariables.getInstance().isRelationPinUpdate = false;
        }
        if (!GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(moduleStruct
                .getNodeName())) {
            GeneralPeriConfigUtil.getInstance().ClearPeriUserConfigVars(moduleStruct.getNodeName());
        }
        RCUTreeView.getInstance().UpdateView(false);
    }

    public static void tableUIRepaint() {
        if (instance != null) {
            instance.tableUIRepaintImpl();
        }
    }

    /**
     * Refreshes the highlights and cell values, then rebuilds the register and tips panels for the
     * selected peripheral, if there is one.
     */
    private void tableUIRepaintImpl() {
        updateTableColor();
        refreshTableCells();
        if (ClickedPeriPheral != null) {
            updateRegisterPanel(ClickedPeriPheral);
            updateTipsPanel();
        }
    }

    /**
     * Stops any cell edit first, since the cell values are rewritten below. If the set of visible
     * rows has changed, the table is rebuilt. Otherwise each row's values are written quietly,
     * check boxes before combo boxes because the combo item lists depend on them. Replaced
     * dictionary values are propagated after the repaint.
     */
    private void refreshTableCells() {
        if (table == null || model_table == null) {
            return;
        }
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        if (rowVisibilityChanged()) {
            updatePeriTablePanel();
            return;
        }
        List<ControlStruct> fallbackControls = new ArrayList<ControlStruct>();
        List<String> fallbackLastValues = new ArrayList<String>();
        int rowCount = model_table.getRowCount();
        int columnCount = model_table.getColumnCount();
        for (int row = 0; row < rowCount; row++) {
            Map<String, Boolean> checkedColumns = new LinkedHashMap<String, Boolean>();
            for (int col = 1; col < columnCount; col++) {
                ControlStruct control = model_table.getCellControlObj(row, col);
                if (control != null
                        && control.getType() == ConstantsUtil.ControlType.CheckBox.ordinal()) {
                    String value = control.getValue();
                    Boolean checked =
                            value != null && !value.equals("") && Boolean.parseBoolean(value);
                    checkedColumns.put(control.getNodeName(), checked);
                    model_table.setCellValueQuietly(row, col, checked);
                }
            }
            for (int col = 1; col < columnCount; col++) {
                ControlStruct control = model_table.getCellControlObj(row, col);
                if (control != null
                        && control.getType() == ConstantsUtil.ControlType.Combox.ordinal()) {
                    String cellValue = applyComboEditor(control, control.getNodeName(), row,
                            checkedColumns, fallbackControls, fallbackLastValues);
                    model_table.setCellValueQuietly(row, col, cellValue);
                }
            }
        }
        table.repaint();
        for (int i = 0; i < fallbackControls.size(); i++) {
            rightUpdate(fallbackControls.get(i), fallbackLastValues.get(i));
        }
    }

    /**
     * Only in dictionary mode. Reports a change when any module other than TIPS is hidden but
     * present, or visible but absent, judged by the names in column 0.
     */
    private boolean rowVisibilityChanged() {
        if (!dictionaryMode || table == null || model_table == null) {
            return false;
        }
        Map<String, ModuleStruct> tableInfoMap = GlobalVariables.getInstance().getMCUObj()
                .getModules();
        Set<String> renderedNames = new HashSet<String>();
        int rowCount = model_table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            Object v = model_table.getValueAt(row, 0);
            if (v instanceof String) {
                renderedNames.add((String) v);
            }
        }
        for (String name : tableInfoMap.keySet()) {
            if (name.equals(strTips)) {
                continue;
            }
            boolean hidden = isHidePeri(name);
            boolean rendered = renderedNames.contains(name);
            if (hidden == rendered) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a node's state to the given control through the shared NodeStateService. Callers
     * read the control's visibility afterwards.
     */
    private static void initNodeAndUpdateState(int controlType, Object controlObj, NodeStruct node) {
        NODE_STATE_SERVICE.initNodeAndUpdateState(controlType, controlObj, node);
    }


    /**
     * Handles a user change in a register panel control, first saving the scroll position for the
     * rebuild. The strategy registry is told the new value before assignment. The pin service then
     * applies it, with type code "1" for check boxes and "2" for combo boxes. Only on success is
     * the project marked dirty, the registry notified again and rightUpdate run. A repaint always
     * follows, rebuilding the panel for the selected peripheral.
     */
    private void onControlClickedSlot(int controlType , Object controlObj) {
        if (bar != null) {
            forcedAdjustCount = 0;
            treeScrollBarPos = bar.getValue();
        }
        boolean assigned = false;

        if (controlType == ConstantsUtil.ControlType.CheckBox.ordinal()) {
            mCheckBox ckBox = (mCheckBox) (controlObj);
            NodeStruct node = ckBox.getNodeObj();
            String strLastVal = node.getValue();
            PeripheralStrategyRegistry.beforeValueChange(node, String.valueOf(ckBox.isSelected()));

            if (ckBox.isSelected()) {
                assigned = pinAssignAndStructUpdate(node, "true", "1");
                if (assigned) {
                    // On success the previous value is the opposite of the new check state.
                    strLastVal = "false";
                }
            } else {
                assigned = pinAssignAndStructUpdate(node, "false", "1");
                if (assigned) {
                    strLastVal = "true";
                }
            }

            if (assigned) {
                GlobalVariables.getInstance().isDirtyFlag = true;
                PeripheralStrategyRegistry.afterValueChange(node);
                rightUpdate(node, strLastVal);
            }
            tableUIRepaint();
        }
        else if (controlType == ConstantsUtil.ControlType.Combox.ordinal()) {
            mComboBox coBox = (mComboBox) (controlObj);
            NodeStruct node = coBox.getNodeObj();
            String lastVal = node.getValue();
            String ItemName = coBox.getSelectedItem().toString();
            PeripheralStrategyRegistry.beforeValueChange(node, ItemName);


            assigned = pinAssignAndStructUpdate(node, ItemName, "2");
            if (assigned) {
                GlobalVariables.getInstance().isDirtyFlag = true;
                PeripheralStrategyRegistry.afterValueChange(node);
                rightUpdate(node, lastVal);

            }
            tableUIRepaint();
        }
    }

    /**
     * Entry points for changes that come from pin selection. They apply the value through the pin
     * service and, on success, propagate and repaint.
     */
    public static void pinSelecteToCheckboxChanged(NodeStruct nodeObj, String value) {
        if (instance != null) {
            instance.pinSelecteToCheckboxChangedImpl(nodeObj, value);
        }
    }

    private void pinSelecteToCheckboxChangedImpl(NodeStruct nodeObj, String value) {
        boolean assigned = pinAssignAndStructUpdate(nodeObj, value, "1");
        if (assigned) {
            rightUpdate(nodeObj, value);
            tableUIRepaint();
        }
    }

    public static void pinSelecteToComboxChanged(NodeStruct nodeObj, String value) {
        if (instance != null) {
            instance.pinSelecteToComboxChangedImpl(nodeObj, value);
        }
    }

    private void pinSelecteToComboxChangedImpl(NodeStruct nodeObj, String value) {

        boolean assigned = pinAssignAndStructUpdate(nodeObj, value, "2");
        if (assigned) {
            rightUpdate(nodeObj, value);
            tableUIRepaint();
        }
    }

    /**
     * Asks the pin service whether the value can be assigned. updateRelationNode uses it to pick a
     * combo item.
     */
    private boolean checkPinAssign(NodeStruct node, String strAction, String controlType) {
        return PIN_SERVICE.canAssign(node, strAction, controlType);
    }

    public boolean pinAssignAndStructUpdate(NodeStruct node, String strAction, String controlType) {
        return PIN_SERVICE.assignAndUpdate(node, strAction, controlType);
    }

    /**
     * Recomputes the row highlighting. Used modules are the keys of PeripheralConfigObjMap, and
     * unassigned ones come from the rows currently in the table.
     */
    public void updateTableColor() {
        model_table.reSetUsedModules();
        for (String usedModule : GlobalVariables.getInstance().PeripheralConfigObjMap.keySet()) {
            model_table.setUsedModules(usedModule);
        }
        model_table.setUnassignedModules(collectUnassignedModules());
    }

    /**
     * Group header rows are skipped, and an empty list is returned when there is no model.
     */
    private List<String> collectUnassignedModules() {
        List<String> result = new ArrayList<String>();
        if (model_table == null) {
            return result;
        }
        for (int row = 0; row < model_table.getRowCount(); row++) {
            if (model_table.isGroupHeaderRow(row)) {
                continue;
            }
            Object name = model_table.getValueAt(row, 0);
            if (name instanceof String && GlobalVariables.getInstance()
                    .isPeriUnassigned((String) name)) {
                result.add((String) name);
            }
        }
        return result;
    }


    public static boolean AddNodePanel( int childType,
            String ChildNodename, NodeStruct childNodeStruct, AbstractJTreeNode child_groupNode) {
        if (instance != null) {
            return instance.AddNodePanelImpl(childType, ChildNodename, childNodeStruct,
                    child_groupNode);
        }
        return false;
    }

    /**
     * Resets slot 0 of nodeVisableFlag to true before building, so the builder can report a hidden
     * control. A hidden control returns false and is not added. Other control types add nothing
     * and return true.
     */
    private boolean AddNodePanelImpl( int childType,
            String ChildNodename, NodeStruct childNodeStruct, AbstractJTreeNode child_groupNode) {
        if (childType == ConstantsUtil.ControlType.CheckBox.ordinal()) {
            nodeVisableFlag.clear();
            nodeVisableFlag.add(true);
            AbstractJTreeNode childNode = setJTreeCheckboxNode(ChildNodename, childNodeStruct,
                    false, childType);
            childNode.setName(ChildNodename);
            if (nodeVisableFlag.get(0).booleanValue() == false) {
                return false;
            }

            child_groupNode.add(childNode);
        } else if (childType == ConstantsUtil.ControlType.Combox.ordinal()) {
            nodeVisableFlag.clear();
            nodeVisableFlag.add(true);
            AbstractJTreeNode childNode =
                    setJTreeComboxNode(ChildNodename, childNodeStruct, childType);
            childNode.setName(ChildNodename);

            if (nodeVisableFlag.get(0).booleanValue() == false) {
                return false;
            }

            child_groupNode.add(childNode);
        }
        return true;
    }


    /**
     * Resolves the nodes queued in relationUpdateNode. Check boxes are unassigned and set to their
     * default item, and combo boxes take the first available item the pin service accepts. A combo
     * box with no accepted item is left unchanged. pinRepaintPeriTree is false while this runs,
     * and in test mode the queue is just cleared.
     */
    private void updateRelationNode() {
        if (GlobalVariables.getInstance().isCubeRoverTest) {
            GlobalVariables.getInstance().relationUpdateNode.clear();
            return;
        }
        if (GlobalVariables.getInstance().relationUpdateNode.size() <= 0) {
            return;
        }
        PinoutUtil.getInstance().pinRepaintPeriTree = false;
        // Works on a copy. The queue is cleared after processing, so entries added during the loop
        // are dropped.
        List<NodeStruct> nodesToProcess =
                new ArrayList<NodeStruct>(GlobalVariables.getInstance().relationUpdateNode);
        String itemStr, defaultValue;
        List<NodeStruct> tmpRelationUpdateNode = new ArrayList<NodeStruct>();
        for (NodeStruct nodeObj : nodesToProcess) {
            defaultValue = ControlConflict.getNodeDefaultItem(nodeObj);
            if (nodeObj.getType() == ConstantsUtil.ControlType.CheckBox.ordinal()) {
                pinAssignAndStructUpdate(nodeObj, "false", String.valueOf(nodeObj.getType()));
                nodeObj.setValue(defaultValue);
                tmpRelationUpdateNode.add(nodeObj);
            } else if (nodeObj.getType() == ConstantsUtil.ControlType.Combox.ordinal()) {
                // Takes the first available item whose pins can be assigned.
                List<String> availableItems = ControlConflict.getNodeAvailableItems(nodeObj);
                for (Iterator<String> iterator = availableItems.iterator(); iterator.hasNext();) {
                    itemStr = iterator.next();
                    if (checkPinAssign(nodeObj, itemStr, "2")) {
                        defaultValue = itemStr;
                        pinAssignAndStructUpdate(nodeObj, defaultValue,
                                String.valueOf(nodeObj.getType()));
                        nodeObj.setValue(defaultValue);
                        tmpRelationUpdateNode.add(nodeObj);
                        break;
                    }
                }
            }
        }

        // rightUpdate runs after the queue is cleared. Nodes it queues are handled by the nested
        // updateRelationNode in rightUpdateSideEffect.
        PinoutUtil.getInstance().pinRepaintPeriTree = true;
        GlobalVariables.getInstance().relationUpdateNode.clear();
        for (NodeStruct nodeObj : tmpRelationUpdateNode) {
            rightUpdate(nodeObj, nodeObj.getValue());
        }
        tmpRelationUpdateNode.clear();
     }

    /**
     * Width of the table side: the sized column total when there are several groups, else 250 for
     * the multicore series and 170 otherwise.
     */
    private int getModulesColWidth() {
        int dynamicWidth = applyPeriTableColumnWidths();
        if (dynamicWidth > 0) {
            return dynamicWidth;
        }
        int defaultWidth = 0;
        switch (GlobalSelectInfo.getInstance().getMcuSeletorInfo().getSeries()) {
            case "multicore":
                defaultWidth = 250;
                break;
            default:
                defaultWidth = 170;
                break;
        }
        return defaultWidth;
    }

    /**
     * Sizes each column from its text and returns the total plus slack, capped at 640. It returns
     * 0 with one group or none, so the caller falls back. Example: a name column of 110 and three
     * check box columns of 56 give 278 + 24 = 302. Every minimum width ends up at 30 pixels.
     */
    private int applyPeriTableColumnWidths() {
        if (table == null || headVector == null || mcuObjGroupLst.size() <= 1) {
            return 0;
        }
        FontMetrics fm = table.getFontMetrics(table.getFont());
        int total = 0;
        for (int col = 0; col < table.getColumnModel().getColumnCount(); col++) {
            int width = col == 0 ? getModuleNameColWidth(fm) : getControlColWidth(fm, col);
            TableColumn column = table.getColumnModel().getColumn(col);
            column.setPreferredWidth(width);
            column.setMinWidth(Math.min(width, COL_MIN_WIDTH));
            total += width;
        }
        return Math.min(total + TABLE_WIDTH_SLACK, TABLE_MAX_WIDTH);
    }

    /**
     * The widest of the header and every column 0 value, plus 16, clamped to 110 to 220. For
     * example, a longest name of 80 pixels gives 96, raised to 110.
     */
    private int getModuleNameColWidth(FontMetrics fm) {
        int width = fm.stringWidth(String.valueOf(headVector.get(0)));
        for (int row = 0; row < model_table.getRowCount(); row++) {
            Object value = model_table.getValueAt(row, 0);
            if (value != null) {
                width = Math.max(width, fm.stringWidth(value.toString()));
            }
        }
        return clamp(width + CELL_PADDING, MODULE_COL_MIN_WIDTH, MODULE_COL_MAX_WIDTH);
    }

    /**
     * Header text plus 16, clamped between the type's floor and 140. The floor is 96 for combo
     * columns and 56 otherwise, so a 100 pixel combo header gives 116.
     */
    private int getControlColWidth(FontMetrics fm, int col) {
        int width = fm.stringWidth(String.valueOf(headVector.get(col))) + CELL_PADDING;
        String type = (col - 1) < mcuObjGroupTypeLst.size() ? mcuObjGroupTypeLst.get(col - 1) : "";
        int floor = "2".equals(type) ? COMBO_COL_MIN_WIDTH : CHECK_COL_MIN_WIDTH;
        return clamp(width, floor, CTRL_COL_MAX_WIDTH);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * True when any tip scroll pane is visible. Other components, such as the struts, are ignored.
     */
    private Boolean hasVisibleTips() {
        boolean visible = false;
        for (Component component : TipsPanel.getComponents()) {
            if (component instanceof JScrollPane) {
                JScrollPane tipPane = (JScrollPane) component;
                if (tipPane.isVisible()) {
                    visible = true;
                    break;
                }
            }
        }
        return visible;
    }

    /**
     * Builds the group tree with one child per non-empty group of the peri config view. Each
     * group's modules are sorted by StringNumberComparator, skipping names contained in the
     * literal list and hidden modules. Unlike buildRowOrder, empty groups still get a node.
     * Without a config view it logs an error and returns an empty, configured tree.
     */
    public JTree createPeriTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
        JTree tree = new JTree(root);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new MyDefaultTreeCellRenderer());
        tree.setRowHeight(ctrlHight);

        if (GlobalVariables.getInstance().PeriConfigViewObj == null) {
            LogManager.getInstance().error("PeriTree",
                    "PeriConfigViewObj is not initialized, group tab shows an empty tree.");
            expandTree(tree);
            configureTree(tree);
            return tree;
        }


        LinkedHashMap<String, PeriConfigGroupStruct> mapPeriTypeGroup = GlobalVariables
                .getInstance().PeriConfigViewObj.getPeriTypeGroupMap();
        for (String periGroup:mapPeriTypeGroup.keySet()) {
            if (periGroup == null || periGroup.isEmpty())continue;
            PeriConfigGroupStruct periConfigGroupStruct = mapPeriTypeGroup.get(periGroup);
            if (periConfigGroupStruct == null) {
                continue;
            }

            LinkedHashMap<String, PeriConfigViewNodeStruct> lstPeriConfig = periConfigGroupStruct.getNodeList();
            DefaultMutableTreeNode nodePeri = new DefaultMutableTreeNode(periGroup);
            List<String> sortedKeys = new ArrayList<String>(lstPeriConfig.keySet());
            Collections.sort(sortedKeys, new StringNumberComparator());
            for (String peri : sortedKeys) {
                if ("DMA/NVIC/GPIO/MDMA".contains(peri) || isHidePeri(peri)) {
                    continue;
                }

                nodePeri.add(new DefaultMutableTreeNode(peri));
            }
            root.add(nodePeri);
        }

        expandTree(tree);
        configureTree(tree);

        return tree;
    }

    /**
     * The listener and the adapter are kept in fields so removeAllListeners can detach them. The
     * adapter toggles a group node on press and consumes that event.
     */
    private void configureTree(JTree tree) {
        // Only leaf nodes can stay selected; group nodes toggle on click.
        treeSelectionListener = e -> {
            if (tree.getSelectionPath() != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
                if (!node.isLeaf()) {
                    tree.clearSelection();
                }
            }
        };
        tree.addTreeSelectionListener(treeSelectionListener);

        treeMouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = tree.getRowForLocation(e.getX(), e.getY());
                if (row != -1) {
                    TreePath path = tree.getPathForRow(row);
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                    if (!node.isLeaf()) {
                        if (tree.isExpanded(path)) {
                            tree.collapsePath(path);
                        } else {
                            tree.expandPath(path);
                        }
                        e.consume();
                    }
                }
            }
        };
        tree.addMouseListener(treeMouseAdapter);
    }

    /**
     * Selects the first node, depth first from the root, whose user object text equals the name.
     * Clears the selection and returns false when nothing matches; null or empty input returns
     * false at once.
     */
    private boolean selectNodeByName(JTree tree, String peripheralName) {
        if (tree == null || peripheralName == null || peripheralName.isEmpty()) {
            return false;
        }

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        TreePath path = findNodePath(root, peripheralName);
        if (path != null) {
            tree.setSelectionPath(path);
            return true;
        } else {
            tree.setSelectionPath(null);
        }
        return false;
    }

    private TreePath findNodePath(DefaultMutableTreeNode node, String targetName) {
        if (node.getUserObject() != null && node.getUserObject().toString().equals(targetName)) {
            return new TreePath(node.getPath());
        }

        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            TreePath path = findNodePath(child, targetName);
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    /**
     * A known module is hidden when bit 1 or bit 6 of its state is set. Names absent from the
     * module map are never hidden.
     */
    private boolean isHidePeri(String PeriName) {
        Map<String, ModuleStruct> tableInfoMap = GlobalVariables.getInstance().getMCUObj().getModules();
        if(tableInfoMap.containsKey(PeriName)) {
            ModuleStruct tempModuleStruct = tableInfoMap.get(PeriName);
            int statePeri = tempModuleStruct.getState();
            int delete = ((statePeri >> 6) & 1) | ((statePeri >> 1) & 1);
            if (delete == 1) {
                return true;
            }
            return false;
        }

        return false;
    }
}
