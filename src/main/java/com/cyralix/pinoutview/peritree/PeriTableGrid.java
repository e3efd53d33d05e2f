/*
 * Holds the shared grid styling for the peripheral table, plus the empty border that the cell
 * renderers reuse so their components draw no border.
 */
package com.cyralix.pinoutview.peritree;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * Styles the peripheral table's grid: a fixed colour, one-pixel inter-cell spacing
 * and every grid line visible.
 */
final class PeriTableGrid {

	private static final Color GRID_COLOR = new Color(200, 200, 200);

	/** Shared empty border for cells drawn without a border. */
	static final Border NO_BORDER = BorderFactory.createEmptyBorder();

	private PeriTableGrid() {
	}

	static void apply(JTable table) {
		if (table == null) {
			return;
		}
		table.setGridColor(GRID_COLOR);
		// A one-pixel gap on each axis leaves room for the grid lines drawn between cells. A null
		// table is ignored.
		table.setIntercellSpacing(new Dimension(1, 1));
		table.setShowGrid(true);
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(true);
	}
}
