/*
 * Checks the real-name form end to end. Entering the field makes GameActivity start
 * CertificationActivity, and the test builds the form from that same intent. It fills in a name
 * and an ID number and submits. The harness then reads the client's 214 messages until one carries
 * sub-byte 1, and checks the two strings after its first string. It answers 214 with bytes 1 and 0
 * and waits for the success text to be the latest entry on chat channel 64.
 */
package ysj.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import app.chat.ChatHistory;
import app.chat.ChatMessage;
import app.engine.GameHarness;
import ysj.test.GameTestRunner;

/**
 * The real-name form that the field opens on its first frame is sent to the server once it is
 * filled and submitted (214 sub 1), and the server's answer shows.
 */
@RunWith(GameTestRunner.class)
public class CertificationSubmitTest {

	@Test
	public void formFilledInTheFieldIsSentAndItsAnswerShows() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			Intent started;
			// Other activities may be started first, so intents are drawn until the form's
			// appears. If none is queued, getNextStartedActivity gives null and the loop throws.
			do {
				started = Shadows.shadowOf(GameActivity.instance).getNextStartedActivity();
			} while (!started.getComponent().getClassName().equals(CertificationActivity.class.getName()));
			CertificationActivity form = Robolectric.buildActivity(CertificationActivity.class, started).setup().get();
			ViewGroup content = form.findViewById(android.R.id.content);
			// The inputs sit two layouts below the content view. Children 2 and 4 take the name
			// and the ID number, and the last child holds the submit button as its first child.
			LinearLayout fields = (LinearLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
			((EditText) fields.getChildAt(2)).setText("张三");
			((EditText) fields.getChildAt(4)).setText("11010519491231002X");
			((Button) ((ViewGroup) fields.getChildAt(fields.getChildCount() - 1)).getChildAt(0)).performClick();

			// the client's other 214 requests (the map entry's, the 10 s poll) come and go meanwhile
			long end = System.currentTimeMillis() + 20000;
			DataInputStream sent;
			do {
				// The deadline is checked only between reads, so a run of 214 messages with other
				// sub-bytes fails after 20 s instead of looping forever.
				assertTrue("no certification (214 sub 1) sent", System.currentTimeMillis() < end);
				sent = server.expect(214);
			} while (sent.readByte() != 1);
			// The first string of the sub-1 message is skipped; the name and the ID number follow
			// in the order they were typed.
			sent.readUTF();
			assertEquals("张三", sent.readUTF());
			assertEquals("11010519491231002X", sent.readUTF());
			server.send(214, out -> {
				out.writeByte(1);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> !ChatHistory.getChannel(64).isEmpty()
					&& "实名认证成功！".equals(((ChatMessage) ChatHistory.getChannel(64).lastElement()).getText()));
		}
	}
}
