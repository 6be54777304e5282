package app.guild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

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
import app.ui.widget.button.ButtonBase;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** J59: the enemy list declares a named guild an enemy; an ally, a listed enemy or a banned name is refused. */
@RunWith(GameTestRunner.class)
public class GuildDiplomacyTest {

	@Test
	public void namedGuildIsDeclaredAnEnemy() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			PlayerProfile guild = profile();
			GuildScreen2 screen = GameHarness.show(new GuildScreen2(guild));
			enterName(screen, "玄武门");

			DataInputStream request = server.expect(181);
			assertEquals(11, request.readByte());
			assertEquals(2, request.readByte());
			assertEquals("玄武门", request.readUTF());
			server.send(181, out -> out.write(new byte[] { 11, 0, 2 }));
			GameHarness.waitFor(() -> guild.getEnemies().contains("玄武门"));
		}
	}

	@Test
	public void allyListedEnemyOrBannedNameIsNotSent() throws Exception {
		GameHarness.startGame();
		try (FileOutputStream words = GameActivity.instance.openFileOutput("codes.properties", Context.MODE_PRIVATE)) {
			words.write("傻瓜=1\n".getBytes("UTF-8"));
		}
		try (GameHarness server = GameHarness.connect()) {
			PlayerProfile guild = profile();
			GuildScreen2 screen = GameHarness.show(new GuildScreen2(guild));
			for (String name : new String[] { "白虎堂", "朱雀楼", "傻瓜帮", "玄武门" }) {
				enterName(screen, name);
			}
			DataInputStream request = server.expect(181);
			request.readShort();
			assertEquals("玄武门", request.readUTF());
			assertFalse(guild.getEnemies().contains("白虎堂"));
			assertTrue(guild.getFriends().contains("白虎堂"));
		}
	}

	private static PlayerProfile profile() {
		PlayerProfile guild = new PlayerProfile();
		guild.setName("青龙会");
		guild.addFriend("白虎堂");
		guild.addEnemy("朱雀楼");
		return guild;
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/** Presses the add button and confirms a name in its input dialog, as the player does. */
	private static void enterName(GuildScreen2 screen, String name) {
		GameHarness.onEngine(() -> {
			for (Object item : (Vector<?>) field(field(field(screen, "panel"), "itemList"), "items")) {
				if (item.getClass().getSimpleName().equals("AddEnemyButton")) {
					((ButtonBase) item).onClaim();
				}
			}
			return null;
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(name);
		GameHarness.onEngine(() -> {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			return null;
		});
	}
}
