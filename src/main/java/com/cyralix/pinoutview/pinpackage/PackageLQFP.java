/*
 * Builds a square pin view: the package body picture in the middle and a strip of pin panels along
 * each of its four edges, rebuilt from scratch on every update. The global pin count sets how many
 * pins go on each side. The rotation count picks which quarter of the pin numbers lands on which
 * side, and the picture gets the same count as degrees.
 */
package com.cyralix.pinoutview.pinpackage;

import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;

/**
 * LQFP package view with pins on all four sides.
 */

public class PackageLQFP extends PackageAbstract {

    // first pin index of each side, selected by rotation
    int[] sideStartIndex = new int[4];

    @SuppressWarnings("Duplicates")
    @Override
    public void UpdatePackagePanel() {
        jPanelPackage.removeAll();
        PinoutUtil.getInstance().buttonIndexByName.clear();
          
        int PackageNum = GlobalVariables.getInstance().GetPinPackageNum();
        sideStartIndex[0] = 0;
        // Unrotated, the starts are left 0, top 3N/4, right N/2, bottom N/4, so numbers run
        // counterclockwise; e.g. 64 pins gives 0, 48, 32, 16.
        sideStartIndex[1] = PackageNum/4*3; 
        sideStartIndex[2] = PackageNum/2;
        sideStartIndex[3] = PackageNum/4;
        
        int directionNum = PackageNum/4;
        int PictureWidth = PackageViewWidth / 3;
        // Trimming to a multiple of the per-side count gives every panel the same whole-pixel
        // height; e.g. view 300 with 64 pins: 100 becomes 96, pinHeight 6, pinWidth 102. Fewer
        // than 4 pins makes directionNum zero and this modulo throws.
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
            // Raising RotateNum by one moves each run one side clockwise; at RotateNum 1 the left
            // side takes the run starting at N/4.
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
            // Top and bottom panels are transposed, pinHeight wide and pinWidth tall; top runs
            // right to left.
            InitButton(Index, true, PinoutUtil.top_pin, pinWidth + (PackageNum/4-i-1)*pinHeight, 0, pinHeight, pinWidth);
        }
        // BOTTOM
        for (int i = 0; i < PackageNum/4; i++){
            int Index = i + sideStartIndex[(4-RotateNum+3)%4];  
            InitButton(Index, true, PinoutUtil.bottom_pin, pinWidth + i * pinHeight, PictureWidth + pinWidth, pinHeight, pinWidth);
        }

    }
}
