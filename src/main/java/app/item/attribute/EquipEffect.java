/*
 * Decodes an equipment attribute block (name, a type byte, kind/amount parts and trait ids) and
 * builds the matching sprite. createView picks one of three views: UnknownView when type is 2, a
 * single joined label when no trait resolved, or EnhancedView combining the parts with the trait.
 * Traits are resolved through EffectTable during read, so read must come before createView and
 * hasExtra.
 */
package app.item.attribute;

import app.level.Level6Badge;
import app.model.Channel;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui2.CardPanel;
import app.data2.ColorUtil;
import app.ui3.ListItem;
import app.battle6.EffectTable;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;
import javax.graphics.Font;
import javax.graphics.Graphics;

/**
 * 属性组成及特质
 *
 *
 */
public class EquipEffect implements Effect {
	/** 名字 */
	private String name;
	/** 2=未鉴定 */
	private byte type;
	/** 属性组成 */
	private Part[] parts;
	/** 特质 */
	public Bonus extra;

	public int getType() { return 9; }
	
	public Sprite createView(int width) {
		return createView(width, CardPanel.font);
	}
	
	public Sprite createView(int width, Font font) {
		// Type 2 shows only the lock icon and placeholder text; any parts that were read are not
		// shown.
		if (type == 2) return new UnknownView(width, font);
		
		if (extra == null) {		
			// 属性组成
			StringBuffer buf = new StringBuffer();
			// Parts are joined with "、" and no separator follows the last one; an empty parts
			// array gives an empty label.
			for (int i = 0; i < parts.length; i++) {
				buf.append(parts[i].describe());
				if (i < parts.length - 1) buf.append("、");
			}
			TextLabel label = new TextLabel(font, buf.toString(), width, 2);
			label.setBaseColor(0xff00);
			return label;
		}
		else return new EnhancedView(extra, parts, width, font);
	}
	
	 public void read(ExtendedDataInput in) {
		 try {
			name = in.readUTF();
			type = in.readByte();
			byte size = in.readByte();
			parts = new Part[size];
			for (int i = 0; i < size; i++) {
				byte desc = in.readByte();
				short value = in.readShort();			
				parts[i] = new Part(desc, value);
			}
			// Each trait entry is an id plus a unique flag. Only ids that EffectTable resolves
			// create a Bonus, and each later match replaces the earlier one, so extra holds the
			// last resolved trait.
			size = in.readByte();
			for (int i = 0; i < size; i++) {
				short id = in.readShort();
				boolean unique = in.readBoolean();
				// 属性特质
				Channel attr = EffectTable.getSkill(id);
				if (attr != null) extra = new Bonus(attr, unique);
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(EquipEffect.class+" 读取错误");
		}
	 }
	
	public boolean hasExtra() { return extra != null; }

	/** 属性组成 */
	private class Part {
		private byte kind;
		private short amount;
				
		public Part(byte kind, short amount) {
			this.kind = kind;
			this.amount = amount;
		}
			
		/**
		 * Kinds 9 and 10 get a "%" unit, kind 36 prints name-minus-amount without the unit, and
		 * kind 37 treats amount as an EffectTable id. For example, kind 37 with amount 5 prints
		 * the attribute name followed by EffectTable.getName(5).
		 */
		public String describe() {
			String unit = "";
			switch (kind) {
				case 9:
				case 10:
					unit = "%"; break;
			}			
			if (kind == 36) return ColorUtil.getAttributeName(kind)+"-"+amount;
			else if (kind == 37) {
				return "\u00a4ff9933"+ColorUtil.getAttributeName(kind)+"："+EffectTable.getName(amount);
			}
			else return ColorUtil.getAttributeName(kind)+"+"+amount+unit;			
		}
	}
	
	/** 属性特质 */
	public class Bonus {
		public Channel attribute;
		public boolean unique;

		public Bonus(Channel attr, boolean unique) {
			this.attribute = attr;
			this.unique = unique;
		}
	}
	
	/** 未鉴定属性 */
	private class UnknownView extends Sprite {
		private TextLabel label;
		private ImageLayer lock;

		public UnknownView(int width, Font font) {
			label = new TextLabel(font, "???未知特性", width, 2);
			label.setBaseColor(0xff9933);
			lock = new ImageLayer(loadImage("lock.png", 5));
			// Height follows the label alone; the lock icon is drawn at the left, with the label 4
			// pixels to its right.
			setRect(posX, posY, width, label.getHeight(), alignment);
		}

		public void draw(Graphics g) {
			lock.place(getLeft(), getPosY(), 6);
			lock.draw(g);

			label.place(lock.getRight()+4, lock.getPosY(), 6);
			label.draw(g);
		}
	}

	/** 增强属性视图 */
	private class EnhancedView extends Sprite {
		private Sprite enhancedLine;
		private TextLabel traitLine;
		private TextLabel uniqueLine;
		private TextLabel valueLine;
		private Level6Badge tierBadge;

		public EnhancedView(Bonus extra, Part[] parts, int width, Font font) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < parts.length; i++) {
				buf.append(parts[i].describe());
				if (i < parts.length - 1) buf.append("、");
			}
			// With no parts, the first row is an empty ListItem that draws nothing but still gives
			// a height to stack the trait row under.
			if (parts.length > 0) {
				enhancedLine = new TextLabel(font, "【增强】"+buf.toString());
				((TextLabel)enhancedLine).setBaseColor(0xa020f0);
			}
			else {
				enhancedLine = new ListItem() {
					public void draw(Graphics g) {
					}
				};
			}
			traitLine = new TextLabel(font, "【特质】"+extra.attribute.getName());
			traitLine.setBaseColor(0xff9933);
			if (extra.unique) {
				uniqueLine = new TextLabel(font, "唯一");
				uniqueLine.setBaseColor(0xcc99ff);
			}
			// 概述
			Font f = Font.createFont(0, 0, font.getLineHeight()-2);
			valueLine = new TextLabel(f, "● "+extra.attribute.getSummary(), width, 2);
			valueLine.setBaseColor(0xffff00);
			
			// A positive group number from EffectTable gets a badge showing that number; zero or
			// below shows no badge.
			int tier = EffectTable.getGroup(extra.attribute.getNumber());
			if (tier > 0) {
				tierBadge = new Level6Badge();
				tierBadge.setText(String.valueOf(tier));
			}
			// Height is the three stacked rows plus 4 for gaps. The unique marker and the badge
			// sit beside the trait row and add no height.
			setRect(posX, posY, width, enhancedLine.getHeight() + traitLine.getHeight() + valueLine.getHeight() + 4, alignment);
		}

		public void draw(Graphics g) {
			enhancedLine.place(getLeft(), getTop(), 20);
			enhancedLine.draw(g);

			traitLine.place(enhancedLine.getLeft(), enhancedLine.getBottom()+2, 20);
			traitLine.draw(g);

			if (uniqueLine != null) {
				// The unique marker is anchored to this view's right edge, level with the trait
				// row.
				uniqueLine.place(getRight(), traitLine.getPosY(), 10);
				uniqueLine.draw(g);
			}

			// valueLine is placed against this view's bottom rather than directly under traitLine.
			valueLine.place(getLeft(), getBottom(), 36);
			valueLine.draw(g);
			
			if (tierBadge != null) {
				tierBadge.place(traitLine.getRight()+12, traitLine.getPosY(), 6);
				tierBadge.draw(g);
			}
		}
	}

}
