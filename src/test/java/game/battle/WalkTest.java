package game.battle;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle6.Fonts;
import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.joystick.Joystick;
import app.map.BattleScene;
import ysj.test.GameTestRunner;

/**
 * J12: a tap on the map walks the player there, also after the map has scrolled with a walk, with
 * the on-screen stick shown or turned off, and a drag on the stick walks while it is held; one step
 * message a tile.
 */
@RunWith(GameTestRunner.class)
public class WalkTest {

	@Test
	public void tapAndStickWalk() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// the rest of the stand-in's answer to 70 (GameServer.mapEntry): the map again, loaded by
			// the field itself (BattleScene.loadMap), which lifts the hold the first map data set
			server.send(27, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.write(new byte[] { 40, 40, 0, 0, 0 });
			});
			GameHarness.waitFor(() -> BattleScene.player.statusFlags == 0);
			server.expect(23);
			server.send(23, out -> {
				out.writeInt(1);
				out.write(new byte[] { 10, 10, 1, 0, 0 });
				out.writeLong(-1);
			});
			BattleScene scene = (BattleScene) GameHarness.top();
			Field transition = BattleScene.class.getDeclaredField("transition");
			transition.setAccessible(true);
			GameHarness.waitFor(() -> {
				try {
					return transition.get(scene) == null;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			tap(BattleScene.player.drawX + 2 * 48, BattleScene.player.drawY);
			GameHarness.waitFor(() -> BattleScene.player.tileX == 12 && BattleScene.player.isStationary());
			assertEquals(3, server.expect(25).readByte());
			assertEquals(3, server.expect(25).readByte());
			assertEquals(10, BattleScene.player.tileY);
			// the map scrolled with that walk (GridMover re-centres it at each step) and has come to
			// rest: a tap two tiles right of the role lands two tiles right again
			tap(BattleScene.player.drawX + 2 * 48, BattleScene.player.drawY);
			GameHarness.waitFor(() -> BattleScene.player.tileX == 14 && BattleScene.player.isStationary());
			assertEquals(3, server.expect(25).readByte());
			assertEquals(3, server.expect(25).readByte());
			long rest = System.currentTimeMillis() + 500;
			GameHarness.waitFor(() -> System.currentTimeMillis() >= rest);
			assertEquals(14, BattleScene.player.tileX);

			Joystick stick = scene.hud.getPopup();
			int x = stick.getPosX();
			int y = stick.getPosY();
			GameHarness.onEngine(() -> {
				ScreenStack screen = (ScreenStack) GameHarness.screen();
				screen.onPointerPressed(x, y);
				screen.onPointerDragged(x + 40, y);
				return null;
			});
			GameHarness.waitFor(() -> BattleScene.player.tileX == 16);
			GameHarness.onEngine(() -> {
				((ScreenStack) GameHarness.screen()).onPointerReleased(x + 40, y);
				return null;
			});
			assertEquals(3, server.expect(25).readByte());
			assertEquals(3, server.expect(25).readByte());
			GameHarness.waitFor(() -> BattleScene.player.isStationary() && !stick.isActive());
			assertEquals(10, BattleScene.player.tileY);

			// the settings' rocker switch turned off (RockerToggle): the stick goes at the next frame
			Fonts.showTips = false;
			GameHarness.waitFor(() -> scene.hud.getPopup() == null);
			int tileX = BattleScene.player.tileX;
			// the map comes to rest after the stick's walk before the role's place is tapped
			long still = System.currentTimeMillis() + 500;
			GameHarness.waitFor(() -> System.currentTimeMillis() >= still);
			tap(BattleScene.player.drawX, BattleScene.player.drawY + 48);
			GameHarness.waitFor(() -> BattleScene.player.tileY == 11 && BattleScene.player.isStationary());
			assertEquals(tileX, BattleScene.player.tileX);
		}
	}

	/** A press and, a few frames later, the release, as a finger's tap. */
	private static void tap(int x, int y) {
		GameHarness.onEngine(() -> {
			((ScreenStack) GameHarness.screen()).onPointerPressed(x, y);
			return null;
		});
		long up = System.currentTimeMillis() + 80;
		GameHarness.waitFor(() -> System.currentTimeMillis() >= up);
		GameHarness.onEngine(() -> {
			((ScreenStack) GameHarness.screen()).onPointerReleased(x, y);
			return null;
		});
	}
}
