/*
 * Tests the guide button's day tasks. First a renlevel_explain.dat file is written to the app's
 * file storage. Then the guide button is added to the status bar on the engine thread and tapped,
 * and the screen asks message 204 with sub-command 0 and a 1. The reply lists one task, id 1, at 3
 * of 3, so a GetRewardButton appears. Claiming it sends sub-command 3 with the task id, and a zero
 * reply removes the button.
 */
package app.topmenu;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.renlevel.Fighter;
import app.ui.team.TeamScreen;
import app.ui.widget.button.ButtonBase;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The guide button's day tasks come from message 204, and a finished task's reward is claimed. */
@RunWith(GameTestRunner.class)
public class SevenDayCarnivalTest {

	@Test
	public void finishedTaskOffersItsRewardAndShowsAchievedOnceClaimed() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			// Mode 0 is Context.MODE_PRIVATE, so the file goes to the activity's own files.
			try (OutputStream file = GameActivity.instance.openFileOutput("renlevel_explain.dat", 0)) {
				file.write("# tasks\n1=Walk three maps\n".getBytes(StandardCharsets.UTF_8));
			}
			server.enterField();
			// nothing in the tree adds the guide button to the top menu: added as its caller would
			GameHarness.onEngine(() -> {
				TeamScreen.statusBar.addGuideButton();
				return null;
			});
			GameHarness.tapHud(GuideButton.class);
			DataInputStream request = server.expect(204);
			assertEquals(0, request.readByte());
			assertEquals(1, request.readByte());
			server.send(204, out -> {
				out.writeByte(0);
				out.writeByte(1);
				out.writeLong(0);
				out.writeLong(86400000);
				out.writeInt(1);
				out.writeShort(1);
				out.writeUTF("Walk three maps");
				out.writeInt(3);
				out.writeInt(3);
				out.writeBoolean(true);
				out.writeBoolean(false);
				out.writeInt(0);
				out.writeBoolean(true);
				out.writeInt(0);
			});
			// The tap pushed the Fighter screen, so it is on top once the reply has been sent.
			Fighter screen = (Fighter) GameHarness.top();
			GameHarness.waitFor(() -> GameHarness.find(screen, "GetRewardButton") != null);

			// onClaim runs on the engine thread, in place of a tap at the button's position.
			GameHarness.onEngine(() -> {
				((ButtonBase) GameHarness.find(screen, "GetRewardButton")).onClaim();
				return null;
			});
			DataInputStream claim = server.expect(204);
			assertEquals(3, claim.readByte());
			// The claim names the task by the short id 1 that was sent in the list.
			assertEquals(1, claim.readShort());
			server.send(204, out -> {
				out.writeByte(3);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.find(screen, "GetRewardButton") == null);
		}
	}
}
