/*
 * Holds one static countdown counter that incoming messages set and that callers lower with reduce
 * and test with isActive. Building an instance registers the StaminaLoader handler with
 * GameMain.screenFont, and the counter changes from messages only after that.
 */
package game.state;

import app.game4.GameMain;
import app.audio.SoundEffects;
import io.data.ExtendedDataInput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;

public class Cooldown {

	// remaining cooldown count
	private static byte remaining;

	public Cooldown() {
		GameMain.screenFont.registerHandler(new StaminaLoader());
	}

	public static void reset() {
		remaining = 0;
	}

	/**
	 * Clamps at zero. For example, remaining 3 and reduce(5) give max(0, -2) = 0.
	 */
	public static void reduce(int seconds) {
		remaining = (byte) Math.max(0, remaining - seconds);
	}

	public static boolean isActive() {
		return remaining > 0;
	}

	private class StaminaLoader implements MessageHandler {
		@Override
		public String prepare() {
			return String.valueOf(0x87);
		}

		@Override
		public void handle(ByteArrayInputStream data) {
			// The sound plays before parsing starts, so it plays even when reading the byte fails.
			SoundEffects.playSound((byte) 9, 1);
			try {
				ExtendedDataInput in = new ExtendedDataInput(data);
				remaining = in.readByte();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
