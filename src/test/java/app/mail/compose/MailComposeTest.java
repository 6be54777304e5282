/*
 * Writes and sends a mail from the toolbar's mail button and checks the request the mail makes.
 * type taps a text field, fills the Android EditText it opens, and waits for that view to close.
 * pick opens the attachment picker and selects a prop. claim presses a page button chosen by its
 * class name. Six props go in, and the request is checked to carry only those that are neither
 * bound nor past the fourth.
 */
package app.mail.compose;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.sprite.Sprite;
import app.ui.functionmenu.battle.BattlePanel;
import game.ui.toolbar.MailButton;
import app.ui.PropSelectDialog;
import app.ui.listener.ActionListener;
import app.ui.widget.button.ButtonBase;
import com.dy.ysjol.yijie.R;
import game.stats.BaseStats;
import org.pelraro.ui.compose.MailComposeScreen;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** A mail written from the toolbar's mail button carries its text and at most four attachments, none of them bound, and its page closes once it is sent. */
@RunWith(GameTestRunner.class)
public class MailComposeTest {

	@Test
	public void boundAndFifthAttachmentsStayBehind() throws Exception {
		// The game is started first so that GameActivity.instance exists to open the file. The
		// banned-word file is written here in the same form as ChatTest's bannedWords.
		GameHarness.startGame();
		try (FileOutputStream words = GameActivity.instance.openFileOutput("codes.properties", Context.MODE_PRIVATE)) {
			words.write("傻瓜=1\n".getBytes("UTF-8"));
		}
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// the role's level, as the role list gives it
			GameHarness.onEngine(() -> BattleScene.player.level = 2);
			BattlePanel panel = (BattlePanel) GameHarness.tapHud(MailButton.class);
			server.expect(97);
			// A reply of 0 gives the mail list.
			server.send(97, out -> out.writeByte(0));
			org.pelraro.ui.compose.MallPanel mails = (org.pelraro.ui.compose.MallPanel) get(panel, "currentPanel");
			// the panel takes taps once its loading overlay has gone, a frame after the list is in
			GameHarness.waitFor(() -> get(panel, "overlay") == null);
			GameHarness.tapCentre((Sprite) GameHarness.find(mails, "ComposeButton"));
			MailComposeScreen screen = (MailComposeScreen) GameHarness.top();
			Object page = get(screen, "page");
			type(get(page, "recipientPanel"), "阿朱");
			Object body = get(page, "bodyPanel");
			type(get(body, "textPanel"), "明早出发");

			// Ids 1 to 6 are added, with id 2 marked locked. Id 2 is dropped as bound, so 1, 3, 4
			// and 5 fill the four places, and id 6, the fifth unbound prop, is left out as well.
			for (int id = 1; id <= 6; id++) {
				BaseStats prop = new BaseStats();
				prop.setMp(id);
				prop.setLocked((byte) (id == 2 ? 1 : 0));
				pick(body, prop);
			}
			// Send opens a confirmation, and its private getRight is called reflectively to accept
			// it, after which the 134 request goes out.
			GameHarness.onEngine(() -> {
				claim(get(screen, "page"), "SendButton");
				Object confirm = GameHarness.top();
				Method right = confirm.getClass().getDeclaredMethod("getRight");
				right.setAccessible(true);
				right.invoke(confirm);
				return null;
			});

			DataInputStream mail = server.expect(134);
			assertEquals("阿朱", mail.readUTF());
			// No subject was typed, so 无主题 is sent in its place.
			assertEquals("无主题", mail.readUTF());
			assertEquals("明早出发", mail.readUTF());
			// The attachment count goes out as a short, and the ids follow as ints.
			assertEquals(4, mail.readShort());
			for (int id : new int[] { 1, 3, 4, 5 }) {
				assertEquals(id, mail.readInt());
			}
			// sent, the page closes onto the mail list
			server.send(134, out -> out.writeByte(0));
			GameHarness.waitFor(() -> GameHarness.stackScreen(MailComposeScreen.class) == null);
		}
	}

	/** Taps a text field of the page and types into the input it opens, as the player does. */
	private static void type(Object field, String text) {
		GameHarness.tapCentre((Sprite) field);
		// The input view exists only after the tap, so the lookup waits for it.
		GameHarness.waitFor(() -> GameActivity.instance.findViewById(R.id.mailEditText) != null);
		EditText edit = GameActivity.instance.findViewById(R.id.mailEditText);
		edit.setText(text);
		GameHarness.onEngine(() -> {
			// The done action runs on the engine thread, where the page takes in the text.
			edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
			return null;
		});
		// Waiting for the view to close keeps the next call from finding this field's input.
		GameHarness.waitFor(() -> GameActivity.instance.findViewById(R.id.mailEditText) == null);
	}

	/** Presses the add button and picks the prop in the picker it opens, as the player does. */
	private static void pick(Object body, BaseStats prop) throws Exception {
		// Everything runs in one engine turn, so the picker pushed by the add button is on top
		// when it is read, and it is gone again before the next prop.
		GameHarness.onEngine(() -> {
			Object panel = get(body, "attachmentPanel");
			((ButtonBase) get(panel, "addButton")).onClaim();
			PropSelectDialog picker = (PropSelectDialog) GameHarness.top();
			((ActionListener) get(picker, "listener")).onItemSelect(prop);
			app.engine.ScreenStack.removeScreen(picker);
			return null;
		});
	}

	/**
	 * Matches buttons by simple class name and presses every match, not only the first.
	 */
	private static void claim(Object panel, String button) throws Exception {
		for (Object item : (Vector<?>) get(get(panel, "itemList"), "items")) {
			if (item.getClass().getSimpleName().equals(button)) {
				((ButtonBase) item).onClaim();
			}
		}
	}
}
