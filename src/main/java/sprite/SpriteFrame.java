/*
 * Holds the composed image of one animation frame: one optional part per slot, built from the spec
 * rows that AnimatedSprite.buildFrame produces, with images fetched through AnimatedSprite.cache.
 * Slots 1, 2 and 4 become single FrameParts. Slots 3, 5 and 6 become FrameGroups that either hold
 * one part or cycle through the rows of a FrameTable template. draw paints the parts in an order
 * picked by layoutMode. Flip flags pass into FramePart.draw, which merges them with the part's own
 * rotation through combineFlags and repositions the part around partOne through computePosition.
 */
package sprite;

import app.engine.GameCanvas;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SpriteFrame {
	private FramePart partOne;
	private FramePart partTwo;
	private FrameGroup groupThree;
	private FramePart partFour;
	private FrameGroup groupFive;
	private FrameGroup groupSix;
	private byte layoutMode;
	
	public SpriteFrame(int[][] spec, byte layout) {
		layoutMode = layout;
		// Rows are dispatched on column 0, the slot number. Unknown slots are ignored, and a
		// repeated slot overwrites the earlier part.
		for (int i = 0; i < spec.length; i++) {
			FramePart[] steps;
			byte[][] template;
			switch (spec[i][0]) {
			case 1:
				partOne = new FramePart(spec[i][5], spec[i][6], spec[i][4], AnimatedSprite.cache.getFrame(spec[i][0], spec[i][1], spec[i][3]));
				break;
			case 2:
				partTwo = new FramePart(spec[i][5], spec[i][6], spec[i][4], AnimatedSprite.cache.getFrame(spec[i][0], spec[i][1], spec[i][3]));
				break;
			case 3:
				// The template is looked up by the low byte of the slot value and the start frame.
				// Each row gives a frame id in column 0, x and y step offsets in columns 1 and 2,
				// and a rotation in column 3. A one-row template falls back to the spec's own
				// frame id and rotation and gives a non-cyclic group.
				template = FrameTable.getGroupThree(spec[i][1]&0xff, (spec[i][2]));
				steps = new FramePart[template.length];
				for (int j = 0; j < steps.length; j++) {
					if(template.length == 1)
						steps[j] = new FramePart(spec[i][5], spec[i][6], spec[i][4], AnimatedSprite.cache.getFrame(spec[i][0], spec[i][1], spec[i][3]));
					else
						steps[j] = new FramePart(spec[i][5], spec[i][6], (template[j][3]), AnimatedSprite.cache.getFrame(spec[i][0], spec[i][1], (template[j][0])));
						
				}
				if (steps.length == 1)
					groupThree = new FrameGroup(steps);
				else
					groupThree = new FrameGroup(steps,template);
				break;
			case 4:
				partFour = new FramePart(spec[i][5], spec[i][6], spec[i][4], AnimatedSprite.cache.getFrame(spec[i][0], spec[i][1], spec[i][3]));
				break;
			case 5:
				// Same template scheme as slot 3, using the slot-5 table.
				template = FrameTable.getGroupFive(spec[i][1]&0xff, (spec[i][2]));
				steps = new FramePart[template.length];
				for (int j = 0; j < steps.length; j++) {
					if(template.length == 1)
						steps[j] = new FramePart(spec[i][5], spec[i][6], spec[i][4], AnimatedSprite.cache.getFrame(spec[i][0], spec[i][1], spec[i][3]));
					else
						steps[j] = new FramePart(spec[i][5], spec[i][6], (template[j][3]), AnimatedSprite.cache.getFrame(spec[i][0], spec[i][1], (template[j][0])));
						
				}
				if (steps.length == 1)
					groupFive = new FrameGroup(steps);
				else
					groupFive = new FrameGroup(steps,template);
				break;
			case 6:
				// Same template scheme as slot 3, using the slot-6 table.
				template = FrameTable.getGroupSix(spec[i][1]&0xff, (spec[i][2]));
				steps = new FramePart[template.length];
				for (int j = 0; j < steps.length; j++) {
					if(template.length == 1)
						steps[j] = new FramePart(spec[i][5], spec[i][6], spec[i][4], AnimatedSprite.cache.getFrame(spec[i][0], spec[i][1], spec[i][3]));
					else
						steps[j] = new FramePart(spec[i][5], spec[i][6], (template[j][3]), AnimatedSprite.cache.getFrame(spec[i][0], spec[i][1], (template[j][0])));
						
				}
				if (steps.length == 1)
					groupSix = new FrameGroup(steps);
				else
					groupSix = new FrameGroup(steps,template);
				break;
			default:
				break;
			}
		}
	}
	
	private byte decodeFlipMode(int transformation) {
		// bit 2 -> 1, bit 4 -> 2, bit 8 -> 3, otherwise 0
		int r = 0;
		if ((transformation & 2) > 0)
			r = 1;
		else if ((transformation & 4) > 0)
			r = 2;
		else if ((transformation & 8) > 0)
			r = 3;
		return (byte) r;
	}

	private int combineFlags(int flagsA, int flagsB) {
		// adds both modes modulo 4, turns the sum back into its bit
		// and keeps bit 0 of flagsB
		int rot = decodeFlipMode(flagsA) + decodeFlipMode(flagsB);
		// Example: rotation 2 (mode 1) with flags 4 (mode 2) sums to 3, giving 1 << 3 = 8.
		// Rotation 2 with flags 1 (mode 0) gives 2, and bit 0 of the flags then makes it 3.
		int newflags = 0;
		int r = rot % 4;
		if (r > 0) {
			newflags = newflags | (1 << (r));
		}
		return newflags ^ (flagsB & 1);
	}

	/**
	 * Mirrors a part's offset across partOne's image, so partOne must exist whenever any part is
	 * drawn with non-zero flags. Flags 1 mirrors x, 5 mirrors y and 4 mirrors both; any other
	 * value returns {0, 0}. Example for x: partOne at offsetX -10 with width 20 gives midPointX 0,
	 * so a part at offsetX -5 with width 8 lands at 0 + 5 - 8 = -3.
	 */
	private int[] computePosition(int offsetX, int offsetY, int w, int h, int flags) {
		int offset[] = new int[2];
		//flip x
		if (flags == 1) {
			int midPointX = partOne.getOffsetX() << 1;
			midPointX += partOne.getImageWidth();
			if (offsetX < 0)
				offset[0] = midPointX - partOne.getOffsetX() - (offsetX - partOne.getOffsetX()) - w;
			else
				offset[0] = midPointX - partOne.getOffsetX() - (offsetX - partOne.getOffsetX()) - w;
			offset[1] = offsetY;
		//flip y
		} else if (flags == 5) {
			int midPointY = partOne.getOffsetY() << 1;
			midPointY += partOne.getImageHeight();
			offset[0] = offsetX;
			offset[1] = midPointY - offsetY - h;
		//flip x and y
		} else if (flags == 4) {
			int midPointX = partOne.getOffsetX() << 1;
			midPointX += partOne.getImageWidth();
			int midPointY = partOne.getOffsetY() << 1;
			midPointY += partOne.getImageHeight();
			offset[0] = midPointX - offsetX - w;
			offset[1] = midPointY - offsetY - h;
		}
		return offset;
	}
	
	public FramePart getPart(){
		return partTwo;
	}

	/**
	 * Later draws cover earlier ones, so each mode is a back-to-front stacking order. In all three
	 * modes slot 3 is drawn only when slot 6 is absent, and any mode other than 0-2 draws nothing.
	 */
	public void draw(Graphics g, int x, int y, int flags, byte ticks) {
		if (layoutMode == 0) {
			if (groupFive != null)
				groupFive.draw(g, x, y, flags, ticks);
			if (partOne != null)
				partOne.draw(g, x, y, flags);
			if (groupThree != null && groupSix == null)
				groupThree.draw(g, x, y, flags, ticks);
			if (groupSix != null)
				groupSix.draw(g, x, y, flags, ticks);
			if (partTwo != null)
				partTwo.draw(g, x, y, flags);
			if (partFour != null)
				partFour.draw(g, x, y, flags);
			
		}else if (layoutMode == 1) {
			if (partFour != null)
				partFour.draw(g, x, y, flags);
			if (groupFive != null)
				groupFive.draw(g, x, y, flags, ticks);
			if (partOne != null)
				partOne.draw(g, x, y, flags);
			if (partTwo != null)
				partTwo.draw(g, x, y, flags);
			if (groupThree != null && groupSix == null)
				groupThree.draw(g, x, y, flags, ticks);
			if (groupSix != null)
				groupSix.draw(g, x, y, flags, ticks);
			
		}
		else if (layoutMode == 2) {
			if (partFour != null)
				partFour.draw(g, x, y, flags);
			if (partOne != null)
				partOne.draw(g, x, y, flags);
			if (partTwo != null)
				partTwo.draw(g, x, y, flags);
			if (groupSix != null)
				groupSix.draw(g, x, y, flags, ticks);
			if (groupFive != null)
				groupFive.draw(g, x, y, flags, ticks);
			if (groupThree != null && groupSix == null)
				groupThree.draw(g, x, y, flags, ticks);
		}
	}
	
	public int getWidth(){
		// Frame size is partOne's image size, so these calls need a slot-1 part.
		return partOne.getImageWidth();
	}
	
	public int getHeight(){
		return partOne.getImageHeight();
	}

	class FramePart {
		private Image image;
		private byte offsetX;
		private byte offsetY;
		private byte rotation;

		public FramePart(int x, int y, int any, Image image) {
			rotation = (byte) any;
			offsetX = (byte) x;
			offsetY = (byte) y;
			this.image = image;
		}

		public int getOffsetX() {
			return offsetX;
		}

		/**
		 * With no flags, the part is drawn at its offset and is transformed only if it has its own
		 * rotation. With flags, combineFlags folds the rotation in and computePosition recomputes
		 * the position about partOne before the transformed draw.
		 */
		public void draw(Graphics g, int x, int y, int flags) {
			if (flags == 0){
				if (rotation == 0)
					g.drawImageAligned(image, offsetX + x, offsetY + y, 20);
				else 
					GameCanvas.inputState.drawTransformed(g, image, x + offsetX, y + offsetY, rotation);
			}
			else {
				if (rotation != 0)
					flags = combineFlags(rotation, flags);
				int offset[] = computePosition(offsetX, offsetY, image.getWidth(), image.getHeight(), flags);
				GameCanvas.inputState.drawTransformed(g, image, offset[0] + x, y + offset[1], flags);
			}
				
		}

		public int getOffsetY() {
			return offsetY;
		}

		public int getImageWidth() {
			return image.getWidth();
		}

		public int getImageHeight() {
			return image.getHeight();
		}

	}

	private class FrameGroup {
		private FramePart[] parts;
		private int index;
		private boolean cyclic;
		private byte[][] steps;
		public FrameGroup(FramePart[] s){
			parts = s;
			cyclic = false;
		}
		
		public FrameGroup(FramePart[] s, byte[][] template){
			parts = s;
			steps = template;
			cyclic = true;
		}
		
		/**
		 * A cyclic group shows step ticks mod part count and shifts it by that step's template
		 * offsets, negating the x offset when flags are set; for example, ticks 7 with three parts
		 * shows step 1. A non-cyclic group keeps index 0 and draws its single part.
		 */
		public void draw(Graphics g, int x, int y, int flags, byte ticks){
			if(cyclic) {
				index  = ticks % parts.length;
				if(flags == 0)
					parts[index].draw(g, steps[index][1]+x, steps[index][2]+y, flags);
				else
					parts[index].draw(g, steps[index][1] * (-1)+x, steps[index][2] * (1)+y, flags);
			}
			else {
				parts[index].draw(g, x, y, flags);
			}
		}
	}
}
