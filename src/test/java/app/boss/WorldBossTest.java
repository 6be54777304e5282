/*
 * Opens the world boss page from the HUD after writing a worldbossinfo.dat section for each of six
 * bosses. It answers the page's two op 158 requests and then follows the challenge through
 * BossChallengeScreen to its final request. Every request and reply shares op 158, and the first
 * byte of each frame (0, 3, 4, then 1) tells which exchange it belongs to. Taps are simulated by
 * calling the handler methods directly through claim.
 */
package app.boss;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.boss.data.BossChallengeScreen;
import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.topmenu.WorldBossMenuItem;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The world boss page from the top menu, and a challenge from it. */
@RunWith(GameTestRunner.class)
public class WorldBossTest {

	@Test
	public void bossPageLoadsAndAChallengeIsSent() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			try (DataOutputStream info = new DataOutputStream(GameActivity.instance.openFileOutput("worldbossinfo.dat", 0))) {
				for (int boss = 1; boss <= 6; boss++) {
					// Each section is headed by the boss number in brackets, with key=value lines
					// separated by \r\n.
					info.write(("[" + boss + "]\r\n威胁=3\r\n最少人数=1\r\n最大人数=5\r\n介绍=boss" + boss + "\r\n").getBytes("UTF-8"));
				}
			}
			BossScreen screen = (BossScreen) GameHarness.tapHud(WorldBossMenuItem.class);
			// The page sends its two requests in order, sub-op 0 and then 3.
			assertEquals(0, server.expect(158).readByte());
			assertEquals(3, server.expect(158).readByte());
			server.send(158, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.writeByte(0);
				out.writeInt(5000);
				out.writeByte(1);
				out.writeInt(0);
				out.writeInt(0);
				out.writeLong(0);
				out.writeInt(2);
				out.writeBoolean(true);
			});
			server.send(158, out -> {
				out.writeByte(3);
				out.writeByte(1);
				out.writeInt(0);
			});
			// The loading overlay is cleared only after both replies have been handled.
			GameHarness.waitFor(() -> get(screen, "overlay") == null);

			Object page = get(get(screen, "content"), "pageView");
			claim(get(get(page, "content"), "challengeButton"), "onClaim");
			// After the challenge button, the top screen's getRight is called, which leaves a
			// BossChallengeScreen on top.
			claim(GameHarness.top(), "getRight");
			BossChallengeScreen challenge = (BossChallengeScreen) GameHarness.top();
			assertEquals(4, server.expect(158).readByte());
			server.send(158, out -> {
				out.writeByte(4);
				out.writeByte(0);
				out.writeInt(100);
			});
			// The challenge screen's own overlay clears after its 4 reply.
			GameHarness.waitFor(() -> get(challenge, "overlay") == null);
			claim(get(challenge, "panel"), "onClaim");
			DataInputStream request = server.expect(158);
			assertEquals(1, request.readByte());
			assertEquals(0, request.readByte());
			// removeScreen returns false for the boss page at this point.
			assertFalse(GameHarness.onEngine(() -> ScreenStack.removeScreen(screen)));
		}
	}

	/**
	 * Calls a no-argument method by name on the engine, even a private one. It searches the
	 * target's class and then each superclass, so inherited handlers are found. If no class
	 * declares the method, it throws IllegalStateException carrying the name.
	 */
	private static void claim(Object target, String name) {
		GameHarness.onEngine(() -> {
			for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
				try {
					Method method = type.getDeclaredMethod(name);
					method.setAccessible(true);
					method.invoke(target);
					return null;
				} catch (NoSuchMethodException e) {
					continue;
				}
			}
			throw new IllegalStateException(name);
		});
	}
}
