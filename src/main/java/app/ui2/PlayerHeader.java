/*
 * Draws a character figure with optional rank ring, rank light, special badge and name. The
 * no-argument constructor uses the name strip's size and a figure built from 0, 0, 0. The config
 * constructor has no strip and no name, and it takes its size from the arguments. Both setItem and
 * the config constructor rebuild the figure and call loadIcons. reset drops the name and resets
 * the figure but leaves the icons as they are.
 */
package app.ui2;

import android.graphics.Matrix;
import app.proto.RoleShadowSprite;
import app.data2.BossData;
import app.model.BaseConfig;
import app.model.ExtendedConfig;
import game.effect.ReincarnationLight;
import game.effect.ReincarnationRing;
import app.effect.anim.SpecialEffectOne;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import javax.graphics.Font;
import javax.graphics.Graphics;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

public class PlayerHeader extends Sprite {
	private TextLabel nameLabel;
	private ReincarnationRing badgeIcon;
	private ReincarnationLight statusIcon;
	private SpecialEffectOne extraBadge;
	private ImageLayer strip;
	private RoleShadowSprite tint;

	public PlayerHeader() {
		this.strip = new ImageLayer(loadImage("name_strip.png", 5));
		this.tint = new RoleShadowSprite(0, 0, 0);
		this.setRect(this.posX, this.posY, this.strip.getWidth(),
				this.strip.getHeight(), this.alignment);
	}

	public PlayerHeader(BaseConfig config, int width, int height) {
		this.setRect(this.posX, this.posY, width, height, this.alignment);
		this.tint = new RoleShadowSprite(config.getClothId(),
				config.getHairId(), config.getWeaponId());
		loadIcons(config);
	}

	private void loadIcons(BaseConfig config) {
		// The variant comes from getVideoMode. For ExtendedConfig it comes from the rank level of
		// the flags instead, and those flags can also add the special badge.
		int variant = config.getVideoMode();
		if (config instanceof ExtendedConfig) {
			ExtendedConfig ex = (ExtendedConfig) config;
			variant = Fonts.getRankLevel(ex.getFlags());
			if (BossData.getInstance().isSpecialTitle(ex.getFlags()))
				this.extraBadge = new SpecialEffectOne();
		}
		// Icons are only created here, never cleared, so a later config with variant 0 keeps the
		// icons from an earlier one. Both icons are scaled to 65%.
		if (variant > 0) {
			Matrix xform = new Matrix();
			xform.setScale(0.65F, 0.65F);
			this.badgeIcon = new ReincarnationRing(variant);
			this.statusIcon = new ReincarnationLight(variant);
			this.badgeIcon.transform(xform);
			this.statusIcon.transform(xform);
		}
	}

	public void setItem(BaseConfig config) {
		this.tint = new RoleShadowSprite(config.getClothId(),
				config.getHairId(), config.getWeaponId());
		this.nameLabel = new TextLabel(Font.createFont(0, 1, 22), config.getName());
		this.nameLabel.setBaseColor(16777215);
		loadIcons(config);
	}

	@Override
	public void draw(Graphics g) {
		if (this.strip != null) {
			this.strip.place(this.getLeft(), this.getTop(), Graphics.TOP
					| Graphics.LEFT);
			this.strip.draw(g);
		}
		// The figure sits 32 px in from the left, with its bottom on the panel's bottom edge.
		this.tint.place(this.getLeft() + 32, this.getBottom()
				- this.tint.getHeight(), Graphics.TOP | Graphics.LEFT);

		// The ring is drawn before the figure so it appears behind it. The light, badge and name
		// come after and appear on top.
		if (this.badgeIcon != null) {
			this.badgeIcon.place(this.tint.getPosX() + 12,
					this.tint.getBottom() + 2, Graphics.HCENTER | Graphics.VCENTER);
			this.badgeIcon.draw(g);
		}
		
		this.tint.draw(g);

		if (this.statusIcon != null) {
			this.statusIcon.place(this.tint.getPosX() + 20,
					this.tint.getBottom() + 52, Graphics.BOTTOM | Graphics.HCENTER);
			this.statusIcon.draw(g);
		}
		if (this.extraBadge != null) {
			this.extraBadge.drawAt(g, this.tint.getPosX() - 2,
					this.tint.getBottom() + 24, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (this.nameLabel != null) {
			this.nameLabel.place(this.getLeft() + 60, this.getPosY(),
					Graphics.VCENTER | Graphics.LEFT);
			this.nameLabel.draw(g);
		}
	}

	public void reset() {
		this.tint = new RoleShadowSprite(0, 0, 0);
		this.nameLabel = null;
	}
}
