/*
 * Extends DefaultTableModel with a parallel matrix of ControlStruct objects, one slot per cell.
 * Editability, enabled state and visibility are derived by OR-ing each control's state bits with a
 * per-column state. Column display maps translate raw values into shown text for the renderers.
 * The header-row set, the highlighted module and the used and unassigned module lists feed the
 * cell colouring. Only the constructor, addRow and removeAll keep the matrix in step with the
 * rows.
 */
package com.cyralix.pinoutview.peritree;

import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.mcubasestruct.ControlStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class PeriTableModel extends DefaultTableModel {
    /**
     * Row i of this matrix belongs to table row i. A null slot means no bound control, which the
     * callers of controlAt treat as hidden, disabled and read-only.
     */
    private Vector<Vector<ControlStruct>> cellObj = new Vector<Vector<ControlStruct>>();
    /**
     * Column state uses the same bits as control state: bit 0 disables, and bit 1 or bit 6 hides.
     * A column with no entry counts as 0.
     */
    private final Map<Integer, Integer> columnStates = new HashMap<Integer, Integer>();
    private final Map<Integer, Map<String, String>> columnDisplays = new HashMap<Integer, Map<String, String>>();
    /** Rows that render as a group header. */
    private final Set<Integer> groupHeaderRows = new HashSet<Integer>();
    /**
     * Modules marked as <i>unassigned</i>. Their peripheral-tree entry is rendered
     * in red.
     */
    private final Set<String> setUnassignedModules = new HashSet<String>();
    public PeriTableModel(Vector data, Vector columnNames) {
        super(data, columnNames);
		// With null data the matrix stays empty, so every cell lacks a control until rows are
		// added through addRow.
		if (data == null) {
			return;
		}

        int row = data.size(), col = columnNames.size();
        for (int i = 0; i < row; i++) {
        	Vector<ControlStruct> initObj = new Vector<ControlStruct>();
            for (int j = 0; j < col; j++) {
                initObj.add(null);
            }
            cellObj.add(initObj);
        }
    }

    @Override
    public void addRow(Vector data) {
        super.addRow(data);
		Vector<ControlStruct> initObj = new Vector<ControlStruct>();
		// One slot per column, as in the constructor: super.addRow pads a short row and makes a
		// null row an empty one.
		for (int i = 0; i < getColumnCount(); i++) {
			initObj.add(null);
		}
        cellObj.add(initObj);
    }

	/**
	 * Returns the {@link ControlStruct} behind a cell, or null when the indices
	 * are out of range or no control is bound. The model treats a missing
	 * binding as a non-editable, disabled cell.
	 */
	private ControlStruct controlAt(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || columnIndex < 0 || rowIndex >= cellObj.size()) {
			return null;
		}
		Vector<ControlStruct> rowObj = cellObj.get(rowIndex);
		if (columnIndex >= rowObj.size()) {
			return null;
		}
		return rowObj.get(columnIndex);
	}

    @Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return false;
		}
		ControlStruct control = controlAt(rowIndex, columnIndex);
		// A cell is editable only if its bound control's own state is exactly 0 and it stays
		// enabled and visible after the column state is merged. Column 0 is never editable.
		if (control != null && control.getState() == 0) {
			if (isCellEnable(rowIndex, columnIndex) &&
					isCellVisable(rowIndex, columnIndex)) {
				return true;
			}
			return false;
		}
		return false;
    }

    public void setColumnState(int columnIndex, int state) {
        columnStates.put(columnIndex, state);
    }

    public int getColumnState(int columnIndex) {
        Integer state = columnStates.get(columnIndex);
        return state == null ? 0 : state;
    }

    public void setColumnDisplayMap(int columnIndex, Map<String, String> displayMap) {
        columnDisplays.put(columnIndex, displayMap);
    }

    /**
     * Translates the internal value for a column into its user-facing text
     */
    public String getDisplayText(int columnIndex, Object value) {
        // Null shows as an empty string. A value missing from the column's map falls back to its
        // toString, so a map without the key "3" shows the value 3 as "3".
        if (value == null) {
            return "";
        }
        Map<String, String> displayMap = columnDisplays.get(columnIndex);
        if (displayMap == null) {
            return value.toString();
        }
        String display = displayMap.get(value.toString());
        return display == null ? value.toString() : display;
    }

    @Override
	public Class getColumnClass(int c) {
		// Column 0 and columns without any bound control report String. Otherwise the first row
		// with a control decides: a CheckBox type gives Boolean, which JTable uses to pick its
		// boolean renderer and editor.
		if (c <= 0) {
			return String.class;
		}
		for (int row = 0; row < cellObj.size(); row++) {
			ControlStruct control = controlAt(row, c);
			if (control != null) {
				if (control.getType() == ConstantsUtil.ControlType.CheckBox.ordinal()) {
					return Boolean.class;
				}
				return String.class;
			}
		}
		return String.class;
	}

	public void selectAllOrNull(boolean value) {
		int size = getRowCount();
		for (int i = 0; i < size; i++) {
			// Writes the Boolean into column 0 of every row through setValueAt, so each write
			// fires a table event.
			setValueAt(value, i, 0);
		}
	}

	public void setCellControlObj(ControlStruct obj, int rowIndex, int columnIndex) {
		// Out-of-range indices are ignored rather than growing the matrix.
		if (rowIndex < 0 || columnIndex < 0 || rowIndex >= cellObj.size()) {
			return;
		}
		Vector<ControlStruct> rowObj = cellObj.get(rowIndex);
		if (columnIndex >= rowObj.size()) {
			return;
		}
		rowObj.set(columnIndex, obj);
	}

	public ControlStruct getCellControlObj(int rowIndex, int columnIndex) {
		return controlAt(rowIndex, columnIndex);
	}

	/**
	 * Returns the value of a cell, or null when the cell has no bound control.
	 */
	public Object getCellValue(int rowIndex, int columnIndex) {
		ControlStruct control = controlAt(rowIndex, columnIndex);
		if (control == null) {
			return null;
		}
		return control.getValue();
	}

	/**
	 * Returns whether a cell is enabled, combining the control's own state with the
	 * column state. A missing control yields false.
	 */
	public boolean isCellEnable(int rowIndex, int columnIndex) {
		ControlStruct control = controlAt(rowIndex, columnIndex);
		if (control == null) {
			return false;
		}
		// Example: control state 0 and column state 1 give state 1, so the cell is disabled even
		// though the control itself is enabled.
		int state = control.getState() | getColumnState(columnIndex);
		int enable = state & 1;
		if (enable == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether a cell is visible, combining the control's own state with the
	 * column state. A missing control yields false.
	 */
	public boolean isCellVisable(int rowIndex, int columnIndex) {
		ControlStruct control = controlAt(rowIndex, columnIndex);
		if (control == null) {
			return false;
		}
		int state = control.getState() | getColumnState(columnIndex);
		// Either hide bit hides the cell: state 2 or 64 gives visable 1 and returns false, while
		// state 1 is visible but disabled.
		int visable = ((state >> 1) & 1) | ((state >> 6) & 1);
		if (visable == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets a cell value without going through setValueAt, so no table model
	 * events are fired.
	 */
	public void setCellValueQuietly(int rowIndex, int columnIndex, Object value) {
		if (rowIndex < 0 || columnIndex < 0 || rowIndex >= getRowCount() || columnIndex >= getColumnCount()) {
			return;
		}
		// Writes straight into the data vector, so listeners and the view learn of the change only
		// when something else refreshes them.
		Vector<Object> rowVector = (Vector<Object>) getDataVector().elementAt(rowIndex);
		if (columnIndex < rowVector.size()) {
			rowVector.setElementAt(value, columnIndex);
		}
	}

    /** Marks a row as a group header so the renderer paints it distinctly. */
    public void markGroupHeaderRow(int rowIndex) {
        groupHeaderRows.add(rowIndex);
    }

    public boolean isGroupHeaderRow(int rowIndex) {
        return groupHeaderRows.contains(rowIndex);
    }

    /** Removes every row and the backing control matrix. */
    public void removeAll() {
        int row = super.getRowCount();
        // Rows are removed from the last index down so the remaining indices stay valid, and each
        // removeRow fires its own event. Column states, display maps and the module lists are kept
        // across this reset.
        for (int i = row - 1; i >= 0; i--) {
            super.removeRow(i);
        }

        cellObj = new Vector<Vector<ControlStruct>>();
        groupHeaderRows.clear();
    }

    /** Module highlighted by the renderer, or null. */
    String selectModule;
    /**
     * The flag is only stored and returned; nothing in this model reads it.
     */
    boolean flag;

    /**
     * Set the highlighted module name
     * @param module name
     */
    public void setLableValue(String module) {
        selectModule = module;
    }

    /**
     * Get the highlighted module name
     * @return highlighted module name
     */
    public String getLableValue() {
        return selectModule;
    }

    /**
     * Set the module effective signal
     * @param flag
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * get the module effective signal
     * @return boolean
     */
    public boolean getFlag() {
        return flag;
    }

    List<String> lstModules = new ArrayList<String>();

    /**
     * add a selected module name
     * @param module name
     */
    public void setLableValueList(String module) {
        // Appends without checking for duplicates, and nothing in this model removes entries.
        lstModules.add(module);
    }

    /**
     * get selected modules names
     * @return List<String>
     */
    public List<String> getLableValueList() {
        return lstModules;
    }

    List<String> lstUsedModules = new ArrayList<String>();

    /**
     * Record a used module
     * @param usedModule
     */
    public void setUsedModules(String usedModule) {
        // Appends duplicates as given. reSetUsedModules is the only way to empty the list, and the
        // renderer tests membership with contains.
        lstUsedModules.add(usedModule);
    }

    public void reSetUsedModules() {
        if (lstUsedModules != null) {
            lstUsedModules.clear();
        }
    }

    /**
     * get used modules names
     * @return List<String>
     */
    public List<String> getUsedModules() {
        // Returns the live list, so changes a caller makes show up in later renders.
        return lstUsedModules;
    }

	/**
	 * Tell the model which peripherals have been explicitly "unassigned".
	 * The peripheral-tree renderer consults this to paint those entries in red.
	 */
	public void setUnassignedModules(Collection<String> modules) {
		// Replaces the whole set, so passing null or an empty collection clears every red mark.
		setUnassignedModules.clear();
		if (modules != null) {
			setUnassignedModules.addAll(modules);
		}
	}

	/** Whether {@code module} is marked unassigned and should be rendered in red. */
	public boolean isUnassignedModule(Object module) {
		// Membership is tested by toString, so any cell value whose text matches a module name
		// counts.
		return module != null && setUnassignedModules.contains(module.toString());
	}
}
