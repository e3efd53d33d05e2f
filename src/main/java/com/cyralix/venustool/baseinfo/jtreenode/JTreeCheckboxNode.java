/*
 * Builds a tree node whose view holds an mCheckBox on the west edge and the inherited label in the
 * center. The box starts selected or not per the constructor's value and is stored as the node's
 * control. Both getters return the same live objects the node holds.
 */
package com.cyralix.venustool.baseinfo.jtreenode;

import com.cyralix.venustool.baseinfo.mCheckBox;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;

/**
 * Register tree node of a check-box node: the check box followed by the label.
 */
public class JTreeCheckboxNode extends AbstractJTreeNode {
    private static final long serialVersionUID = 1L;

    private final mCheckBox checkBox = new mCheckBox();

    public JTreeCheckboxNode(String name, String text, boolean value) {
        super(name, text);
        checkBox.setSelected(value);
        checkBox.setBackground(Color.white);
        control = checkBox;
        view.setLayout(new BorderLayout());
        view.add(checkBox, BorderLayout.WEST);
        view.add(label, BorderLayout.CENTER);
    }

    public JComponent getCheckboxView() {
        return view;
    }

    public mCheckBox getJCheckBox() {
        return checkBox;
    }
}
