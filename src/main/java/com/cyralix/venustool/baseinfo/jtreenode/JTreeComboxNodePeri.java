/*
 * Builds a tree node whose view is one row of two cells: the inherited label on the left and an
 * mComboBox on the right, filled with the given items in list order. The combo box is stored as
 * the node's control, and the getters return the live view and box.
 */
package com.cyralix.venustool.baseinfo.jtreenode;

import com.cyralix.venustool.baseinfo.mComboBox;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComponent;

/**
 * Register tree node of a combo node: the label, then the combo box holding the given items.
 */
public class JTreeComboxNodePeri extends AbstractJTreeNode {
    private static final long serialVersionUID = 1L;

    private final mComboBox comboBox = new mComboBox();

    public JTreeComboxNodePeri(String name, String text, List<String> items) {
        super(name, text);
        // An empty list leaves the box with no items; the list itself must not be null.
        for (String item : items) {
            comboBox.addItem(item);
        }
        comboBox.setBackground(Color.white);
        control = comboBox;
        // GridLayout gives both cells the same width, with a 5-pixel horizontal gap between label
        // and box.
        view.setLayout(new GridLayout(1, 2, 5, 0));
        view.add(label);
        view.add(comboBox);
    }

    public JComponent getComboxView() {
        return view;
    }

    public mComboBox getJComboBox() {
        return comboBox;
    }
}
