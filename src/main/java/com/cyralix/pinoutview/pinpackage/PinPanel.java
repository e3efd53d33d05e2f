package com.cyralix.pinoutview.pinpackage;

import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.GD32PinPad;
import com.cyralix.venustool.controlconflict.ControlConflict;
import com.cyralix.venustool.mcubasestruct.NodeStruct;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * @brief This class help to create a new PinPanel objects for PinoutPanel Drawing.
 */
public class PinPanel extends JPanel {
    /**
     * Sides are coded 0 to 3. On 0 and 2 the button and label sit side by side, with the button on
     * the right for 0 and on the left for 2. On 1 and 3 they are stacked, with the button at the
     * bottom for 1 and at the top for 3.
     */
    private int direction = 0;
    /**
     * This is a divisor, not a percentage: WordSize = length / wordSizePercent, so a 200 px length
     * with 20 gives a 10 pt font.
     */
    private int wordSizePercent = 20;
    /**
     * Fraction of the panel's long side given to the button; the label gets the rest.
     */
    private double buttonPercent = 0.2;// To create the config label and the button
    private Font font;
    private boolean isTSSOP = false;
    
    // Pin object and its label
    protected JButton PinButton = new JButton();
    private RotateLabel PinButtonLabel = new RotateLabel(0);
    private RotateLabel PinConfigLabel = new RotateLabel(0);

    // WordSize of the both font Pintfun and ButtonLabel
    private int WordSize = 0;

    /**
     * @brief Creates a PinPanel with the default size settings.
     */
    public PinPanel() {
        
    }
    
    /**
     * @brief Creates a PinPanel whose font and button size depend on the package pin count
     * and on whether it is a TSSOP package.
     */
    public PinPanel(boolean _isTSSOP) {
        
        // Larger packages get smaller fonts and narrower buttons. Counts under 100 keep the field
        // defaults.
        if((GlobalVariables.getInstance().GetPinPackageNum() >= 100)&&(GlobalVariables.getInstance().GetPinPackageNum() < 128)) {
            wordSizePercent = 30;
            buttonPercent = 0.15;
        }else if((GlobalVariables.getInstance().GetPinPackageNum() >= 128)&&(GlobalVariables.getInstance().GetPinPackageNum() <= 144)) {
            wordSizePercent = 40;
            buttonPercent = 0.1;
        }else if(GlobalVariables.getInstance().GetPinPackageNum() > 144) {
            wordSizePercent = 50;
            buttonPercent = 0.1;
        }
        // Applied after the pin-count rules, so TSSOP always wins regardless of pin count.
        if(_isTSSOP == true) {
            isTSSOP = true;
            buttonPercent = 0.3;
            wordSizePercent = 12;
        }
    }

