/*
 * Renders combo-box cells as a JComboBox holding only the cell's translated display text, enabled
 * or not as the model says. One combo and one blank label are reused across all cells. Hidden
 * cells get the blank label in the table background, and tables without a PeriTableModel get
 * default rendering. Unlike the checkbox renderer, this one does not apply the selection colour.
 */
package com.cyralix.pinoutview.peritree;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class ComboCellRender extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	/** Reused component when rendering a combo-box cell */
	private final JComboBox<String> comboBoxObj = new JComboBox<>();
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

		if (!model.isCellVisable(row, column)) {
			// Empty cell: render a reused blank label with no border.
			blankObj.setOpaque(true);
			blankObj.setToolTipText(null);
			blankObj.setBackground(table.getBackground());
			blankObj.setBorder(PeriTableGrid.NO_BORDER);
			return blankObj;
		}

		String display = model.getDisplayText(column, value);
		// A fresh one-entry model is built on every paint so the combo shows only this cell's
		// text. A raw value that has an entry in the column's display map is shown as its mapped
		// text.
		comboBoxObj.setModel(new DefaultComboBoxModel<>(new String[] { display }));
		comboBoxObj.setSelectedIndex(0);
		comboBoxObj.setEnabled(model.isCellEnable(row, column));
		comboBoxObj.setToolTipText(null);
		return comboBoxObj;
	}
}
