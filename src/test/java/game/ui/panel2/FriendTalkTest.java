/*
 * Sets the player's level, opens the friends screen from the HUD hand button and answers its op
 * 162 request with a friend and a names-only entry. Once the loading overlay is gone and the list
 * holds both rows, the test taps the first row's talk action. It then expects a session screen
 * addressed to that friend.
 */
package game.ui.panel2;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.quest.SessionScreen;
import app.sprite.Sprite;
import game.ui.menu.HandButton;
import ysj.test.GameTestRunner;

/** The friends screen, from the HUD's hand button, lists friends and names-only entries; a friend row's talk button opens a whisper to that friend. */
@RunWith(GameTestRunner.class)
public class FriendTalkTest {

	@Test
	public void friendsAndNamesOnlyEntriesAreListedAndAFriendsTalkButtonWhispersToThem() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// the role's level, as the role list gives it
			GameHarness.onEngine(() -> BattleScene.player.level = 4);
			FriendScreen screen = (FriendScreen) GameHarness.tapHud(HandButton.class);
			server.expect(162);
			// The friend's fuller record comes first and the names-only entry last, the order the
			// row checks below rely on.
			server.send(162, out -> {
				out.writeByte(1);
				out.writeUTF("阿紫");
				out.writeByte(1);
				out.writeByte(30);
				out.writeUTF("青龙会");
				out.writeUTF("");
				out.writeByte(0);
				// a names-only entry, listed below the friend
				out.writeByte(1);
				out.writeUTF("阿朱");
			});
			GameHarness.waitFor(() -> get(screen, "overlay") == null);
			Object list = get(get(screen, "friendPanel"), "friendListView");
			Vector<?> rows = (Vector<?>) get(get(list, "container"), "items");
			// The Vector is fetched once, so the wait relies on the container filling that same
			// instance rather than replacing it.
			GameHarness.waitFor(() -> rows.size() == 2);
			GameHarness.tapCentre((Sprite) get(rows.firstElement(), "talkAction"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof SessionScreen);
			// serverName is static, so this reads the whisper target the session screen was last
			// given.
			assertEquals("阿紫", SessionScreen.serverName);
		}
	}
}
