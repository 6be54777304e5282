/*
 * A sprite that counts down to a server shutdown. Each draw subtracts the wall time since the
 * previous draw or reset and shows a centred translucent panel with the remaining seconds, but
 * only once 90 or fewer remain. setSecondsLeft restarts the count from a new value.
 */
package app.game4;

import app.engine.GameCanvas;
import javax.graphics.Graphics;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;

/**
 * 停机提示
 */
public class ShutdownCountdown extends Sprite {
	private int secondsLeft;
	private ModeSprite panel;
	private TextLabel label;
	private long remainingMillis;
	private long lastTick;

	public ShutdownCountdown(int seconds) {
		secondsLeft = seconds;
		panel = new ModeSprite(400, 48, 0x7f000000);
		label = new TextLabel(Fonts.fontSize18, "");
		label.setBaseColor(0xffffff);

		remainingMillis = seconds * 1000;
		lastTick = System.currentTimeMillis();
	}

	@Override
	public void draw(Graphics g) {
		remainingMillis -= (System.currentTimeMillis() - lastTick);
		lastTick = System.currentTimeMillis();

		// Division truncates: 90999 ms shows 90, 91000 ms shows 91 and is hidden, and 999 ms gives
		// 0, which already counts as expired.
		secondsLeft = (int) (remainingMillis / 1000L);
		if (secondsLeft > 90) {
			return;
		}
		panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		panel.draw(g);

		label.setText("服务器将于" + secondsLeft + "秒后关闭");
		label.place(panel.getPosX(), panel.getPosY(), 3);
		label.draw(g);
	}

	public boolean isExpired() {
		// Updated only by draw and setSecondsLeft, so before the first draw it holds the given
		// value; for example, 0 is expired at once.
		return secondsLeft <= 0;
	}

	public void setSecondsLeft(int seconds) {
		secondsLeft = seconds;
		remainingMillis = (secondsLeft * 1000);
		lastTick = System.currentTimeMillis();
	}
}