    /**
     * @brief This function will set the PinPanel object layout settings.
     * @param Index The index of the PinPanel
     * @param direction Side of the package the pin is placed on
     * @param x, y, width, hight Properties of the whole PinPanel object
     */
    public void Init(int Index, int direction, int x, int y, int width, int height) {
        this.setLayout(null);
        this.setBounds(x, y, width, height);
        this.direction = direction;
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(null);
        labelPanel.setBorder(null);
        labelPanel.setBackground(Color.white);

        PinButton.setMargin(new Insets(0, 0, 0, 0));
        PinButton.setLayout(null);// set free layout
        PinButton.setBorder(BorderFactory.createEtchedBorder());
        PinButton.setBackground(PinoutUtil.getInstance().Color_DEFAULT);

        if((direction == PinoutUtil.left_pin)||(direction == PinoutUtil.right_pin)) {
            // Both casts truncate, so the two parts can total one pixel less than width: 101 * 0.2
            // gives 20 and 101 * 0.8 gives 80.
            int PinButtonWidth = (int) (width * buttonPercent);
            int PinconfigWidth = (int) (width * (1 - buttonPercent));// Configure Label Size
            if (direction == PinoutUtil.left_pin) {
                PinButton.setBounds(width-PinButtonWidth,0, PinButtonWidth, height);// set button location&size
                labelPanel.setBounds(0, 0, PinconfigWidth, height);
                PinConfigLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (direction == PinoutUtil.right_pin) {
                PinButton.setBounds(0,0, PinButtonWidth, height);// set button location&size
                labelPanel.setBounds(width-PinconfigWidth, 0, PinconfigWidth, height);
                PinConfigLabel.setHorizontalAlignment(SwingConstants.LEFT);
            }
            // Integer division; a width smaller than wordSizePercent yields a 0 pt font.
            WordSize = width/wordSizePercent;
            PinConfigLabel.setBounds(0,0, PinconfigWidth, height);
            PinButtonLabel.setBounds(0,0, PinButtonWidth, height);
        }
        else {
            int PinButtonHeight = (int) (height * buttonPercent);
            int PinconfigHeight = (int) (height * (1-buttonPercent));// Configure Label Size
            WordSize = height/wordSizePercent;
            // Vertical sides replace both labels with rotated ones. Text set before Init is lost,
            // so call setPinFun and setPinName after Init.
            PinConfigLabel= new RotateLabel(270);
            // The square is shifted left to centre it on the column. With height 100,
            // buttonPercent 0.2 and width 20, PinconfigHeight is 80 and x is -30.
            PinConfigLabel.setBounds(-((PinconfigHeight-width)/2), 0, PinconfigHeight, PinconfigHeight);
            PinButtonLabel= new RotateLabel(270);
            PinButtonLabel.setBounds(-((PinButtonHeight-width)/2), 0, PinButtonHeight, PinButtonHeight);
            if (direction == PinoutUtil.top_pin) {
                PinButton.setBounds(0,height - PinButtonHeight, width, PinButtonHeight);// set button location&size
                labelPanel.setBounds(0, 0, width, PinconfigHeight);
                PinConfigLabel.setHorizontalAlignment(SwingConstants.LEFT);
            } else if (direction == PinoutUtil.bottom_pin) {
                PinButton.setBounds(0,0, width, PinButtonHeight);// set button location&size
                labelPanel.setBounds(0, height-PinconfigHeight, width, PinconfigHeight);
                PinConfigLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            }
        }
        
        

        // TSSOP packages use bold text even when not highlighted.
        font = new Font("Arial", Font.PLAIN, WordSize);
        if(isTSSOP == true) {
            font = new Font("Arial", Font.BOLD, WordSize);
        }
        PinConfigLabel.setFont(font);
        PinButtonLabel.setHorizontalAlignment(SwingConstants.CENTER);
        labelPanel.add(PinConfigLabel);// add the config label to the label panel
        PinButtonLabel.setFont(font);
        PinButton.add(PinButtonLabel);// Add the label to the BUtton
        add(PinButton);
        add(labelPanel);
        setBackground(Color.white);
    }

    /**
     * @brief This function will set the pin function string beside the PinButton
     * @param funText The string content of the pin function listed beside the
     * pinbutton
     */
    public void setPinFun(String funText) {
        // The two spaces go on the side that faces the button, matching the label alignment set in
        // Init.
        if (direction == PinoutUtil.left_pin || direction == PinoutUtil.bottom_pin) {
            funText = funText + "  ";
            PinConfigLabel.setText(funText);
        } else {
            funText = "  " + funText;
            PinConfigLabel.setText(funText);
        }
    }

    /**
     * @brief This function will set the pin name on the Pin button
     */
    public void setPinName(String pinName) {
        PinButtonLabel.setText(pinName);
    }

    /**
     * @brief This function will set the highlighted state of GD32PinPadObj object
     * @details If this pin is highlighted by the selected module, its label becomes bold and its
     * border raised; a "Timer" flashes the button background once
     */
    public void setHighlightedState(GD32PinPad GD32PinPadObj) {
        // If the pin is not set to highlight, return directly
        if (!PinoutUtil.getInstance().highlightedPinList.contains(GD32PinPadObj.getPinName())) {
            return;
        }

        // The flash is skipped when isCubeRoverTest is set, but bold and border below are still
        // applied.
        if (PinoutUtil.getInstance().isHighlightedPin &&
                !GlobalVariables.getInstance().isCubeRoverTest) {
            // The task runs at once on the timer's own thread, so the sleeps below do not block
            // the caller. The colour changes are handed to the event thread in order, and the
            // timer ends its thread once this one task is done.
            int usedType = GD32PinPadObj.getPinUsedType();
            // Captured here, so the flash restores whatever colour the caller set just before.
            Color pinColor = PinButton.getBackground();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    timer.cancel();
                    // Runs once: one 300 ms wait, then default colour for 200 ms, then restore.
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
                        // Using the pin index to get the current pin using state after the flash
                        GD32PinPad GD32PinPadObjTemp = GlobalVariables.getInstance().GetPinInfo(GD32PinPadObj.getPinIndex());
                        // A missing pin keeps the restored colour.
                        if(GD32PinPadObjTemp == null){
                            return;
                        }
                        // The state may change during the flash. The button is recoloured only if the
                        // used type differs from the one at the flash's start, and a new type of 4 keeps
                        // the restored colour.
                        if (GD32PinPadObjTemp.getPinUsedType() != usedType) {
                            if (GD32PinPadObjTemp.getPinUsedType() == 0) {
                                PinButton.setBackground(PinoutUtil.getInstance().Color_DEFAULT);
                            } else if (GD32PinPadObjTemp.getPinUsedType() == 2
                                    || GD32PinPadObjTemp.getPinUsedType() == 3) {
                                PinButton.setBackground(PinoutUtil.getInstance().Color_AUTO_SELECTED);
                            } else if (GD32PinPadObjTemp.getPinUsedType() == 1) {
                                PinButton.setBackground(PinoutUtil.getInstance().Color_MANU_SELECTED);
                            }
                        }
                    });

                }
            }, 0);
        }

        // Applied immediately, without waiting for the flash.
        font = new Font("Arial", Font.BOLD, WordSize);
        PinButtonLabel.setFont(font);
        PinButton.setBorder(BorderFactory.createRaisedBevelBorder());
    }

    /**
     * @brief This function will remove the highlighted state of the pin button
     */
    public void removeHighlightedState() {
        font = new Font("Arial", Font.PLAIN, WordSize);
        PinButtonLabel.setFont(font);
        PinButton.setBorder(BorderFactory.createEtchedBorder());
    }

    /**
     * @brief This function will set pin state of GD32PinPadObj object
     */
    public void setPinState(GD32PinPad GD32PinPadObj) {
        String PinName = GD32PinPadObj.getPinName();
        String DisplayName = GD32PinPadObj.getDisplayName();
        String PinNumber = GD32PinPadObj.getPinNumberStr();
        String functionName = GD32PinPadObj.getPinUsedFunctionStr();
        String pinUseLabel = GD32PinPadObj.getPinUseLabel();

        String pinoutStr = "";
        //The pin will set to common or Power pin -->only set the background and the tooltip of the Pin button
        if(GD32PinPadObj.getPinType() == 1 || GD32PinPadObj.isDisablePin()) {
            PinButton.setBackground(PinoutUtil.getInstance().Color_POWER_PIN);
            String htmltext = "<html>(" + PinNumber + ")-" + PinName + "</html>";
            if(DisplayName.equals("")){
                htmltext = "<html>(" + PinNumber + ")-" + PinName+ "</html>";
            }else{
                htmltext = "<html>(" + PinNumber + ")-" + DisplayName + "</html>";
            }
            PinButton.setToolTipText(htmltext);
            return;
        }
        
        // Set the panel background to Config or Default
        if(GD32PinPadObj.getPinUsedType() == 0){
            PinButton.setBackground(PinoutUtil.getInstance().Color_DEFAULT);
            functionName = "Reset State";
            setPinFun("");
            GD32PinPadObj.setPinUseLabel("");
            setBackground(Color.white);
            removeHighlightedState();
        }
        else{
            // A user label replaces the function text only when it is non-empty and user labels
            // are shown.
            setPinFun(functionName);//If the user label is not empty and shown, replace the function with it
            if(!pinUseLabel.equals("") && GlobalVariables.getInstance().isShowUserLabel){
                setPinFun(pinUseLabel);
            }
            setBackground(PinoutUtil.getInstance().Color_Config);
        }

        // Only auto-selected types 2 and 3 trigger highlighting.
        if (GD32PinPadObj.getPinUsedType() == 2 ||
                GD32PinPadObj.getPinUsedType() == 3) {
            PinButton.setBackground(PinoutUtil.getInstance().Color_AUTO_SELECTED);
            setHighlightedState(GD32PinPadObj);
        }
        else if(GD32PinPadObj.getPinUsedType() == 1){
            PinButton.setBackground(PinoutUtil.getInstance().Color_MANU_SELECTED);
        }
        //Pins set as unused get the Color_UNUSED_AUTO_USED color
        else if(GD32PinPadObj.getPinUsedType() == 4){
            PinButton.setBackground(PinoutUtil.getInstance().Color_UNUSED_AUTO_USED);
        }

        // Tooltip reads "(number)-name-function", with DisplayName in place of PinName when it is
        // set. For type 0 the function is "Reset State".
        String htmltext = "<html>(" + PinNumber + ")-" + String.join("-", PinName, functionName);
        if(!DisplayName.equals("")){
            htmltext = "<html>(" + PinNumber + ")-" + String.join("-", DisplayName, functionName);
        }
        // When pin about node control/prepherial, it will indicate the pin Button
        if(PinoutUtil.getInstance().pinPeritreeRelateMap.containsKey(PinName))
        {
            List<NodeStruct> nodeList = PinoutUtil.getInstance().pinPeritreeRelateMap.get(PinName);
            for(int i = 0; i < nodeList.size(); i++)
            {
                NodeStruct nodeObj = nodeList.get(i);
                String periName = ControlConflict.getModuleByNode(nodeObj).getNodeName();
                // Each related node adds a numbered line "peripheral--node--value", counting from
                // 1.
                pinoutStr += "<br>" + String.valueOf(i + 1)+". "+  
                String.join("--",periName, nodeObj.getNodeName(), nodeObj.getValue());
            }
            
        }
        if(!pinoutStr.equals("")){
            htmltext += "<br>Pinout control: " + pinoutStr;
        }
        // Closed last so the optional control section stays inside the html.
        htmltext += "</html>";
        PinButton.setToolTipText(htmltext);
    }

    /**
     * @brief This function will set the pin node setting for Search Bar
     */
    public void setSearchPinState() {
        PinButton.setBackground(PinoutUtil.getInstance().Color_Search_PIN);
    }


    public JButton getPinButton(){
        return PinButton;
    }

}
