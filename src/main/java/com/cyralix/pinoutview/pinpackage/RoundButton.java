/*
 * Turns off the button's own fill, border, focus painting and opacity, so paintComponent alone
 * draws it, on a graphics copy that it disposes.
 */
package com.cyralix.pinoutview.pinpackage;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * Button painted as a disc in its background colour, with its text centred on it.
 */
public class RoundButton extends JButton {
    private static final long serialVersionUID = 1L;

    public RoundButton() {
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // One pixel less keeps the disc's right and bottom edges inside the bounds: a 30 by 20
        // button gives d 19, x 5 and y 0.
        int d = Math.min(getWidth(), getHeight()) - 1;
        int x = (getWidth() - d) / 2, y = (getHeight() - d) / 2;
        g2.setColor(getBackground());
        g2.fillOval(x, y, d, d);
        g2.setFont(getFont());
        g2.setColor(getForeground());
        FontMetrics fm = g2.getFontMetrics();
        // The baseline is the top of a line-high box centred vertically, moved down by the ascent.
        g2.drawString(getText(), (getWidth() - fm.stringWidth(getText())) / 2,
                (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
        g2.dispose();
    }
}
