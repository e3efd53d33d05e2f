package com.cyralix.venustool.baseinfo.jtreenode;

import java.awt.BorderLayout;

/**
 * Register tree node grouping child nodes; its view is its label.
 */
public class JTreeGroupNode extends AbstractJTreeNode {
    private static final long serialVersionUID = 1L;

    public JTreeGroupNode(String name, String text) {
        super(name, text);
        view.setLayout(new BorderLayout());
        view.add(label, BorderLayout.CENTER);
    }
}
