/*
 * The view shown before play starts: an animated red icon, a word image and a blinking grey hint
 * label drawn over a ProgressPanel frame. The width is the sum of the three parts plus 10, and the
 * frame is 5 narrower. hovered is set by GameScreen on press and cleared on release; it shifts the
 * frame one pixel right and down as press feedback. The hint label is drawn only while blinkOn is
 * true.
 */
package app.game3;

import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

import javax.graphics.Graphics;

public class TitlePanel extends Sprite
{
    private boolean hovered;
    private byte blinkCounter;
    private boolean blinkOn;
    private RedIconAnimation icon;
    private ImageLayer wordImage;
    private TextLabel hintLabel;
    private ProgressPanel frame;

    public TitlePanel(){
        hovered = false;
        blinkCounter = 0;
        blinkOn = false;
        icon = new RedIconAnimation();
        wordImage = new ImageLayer(loadImage("wordchang.png", 9));
        // The label's width is measured from this text and font, so the panel and frame widths
        // depend on it.
        hintLabel = new TextLabel(Fonts.fontSize16, ("\uFF08\u5355\u51FB\u6B64\u5904\u53C2\u8D5B\uFF09"));
        hintLabel.setBaseColor(0xcccccc);
        int width = icon.getWidth() + wordImage.getWidth() + hintLabel.getWidth() + 10;
        frame = new ProgressPanel(width - 5);
        this.setRect(posX, posY, width, frame.getHeight(), alignment);
    }
    
    @Override
    public void draw(Graphics g2){
        if(hovered)
            frame.place(getLeft() + 24, getPosY() + 1, 6);
        else
            frame.place(getLeft() + 23, getPosY(), 6);
        icon.place(getLeft(), frame.getPosY() - 8, 6);
        // The word image and label sit one pixel below the frame's position, and the label starts
        // 3 pixels after the word image.
        wordImage.place(icon.getRight() + 13, frame.getPosY() + 1, 6);
        hintLabel.place(wordImage.getRight() + 3, frame.getPosY() + 1, 6);
        frame.draw(g2);
        icon.draw(g2);
        wordImage.draw(g2);
        // the hint text blinks, toggling every 10 frames
        blinkCounter++;
        if(blinkCounter % 10 == 0){
            blinkOn = !blinkOn;
            // Resetting keeps the byte counter between 1 and 10, far from its 127 limit.
            blinkCounter = 0;
        }
        // The label starts hidden and first appears on the tenth draw.
        if(blinkOn)
            hintLabel.draw(g2);
    }

    public void setHovered(boolean flag){
        hovered = flag;
    }

    public boolean isHovered(){
        return hovered;
    }



}
