package com.cyralix.venustool.baseinfo.jtreenode;

import com.cyralix.venustool.baseinfo.mCheckBox;
import com.cyralix.venustool.baseinfo.mComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Register tree node drawn as its own view: a panel holding the node's label and, for control
 * nodes, the control that edits the node. The user object is the node name.
 */
public abstract class AbstractJTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;

    protected final JPanel view = new JPanel();
    protected final JLabel label;
    /** The check box or combo box of a control node; null for a group node. */
    protected JComponent control;

    protected AbstractJTreeNode(String name, String text) {
        super(name);
        label = new JLabel(text);
        view.setBackground(Color.white);
        view.setName(name);
    }

    /**
     * Sets the preferred width of the view of every control node under root, keeping its height.
     */
    public static void traverseTree(DefaultMutableTreeNode root, int width) {
        Enumeration<TreeNode> nodes = root.depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            TreeNode node = nodes.nextElement();
            if (node instanceof AbstractJTreeNode && ((AbstractJTreeNode) node).control != null) {
                JComponent v = ((AbstractJTreeNode) node).view;
                v.setPreferredSize(new Dimension(width, v.getPreferredSize().height));
                v.revalidate();
            }
        }
    }

    /**
     * Makes the labels of the root's direct children bold.
     */
    public static void applyTopLevelBold(AbstractJTreeNode root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AbstractJTreeNode) {
                JLabel l = ((AbstractJTreeNode) root.getChildAt(i)).label;
                l.setFont(l.getFont().deriveFont(Font.BOLD));
            }
        }
    }

    public void setName(String name) {
        setUserObject(name);
        view.setName(name);
    }

    public void setVisible(boolean visible) {
        view.setVisible(visible);
    }

    /**
     * Enables the view and label only: the control keeps the state its node gave it.
     */
    public void setEnable(boolean enable) {
        view.setEnabled(enable);
        label.setEnabled(enable);
    }

    /**
     * Disposes the control of this node and of every node below it, and detaches the children.
     */
    public void dispose() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbstractJTreeNode) {
                ((AbstractJTreeNode) getChildAt(i)).dispose();
            }
        }
        if (control instanceof mCheckBox) {
            ((mCheckBox) control).dispose();
        } else if (control instanceof mComboBox) {
            ((mComboBox) control).dispose();
        }
        view.removeAll();
        removeAllChildren();
    }
}
