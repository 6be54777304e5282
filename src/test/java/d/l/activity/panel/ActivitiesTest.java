package d.l.activity.panel;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.quest.HolidayPanel;
import d.l.activity.HolidayItem;
import ysj.test.GameTestRunner;

/** J66: the activity hub opened from the HUD menu, and its holiday list from message 99. */
@RunWith(GameTestRunner.class)
public class ActivitiesTest {

	@Test
	public void holidayTileAsksTheServerAndShowsTheNumberedList() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.tapActivity(HolidayItem.class);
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
}
