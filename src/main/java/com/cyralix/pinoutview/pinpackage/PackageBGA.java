package com.cyralix.pinoutview.pinpackage;

import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a BGA package as a square grid of round balls placed by pin names such as "C7", with
 * optional VSS balls filling the centre.
 */
public class PackageBGA extends PackageAbstract {

    private int borderWidth = 20;
    
    @Override
    public void InitPackagePanel() {
        super.InitPackagePanel();
        
        CenterX = 260;
        CenterY = 268;
    }
    
    @SuppressWarnings("Duplicates")
    @Override
    public void UpdatePackagePanel() {
        jPanelPackage.removeAll();
        // Must be at least 2, since the interval below divides by row - 1.
        int row = GlobalVariables.getInstance().GetBGAPinPackageRowNum();

        /*   compute the size of PinPanel and argument of Layout
    -- w1 is the width of one pin panel, w2 is the interval between two pin panels.
    -- w2 = w1 * 2 / (row - 1)
    -- <------------------------------- PackageViewWidth -------------------------->         
    PackageViewWidth = row * w1 + (row -1) * w2;
    */
        
        if (PackageViewWidth < 50) {
            PackageViewWidth = 50;
        }
        
        // Example: PackageViewWidth 300, row 10 gives buttonWidth 300/12 = 25, interval 50/9 = 5,
        // and gridWidth 10*25 + 9*5 = 295, the span the integer sizes really cover. It stays local,
        // so the next redraw starts from the same PackageViewWidth.
        int buttonWidth = PackageViewWidth / (row + 2);
        int interval = buttonWidth*2 / (row-1);
        int gridWidth = row * buttonWidth + (row -1) * interval;
        // A margin of a quarter ball on each side, so extendWidth is the grid span plus two
        // margins.
        borderWidth = buttonWidth/4;
        int extendWidth = gridWidth+borderWidth*2;
        jPanelPackage.setSize(extendWidth, extendWidth);
        jPanelPackage.setLocation(CenterX - extendWidth / 2, CenterY - extendWidth / 2);
        
        Font font = new Font("Arial", Font.BOLD, buttonWidth / 4);

        // Pins with an empty number string get no panel, and their slot in PinPanels is not filled
        // here.
        PinPanels = new BGAPinPanel[GlobalVariables.getInstance().GetPinPackageNum()];
        PinoutUtil.getInstance().buttonIndexByName.clear();
        for (int i = 0; i < GlobalVariables.getInstance().GetPinPackageNum(); i++){
            String PinNumberStr = GlobalVariables.getInstance().GetPinInfo(i).getPinNumberStr();
            if(PinNumberStr.equals("")){ continue; }

            // "C7" gives row 3 and column 7. Letters outside getRow give -1, and a name without
            // digits makes parseInt throw NumberFormatException.
            int PinRow = getRow(PinNumberStr.replaceAll("[^a-zA-Z]", ""));
            int PinColumn = Integer.parseInt(PinNumberStr.replaceAll("[^0-9]", ""));

            // Rotate the package
            int num = (RotateNum + 4) % 4;
            // Centre of the ball relative to the grid centre, with y pointing up. With the numbers
            // above, A1 is at (-135, 135), the top-left corner.
            int tx = (buttonWidth + interval) * (PinColumn - 1) - gridWidth / 2 + buttonWidth/2;
            int ty = gridWidth/2 - (buttonWidth + interval) * (PinRow - 1) - buttonWidth/2;
            List<Integer> result = GetRotate(tx, ty, buttonWidth, buttonWidth, num);
            // Moves from centred, y-up coordinates back to panel coordinates of the top-left
            // corner, shifted by the margin.
            int newX = borderWidth + result.get(0) + gridWidth / 2;
            int newY = borderWidth + gridWidth / 2 - result.get(1);

            // The height includes the interval so that BGAPinPanel's function label fills the gap
            // under each ball.
            InitButton(i, false,PinoutUtil.bga_pin,
                        newX, newY, buttonWidth, buttonWidth + interval);
        }

        // fill the middle area of the 176 and 240 pin BGA packages with VSS balls
        boolean isFillingArea = false;
        // The indices are used as both rows and columns, so each fill is a 5x5 block. For 176 pins
        // that is rows F..K and columns 6..10.
        int minFillIndex = 0, maxFillIndex = 0;
        if (GlobalVariables.getInstance().GetPinPackageNum() == 176) {
            isFillingArea = true;
            minFillIndex = 6;
            maxFillIndex = 10;
        } else if (GlobalVariables.getInstance().GetPinPackageNum() == 240) {
            isFillingArea = true;
            minFillIndex = 7;
            maxFillIndex = 11;
        }

        if (isFillingArea) {
            for (int fillRow = minFillIndex; fillRow <= maxFillIndex; fillRow++) {
                for (int column = minFillIndex; column <= maxFillIndex; column++) {
                    String PinNum = "(" + getAlpha(fillRow) + String.valueOf(column) + ")-" + "VSS-Reset State";
                    // These balls are added straight to the panel and are not entered in PinPanels
                    // or buttonIndexByName.
                    RoundButton button = new RoundButton();

                    // Rotate the package
                    int num = (RotateNum + 4) % 4;
                    int tx = (buttonWidth + interval) * (column - 1) - gridWidth / 2 + buttonWidth/2;
                    int ty = gridWidth/2 - (buttonWidth + interval) * (fillRow - 1) - buttonWidth/2;
                    List<Integer> result = GetRotate(tx, ty, buttonWidth, buttonWidth, num);
                    int newX = borderWidth + result.get(0) + gridWidth / 2;
                    int newY = borderWidth + gridWidth / 2 - result.get(1);

                    button.setBounds(newX, newY, buttonWidth, buttonWidth);
                    Color colorY = new Color(255, 255, 145);        // color_rgb(255, 255, 145), light yellow
                    button.setBackground(colorY);
                    button.setToolTipText(PinNum);

                    button.setMargin(new Insets(0, 0, 0, 0));
                    button.setText("VSS");
                    button.setFont(font);
                    jPanelPackage.add(button);
                }
            }
        }
    }

