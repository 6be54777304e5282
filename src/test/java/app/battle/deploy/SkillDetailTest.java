/*
 * Opens the expedition skill list from an empty team list and checks that a skill's detail dialog
 * closes when tapped outside. The harness answers sub-command 0 with no teams, so the first row is
 * the skill list, answers sub-command 13 with one skill, taps its slot to open SkillConfirmDialog,
 * then taps near the corner and expects the skill screen back on top.
 */
package app.battle.deploy;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import app.topmenu.ExpeditionButton;
import ysj.test.GameTestRunner;

/** The expedition's special skills, from the top menu's expedition cell; a skill's detail closes on a tap beside it. */
@RunWith(GameTestRunner.class)
public class SkillDetailTest {

	@Test
	public void skillDetailClosesOnATapOutsideIt() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			ExpeditionScreen teams = (ExpeditionScreen) GameHarness.tapHud(ExpeditionButton.class);
			assertEquals(0, server.awaitRequest(219).readByte());
			// Sub-command 0 answered with no teams, leaving only the skill list row.
			server.send(219, out -> {
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.get(teams, "overlay") == null);
			// with no team the first row is the skill list
			Sprite rows = (Sprite) GameHarness.get(teams, "rows");
			int[] row = GameHarness.onEngine(() -> new int[] { rows.getLeft() + 10, rows.getTop() + 10 });
			GameHarness.tap(row[0], row[1]);
			GameHarness.waitFor(() -> GameHarness.top() instanceof SkillScreen);
			SkillScreen skills = (SkillScreen) GameHarness.top();
			// The skill screen asks with sub-command 13 as soon as it opens.
			assertEquals(13, server.awaitRequest(219).readByte());
			server.send(219, out -> {
				out.writeByte(13);
				out.writeByte(0);
				out.writeInt(1);
				out.writeInt(1);
				out.writeShort(1);
				out.writeLong(1);
				out.writeUTF("wind");
				out.writeLong(0);
				out.writeShort(1);
				out.writeByte(0);
				out.writeBoolean(false);
			});
			GameHarness.waitFor(() -> GameHarness.get(skills, "loadingOverlay") == null);
			// Slot 0 holds the one skill, wind, from the reply.
			GameHarness.tapCentre((Sprite) ((Vector<?>) GameHarness.get(GameHarness.get(skills, "skillList"), "slots")).firstElement());
			GameHarness.waitFor(() -> GameHarness.top() instanceof SkillConfirmDialog);
			// Point 8,8 lies near the screen's top-left corner, outside the dialog.
			GameHarness.tap(8, 8);
			GameHarness.waitFor(() -> GameHarness.top() == skills);
		}
	}
}
