/*
 * Loads an image file, rotates it clockwise by a given angle into a new RGB image sized to the
 * rotated bounds, and paints it stretched to the component's current size, or at its own size
 * while the component has none. Until setImagePath succeeds, nothing is drawn and the preferred
 * size is 0x0.
 */
package com.cyralix.pinoutview.pinpackage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class PackageImageView extends Component{

    private static final long serialVersionUID = 1L;
    
    private BufferedImage packageImage;
    
    /**
     * 设置图片路径和显示方向
     * @param path 图片路径
     * @param angel 图片显示方向
     */
    public void setImagePath(String path, int angel){
        try {
            Image image = ImageIO.read(new File(path));
            packageImage = rotateImage(image, angel);
        } catch (IOException e) {
            // On a read failure the trace is printed and any earlier image stays shown.
            e.printStackTrace();
        }
    }

    @Override
    public  void paint(Graphics g){
        if(packageImage != null){
            if(getWidth() > 0 && getHeight() > 0){
                g.drawImage(packageImage, 0, 0,getWidth(),getHeight(), null);
            }else{
                // Only reached before layout gives the component a size.
                g.drawImage(packageImage,  0, 0, null);
            }
        }
    }
    
    @Override
    public Dimension getPreferredSize(){
        if(packageImage != null){
            if(getWidth() > 0 && getHeight() > 0){
                // Once laid out, the preferred size simply echoes the current size.
                return new Dimension(getWidth(),getHeight());
            }else{
                return new Dimension(packageImage.getWidth(),packageImage.getHeight());
            }
        }else{

            return new Dimension(0,0);

        }
    }
    
    /**
     * 把一个图片顺时针旋转一定角度
     * @param image 传入的图片
     * @param angel 顺时针旋转的角度
     */
    private BufferedImage rotateImage(Image image, int angel){

        int imageW = image.getWidth(null);
        int imageH = image.getHeight(null);

        Rectangle imageRec = getNewImageSize(new Rectangle(new Dimension(imageW, imageH)), angel);
        
        // A new image starts all black and has no alpha, so corners the rotated picture leaves
        // uncovered stay black.
        BufferedImage bufferedImage = new BufferedImage(imageRec.width, imageRec.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = bufferedImage.createGraphics();
        // Shifting by half the size difference centres the original in the larger canvas, and
        // rotating about the original's centre keeps it there.
        g2.translate((imageRec.width - imageW)/2, (imageRec.height - imageH)/2);
        g2.rotate(Math.toRadians(angel), imageW/2, imageH/2);
        g2.drawImage(image, null, null);
        return bufferedImage;

    }

    /**
     * 获取旋转指定角度后得到的新的矩形大小
     * @param rect 原矩形
     * @param angel 旋转的角度
     */
    private Rectangle getNewImageSize(Rectangle rect, int angel){

        double cosValue = Math.abs(Math.cos(Math.toRadians(angel)));
        double sinValue = Math.abs(Math.sin(Math.toRadians(angel)));

        // For 100x50 at 30°: 86+25=111 wide and 43+50=93 high, each term truncated on its own.
        int imageW = (int)(rect.width * cosValue) + (int)(rect.height * sinValue);
        int imageH = (int)(rect.height * cosValue) + (int)(rect.width * sinValue);

        return new Rectangle(new Dimension(imageW, imageH));
    
    }
    

}
