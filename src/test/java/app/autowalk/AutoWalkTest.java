package app.autowalk;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.ui.team.TeamScreen;
import ysj.test.GameTestRunner;

/** J13: the toolbar's auto button asks the server to start hanging on a map that allows it. */
@RunWith(GameTestRunner.class)
public class AutoWalkTest {

	@Test
	public void autoButtonOnAHangingMapRequestsTheStart() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.send(27, out -> {
				out.writeByte(0);
				out.writeInt(2);
				out.write(new byte[] { 40, 40, 0, 0, 0 });
			});
			GameHarness.waitFor(() -> BattleScene.player.originX == 2);
			server.expect(23);
			Field transition = BattleScene.class.getDeclaredField("transition");
			transition.setAccessible(true);
			GameHarness.waitFor(() -> {
				try {
					return transition.get(GameHarness.top()) == null;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			AutoWalkWidget button = TeamScreen.toolbarButton.scrollBar.pkGauge;
			GameHarness.tap(button.getLeft() + button.getWidth() / 2, button.getTop() + button.getHeight() / 2);
			assertEquals(0, server.expect(146).readByte());
		}
	}
}
