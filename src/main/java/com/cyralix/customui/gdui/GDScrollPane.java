package com.cyralix.customui.gdui;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane that moves 16 pixels per wheel notch or arrow click.
 */
public class GDScrollPane extends JScrollPane {
    private static final long serialVersionUID = 1L;

    public GDScrollPane(Component view) {
        super(view);
        getVerticalScrollBar().setUnitIncrement(16);
        getHorizontalScrollBar().setUnitIncrement(16);
    }
}
