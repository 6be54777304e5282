/*
 * Covers the daily login reward and the top menu's online reward countdown. The claim test checks
 * the level lock notice at level 1, then at level 3 answers the state request (245, sub 0) with
 * three days and claims through the button's onClaim. The second test runs BattleScene's private
 * checkDailyReward by reflection and waits for the reward screen to join the stack. The timer test
 * pushes op 156 twice, once with time left and once with none.
 */
package game.ui.panel2;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.topmenu.OnlineRewardMenuItem;
import app.ui.team.TeamScreen;
import app.ui.widget.button.ButtonBase;
import d.l.activity.RewardItem;
import ysj.test.GameTestRunner;

/** The daily login reward (message 245) and the top menu's online reward timer (156). */
@RunWith(GameTestRunner.class)
public class LoginRewardTest {

	@Test
	public void todaysRewardIsClaimedOnceUnlocked() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// the role's level, as the role list gives it
			GameHarness.onEngine(() -> BattleScene.player.level = 1);
			GameHarness.tapActivity(RewardItem.class);
			// At level 1 the tap yields only the unlock notice, which names level 3 as the
			// threshold.
			assertEquals("人物等级达到3级时开启该功能！", GameHarness.lastNotice());

			GameHarness.onEngine(() -> BattleScene.player.level = 3);
			EverydayRewardScreen screen = (EverydayRewardScreen) GameHarness.tapActivity(RewardItem.class);
			assertEquals(0, server.expect(245).readByte());
			server.send(245, out -> {
				out.writeByte(0);
				out.writeBoolean(false);
				out.writeByte(1);
				out.writeInt(3);
				// Three day entries, each with a byte 3, an amount and an int 1. The loop makes
				// the amounts 100, 200 and 300 for days 0, 1 and 2.
				for (int day = 0; day < 3; day++) {
					out.writeByte(3);
					out.writeInt(100 * (day + 1));
					out.writeInt(1);
				}
			});
			GameHarness.waitFor(() -> GameHarness.find(screen, "RewardEntryView") != null);
			GameHarness.onEngine(() -> {
				((ButtonBase) GameHarness.find(screen, "ClaimButton")).onClaim();
				return null;
			});
			int request;
			// Sub 0 requests are read and dropped until a different sub arrives, which must be the
			// claim, sub 1.
			while ((request = server.expect(245).readByte()) == 0) {
				// state requests of the screens opened so far, the field's own popup among them
			}
			assertEquals(1, request);
			server.send(245, out -> {
				out.writeByte(1);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> "领取成功".equals(GameHarness.lastNotice()));
			Object today = get(get(GameHarness.find(screen, "RewardGrid"), "todayItem"), "entry");
			assertEquals(1, get(today, "index"));
			assertEquals(true, get(today, "claimed"));
		}
	}

	@Test
	public void firstFieldCheckOfTheDayOpensTheReward() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// closeFieldPopups returns the field scene, which is the receiver of the reflective
			// call below.
			Object scene = GameHarness.closeFieldPopups();
			// the daily check that the field's first frame makes once the reward is unlocked, with no
			// date saved yet
			java.lang.reflect.Method check = BattleScene.class.getDeclaredMethod("checkDailyReward");
			check.setAccessible(true);
			// The private method runs on the engine thread, like every other screen change the
			// tests make.
			GameHarness.onEngine(() -> check.invoke(scene));
			GameHarness.waitFor(() -> GameHarness.stackScreen(EverydayRewardScreen.class) != null);
		}
	}

	@Test
	public void onlineRewardCountsDownAndIsRemovedWhenNoneIsLeft() throws Exception {
		// the top menu outlives a field left without a reset; a new login builds it anew
		TeamScreen.statusBar = null;
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.closeFieldPopups();
			OnlineRewardMenuItem item = (OnlineRewardMenuItem) GameHarness.find(GameHarness.top(), "OnlineRewardMenuItem");
			server.send(156, out -> {
				out.writeLong(60000);
				out.writeByte(1);
			});
			// Between 0 and 58000 ms left, at least 2 s of the 60000 ms have passed. A remaining
			// time such as 57300 ms then shows as 00:57.
			GameHarness.waitFor(() -> item.remainingMillis > 0 && item.remainingMillis < 58000);
			// the time left shows under the icon in minutes and seconds
			assertEquals("00:5", ((String) get(get(item, "timeLabel"), "text")).substring(0, 4));

			server.send(156, out -> {
				out.writeLong(0);
				out.writeByte(0);
			});
			// A zero time with a zero byte removes the item from the top menu altogether.
			GameHarness.waitFor(() -> GameHarness.find(GameHarness.top(), "OnlineRewardMenuItem") == null);
		}
	}
}
