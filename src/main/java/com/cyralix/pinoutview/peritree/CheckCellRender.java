/*
 * Renders the checkbox cells of a table backed by PeriTableModel. It first recolours this renderer
 * for the selection state, then returns one of two reused components: a borderless blank label for
 * cells the model reports as hidden, or a centred checkbox whose tick comes from the cell value
 * and whose enabled flag comes from the model. Any other table model falls back to the default
 * text rendering. Both components copy this renderer's background, so they follow the selection
 * colour.
 */
package com.cyralix.pinoutview.peritree;

import com.cyralix.logging.ide.LogManager;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class CheckCellRender extends DefaultTableCellRenderer {

	/** Reused component when rendering a Boolean checkbox cell */
	private final JCheckBox checkBoxObj = new JCheckBox();
	/** Reused component when rendering an empty (invisible) cell */
	private final JLabel blankObj = new JLabel();

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		TableModel tableModel = table.getModel();
		if (!(tableModel instanceof PeriTableModel)) {
			return super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
		}
		PeriTableModel model = (PeriTableModel) tableModel;

		// Selected colour comes from the JTable's own attributes.
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			// super.setBackground skips DefaultTableCellRenderer's own setBackground, which would
			// store the selection colour as the unselected background and reuse it for later
			// cells.
			super.setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}

		if (!model.isCellVisable(row, column)) {
			// Empty cell: render a reused blank label with no border.
			blankObj.setOpaque(true);
			blankObj.setToolTipText(null);
			// The background read back here is the one set just above, so a hidden cell in a
			// selected row still shows the selection colour.
			blankObj.setBackground(super.getBackground());
			blankObj.setBorder(PeriTableGrid.NO_BORDER);
			return blankObj;
		}

		// The cell value is normally a Boolean for checkbox columns, but an
		// unmodelled cell can still be null. Treat anything unrecognised as
		// unchecked instead of letting a ClassCastException stop the render.
		boolean checked = false;
		if (value instanceof Boolean) {
			checked = (Boolean) value;
		} else if (value != null) {
			LogManager.getInstance().debug("PeriTree",
					"CheckBox cell value is not Boolean at row="
							+ row + ", column=" + column + ", value=" + value);
		}
		checkBoxObj.setToolTipText(null);
		checkBoxObj.setSelected(checked);
		// The checkbox stays visible but greyed when the model reports the cell disabled, for
		// example when the column state has bit 0 set.
		checkBoxObj.setEnabled(model.isCellEnable(row, column));
		checkBoxObj.setOpaque(true);
		checkBoxObj.setBackground(super.getBackground());
		checkBoxObj.setHorizontalAlignment(SwingConstants.CENTER);
		checkBoxObj.setBorder(PeriTableGrid.NO_BORDER);
		return checkBoxObj;
	}
}
