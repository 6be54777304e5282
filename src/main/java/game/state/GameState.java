/*
 * Keeps gold and gem counts in static fields that every caller shares, read and written through
 * plain accessors. sync sends a one-byte command through GameMain.screenFont and only prints the
 * trace if sending throws IOException.
 */
package game.state;

import app.game4.GameMain;

import java.io.IOException;

public class GameState {

	private static int gold;

	private static int gems;

	public static final void sync() {
		try {
			GameMain.screenFont.sendCommand((byte) -124);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static final void setGold(int gld) {
		gold = gld;
	}

	public static final int getGold() {
		return gold;
	}

	public static final void setGems(int gms) {
		gems = gms;
	}

	public static final int getGems() {
		return gems;
	}
}
