/*
 * Swing tree cell renderer: a value that is an AbstractJTreeNode is drawn by handing back its own
 * prebuilt view component, and every other value goes to one shared DefaultTreeCellRenderer.
 */
package com.cyralix.venustool.baseinfo.jtreenode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a register tree node as its view; other nodes are drawn the default way.
 */
public class JTreeCellRenderer implements TreeCellRenderer {
    private final DefaultTreeCellRenderer fallback = new DefaultTreeCellRenderer();

    public JTreeCellRenderer() {
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The node's view is returned unchanged, so the selected, expanded and focus flags do not
        // alter how register nodes look.
        if (value instanceof AbstractJTreeNode) {
            return ((AbstractJTreeNode) value).view;
        }
        return fallback.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                hasFocus);
    }
}
