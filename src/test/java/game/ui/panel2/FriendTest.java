package game.ui.panel2;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.sprite.ListSprite;
import game.ui.menu.HandButton;
import ysj.test.GameTestRunner;

/** J55: the friends screen, from the HUD menu's hand button, lists the server's friends once the player has reached its level. */
@RunWith(GameTestRunner.class)
public class FriendTest {

	@Test
	public void friendsAndNamesOnlyEntriesAreListed() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// the role's level, as the role list gives it
			GameHarness.onEngine(() -> BattleScene.player.level = 4);
			FriendScreen screen = (FriendScreen) GameHarness.tapHud(HandButton.class);
			server.expect(162);
			server.send(162, out -> {
				out.writeByte(1);
				out.writeUTF("阿朱");
				out.writeByte(1);
				out.writeByte(30);
				out.writeUTF("青龙会");
				out.writeUTF("");
				out.writeByte(0);
				out.writeByte(1);
				out.writeUTF("阿紫");
			});
			GameHarness.waitFor(() -> get(screen, "overlay") == null);
			ListSprite list = (ListSprite) get(get(screen, "friendPanel"), "friendListView");
			assertEquals(2, (int) GameHarness.onEngine(list::isScrollable));
		}
	}

	@Test
	public void belowItsLevelTheScreenOnlyTellsWhenItOpens() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			FriendScreen screen = (FriendScreen) GameHarness.tapHud(HandButton.class);
			GameHarness.waitFor(() -> get(screen, "overlay") == null);
			Object panel = get(screen, "friendPanel");
			assertNotNull(get(panel, "infoToast"));
			assertNull(get(panel, "friendData"));
		}
	}
}
