/*
 * Walks the guild enemy-list screen as a player does and checks what reaches the server as message
 * 181. enemies opens the screen through the guild's function and hostile buttons. enterName drives
 * Robolectric's latest AlertDialog to type a name and confirm it. Names refused on the client
 * never produce a request, so the single request expected in the refusal test must carry the only
 * accepted name.
 */
package app.guild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileOutputStream;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import app.engine.GameHarness;
import app.game.panel.PlayerProfile;
import app.sprite.Sprite;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The enemy list, opened from the guild menu's hostile button, declares a named guild an enemy; an ally, a listed enemy or a banned name is refused. */
@RunWith(GameTestRunner.class)
public class GuildDiplomacyTest {

	@Test
	public void namedGuildIsDeclaredAnEnemy() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			GuildScreen2 screen = enemies(server);
			PlayerProfile guild = (PlayerProfile) GameHarness.get(screen, "guild");
			enterName(screen, "玄武门");

			DataInputStream request = server.expect(181);
			// The declare request is sub 11 with the byte 2, followed by the name.
			assertEquals(11, request.readByte());
			assertEquals(2, request.readByte());
			assertEquals("玄武门", request.readUTF());
			// Raw reply bytes 11, 0, 2; after it, the profile's enemy list must hold the name.
			server.send(181, out -> out.write(new byte[] { 11, 0, 2 }));
			GameHarness.waitFor(() -> guild.getEnemies().contains("玄武门"));
		}
	}

	@Test
	public void allyListedEnemyOrBannedNameIsNotSent() throws Exception {
		GameHarness.startGame();
		// Writing 傻瓜=1 to codes.properties bans 傻瓜, so 傻瓜帮, which contains it, is refused.
		try (FileOutputStream words = GameActivity.instance.openFileOutput("codes.properties", Context.MODE_PRIVATE)) {
			words.write("傻瓜=1\n".getBytes("UTF-8"));
		}
		try (GameHarness server = GameHarness.connect()) {
			GuildScreen2 screen = enemies(server);
			PlayerProfile guild = (PlayerProfile) GameHarness.get(screen, "guild");
			// In order: the ally, the listed enemy, the banned name, then an accepted name; none
			// of the first three may send anything.
			for (String name : new String[] { "白虎堂", "朱雀楼", "傻瓜帮", "玄武门" }) {
				enterName(screen, name);
			}
			DataInputStream request = server.expect(181);
			// Skips the two leading bytes; had any earlier name been sent, this first request
			// would not carry 玄武门.
			request.readShort();
			assertEquals("玄武门", request.readUTF());
			assertFalse(guild.getEnemies().contains("白虎堂"));
			// The refused ally stays among the friends and is not moved to the enemies.
			assertTrue(guild.getFriends().contains("白虎堂"));
		}
	}

	/**
	 * Opens the guild's enemy list as a member with the rights of alliances and enmities (bit 30)
	 * does: the HUD guild button, the guild screen's function button, the menu's hostile button.
	 * The guild (青龙会) is allied with 白虎堂 and hostile to 朱雀楼.
	 */
	private static GuildScreen2 enemies(GameHarness server) throws Exception {
		server.enterField();
		// 1 << 30 sets bit 30 of the rights passed to openGuild.
		GameHarness.tapCentre((Sprite) GameHarness.find(server.openGuild(1 << 30), "FunctionButton"));
		GameHarness.waitFor(() -> GameHarness.top() instanceof GuildMenuScreen);
		GameHarness.tapCentre((Sprite) GameHarness.find(GameHarness.top(), "HostileMenuItem"));
		GameHarness.waitFor(() -> GameHarness.top() instanceof GuildScreen2);
		return (GuildScreen2) GameHarness.top();
	}

	/** Taps the add button and confirms a name in its input dialog, as the player does, then reads what it shows. */
	private static void enterName(GuildScreen2 screen, String name) {
		// Kept so that the wait below notices a new dialog rather than a stale one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		GameHarness.tapCentre((Sprite) GameHarness.find(screen, "AddEnemyButton"));
		GameHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(name);
		GameHarness.onEngine(() -> {
			// The click runs on the engine thread, then the main looper is drained so that the
			// dialog's handlers run before the wait.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			return null;
		});
		// a refusal shows its message over the screen until it fades
		GameHarness.waitFor(() -> app.widget.IntroManager.introLayer == null);
	}
}
