package d.l.activity.panel;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.quest.HolidayPanel;
import d.l.activity.HolidayItem;
import game.ui.menu.ActivityButton;
import ui.panel.BattleSkillFrame;
import ysj.test.GameTestRunner;

/** J66: the activity hub opened from the HUD menu, and its holiday list from message 99. */
@RunWith(GameTestRunner.class)
public class ActivitiesTest {

	@Test
	public void holidayTileAsksTheServerAndShowsTheNumberedList() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			GameHarness.onEngine(() -> {
				new ActivityButton().onClaim();
				return null;
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof ActivityPanel);
			ActivityPanel hub = (ActivityPanel) GameHarness.top();
			GameHarness.onEngine(() -> {
				tile(hub, HolidayItem.class).onClaim();
				return null;
			});
			DataInputStream request = server.expect(99);
			assertEquals(1, request.readByte());

			server.send(99, out -> {
				out.writeByte(1);
				out.writeInt(2);
				out.writeUTF("Spring");
				out.writeUTF("Lantern");
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof HolidayPanel);
		}
	}

	private static BattleSkillFrame tile(ActivityPanel hub, Class<?> type) throws Exception {
		Field field = ActivityPanel.class.getDeclaredField("items");
		field.setAccessible(true);
		for (Object item : (Vector<?>) field.get(hub)) {
			if (type.isInstance(item)) {
				return (BattleSkillFrame) item;
			}
		}
		throw new AssertionError(type);
	}
}
