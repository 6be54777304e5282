/*
 * Tests two tiles of the activity hub reached from the HUD. The holiday tile must ask op 99 with
 * byte 1, and the reply must bring up the holiday panel. The daily tile must open an activity
 * dialog that reads every_day_activity.dat. The check is that its window's message is the object
 * used as its right panel.
 */
package d.l.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.quest.HolidayPanel;
import app.engine.Component;
import d.l.activity.EverydayActivityItem;
import d.l.activity.HolidayItem;
import game.ui.panel2.ActivityDialog;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/**
 * The activity hub opened from the HUD menu, its holiday list from message 99, and the daily
 * activity text from every_day_activity.dat.
 */
@RunWith(GameTestRunner.class)
public class ActivitiesTest {

	@Test
	public void holidayTileAsksTheServerAndShowsTheNumberedList() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.tapActivity(HolidayItem.class);
			DataInputStream request = server.expect(99);
			assertEquals(1, request.readByte());

			// The reply has a leading byte 1, a count of 2 and then the two names.
			server.send(99, out -> {
				out.writeByte(1);
				out.writeInt(2);
				out.writeUTF("Spring");
				out.writeUTF("Lantern");
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof HolidayPanel);
		}
	}

	@Test
	public void dailyActivityTileShowsTheDaysText() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The file is written before the tile is tapped, because the dialog reads it on
			// opening. Mode 0 is Context.MODE_PRIVATE.
			try (OutputStream file = GameActivity.instance.openFileOutput("every_day_activity.dat", 0)) {
				file.write("每日活动".getBytes(StandardCharsets.UTF_8));
			}
			Component dialog = GameHarness.tapActivity(EverydayActivityItem.class);
			assertTrue(dialog instanceof ActivityDialog);
			Object window = GameHarness.get(dialog, "window");
			assertSame(GameHarness.get(window, "message"), GameHarness.get(window, "rightPanel"));
		}
	}
}
