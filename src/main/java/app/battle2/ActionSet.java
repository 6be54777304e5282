/*
 * Parses one action record from a binary stream into header bytes and an array of Frame objects,
 * then picks the frame whose key equals the local player's user id as the main frame. While
 * reading, it rebuilds the shared DebugLog.debugLog buffer with the stream's remaining byte count
 * at each step. On any parse error it sends an exception report and then that trace through
 * GameMain.screenFont.sendCommandWithData with command byte -49.
 */
package app.battle2;

import app.game4.GameMain;
import app.map.BattleScene;
import game.DebugLog;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;

public class ActionSet {
	private byte type;
	private byte dir;
	private int mainFrameIndex;
	private byte flag;
	private byte frameCount;
	private Frame[] frames;
	private Frame mainFrame;

	public ActionSet(ExtendedDataInput in) {
		if (DebugLog.debugLog == null) {
			DebugLog.debugLog = new StringBuffer();
		}
		// The shared buffer is emptied on every construction, so it holds only the trace of the
		// most recent parse.
		DebugLog.debugLog.delete(0, DebugLog.debugLog.length());
		DebugLog.debugLog.append("测试少人：");

		try {
			DebugLog.debugLog.append("初始流长度：" + in.available());

			this.type = in.readByte();
			this.dir = in.readByte();
			// This value is not read from the stream: the byte after dir goes to flag, so the wire
			// order is type, dir, flag, frameCount, then the frames.
			this.mainFrameIndex = BattleScene.player.userId;
			this.flag = in.readByte();
			this.frameCount = in.readByte();
			// frameCount is a signed byte, so a count above 127 arrives negative, and this
			// allocation throws into the catch below.
			this.frames = new Frame[this.frameCount];

			DebugLog.debugLog.append("FOR之前流长度：" + in.available());
			for (int i = 0; i < this.frames.length; ++i) {
				this.frames[i] = new Frame(in);

				DebugLog.debugLog.append("第(" + i + ")个FOR流长度：" + in.available());
			}

			// The first frame whose key equals the player's id wins; if none matches, mainFrame
			// stays null.
			for (int i = 0; i < this.frames.length; ++i) {
				if (this.frames[i].getKey() == this.mainFrameIndex) {
					this.mainFrame = this.frames[i];
					break;
				}
			}
			// The stream is closed only on success; after an exception it is left open.
			in.close();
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

			// After a failure the trace goes out at once, showing how many bytes remained at each
			// step; the battle scene also sends it when it starts.
			sendLog();
		}
	}

	// sends the collected stream-length trace
	public void sendLog() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ExtendedDataOutput out = new ExtendedDataOutput(bos);
		try {
			// The marker byte goes out even when debugLog is null, and then it is the only thing
			// in the buffer.
			out.writeByte(4);
			if (DebugLog.debugLog != null) {
				out.writeUTF(DebugLog.debugLog.toString());
			}
			byte[] buffer = bos.toByteArray();
			GameMain.screenFont.sendCommandWithData((byte) -49, buffer);
			bos.close();
			out.close();
		} catch (Exception ez) {
			ez.printStackTrace();
		}
	}

	public byte getType() {
		return this.type;
	}

	public byte getDir() {
		return this.dir;
	}

	public int getMainFrameIndex() {
		return this.mainFrameIndex;
	}

	public byte getFlag() {
		return this.flag;
	}

	public Frame[] getFrames() {
		return this.frames;
	}

	public Frame getMainFrame() {
		return this.mainFrame;
	}

	public int getFrameCount() {
		return this.frameCount;
	}
}
