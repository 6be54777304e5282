/*
 * Opens the reshape panel through the reshape NPC and then its design tab, answering each request
 * the panels send. The NPC's action must bring up a BattleScreen whose view becomes ReshapeScreen
 * after request 151 is answered, and the design tab must turn it into DressScreen once the price
 * request is answered.
 */
package app.avatar.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.ui.dialog.footer.Footer;
import ysj.test.GameTestRunner;

/**
 * The reshape NPC's action opens the reshape tab, which lists the player's mercenaries, and
 * its design tab, which asks the price of a new look (159 sub 0).
 */
@RunWith(GameTestRunner.class)
public class ReshapeTest {

	@Test
	public void reshapeNpcOpensTheReshapeAndDesignTabs() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.useNpc(33, 26, "ResetAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof BattleScreen);
			BattleScreen screen = (BattleScreen) GameHarness.top();
			// The screen asks with request 151 and shows its view only after this reply, when
			// loading is null.
			server.expect(151);
			server.send(151, out -> {
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.get(screen, "loading") == null && GameHarness.get(screen, "view") instanceof ReshapeScreen);
			// Figures are downloaded before switching tabs, so the next view does not wait on
			// them.
			GameHarness.downloadFigures();
			GameHarness.tapTab((Footer) GameHarness.get(screen, "footer"), 1);
			assertEquals(0, server.expect(159).readByte());
			server.send(159, out -> {
				out.writeByte(0);
				out.writeInt(30);
			});
			GameHarness.waitFor(() -> GameHarness.get(screen, "loading") == null && GameHarness.get(screen, "view") instanceof DressScreen);
		}
	}
}
