package com.cyralix.pinoutview.pinpackage;

import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Rewrite the PinPanel to show the BGA type package appearance.
 */
public class BGAPinPanel extends PinPanel {
    /**
     * Shows the pin's function text under the round ball.
     */
    private JLabel PinConfigLabel = new JLabel();
    
    public BGAPinPanel() {
        // The inherited button is replaced before Init adds it, so the ball is drawn round.
        PinButton = new RoundButton();
        
        this.setOpaque(false);
    }
    
    /**
     * @param Index the pin index
     * @param direction the direction of pin
     * @param x the position of pin
     * @param y the position of pin
     * @param width the size of pin
     * @param height the size of pin
     */
    @Override
    public void Init(int Index, int direction, int x, int y, int width, int height) {
        this.setLayout(null);
        this.setBounds(x, y, width, height);
        
        // start to init pin button
        Font font = new Font("Arial", Font.BOLD, width / 4);
        // The text must be set before Init for this check to work. Width 40 gives size 10, or size
        // 8 for names longer than five characters.
        if (PinButton.getText().length()>5) {
            font = new Font("Arial", Font.BOLD, width / 5);
        }

        // The ball is a width x width square at the top. The label takes the remaining height -
        // width below it and is empty if height <= width.
        PinButton.setBounds(0, 0, width, width);
        PinButton.setMargin(new Insets(0, 0, 0, 0));
        PinButton.setFont(font);

        // init the pin function's label, like `ADC_IN10`/`ADC_IN1`
        PinConfigLabel.setBounds(0, width, width, height - width);
        PinConfigLabel.setHorizontalAlignment(JLabel.CENTER);
        Font font1 = new Font("Arial", Font.BOLD, width / 6);
        PinConfigLabel.setFont(font1);
        PinConfigLabel.setForeground(Color.BLACK);  // set the text color

        this.add(PinButton);
        this.add(PinConfigLabel);
        
        this.setBackground(Color.white);
    }

    @Override
    public void setPinFun(String pinFun) {
        PinConfigLabel.setText(pinFun);
    }

    @Override
    public void setPinName(String pinName) {
        PinButton.setText(pinName);
    }

    @Override
    public void removeHighlightedState() {
    }

    @Override
    public void setHighlightedState(GD32PinPad GD32PinPadObj) {
        // Pins that are not in highlightedPinList are left untouched.
        if (!PinoutUtil.getInstance().highlightedPinList.contains(GD32PinPadObj.getPinName())) return;

        if (PinoutUtil.getInstance().isHighlightedPin && !GlobalVariables.getInstance().isCubeRoverTest) {
            // The sleeps run on a new Timer thread for each call, so the caller is not blocked
            // during the flash. The color changes are handed to the event thread in order, and
            // the timer ends its thread once this one task is done.
            int usedType = GD32PinPadObj.getPinUsedType();
            // Keeps the current color so it can be restored after the single flash: 300 ms
            // wait, 200 ms default color, then the old color again.
            Color pinColor = PinButton.getBackground();
            Timer timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();

                    for (int num = 0; num < 1; num++) {
                        try {
                            Thread.sleep(300);
                            SwingUtilities.invokeLater(() -> PinButton.setBackground(PinoutUtil.getInstance().Color_DEFAULT));
                            Thread.sleep(200);
                            SwingUtilities.invokeLater(() -> PinButton.setBackground(pinColor));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    SwingUtilities.invokeLater(() -> {
                        // only recolor the pin if its state changed while the color was flashing
                        GD32PinPad obj = GlobalVariables.getInstance().GetPinInfo(GD32PinPadObj.getPinIndex());
                        if (obj == null) return;
                        // The used type at the flash's start means the restored color stands. Types
                        // other than 0 to 3 also keep the restored color.
                        if (obj.getPinUsedType() == usedType) return;

                        // change color according to pin used type
                        if (obj.getPinUsedType() == 0) {
                            PinButton.setBackground (PinoutUtil.getInstance().Color_DEFAULT);
                        } else if (obj.getPinUsedType() == 2 ||
                                obj.getPinUsedType() == 3) {
                            PinButton.setBackground(PinoutUtil.getInstance().Color_AUTO_SELECTED);
                        } else if (obj.getPinUsedType() == 1) {
                            PinButton.setBackground(PinoutUtil.getInstance().Color_MANU_SELECTED);
                        }
                    });
                }
            }, 0);
        }
    }
}
