/*
 * Draws a layered panel every frame: an inner pair of buttons that scroll left one pixel per draw
 * and wrap back to that widget's right edge, then a top image, two stacked buttons and a bottom
 * image, all placed from this sprite's current bounds.
 */
package app.proto;

import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

public class DualButtonPanel extends Sprite {
   
	@Override
	public void draw(Graphics g) {
        pairPanel.draw(g);
        g.drawImageAligned(topImage, getPosX(), getBottom(), 33);
        leftButton.place(getRight(), getTop()+136, 24);
        leftButton.draw(g);
        // Placed from the left button's just-updated bounds, so the left button must be placed
        // before this line in each frame.
        rightButton.place(leftButton.getLeft(), leftButton.getTop()+48, 3);
        rightButton.draw(g);     
        g.drawImageAligned(bottomImage, getLeft() + 24, getTop() + 40, 20);
	}

	private Image topImage;
	private Image bottomImage;
	private ButtonPairWidget pairPanel;
	private ImageLayer leftButton,rightButton;
	
	private class ButtonPairWidget extends Sprite {
		
        @Override
        public void draw(Graphics g) {
            // A button whose right edge has reached 0 or less restarts at this widget's right
            // edge, then moves one pixel left on every draw.
            if(okButton.getRight() <= 0) {
                okButton.place(getRight(), getTop(), 20);
            }
            okButton.setPosX(okButton.getLeft() - 1);
            if(cancelButton.getRight() <= 0) {
                cancelButton.place(getRight(), getTop(), 20);
            }
            cancelButton.setPosX(cancelButton.getLeft() - 1);
            okButton.draw(g);
            cancelButton.draw(g);
        }

        private ImageLayer okButton,cancelButton;
	}
}
