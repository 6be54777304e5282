/*
 * Checks that taps and the on-screen stick move the player one tile per step, sending one step
 * message (25) per tile. The player is placed at 10,10 with 48-pixel tiles, so a tap two tiles
 * right lands at drawX + 96. Taps go through tap, which releases the press only once a walk has
 * begun. rest waits for the map's scroll offset to return to zero before each tap, so the tapped
 * pixel maps to the intended tile. After each walk the test checks that no extra step followed.
 * The stick is then checked for a drag, a long press and being turned off.
 */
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
 * A tap on the map walks the player there, also after the map has scrolled with a walk, with
 * the on-screen stick shown or turned off, and a drag on the stick walks while it is held and no
 * further once let go (a press held on it over two seconds too); one step message a tile.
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
			// statusFlags back at 0 shows the hold the first map data set has been lifted, so the
			// player may move.
			GameHarness.waitFor(() -> BattleScene.player.statusFlags == 0);
			server.expect(23);
			// Puts the player on tile 10,10.
			server.send(23, out -> {
				out.writeInt(1);
				out.write(new byte[] { 10, 10, 1, 0, 0 });
				out.writeLong(-1);
			});
			BattleScene scene = (BattleScene) GameHarness.top();
			// Taps are only taken once the field's transition has finished, shown by the private
			// field turning null.
			Field transition = BattleScene.class.getDeclaredField("transition");
			transition.setAccessible(true);
			GameHarness.waitFor(() -> {
				try {
					return transition.get(scene) == null;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			rest(scene);
			// Two tiles of 48 pixels right of the role, so tileX goes from 10 to 12.
			tap(BattleScene.player.drawX + 2 * 48, BattleScene.player.drawY);
			GameHarness.waitFor(() -> BattleScene.player.tileX == 12 && BattleScene.player.isStationary());
			// One step message per tile walked, two here, each with the same leading byte 3 for a
			// rightward step.
			assertEquals(3, server.expect(25).readByte());
			assertEquals(3, server.expect(25).readByte());
			assertEquals(10, BattleScene.player.tileY);
			// the map scrolled with that walk (GridMover re-centres it at each step) and has come to
			// rest: a tap two tiles right of the role lands two tiles right again
			rest(scene);
			tap(BattleScene.player.drawX + 2 * 48, BattleScene.player.drawY);
			GameHarness.waitFor(() -> BattleScene.player.tileX == 14 && BattleScene.player.isStationary());
			assertEquals(3, server.expect(25).readByte());
			assertEquals(3, server.expect(25).readByte());
			rest(scene);
			// After the scroll settles the player is still on 14, so the scroll caused no extra
			// step.
			assertEquals(14, BattleScene.player.tileX);

			// The stick is the HUD's popup; pressing its own position puts the finger on it.
			Joystick stick = scene.hud.getPopup();
			int x = stick.getPosX();
			int y = stick.getPosY();
			GameHarness.onEngine(() -> {
				ScreenStack screen = (ScreenStack) GameHarness.screen();
				// A drag 40 pixels right of the stick's position, sent on the engine thread,
				// starts a rightward walk that lasts while the press is held.
				screen.onPointerPressed(x, y);
				screen.onPointerDragged(x + 40, y);
				return null;
			});
			GameHarness.waitFor(() -> BattleScene.player.tileX == 16);
			GameHarness.onEngine(() -> {
				((ScreenStack) GameHarness.screen()).onPointerReleased(x + 40, y);
				return null;
			});
			// Exactly two steps were sent for the two tiles walked before the release.
			assertEquals(3, server.expect(25).readByte());
			assertEquals(3, server.expect(25).readByte());
			GameHarness.waitFor(() -> BattleScene.player.isStationary() && !stick.isActive());
			assertEquals(10, BattleScene.player.tileY);
			// the released stick sends no further step, though the map still scrolled at its last step
			rest(scene);
			// The released stick sent no further step, so tileX stays at 16.
			assertEquals(16, BattleScene.player.tileX);

			// a press held on the stick longer than 2000 ms is let go too, so the next tap is a tap: it
			// walks to the tile under the finger (two tiles left) and no further as the map scrolls
			GameHarness.onEngine(() -> {
				((ScreenStack) GameHarness.screen()).onPointerPressed(x, y);
				return null;
			});
			// 2100 ms is 100 ms beyond the 2000 ms limit on a held press.
			long held = System.currentTimeMillis() + 2100;
			GameHarness.waitFor(() -> System.currentTimeMillis() >= held);
			GameHarness.onEngine(() -> {
				((ScreenStack) GameHarness.screen()).onPointerReleased(x, y);
				return null;
			});
			// Two tiles left of 16, so the walk should stop at 14.
			tap(BattleScene.player.drawX - 2 * 48, BattleScene.player.drawY);
			GameHarness.waitFor(() -> BattleScene.player.tileX == 14 && BattleScene.player.isStationary());
			rest(scene);
			assertEquals(14, BattleScene.player.tileX);

			// the settings' rocker switch turned off (RockerToggle): the stick goes at the next frame
			Fonts.showTips = false;
			GameHarness.waitFor(() -> scene.hud.getPopup() == null);
			// Kept so the downward walk can be shown to leave the column unchanged.
			int tileX = BattleScene.player.tileX;
			// the map comes to rest after the last walk before the role's place is tapped
			rest(scene);
			// One tile below the role, so tileY goes from 10 to 11.
			tap(BattleScene.player.drawX, BattleScene.player.drawY + 48);
			GameHarness.waitFor(() -> BattleScene.player.tileY == 11 && BattleScene.player.isStationary());
			assertEquals(tileX, BattleScene.player.tileX);
		}
	}

	/**
	 * Waits for the map to come to rest: a tap reads its tile from the map's window (x / 48,
	 * SceneController.handleTouchPress, PathController.setTile) without the scroll still running back.
	 */
	private static void rest(BattleScene scene) {
		GameHarness.waitFor(() -> scene.map.offsetX == 0 && scene.map.offsetY == 0);
	}

	/**
	 * A press and, once the walk it starts is under way, the release, as a finger's tap: a finger
	 * still held when the role stops on a tile steers the walk to the tile under it (StepMover.update),
	 * which has moved on as the map scrolled.
	 */
	private static void tap(int x, int y) {
		// The press goes through the engine thread like the stick's events.
		GameHarness.onEngine(() -> {
			((ScreenStack) GameHarness.screen()).onPointerPressed(x, y);
			return null;
		});
		// Returns false while the player is still standing. On the first poll that finds it
		// moving, it releases at the same point and ends the wait. Releasing only then makes the
		// press start a walk, while letting go straight after keeps a held finger from steering
		// the walk further.
		GameHarness.waitFor(() -> {
			if (BattleScene.player.isStationary()) {
				return false;
			}
			((ScreenStack) GameHarness.screen()).onPointerReleased(x, y);
			return true;
		});
	}
}
