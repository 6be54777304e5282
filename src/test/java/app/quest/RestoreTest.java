/*
 * Checks the healer NPC's restore flow with a scripted server. The cost request (164) is answered
 * so the settlement window can show a total, and confirming sends 165 with a money-short warning.
 * Player stats are then set before the restore reply, so the test can tell which values that reply
 * changes.
 */
package app.quest;

import static app.engine.GameHarness.get;
import static app.engine.GameHarness.said;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.settlement.SettlementWindow;
import ysj.test.GameTestRunner;

/** Restoring HP and MP at the healer NPC, paid in money. */
@RunWith(GameTestRunner.class)
public class RestoreTest {

	@Test
	public void restoreShowsItsCostAndWarnsWhenMoneyIsShort() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.useNpc(88, 9, "RestoreAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof QuestSyncScreen);
			QuestSyncScreen screen = (QuestSyncScreen) GameHarness.top();
			// Both restore requests carry the NPC id 88 that was passed to useNpc.
			assertEquals(88, server.expect(164).readInt());
			server.send(164, out -> {
				out.writeShort(50);
				out.writeShort(100);
				out.writeShort(30);
				out.writeShort(20);
				out.writeShort(40);
				out.writeShort(20);
				out.writeInt(10);
			});
			GameHarness.waitFor(() -> get(screen, "loadingDialog") == null);
			SettlementWindow window = (SettlementWindow) get(screen, "questView");
			// The total is 50, read on the engine thread from the settlement window built from the
			// reply.
			assertEquals(50, (int) GameHarness.onEngine(() -> window.getTotal()));

			GameHarness.tapCentre((app.sprite.Sprite) GameHarness.find(window, "ConfirmButton"));
			assertEquals(88, server.expect(165).readInt());
			// The warning is checked before any reply to 165 has been sent.
			assertTrue(said("您的金钱不足"));
			// These values are set before the reply, so the checks below show what the reply
			// changed.
			GameHarness.onEngine(() -> {
				BattleScene.player.bodyFrame = 50;
				BattleScene.player.energyMax = 100;
				BattleScene.player.actionPoints = 10;
				BattleScene.player.speed = 60;
				return null;
			});
			server.send(165, out -> {
				out.writeUTF("tester");
				out.writeShort(50);
				out.writeShort(20);
				out.writeUTF("");
			});
			// A 173 request follows once the restore reply has been taken in.
			server.expect(173);
			assertTrue(said("生命恢复"));
			// the status bar's HP, full again
			assertEquals(100, (int) GameHarness.onEngine(() -> BattleScene.player.getMinLevel()));
			// Action points, set to 10 above, now read 60, the value speed was given.
			assertEquals(60, (int) GameHarness.onEngine(() -> (int) BattleScene.player.actionPoints));
		}
	}
}
