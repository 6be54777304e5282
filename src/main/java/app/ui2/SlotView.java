/*
 * Draws a list slot with a figure standing on a shadow over a nine-patch background, plus an
 * optional ring and light. setColor replaces the figure, and clearIcons resets it and drops both
 * icons. ensureIcons creates each icon only if it is missing. During draw, the figure is centred
 * on the background and refresh is called after each draw.
 */
package app.ui2;

import android.graphics.Matrix;
import app.proto.RoleShadowSprite;
import game.effect.ReincarnationLight;
import game.effect.ReincarnationRing;
import app.battle6.ImageLoader;
import app.ui3.ListItem;
import app.ui.frame.NinePatch;
import javax.graphics.Graphics;
import app.sprite.ImageLayer;

public class SlotView extends ListItem {
	protected ImageLayer strip;
	protected ImageLayer shadowImage;
	protected RoleShadowSprite tint;
	protected ReincarnationRing badgeIcon;
	protected ReincarnationLight statusIcon;
	/**
	 * These hold the last three values passed to setColor.
	 */
	public int red;
	public int green;
	public int blue;

	public SlotView() {
		// The background is built from r.png with the values 89 and 112, and the slot takes its
		// size from the resulting image.
		this.strip = new ImageLayer(new NinePatch(ImageLoader.acquireImage("r.png",
				5), 89, 112).getImage());
		this.shadowImage = new ImageLayer(loadImage("shadow.png", 5));
		this.tint = new RoleShadowSprite(0, 0, 0);
		this.setRect(this.posX, this.posY, this.strip.getWidth(),
				this.strip.getHeight(), this.alignment);
	}

	@Override
	public void draw(Graphics g) {
		// The background moves 1 px right and down when getNormalImage reports true, and the
		// figure follows because it is centred on the background.
		if (this.getNormalImage()) {
			this.strip.place(this.getPosX() + 1, this.getPosY() + 1,
					Graphics.HCENTER | Graphics.VCENTER);
		} else {
			this.strip.place(this.getPosX(), this.getPosY(),
					Graphics.HCENTER | Graphics.VCENTER);
		}

		this.strip.draw(g);

		if (this.badgeIcon != null) {
			this.badgeIcon.place(this.tint.getPosX() + 12,
					this.tint.getBottom() + 2, Graphics.HCENTER | Graphics.VCENTER);
			this.badgeIcon.draw(g);
		}
		
		this.tint
				.place(this.strip.getPosX(), this.strip.getPosY(),
						Graphics.HCENTER | Graphics.VCENTER);
		this.shadowImage.place(this.tint.getPosX(), this.tint.getBottom() - 2,
				Graphics.HCENTER | Graphics.VCENTER);
		this.shadowImage.draw(g);
		this.tint.draw(g);
		this.tint.refresh();

		if (this.statusIcon != null) {
			this.statusIcon.place(this.tint.getPosX() + 16,
					this.tint.getBottom() + 56, Graphics.BOTTOM | Graphics.HCENTER);
			this.statusIcon.draw(g);
		}
	}

	public void setColor(int r, int g, int b) {
		this.red = r;
		this.green = g;
		this.blue = b;
		// Each call replaces the figure with a new one built from the three values.
		this.tint = new RoleShadowSprite(r, g, b);
	}

	public void clearIcons() {
		this.setColor(0, 0, 0);
		this.statusIcon = null;
		this.badgeIcon = null;
	}

	/**
	 * With a variant of 0 or less nothing happens. An icon that already exists keeps its old
	 * variant even if a different one is passed, so call clearIcons first to switch variants.
	 */
	public void ensureIcons(int variant) {
		if (this.badgeIcon == null && variant > 0) {
			this.badgeIcon = new ReincarnationRing(variant);
			Matrix xform = new Matrix();
			xform.setScale(0.65F, 0.65F);
			this.badgeIcon.transform(xform);
		}
		if (this.statusIcon == null && variant > 0) {
			this.statusIcon = new ReincarnationLight(variant);
			Matrix xform = new Matrix();
			xform.setScale(0.65F, 0.65F);
			this.statusIcon.transform(xform);
		}
	}
}
