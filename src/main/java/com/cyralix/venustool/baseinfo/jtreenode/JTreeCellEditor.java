package com.cyralix.venustool.baseinfo.jtreenode;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeCellEditor;

/**
 * Edits a control node of the register tree through its view, so its check box or combo box
 * takes the click; group nodes are not editable. The edited value is the node's own user object.
 */
public class JTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {
    private static final long serialVersionUID = 1L;

    private AbstractJTreeNode editingNode;

    public JTreeCellEditor() {
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        if (!(e != null && e.getSource() instanceof JTree)) {
            return false;
        }
        JTree tree = (JTree) e.getSource();
        TreePath path = e instanceof MouseEvent
                ? tree.getPathForLocation(((MouseEvent) e).getX(), ((MouseEvent) e).getY())
                : tree.getSelectionPath();
        return path != null && path.getLastPathComponent() instanceof AbstractJTreeNode
                && ((AbstractJTreeNode) path.getLastPathComponent()).control != null;
    }

    @Override
    public Object getCellEditorValue() {
        return editingNode == null ? null : editingNode.getUserObject();
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
            boolean expanded, boolean leaf, int row) {
        editingNode = (AbstractJTreeNode) value;
        return editingNode.view;
    }
}
