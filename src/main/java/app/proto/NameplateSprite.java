/*
 * Confirmation dialog that also draws a white name label inside its frame, with an overlay sized
 * to that label.
 */
package app.proto;

import javax.graphics.Font;
import javax.graphics.Graphics;
import app.character.dialog.ConfirmDialog;
import app.battle6.Fonts;
import app.battle6.TextLabel;

public abstract class NameplateSprite extends ConfirmDialog {

    public NameplateSprite(String name, int width, int height, int frameCount) {
        super(width, height, frameCount);
        Font font = Fonts.fontSize20;
        // The label is inset by width/16 and spans 14/16 of the width; for width 320 this gives x
        // = left + 20 and w = 280.
        int x = getLeft() + (getWidth() >> 4);
        int y = getButtonY() + 8;
        int w = getWidth() * 14/16;
        nameLabel = new TextLabel(font, name, x, y, w,
                6, 4);
        nameLabel.setBaseColor(0xffffff);
        createOverlay(getPosX(),nameLabel.getWidth(),nameLabel.getHeight()+24,3);
        
    }
    
    @Override
	public void draw(Graphics g) {
		super.draw(g);
        nameLabel.draw(g);
	}

	private TextLabel nameLabel;
    
}
