package game.ui.panel2;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle.ui.TeamTest;
import app.engine.GameHarness;
import app.ui.widget.button.ButtonBase;
import ysj.test.GameTestRunner;

/** J52: an accepted trade opens the trade panel; both sides lock in and the player completes it. */
@RunWith(GameTestRunner.class)
public class TradeTest {

	@Test
	public void bothSidesConfirmThenThePlayerCompletes() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			TeamTest.activate(TeamTest.openActions(server, 2), 1);
			assertEquals(2, server.expect(101).readInt());
			server.send(101, out -> {
				out.writeByte(0);
				out.writeInt(2);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof TradePanel);
			TradePanel panel = (TradePanel) GameHarness.top();

			claim(panel);
			assertEquals(1, server.expect(104).readByte());
			server.send(104, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.writeByte(1);
			});
			server.send(104, out -> {
				out.writeByte(0);
				out.writeInt(2);
				out.writeByte(1);
			});
			GameHarness.waitFor(() -> field(panel, "stateButton").getClass().getSimpleName().equals("SwitchButton"));
			claim(panel);
			server.expect(102);
		}
	}

	private static void claim(TradePanel panel) {
		GameHarness.onEngine(() -> {
			((ButtonBase) field(panel, "stateButton")).onClaim();
			return null;
		});
	}

	private static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
