/*
 * Paints the text cells of the peripheral table and expects the table model to be a
 * PeriTableModel, because the cast is unconditional. Text comes from the model's display
 * translation. Group-header rows get their own font, a grey background and left alignment. Other
 * cells pick a foreground by priority (highlighted module, then unassigned, then middleware) and
 * get a green background when the raw value is in the model's used-module list.
 */
package com.cyralix.pinoutview.peritree;

import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PeriTableCellRender extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private static final Color COLOR_SELECTED_FORE = new Color(2, 104, 181);
	private static final Color COLOR_MIDDLEWARE_FORE = new Color(33, 145, 65);
	/** Red foreground for a module that the model marks as unassigned. */
	private static final Color COLOR_UNASSIGNED_FORE = new Color(200, 0, 0);
	private static final Color COLOR_USED_BG = new Color(128, 255, 128);
	private static final Color COLOR_NORMAL_BG = Color.WHITE;
	private static final Color COLOR_NORMAL_FORE = Color.BLACK;
	private static final Color COLOR_GROUP_HEADER_BG = new Color(235, 238, 242);

	private static final Font FONT_NORMAL = new Font("Arial", Font.BOLD, 15);
	private static final Font FONT_SELECTED = new Font("Arial", Font.BOLD, 22);
	private static final Font FONT_GROUP_HEADER = new Font("Arial", Font.BOLD, 16);

	private PeriTableModel model;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Passing false for selection and focus stops the default renderer from painting them, so
		// the colours below depend only on the model.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);

		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(FONT_NORMAL);

		// The model field is reassigned on every call and is read only within that call.
		model = (PeriTableModel) table.getModel();
		label.setText(model.getDisplayText(column, value));

		if (model.isGroupHeaderRow(row)) {
			label.setFont(FONT_GROUP_HEADER);
			label.setForeground(COLOR_NORMAL_FORE);
			label.setBackground(COLOR_GROUP_HEADER_BG);
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setOpaque(true);
			return label;
		}

		Object highlightedModule = model.getLableValue();
		List<String> usedModules = model.getUsedModules();

		Color foreground = COLOR_NORMAL_FORE;
		Color background = COLOR_NORMAL_BG;

		// These checks use the raw cell value, not the translated text. The foreground rules are
		// exclusive, so a highlighted module that is also unassigned gets the highlight colour and
		// the larger font.
		if (highlightedModule != null && highlightedModule.equals(value)) {
			foreground = COLOR_SELECTED_FORE;
			label.setFont(FONT_SELECTED);
		} else if (model.isUnassignedModule(value)) {
			foreground = COLOR_UNASSIGNED_FORE;
		} else if (isMiddleWare(value)) {
			foreground = COLOR_MIDDLEWARE_FORE;
		}

		// The background test is independent of the foreground, so a used module that is
		// unassigned gets red text on the used background.
		if (usedModules != null && usedModules.contains(value)) {
			background = COLOR_USED_BG;
		}

		label.setForeground(foreground);
		label.setBackground(background);
		label.setOpaque(true);
		return label;
	}

	/**
	 * True only when the current MCU object has a module keyed by this value whose type is exactly
	 * "MiddleWare". A missing MCU object or an unknown value gives false.
	 */
	private boolean isMiddleWare(Object value) {
		if (value != null && GlobalVariables.getInstance().getMCUObj() != null) {
			Map<String, ModuleStruct> tableInfoMap = GlobalVariables.getInstance().getMCUObj().getModules();
			ModuleStruct ms = tableInfoMap.get(value);
			if (ms != null && "MiddleWare".equals(ms.getModuleType())) {
				return true;
			}
			return false;
		}
		return false;
	}
}
