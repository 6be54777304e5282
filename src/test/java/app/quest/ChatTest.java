/*
 * Sends a chat line and checks it on the wire. The banned-word file is written before connecting.
 * The chat screen then opens from the toolbar, the team tab is picked and left, and a line is
 * typed into the Android EditText and sent. The request must carry the first tab's channel and the
 * text with each banned character masked.
 */
package app.quest;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.FileOutputStream;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import app.ui.widget.button.ButtonBase;
import com.dy.ysjol.yijie.R;
import game.ui.toolbar.ChatButton;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/**
 * A line typed in the chat screen, opened from the toolbar, goes out on its channel with the banned words masked;
 * the channel is the first tab's again after the team tab was picked and left.
 */
@RunWith(GameTestRunner.class)
public class ChatTest {

	@Test
	public void typedLineIsSentWithBannedWordsMasked() throws Exception {
		bannedWords();
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			SessionScreen screen = (SessionScreen) GameHarness.tapHud(ChatButton.class);
			Object panel = get(screen, "content");
			// The tabs exist only once the panel's layout is done.
			GameHarness.waitFor(() -> (Boolean) get(panel, "layoutDone"));
			java.util.Vector<?> tabs = (java.util.Vector<?>) get(get(panel, "tabBar"), "tabs");
			// Tab 2 is picked and left again, so the sent line must use the first tab's channel
			// and not the team tab's.
			GameHarness.tapCentre((Sprite) tabs.elementAt(2));
			GameHarness.tapCentre((Sprite) tabs.elementAt(0));
			Sprite input = (Sprite) get(panel, "inputField");
			// The field's position is read on the engine thread, and the tap lands on that point
			// rather than on the centre.
			int[] at = GameHarness.onEngine(() -> new int[] { input.getPosX(), input.getPosY() });
			GameHarness.tap(at[0], at[1]);

			EditText edit = GameActivity.instance.findViewById(R.id.chatEditText);
			edit.setText("你是傻瓜");
			GameHarness.onEngine(() -> {
				// The done action and the send button's claim run in one engine turn, so the typed
				// text is taken in before the line is sent.
				edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
				((ButtonBase) ((java.util.Vector<?>) get(get(panel, "buttonBar"), "buttons")).elementAt(0)).onClaim();
				return null;
			});

			DataInputStream line = server.expect(155);
			assertEquals(1, line.readByte());
			// 傻瓜 is in the banned-word file, so each of its two characters becomes *, which turns
			// 你是傻瓜 into 你是**.
			assertEquals("你是**", line.readUTF());
			assertEquals(0, line.readByte());
		}
	}

	/** The banned-word list, as the resource download leaves it. */
	private static void bannedWords() throws Exception {
		// The game is started first so that GameActivity.instance exists to open the file.
		GameHarness.startGame();
		try (FileOutputStream words = GameActivity.instance.openFileOutput("codes.properties", Context.MODE_PRIVATE)) {
			words.write("傻瓜=1\n".getBytes("UTF-8"));
		}
	}
}
