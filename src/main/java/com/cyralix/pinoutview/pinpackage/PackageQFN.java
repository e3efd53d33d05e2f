/*
 * Builds a square pin view: the package body picture in the middle, a strip of pin panels along
 * each edge and four dark squares at the body's corners. Each update clears the panel and the
 * name-to-button map, then rebuilds everything from the global pin count and the current
 * PackageViewWidth. The rotation count picks which quarter of the pin numbers lands on each side.
 */
package com.cyralix.pinoutview.pinpackage;

import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;

import java.awt.Color;

import javax.swing.JPanel;

public class PackageQFN extends PackageAbstract {

    // first pin index of each side, selected by rotation
    int[] sideStartIndex = new int[4];

    @SuppressWarnings("Duplicates")
    @Override
    public void UpdatePackagePanel() {
        // Clearing first keeps repeated updates, such as after a rotation, from stacking old
        // panels on new ones.
        jPanelPackage.removeAll();
        PinoutUtil.getInstance().buttonIndexByName.clear();
          
        int PackageNum = GlobalVariables.getInstance().GetPinPackageNum();
        sideStartIndex[0] = 0;
        // Unrotated, the starts are left 0, top 3N/4, right N/2, bottom N/4, so numbers run
        // counterclockwise from the top of the left side.
        sideStartIndex[1] = PackageNum/4*3; 
        sideStartIndex[2] = PackageNum/2;
        sideStartIndex[3] = PackageNum/4;
        
        int directionNum = PackageNum/4;
        int PictureWidth = PackageViewWidth / 3;
        // Trimming gives each pin a whole-pixel height; e.g. 300 wide with 48 pins: 100 becomes
        // 96, pinHeight 8, pinWidth 102. Fewer than 4 pins makes directionNum zero and the modulo
        // throws ArithmeticException.
        if (PictureWidth%directionNum!=0){
            PictureWidth = PictureWidth - PictureWidth % directionNum;
        }
        int PictureHeight = PictureWidth;
        int pinWidth = (PackageViewWidth - PictureWidth) / 2;
        int pinHeight = PictureWidth / directionNum;
        int PackageWidth = PackageViewWidth;
        
        jPanelPackage.setSize(PackageWidth,PackageWidth);
        jPanelPackage.setLocation(CenterX - PackageWidth / 2, CenterY - PackageWidth / 2);
        
        PackageImageView imageView = new PackageImageView();
        String path = GeneralPathUtil.ResourcePath + "icons/package/Package_LQFP.bmp";
        imageView.setImagePath(path,90*((RotateNum+4)%4));
        imageView.setBounds(pinWidth, pinWidth, PictureWidth, PictureHeight);
        jPanelPackage.add(imageView);
        
        PinPanels = new PinPanel[PackageNum];
        // LEFT
        for (int i = 0; i < PackageNum/4; i++){
            // Each side reads its start through (4-RotateNum+k)%4, so raising RotateNum by one
            // moves each run one side clockwise.
            int Index = i + sideStartIndex[(4-RotateNum)%4];
            InitButton(Index, false, PinoutUtil.left_pin, 0, pinWidth + i * pinHeight, pinWidth, pinHeight);
        }
        // RIGHT
        for (int i = 0; i < PackageNum/4; i++){
            int Index = i + sideStartIndex[(4-RotateNum+2)%4];
            InitButton(Index, false, PinoutUtil.right_pin, PictureWidth + pinWidth, pinWidth + (PackageNum/4-i-1)*pinHeight, pinWidth, pinHeight);
        }
        // TOP
        for (int i = 0; i < PackageNum/4; i++){
            int Index = i + sideStartIndex[(4-RotateNum+1)%4];  
            InitButton(Index, true, PinoutUtil.top_pin, pinWidth + (PackageNum/4-i-1)*pinHeight, 0, pinHeight, pinWidth);
        }
        // BOTTOM
        for (int i = 0; i < PackageNum/4; i++){
            int Index = i + sideStartIndex[(4-RotateNum+3)%4];  
            InitButton(Index, true, PinoutUtil.bottom_pin, pinWidth + i * pinHeight, PictureWidth + pinWidth, pinHeight, pinWidth);
        }
        
        // dark squares marking the four corners of the package body
        int cornerSize = (int) (pinWidth*0.2);
        // Each square is a fifth of pinWidth, truncated, and sits in the empty corner between two
        // pin strips, touching a picture corner; e.g. pinWidth 102 gives 20-pixel squares spanning
        // 82 to 102.
        Color color = new Color(85, 85, 85);
        JPanel jPanel1 = new JPanel();
        jPanel1.setBounds(pinWidth - cornerSize, pinWidth - cornerSize, cornerSize, cornerSize);
        jPanel1.setBackground(color);
        JPanel jPanel2 = new JPanel();
        jPanel2.setBounds(pinWidth + PictureWidth , pinWidth - cornerSize, cornerSize, cornerSize);
        jPanel2.setBackground(color);
        JPanel jPanel3 = new JPanel();
        jPanel3.setBounds(pinWidth - cornerSize, pinWidth + PictureHeight, cornerSize, cornerSize);
        jPanel3.setBackground(color);
        JPanel jPanel4 = new JPanel();
        jPanel4.setBounds(pinWidth + PictureWidth , pinWidth + PictureHeight, cornerSize, cornerSize);
        jPanel4.setBackground(color);
        jPanelPackage.add(jPanel1);
        jPanelPackage.add(jPanel2);
        jPanelPackage.add(jPanel3);
        jPanelPackage.add(jPanel4);
    }
}
