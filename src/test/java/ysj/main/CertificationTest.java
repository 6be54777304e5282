/*
 * Runs two checks on the real-name form. The first builds the form with the game started and
 * submits it first empty, then filled. The form closes only in the second case, leaving needSubmit
 * true and both values in AccountInfo. The second check has the harness send 214 with bytes 2 and
 * 1. Once CertificationActivity.certified is set and an intro layer is up, a freshly built form
 * finishes at once, and the intro layer then clears. Both static flags are reset in finally blocks
 * whatever the outcome.
 */
package ysj.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.engine.GameHarness;
import app.widget.IntroManager;
import ysj.test.GameTestRunner;

/** The real-name form and the server's certification answers (214). */
@RunWith(GameTestRunner.class)
public class CertificationTest {

	@Test
	public void theFormNeedsNameAndIdAndKeepsThemToSendAfterLogin() throws Exception {
		GameHarness.startGame();
		try {
			CertificationActivity form = Robolectric.buildActivity(CertificationActivity.class).setup().get();
			ViewGroup content = form.findViewById(android.R.id.content);
			LinearLayout fields = (LinearLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
			Button submit = (Button) ((ViewGroup) fields.getChildAt(fields.getChildCount() - 1)).getChildAt(0);
			submit.performClick();
			// With both inputs empty, the click leaves the form open and queues nothing to send.
			assertFalse(form.isFinishing());
			assertFalse(CertificationActivity.needSubmit);
			((EditText) fields.getChildAt(2)).setText("张三");
			((EditText) fields.getChildAt(4)).setText("110101199001011234");
			submit.performClick();
			assertTrue(form.isFinishing());
			assertTrue(CertificationActivity.needSubmit);
			assertEquals("张三", AccountInfo.getInstance().realName);
			assertEquals("110101199001011234", AccountInfo.getInstance().idNumber);
		} finally {
			CertificationActivity.needSubmit = false;
		}
	}

	@Test
	public void aCertifiedAccountIsToldSoAndTheFormClosesAtOnce() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.send(214, out -> {
				out.writeByte(2);
				out.writeByte(1);
			});
			GameHarness.waitFor(() -> CertificationActivity.certified && IntroManager.introLayer != null);
			// The form is built only after the flag is set, so it finishes from setup without any
			// input.
			assertTrue(Robolectric.buildActivity(CertificationActivity.class).setup().get().isFinishing());
			GameHarness.waitFor(() -> IntroManager.introLayer == null);
		} finally {
			CertificationActivity.certified = false;
		}
	}
}
