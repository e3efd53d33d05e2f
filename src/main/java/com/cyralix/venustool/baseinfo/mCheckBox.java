package com.cyralix.venustool.baseinfo;

import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Check box bound to the peripheral node it edits.
 */
public class mCheckBox extends JCheckBox {
    private static final long serialVersionUID = 1L;

    private NodeStruct nodeObj;

    public mCheckBox() {
    }

    public void setNodeObj(NodeStruct node) {
        nodeObj = node;
    }

    public NodeStruct getNodeObj() {
        return nodeObj;
    }

    /**
     * Drops the item and action listeners and the node, so a discarded control holds nothing.
     */
    public void dispose() {
        for (ItemListener l : getItemListeners()) {
            removeItemListener(l);
        }
        for (ActionListener l : getActionListeners()) {
            removeActionListener(l);
        }
        nodeObj = null;
    }
}
