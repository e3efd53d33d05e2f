package com.cyralix.pinoutview.pinpackage;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 * Label painted turned by 0 or 270 degrees; at 270 the text reads from bottom to top.
 */
public class RotateLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    private final int angle;
    /** True while painting turned, so the look and feel lays the text out in swapped sides. */
    private boolean painting;

    public RotateLabel(int angle) {
        this.angle = angle;
    }

    @Override
    public int getWidth() {
        return painting ? super.getHeight() : super.getWidth();
    }

    @Override
    public int getHeight() {
        return painting ? super.getWidth() : super.getHeight();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return angle == 270 ? new Dimension(d.height, d.width) : d;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (angle != 270) {
            super.paintComponent(g);
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(0, super.getHeight());
        g2.rotate(Math.toRadians(270));
        painting = true;
        try {
            super.paintComponent(g2);
        } finally {
            painting = false;
            g2.dispose();
        }
    }
}
