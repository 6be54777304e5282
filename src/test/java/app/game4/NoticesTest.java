/*
 * Feeds notice (229) and horn (202) messages from a scripted server into a game in the field, then
 * checks chat history channel 0 and the renderer. The shutdown countdown lives in the renderer's
 * bubble field, which countdown reads. The field is null once a countdown ends, so the tests wait
 * for null rather than sleep a fixed time.
 */
package app.game4;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.chat.ChatHistory;
import app.chat.ChatMessage;
import app.engine.GameHarness;
import app.ui.team.TeamScreen;
import ysj.test.GameTestRunner;

/** Server notices (229), the horn (202) and the shutdown countdown they start. */
@RunWith(GameTestRunner.class)
public class NoticesTest {

	@Test
	public void shutdownNoticeIsPostedAndItsCountdownEnds() throws Exception {
		try (GameHarness server = field()) {
			// Sub 2, an empty string, the text and 5, after which the countdown must clear.
			server.send(229, out -> {
				out.writeByte(2);
				out.writeUTF("");
				out.writeUTF("Servers restart in five seconds");
				out.writeByte(5);
			});
			GameHarness.waitFor(() -> "Servers restart in five seconds".equals(lastChat()));
			// Channel 1024 marks the line as a notice within the shared channel 0.
			assertEquals(1024, last().getChannel());
			assertNotNull(countdown());
			GameHarness.waitFor(() -> countdown() == null);
		}
	}

	@Test
	public void hornIsSpokenAndPostedWithItsRepeatCount() throws Exception {
		try (GameHarness server = field()) {
			// The toolbar's message list is counted too, to show the horn adds exactly one line
			// there.
			Vector<?> chatLines = (Vector<?>) get(get(TeamScreen.toolbarButton, "messageList"), "items");
			int before = chatLines.size();
			// Sender Ann, the byte 1, the text, the string FFFFFF and the repeat count 3, which
			// ends the chat line as [3].
			server.send(202, out -> {
				out.writeUTF("Ann");
				out.writeByte(1);
				out.writeUTF("hello all");
				out.writeUTF("FFFFFF");
				out.writeInt(3);
			});
			// The line is matched by its ending, so the part before the full-width colon is not
			// checked.
			GameHarness.waitFor(() -> lastChat().endsWith("：hello all¤E3170D [3]"));
			GameHarness.waitFor(() -> chatLines.size() == before + 1);
			assertEquals(256, last().getChannel());
			// A speakerPanel on the renderer shows the horn was also spoken.
			assertNotNull(get(GameMain.renderer, "speakerPanel"));
		}
	}

	@Test
	public void repeatedShutdownNoticeRestartsTheSameCountdown() throws Exception {
		GameHarness.startGame();
		GameHarness.onEngine(() -> {
			GameMain.renderer.showBubble(60);
			return null;
		});
		ShutdownCountdown first = countdown();
		GameHarness.onEngine(() -> {
			// The second call, 2 after 60, must reuse the running countdown rather than replace
			// it, and leave it unexpired.
			GameMain.renderer.showBubble(2);
			return null;
		});
		assertSame(first, countdown());
		assertEquals(false, first.isExpired());
		GameHarness.waitFor(() -> countdown() == null);
	}

	private static GameHarness field() throws Exception {
		GameHarness server = GameHarness.connect();
		server.enterField();
		GameHarness.closeFieldPopups();
		return server;
	}

	private static String lastChat() {
		// Returns "" on an empty channel so the waits can poll before any message arrives;
		// lastElement would throw on an empty Vector.
		return ChatHistory.getChannel(0).isEmpty() ? "" : last().getText();
	}

	/** The newest chat line: a notice goes under 【公告】 (1024), a horn under 号角 (256). */
	private static ChatMessage last() {
		return (ChatMessage) ChatHistory.getChannel(0).lastElement();
	}

	private static ShutdownCountdown countdown() {
		return (ShutdownCountdown) get(GameMain.renderer, "bubble");
	}
}
