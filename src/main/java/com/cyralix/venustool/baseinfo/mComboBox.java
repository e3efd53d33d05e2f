package com.cyralix.venustool.baseinfo;

import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.event.PopupMenuListener;

/**
 * Combo box bound to the peripheral node it edits. Items can be disabled: they are drawn greyed
 * and cannot be selected.
 */
public class mComboBox extends JComboBox<String> {
    private static final long serialVersionUID = 1L;

    private NodeStruct nodeObj;
    private final Set<String> disabledItems = new HashSet<String>();

    public mComboBox() {
        // Wraps the look and feel's renderer, greying disabled items and never highlighting them.
        final ListCellRenderer<? super String> base = getRenderer();
        setRenderer((list, value, index, isSelected, hasFocus) -> {
            boolean disabled = disabledItems.contains(value);
            Component c = base.getListCellRendererComponent(list, value, index,
                    isSelected && !disabled, hasFocus);
            c.setEnabled(!disabled);
            return c;
        });
    }

    public void setNodeObj(NodeStruct node) {
        nodeObj = node;
    }

    public NodeStruct getNodeObj() {
        return nodeObj;
    }

    /**
     * Greys the item with this text and refuses it as a selection until the items are removed.
     */
    public void disableItem(String item) {
        disabledItems.add(item);
        repaint();
    }

    /**
     * Refuses a disabled item. setSelectedIndex and the popup list select through here too.
     */
    @Override
    public void setSelectedItem(Object item) {
        if (item != null && disabledItems.contains(item)) {
            return;
        }
        super.setSelectedItem(item);
    }

    @Override
    public void removeAllItems() {
        disabledItems.clear();
        super.removeAllItems();
    }

    /**
     * Drops the item, action, popup and focus listeners and the node, so a discarded control
     * holds nothing.
     */
    public void dispose() {
        for (ItemListener l : getItemListeners()) {
            removeItemListener(l);
        }
        for (ActionListener l : getActionListeners()) {
            removeActionListener(l);
        }
        for (PopupMenuListener l : getPopupMenuListeners()) {
            removePopupMenuListener(l);
        }
        for (FocusListener l : getFocusListeners()) {
            removeFocusListener(l);
        }
        disabledItems.clear();
        nodeObj = null;
    }
}
