/*
 * Checks the top menu's VIP function item. With the player's vip field set to 1, the tap opens
 * ShopScreen and sends message 204 with sub-command 1 and 22. Without it, the tap is refused with
 * a notice. An entry record on message 23 then carries a term in the future and sets the player's
 * VIP expiry, after which the same tap opens the shop.
 */
package app.topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import game.shop.ShopScreen;
import ysj.test.GameTestRunner;

/** The top menu's VIP functions open for a member only; the member's term comes with the entry record. */
@RunWith(GameTestRunner.class)
public class VipFunctionTest {

	@Test
	public void memberGetsTheVipFunctionList() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// VIP level 1, as the role list gives it
			GameHarness.onEngine(() -> BattleScene.player.vip = 1);
			GameHarness.tapHud(VipFunctionMenuItem.class);
			GameHarness.waitFor(() -> GameHarness.top() instanceof ShopScreen);
			DataInputStream request = server.expect(204);
			assertEquals(1, request.readByte());
			assertEquals(22, request.readShort());
		}
	}

	@Test
	public void nonMemberIsRefusedUntilTheEntryRecordBringsARunningTerm() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The refused tap returns some component other than ShopScreen, and the notice text is
			// checked exactly.
			assertFalse(GameHarness.tapHud(VipFunctionMenuItem.class) instanceof ShopScreen);
			assertEquals("您还不是会员，不可使用会员功能", GameHarness.lastNotice());

			// the month card's term, as the entry record carries it after the card is used
			long term = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
			server.send(23, out -> {
				out.writeInt(1);
				out.write(new byte[] { 10, 10, 1, 0, 1 });
				out.writeUTF("");
				out.writeByte(0);
				out.writeLong(1000L);
				// The second long is the term that the client then reports from getVipExpiry.
				out.writeLong(term);
				out.writeLong(-1);
			});
			GameHarness.waitFor(() -> BattleScene.player.getVipExpiry() == term);
			GameHarness.tapHud(VipFunctionMenuItem.class);
			GameHarness.waitFor(() -> GameHarness.top() instanceof ShopScreen);
		}
	}
}
