/*
 * Covers three recharge cases. The first writes two tiers to rechargereward.dat, downloads the
 * figures and opens the cumulative rewards, answering op 233 sub 0 with a recharged sum of 300.
 * Tier 1, at 100, must show finished; tier 2, at 500, must not, and carries 300 as its progress.
 * The second pushes op 99 sub 2 and follows the offer's recharge button to the recharge page,
 * which requests op 200. The third checks that op 99 sub 3 moves the recharge item out of the top
 * menu's area.
 */
package game.ui.panel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.quest.FirstRechargeScreen;
import app.recharge.RechargeScreen2;
import app.sprite.Sprite;
import app.topmenu.CumulationRewardButton;
import app.topmenu.RechargeMenuItem;
import app.ui.team.TeamScreen;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The cumulative recharge rewards from the top menu, the first-recharge offer message 99 pushes, and its closing of the top menu. */
@RunWith(GameTestRunner.class)
public class RechargeRewardTest {

	@Test
	public void cumulativeRewardsShowWhatTheRechargedSumHasReached() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			try (OutputStream file = GameActivity.instance.openFileOutput("rechargereward.dat", 0)) {
				// Each tier is a #-headed section with content, rarity and completion keys. The ;
				// line must not count as a tier, since exactly two are expected. Completions of
				// 100 and 500 bracket the sum of 300 sent below.
				file.write("#1\n内容=100宝石\n稀有度=1\n完成度=100\n; the second tier\n#2\n内容=坐骑\n稀有度=3\n完成度=500\n".getBytes(StandardCharsets.UTF_8));
			}
			GameHarness.downloadFigures();
			RechargeRewardScreen screen = (RechargeRewardScreen) GameHarness.tapHud(CumulationRewardButton.class);
			assertEquals(0, server.expect(233).readByte());
			server.send(233, out -> {
				out.writeByte(0);
				out.writeInt(300);
			});
			GameHarness.waitFor(() -> GameHarness.get(screen, "loadingView") == null);
			Vector<?> tiers = GameHarness.onEngine(() -> ((app.sprite.ScrollPanel) GameHarness.find(screen, "ScrollItem")).getItems());
			assertEquals(2, tiers.size());
			assertNotNull(GameHarness.get(tiers.get(0), "finishedImage"));
			assertNull(GameHarness.get(tiers.get(1), "finishedImage"));
			// The progress is the recharged sum itself, 300, not a share of the 500 target.
			assertEquals(300, GameHarness.get(GameHarness.get(tiers.get(1), "entry"), "progress"));
		}
	}

	@Test
	public void firstRechargeOfferLeadsToTheRechargePage() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.closeFieldPopups();
			server.send(99, out -> out.writeByte(2));
			GameHarness.waitFor(() -> GameHarness.top() instanceof FirstRechargeScreen);
			GameHarness.tapCentre((Sprite) GameHarness.get(GameHarness.top(), "rechargeButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof RechargeScreen2);
			// The recharge page asks for its data with op 200, sub 0, as it opens.
			assertEquals(0, server.expect(200).readByte());
		}
	}

	/** Message 99 sub 3 closes the top menu down to its pull-back button. */
	@Test
	public void message99ClosesTheTopMenu() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.closeFieldPopups();
			Sprite recharge = GameHarness.hudButton(RechargeMenuItem.class);
			// The position is read on the engine thread and kept as plain ints, so the same point
			// is tested before and after the message.
			int x = GameHarness.onEngine(() -> recharge.getPosX());
			int y = GameHarness.onEngine(() -> recharge.getPosY());
			assertTrue(GameHarness.onEngine(() -> TeamScreen.statusBar.isInside(x, y)));
			server.send(99, out -> out.writeByte(3));
			GameHarness.waitFor(() -> !TeamScreen.statusBar.isInside(x, y));
			GameHarness.onEngine(() -> {
				// The top menu is static and outlives the field, so it is expanded state is reset
				// here rather than carried into later tests.
				TeamScreen.statusBar.setExpanded(false);
				return null;
			});
		}
	}
}
