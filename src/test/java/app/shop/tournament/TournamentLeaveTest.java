/*
 * Opens the arena at level 40 from the field's arena bar and answers the sports arena state as
 * closed. It then switches to the tournament tab, which asks message 222 with sub-command 1. The
 * harness answers the follow-up requests on messages 40 and 77 before the match button is tapped.
 * The leave question that the button opens is found by class name and cancelled, and the arena
 * must be on top again.
 */
package app.shop.tournament;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.Component;
import app.engine.GameHarness;
import app.sprite.Sprite;
import app.ui.team.TeamScreen;
import ysj.test.GameTestRunner;

/** The tournament tab of the arena, opened from the field's arena bar; its leave question can be cancelled. */
@RunWith(GameTestRunner.class)
public class TournamentLeaveTest {

	@Test
	public void cancelledLeaveQuestionReturnsToTheTournament() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.setLevel(40);
			GameHarness.closeFieldPopups();
			GameHarness.tapCentre(TeamScreen.overlay);
			GameHarness.waitFor(() -> GameHarness.top() instanceof MainScene);
			MainScene arena = (MainScene) GameHarness.top();
			// the sports arena opens first: closed for now, so it shows its countdown
			assertEquals(1, server.awaitRequest(238).readByte());
			server.send(238, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeLong(3600000);
			});
			GameHarness.waitFor(() -> GameHarness.get(arena, "transition") == null);
			// Tab 0 of the scene's hud is the tournament tab.
			GameHarness.tapTab(arena.hud, 0);
			assertEquals(1, server.awaitRequest(222).readByte());
			// a match is ready: the match button offers leaving
			server.send(222, out -> {
				out.writeByte(4);
				out.writeByte(1);
			});
			server.awaitRequest(40);
			server.send(40, out -> {
				out.writeUTF("tester");
				// The fields after the name are zero-filled, and only their byte counts need to
				// match what the client reads for message 40.
				out.write(new byte[2 + 8 + 2 + 24 + 16 + 40]);
				out.writeUTF("");
				out.write(new byte[6 + 36]);
			});
			server.awaitRequest(77);
			// These replies are sent before the wait for the scene's transition to clear.
			server.send(77, out -> out.writeByte(1));
			GameHarness.waitFor(() -> GameHarness.get(arena, "transition") == null);
			GameHarness.tapCentre((Sprite) GameHarness.find(GameHarness.get(arena, "currentScene"), "MatchButton"));
			// The dialog is matched by simple class name, as the buttons found by find are.
			GameHarness.waitFor(() -> GameHarness.top().getClass().getSimpleName().equals("LeaveConfirmDialog"));
			Component dialog = GameHarness.top();
			GameHarness.tapCentre((Sprite) GameHarness.find(dialog, "CancelButton"));
			GameHarness.waitFor(() -> GameHarness.top() == arena);
		}
	}
}