    /**
     * Compute the row number by a alpha string.
     * @param Alpha string indicates the row number.
     * @return an integer represents the pin row number.
     */
    private int getRow(String Alpha) {
        switch(Alpha) {
            case "A": return 1;
            case "B": return 2;
            case "C": return 3;
            case "D": return 4;
            case "E": return 5;
            case "F": return 6;
            case "G": return 7;
            case "H": return 8;
            case "J": return 9;
            case "K": return 10;
            case "L": return 11;
            case "M": return 12;
            case "N": return 13;
            case "P": return 14;
            case "R": return 15;
            case "T": return 16;
            case "U": return 17;
            default : return -1;
        }
    }

    /**
     * Compute the row alpha string by a integer number.
     * @param Row the pin row number.
     * @return the row alpha string.
     */
    private String getAlpha(int Row) {
        switch(Row) {
            case 1: return "A";
            case 2: return "B";
            case 3: return "C";
            case 4: return "D";
            case 5: return "E";
            case 6: return "F";
            case 7: return "G";
            case 8: return "H";
            case 9: return "J";
            case 10: return "K";
            case 11: return "L";
            case 12: return "M";
            case 13: return "N";
            case 14: return "P";
            case 15: return "R";
            case 16: return "T";
            case 17: return "U";
            default : return " ";
        }
    }

    /**
     * Function used to get the rotate coordinates when rotate the package.
     * @param sx coordinate before rotate in X axis
     * @param sy coordinate before rotate in Y axis
     * @param width pin button width
     * @param height pin button height
     * @param num rotate number
     * @return coordinates after rotate
     */
    private List<Integer> GetRotate(int sx, int sy, int width, int height, int num){
        List<Integer> result = new ArrayList<>();
        int rx = 0, ry = 0;
        if (num == 0) {
            rx = sx - width / 2;
            ry = sy + height / 2;
        } else if (num == 1) {
            rx = sy - height / 2;
            ry = -sx + width / 2;
        } else if (num == 2) {
            rx = -sx - width / 2;
            ry = -sy + height / 2;
        } else if (num == 3) {
            rx = -sy - height / 2;
            ry = sx + width / 2;
        }
        result.add(rx);
        result.add(ry);
        return result;
    }
}
