/*
 * Builds one 344 by 47 list row for a Channel, made of an icon, a name label, a type cell and a
 * cost cell, all chosen in the constructor from the channel's status. The row draws these at fixed
 * column offsets. A highlight bar is drawn behind it only while the item is enabled, and getData
 * returns the channel so the owning list can act on it.
 */
package game.lottery;

import app.digits.NumberLabelF;
import app.model.Channel;
import app.ui3.ListItem;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import javax.graphics.Graphics;

public class CardView extends ListItem {

	private Channel data;
	private ModeSprite costBar;
	private TextLabel nameText;
	private ImageLayer icon;
	private Sprite typeText;
	private Sprite costText;
	
	
	public CardView(Channel channel) {
		this(channel, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
	
	public CardView(Channel channel, int x, int y, int pos) {
		setRect(x, y, 344, 47, pos);
		data = channel;
		costBar = new ModeSprite(getWidth(), getHeight(), 1073741823);
		// Names measuring more than 8 get the fontSize24 label and all others fontSize18; for
		// example, four CJK characters measure 8 and take fontSize18, while five measure 10 and
		// take fontSize24.
		if (measureWidth(channel.getName()) > 8) {
			nameText = new TextLabel(Fonts.fontSize24, channel.getName());
		} else {
			nameText = new TextLabel(Fonts.fontSize18, channel.getName());
		}
		nameText.setBaseColor(0xffffff);
		// A status of 1 loads the icon from the channel number and shows an ExpBar built from
		// type, size and count with 64 passed last, and the cost shows the depth as digits, or
		// fixed text when the depth is 0.
		if (channel.getStatus() == 1) {
			icon = new ImageLayer(loadImage((int) channel.getNumber() + ".png", 3));
			typeText = new ExpBar(channel.getType(), channel.getSize(),
					channel.getCount(), 64);
			if (channel.getDepth() == 0) {
				costText = new TextLabel(Fonts.fontSize20, "无消耗");
				((TextLabel) costText).setBaseColor(0xffffff);
			} else {
				costText = new NumberLabelF(String.valueOf(channel.getDepth()));
			}
		} else {
			// Any other status loads the icon from the channel width and uses fixed white text
			// labels for both the type and the cost.
			icon = new ImageLayer(loadImage((int) channel.getWidth() + ".png", 3));
			typeText = new TextLabel(Fonts.fontSize20, "被动");
			((TextLabel) typeText).setBaseColor(0xffffff);
			costText = new TextLabel(Fonts.fontSize20, "无消耗");
			((TextLabel) costText).setBaseColor(0xffffff);
		}
	}
	
	// Characters above Latin-1 count as double width.
	private int measureWidth(String text) {
		char[] chars = text.toCharArray();
		int width = 0;
		for (int i = 0; i < chars.length; i++) {
			// For example, "ab" measures 2 and two CJK characters measure 4.
			if (chars[i] < 255) {
				width++;
			} else {
				width += 2;
			}
		}
		return width;
	}
	
	@Override
	public void draw(Graphics g) {
		if (isEnabled()) {
			costBar.place(getPosX(), getPosY(), Graphics.VCENTER | Graphics.HCENTER);
			costBar.draw(g);
		}
		nameText.place(getLeft() + 96, getPosY(), Graphics.HCENTER | Graphics.VCENTER);
		nameText.draw(g);
		// The icon is centred 64 pixels left of the name's centre, so it moves with the name
		// column.
		icon.place(nameText.getPosX() - 64, nameText.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
		icon.draw(g);
		typeText.place(getLeft() + 192, getPosY(), Graphics.HCENTER | Graphics.VCENTER);
		typeText.draw(g);
		costText.place(getLeft() + 280, getPosY(), Graphics.HCENTER | Graphics.VCENTER);
		costText.draw(g);
	}

	public Channel getData() {
		return data;
	}

}
