package com.cyralix.periconfigview.model;

import com.cyralix.venustool.baseinfo.mComboBox;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor of a combo column. Each row has its own item list and, optionally, item
 * states: bit 0 disables an item (greyed), bit 1 or bit 6 hides it. Choosing an item runs the
 * event and stops editing.
 */
public class JComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 1L;

    private final mComboBox comboBox = new mComboBox();
    private final Map<Integer, List<String>> rowItems = new HashMap<Integer, List<String>>();
    private final Map<Integer, Map<String, Integer>> rowStates =
            new HashMap<Integer, Map<String, Integer>>();
    private MyEvent event;
    private int editingRow = -1;
    /** True while the editor fills the combo, so those selections are not user choices. */
    private boolean filling;

    public JComboBoxCellEditor() {
        comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        comboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED && !filling) {
                if (event != null) {
                    event.invoke(e);
                }
                stopCellEditing();
            }
        });
    }

    public void setItem(List<String> items, int row) {
        rowItems.put(row, new ArrayList<String>(items));
        rowStates.remove(row);
    }

    public void setItem(List<String> items, LinkedHashMap<String, Integer> itemStates, int row) {
        rowItems.put(row, new ArrayList<String>(items));
        rowStates.put(row, new HashMap<String, Integer>(itemStates));
    }

    public void SetEvent(MyEvent event) {
        this.event = event;
    }

    /**
     * @return the row being edited
     */
    public int getSelectedIndex() {
        return editingRow;
    }

    @Override
    public Object getCellEditorValue() {
        return comboBox.getSelectedItem();
    }

    /**
     * Fills the combo with the row's shown items and selects the cell value, even a disabled one.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        filling = true;
        editingRow = row;
        comboBox.removeAllItems();
        List<String> items = rowItems.get(row);
        Map<String, Integer> states = rowStates.get(row);
        if (items != null) {
            for (String item : items) {
                Integer state = states == null ? null : states.get(item);
                int s = state == null ? 0 : state.intValue();
                if ((s & 0x42) != 0) {
                    continue;
                }
                comboBox.addItem(item);
                if ((s & 1) != 0) {
                    comboBox.disableItem(item);
                }
            }
        }
        comboBox.getModel().setSelectedItem(value);
        filling = false;
        return comboBox;
    }
}
