/*
 * Reads one frame record field by field in a fixed order, where some blocks are present only for
 * certain earlier bytes: the params block depends on mode and the extValues block depends on
 * extType. The layer byte also sets the visible flag. On a read error it sends an exception report
 * with command byte -49 through GameMain.screenFont. Fields already read keep their values and the
 * rest stay at defaults, and the stream is left wherever reading stopped, so the next Frame in
 * ActionSet starts from there.
 */
package app.battle2;

import app.game4.GameMain;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;

public class Frame {
	private int key;
	private byte kind;
	private int group;
	private byte mode;
	private int[] params;
	private byte extra;
	private int value;
	private byte extraFlag;
	private byte attr;
	private byte attr2;
	private byte extType;
	private int[] extValues;
	private byte extValue;
	private int time;
	private byte hitType;
	private byte width;
	private byte rate;
	private byte layer;
	private int offsetX;
	private int offsetY;
	private int centerX;
	private int centerY;
	private String name;
	private String label;
	private short[] points;
	private boolean visible;

	public Frame(ExtendedDataInput in) {
		try {
			this.key = in.readInt();
			this.kind = in.readByte();
			// group is an int but is read as one signed byte, so values above 127 come back
			// negative.
			this.group = in.readByte();
			this.mode = in.readByte();
			// Only modes 0 and 1 carry the params block; for other modes params stays null and
			// getBodyId and getHairId throw.
			if (this.mode == 0) {
				// The length prefix is one signed byte; a negative value throws
				// NegativeArraySizeException and ends parsing through the catch.
				this.params = new int[in.readByte()];
				for (int i = 0; i < this.params.length; ++i) {
					this.params[i] = in.readInt();
				}
				this.extra = in.readByte();
				this.value = in.readInt();
				this.extraFlag = in.readByte();
			} else if (this.mode == 1) {
				this.params = new int[in.readByte()];
				for (int i = 0; i < this.params.length; ++i) {
					this.params[i] = in.readInt();
				}
				this.extra = in.readByte();
				this.value = in.readInt();
				this.extraFlag = in.readByte();
			}
			this.attr = in.readByte();
			this.attr2 = in.readByte();
			this.extType = in.readByte();
			byte count;
			// extType 1 carries a byte count followed by that many ints; extType 2 carries exactly
			// one int plus the extValue byte; any other value reads nothing here and leaves
			// extValues null.
			if (this.extType == 1) {
				count = in.readByte();
				this.extValues = new int[count];
				for (int i = 0; i < count; ++i) {
					this.extValues[i] = in.readInt();
				}
			} else if (this.extType == 2) {
				this.extValues = new int[1];
				this.extValues[0] = in.readInt();
				this.extValue = in.readByte();
			}
			this.time = in.readInt();
			this.hitType = in.readByte();
			this.width = in.readByte();
			this.rate = in.readByte();
			this.layer = in.readByte();
			// visible ends up true only for layers 1 and 2; layer 0 and any other value leave it
			// false.
			switch (this.layer) {
				case 0:
					this.visible = false;
					break;
				case 1:
				case 2:
					this.visible = true;
					break;
				default:
					break;
			}
			this.offsetX = in.readInt();
			this.offsetY = in.readInt();
			this.centerX = in.readInt();
			this.centerY = in.readInt();
			this.name = in.readUTF();
			this.label = in.readUTF();
			// count is reused for the point list: one signed byte, then that many shorts.
			count = in.readByte();
			this.points = new short[count];
			for (int i = 0; i < count; ++i) {
				this.points[i] = in.readShort();
			}
		} catch (Exception e) {
			// report the exception together with its stack trace
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ExtendedDataOutput out = new ExtendedDataOutput(bos);
			try {
				out.writeByte(1);
				out.writeUTF(e.toString());
				out.writeUTF(e.getMessage());
				StackTraceElement[] elements = e.getStackTrace();
				out.writeInt(elements.length);
				for (int i = 0; i < elements.length; i++) {
					out.writeUTF(elements[i].toString());
				}
				byte[] buffer = bos.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) -49, buffer);
				bos.close();
				out.close();
			} catch (Exception ez) {
				ez.printStackTrace();
			}
		}
	}

	public byte getExtValue() {
		return this.extValue;
	}

	public int getKey() {
		return this.key;
	}

	public byte getKind() {
		return this.kind;
	}

	public int getGroup() {
		return this.group;
	}

	public int getTime() {
		return this.time;
	}

	public int getBodyId() {
		// Needs params to exist with at least one element.
		return this.params[0];
	}

	public int getHairId() {
		// Reads the third params entry, so the params block needs a count byte of 3 or more.
		return this.params[2];
	}

	public int[] getParams() {
		return this.params;
	}

	public byte getHitType() {
		return this.hitType;
	}

	public byte getExtra() {
		return this.extra;
	}

	public byte getWidth() {
		return this.width;
	}

	public byte getRate() {
		return this.rate;
	}

	public byte getAttr() {
		return this.attr;
	}

	public byte getAttr2() {
		return this.attr2;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public int getOffsetX() {
		return this.offsetX;
	}

	public int getOffsetY() {
		return this.offsetY;
	}

	public int getCenterX() {
		return this.centerX;
	}

	public int getCenterY() {
		return this.centerY;
	}

	public String getName() {
		return this.name;
	}

	public String getLabel() {
		return this.label;
	}

	public byte getExtType() {
		return this.extType;
	}

	public int[] getExtValues() {
		return this.extValues;
	}

	public int getValue() {
		return this.value;
	}

	public byte getExtraFlag() {
		return this.extraFlag;
	}

	public short[] getPoints() {
		return this.points;
	}

	public byte getLayer() {
		return this.layer;
	}
}
