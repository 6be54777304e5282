/*
 * Drives the mail tab against the harness server. After entering the field at level 2, it opens
 * function tab 2 and waits for the client's request 97. It answers with one mail whose id is 4711.
 * It then reaches the tab's item list through the private fields currentPanel and itemList and
 * taps the first row.
 */
package org.pelraro.ui.compose;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.functionmenu.battle.BattlePanel;
import ysj.test.GameTestRunner;

/** The function panel's mail tab, as tapped there, lists the server's mails and opens the one the player taps. */
@RunWith(GameTestRunner.class)
public class MailTest {

	@Test
	public void listedMailTappedIsRead() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.setLevel(2);
			BattlePanel panel = server.openFunctionTab(2);
			server.expect(97);
			server.send(97, out -> {
				out.writeByte(1);
				out.writeInt(4711);
				out.writeUTF("系统邮件");
				out.writeUTF("GM");
				out.writeLong(0);
			});
			MallPanel mails = (MallPanel) get(panel, "currentPanel");
			ListSprite list = (ListSprite) get(mails, "itemList");
			// the panel takes taps once its loading overlay has gone, a frame after the list is in
			GameHarness.waitFor(() -> list.isScrollable() == 1 && list.getItem(0).getTop() > 0 && get(panel, "overlay") == null);
			Sprite row = GameHarness.onEngine(() -> (Sprite) list.getItem(0));
			GameHarness.tapCentre(row);
			// The first int of the client's 136 payload must be the 4711 that the server wrote
			// into the listed mail.
			assertEquals(4711, server.expect(136).readInt());
		}
	}
}
