package com.cyralix.pinoutview.pinpackage;

import com.cyralix.pinoutview.utils.PinoutUtil;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a two-column package: the first half of the pins on the left, the second half on the
 * right.
 */
public class PackageTSSOP extends PackageAbstract {
    
    @SuppressWarnings("Duplicates")
    @Override
    public void UpdatePackagePanel() {

        jPanelPackage.removeAll();
        PinoutUtil.getInstance().buttonIndexByName.clear();

        isTSSOP = true;
        
        int PackageNum = GlobalVariables.getInstance().GetPinPackageNum();
        PackageImageView imageView = new PackageImageView();
        String path = GeneralPathUtil.ResourcePath + "icons" + File.separator + "package" + File.separator + "Package_TSSOP.bmp";
        imageView.setImagePath(path, 90 * ((RotateNum + 4) % 4));
        
        int imgWidth = imageView.getPreferredSize().width;
        int imgHeight = imageView.getPreferredSize().height;
        // The halved width holds only until the end of this method, which puts the full width
        // back, so odd widths keep their last pixel. An exception in between leaves it halved.
        int FullViewWidth = PackageViewWidth;
        PackageViewWidth /= 2;
        int PackageWidth = PackageViewWidth;
        int PictureWidth = 0;
        int PictureHeight = 0;
        // Trims the size to a multiple of the pins per side. Example: 200 with 28 pins gives 196
        // and buttonHeight 14.
        if (PackageViewWidth % (PackageNum/2) != 0) {
            PackageWidth = PackageViewWidth - PackageViewWidth % (PackageNum/2);
        }
        jPanelPackage.setSize(PackageWidth, PackageWidth);
        jPanelPackage.setLocation(CenterX - PackageWidth / 2, CenterY - PackageWidth / 2);
        int PackageX = 0, PackageY = 0;

        int buttonHeight = PackageWidth/(PackageNum/2);
        int buttonWidth = 0;
        int buttonInteval = 0;
        
        // even rotation: pin columns on the left and right of the body
        if ((RotateNum + 4) % 2 == 0) {
            // The picture fills the height and keeps the image aspect ratio. The remaining width
            // is split between the two pin columns.
            PictureHeight = PackageViewWidth;
            PictureWidth = PictureHeight*imgWidth/imgHeight;
            buttonWidth = (PackageViewWidth - PictureWidth) / 2;
            buttonInteval = PictureWidth;
            // Centres the pin-body-pin strip inside the trimmed PackageWidth.
            PackageX = (PackageWidth - PictureWidth) / 2 - buttonWidth;

            imageView.setBounds(PackageX+buttonWidth, PackageY, PictureWidth, PictureHeight);
        } else {
            // The image is turned 90 degrees, so its width and height swap roles.
            PictureWidth = PackageViewWidth;
            PictureHeight = PictureWidth*imgHeight/imgWidth;
            buttonWidth = (PackageViewWidth-PictureHeight)/2;
            buttonInteval = PictureHeight;
            PackageX = (PackageWidth - PictureHeight) / 2 - buttonWidth;

            imageView.setBounds(PackageY, PackageX+buttonWidth, PictureWidth, PictureHeight);
        }
        jPanelPackage.add(imageView);

        PinPanels = new PinPanel[PackageNum];

        // LEFT,pin from small index to big index from top to bottom
        for (int i = 0; i < PackageNum / 2; i++) {
            int Index = i;

            // Rotate the package
            int num = (RotateNum + 4) % 4;
            // Pin centre relative to the centre of the trimmed PackageWidth, about which the strip
            // is placed, with y pointing up, as expected by GetRotate.
            int tx = PackageX - PackageWidth / 2 + buttonWidth/2;
            int ty = PackageWidth/2 - (PackageY + i * buttonHeight) - buttonHeight/2;
            List<Integer> result = GetRotate(tx, ty, buttonWidth, buttonHeight, num);
            int newX = result.get(0) + PackageWidth / 2;
            int newY = PackageWidth / 2 - result.get(1);

            if ((RotateNum + 4) % 2 == 0){
                InitButton(Index, false, num,
                        newX, newY, buttonWidth, buttonHeight);
            }else{
                // On a quarter turn the pins lie flat, so width and height are swapped.
                InitButton(Index, true, num,
                        newX, newY, buttonHeight, buttonWidth);
            }
            
        }

        // RIGHT
        for (int i = 0; i < PackageNum / 2; i++) {
            int Index = i + PackageNum / 2;

            // Rotate the package
            int num = (RotateNum + 4) % 4;
            int tx = PackageX + buttonWidth + buttonInteval - PackageWidth / 2 + buttonWidth/2;
            // The right column counts upward, so numbering continues counter-clockwise from the
            // left column.
            int ty = PackageWidth/2 - (PackageY + (PackageNum / 2 - i - 1) * buttonHeight) - buttonHeight/2;
            List<Integer> result = GetRotate(tx, ty, buttonWidth, buttonHeight, num);
            int newX = result.get(0) + PackageWidth / 2;
            int newY = PackageWidth / 2 - result.get(1);

            if ((RotateNum + 4) % 2 == 0){
                // This gives the direction opposite the left column: 2 for num 0, 0 for num 2, 3
                // for num 1, 1 for num 3.
                InitButton(Index, false, 2 - num,
                        newX, newY, buttonWidth, buttonHeight);
            }else{
                InitButton(Index, true, 4 - num,
                        newX, newY, buttonHeight, buttonWidth);
            }
        }
        PackageViewWidth = FullViewWidth;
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
