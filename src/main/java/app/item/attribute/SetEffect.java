/*
 * Reads an item's name, icon resource number, rank and tier, and builds a header row with the
 * icon, the name and a star rating. value is read only for tier 7. Together with the name, value
 * decides whether the row gets a light effect and a name whose color changes on every draw.
 */
package app.item.attribute;

import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.StarRating;
import app.data2.ColorUtil;
import game.effect.ColorCycler;
import game.effect.ReincarnationLight;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;
import javax.graphics.Graphics;

/**
 * 名称、图标与品阶
 *
 */
public class SetEffect implements Effect {
	/** 名称 */
	private String label;
	/** 图标资源号 */
	private int code;
	/** 品阶 */
	private byte rank;
	private byte category;
	private byte tier;
	private int value;

	public int getType() { return 1; }
	
	public Sprite createView(int size) {
		return new EffectRow();
	}

	public void read(ExtendedDataInput in) {
		try {
			label = in.readUTF();
			code = in.readInt();
			rank = in.readByte();
			tier = in.readByte();
			// Only tier 7 carries the extra byte; for other tiers value stays 0.
			if (tier == 7) {
				value = in.readByte();
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(SetEffect.class+" 读取错误");
		}
	}

	private class EffectRow extends Sprite {
		private TextLabel label;
		private StarRating star;
		
		private ImageLayer icon;
		private ImageLayer darken;
		private ColorCycler cycler;
		private ReincarnationLight light;

		public EffectRow() {
			if (category == 1 && tier == 7) {
				label = new TextLabel(Fonts.fontSize18, SetEffect.this.label+ColorUtil.getSuffix(rank));
				label.setBaseColor(ColorUtil.getHighlightColor());
			}
			else {
				label = new TextLabel(Fonts.fontSize18, SetEffect.this.label);
				label.setBaseColor(ColorUtil.getColorValue(tier, rank));
			}
			// The star count is rank passed through ColorUtil.capAtSix.
			star = new StarRating(ColorUtil.capAtSix(rank));
			
			// The icon file name is the resource number plus ".png", so code 1203 loads
			// "1203.png".
			icon = new ImageLayer(loadImage(code+".png", 2));
			darken = new ImageLayer(loadImage("line6.png", 5));
			cycler = new ColorCycler();
			if (ColorUtil.hasArtifactOf(value, SetEffect.this.label)) {
				light = new ReincarnationLight(4);
			}
			// Row width is the background strip's width plus 48, with a fixed height of 40.
			setRect(posX, posY, darken.getWidth()+48, 40, alignment);
		}
		
		public void draw(Graphics g) {
			darken.place(getPosX(), getBottom(), 33);
			darken.draw(g);

			icon.place(getLeft()+24, getBottom()+6, 33);
			icon.draw(g);
		
			if (light != null) {
				light.place(icon.getPosX(), icon.getBottom()+16, 33);
				light.draw(g);
			}
			// When the check passes, each draw sets the next cycler color, so the name color
			// changes frame by frame.
			if (ColorUtil.hasArtifactOf(value, SetEffect.this.label)) {
				label.setBaseColor(cycler.nextColor());
			}
			// The name sits 2 pixels above the top edge of the background strip.
			label.place(darken.getPosX(), darken.getTop()-2, 33);
			label.draw(g);
			if (star != null) {
				star.place(getRight()-16, label.getBottom()-12, 3);
				star.draw(g);
			}
		}
	}

}
