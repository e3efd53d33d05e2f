/*
 * Renders each peripheral tree row by letting the default renderer set it up, then fixing row
 * height, colours and icons from the resource folder, and finally showing a tick icon when the
 * node's text is a key in the shared peripheral configuration map.
 */
package com.cyralix.pinoutview.model;

import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Peripheral tree renderer: 25-pixel rows, red-on-yellow selection, and a tick icon for nodes
 * whose name is a key of PeripheralConfigObjMap.
 */
public class MyDefaultTreeCellRenderer extends DefaultTreeCellRenderer
{
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// The superclass picks this row's icon from the leaf, open and closed icons as they stand
		// now, so the icons set below only take effect from the next call.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// The row height is set on the whole tree each time a cell is painted.
		tree.setRowHeight(25);

		this.setText(value.toString());
		this.setTextSelectionColor(Color.RED);
		this.setTextNonSelectionColor(Color.BLACK);
		this.setBackgroundSelectionColor(Color.yellow);
		this.setBackgroundNonSelectionColor(Color.WHITE);
		 
		if (sel) 
		{
			this.setForeground(this.getTextSelectionColor());
		} 
		else 
		{
			this.setForeground(this.getTextNonSelectionColor());
		}
		String resourcePath = GeneralPathUtil.ResourcePath;
		ImageIcon leafIcon = new ImageIcon(resourcePath + "icons" + File.separator + "TreeIcon"+File.separator+"tools.png"); 
		ImageIcon folderIcon = new ImageIcon(resourcePath + "icons" + File.separator + "TreeIcon"+File.separator+"father.png"); 		
		setLeafIcon(leafIcon); 
		setClosedIcon(folderIcon); 
		setOpenIcon(folderIcon); 
		  
		// The cast expects every node to be a DefaultMutableTreeNode; any other node type throws
		// ClassCastException.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value; 
		  
		String strNodeName = node.toString(); 
		// The lookup uses the exact display text, so all nodes with the same name get the tick
		// together.
		if (GlobalVariables.getInstance().PeripheralConfigObjMap.containsKey(strNodeName))
		{ 
			this.setIcon(new ImageIcon(resourcePath + "icons" + File.separator + "TreeIcon"+File.separator+"tick.png"));
		} 
		
		// The same renderer is returned for every row, so any property set here carries over to
		// the next row.
		return this;
	}
}
