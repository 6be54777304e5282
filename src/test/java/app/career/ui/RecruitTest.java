package app.career.ui;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.ContainerSprite;
import game.lottery.PartyPanel;
import game.ui.menu.FigureButton;
import ysj.test.GameTestRunner;

/** J30: the HUD figure button opens the state tab: the party (op 128), then the player's own details. */
@RunWith(GameTestRunner.class)
public class RecruitTest {

	@Test
	public void figureButtonShowsThePartyAndAsksForThePlayersDetails() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			RunePanel panel = (RunePanel) GameHarness.tapHud(FigureButton.class);
			server.expect(128);
			server.send(128, out -> {
				out.writeByte(1);
				out.writeByte(1);
				out.writeInt(42);
				out.writeByte(3);
				out.write(new byte[12]);
				out.writeByte(1);
				out.writeByte(2);
				out.writeByte(0);
			});
			server.expect(40);
			PartyPanel party = (PartyPanel) get(get(panel, "currentTab"), "partyPanel");
			assertEquals(2, GameHarness.onEngine(() -> ((ContainerSprite) get(party, "cardList")).getCount()).intValue());
			assertSame(GameHarness.onEngine(() -> ((ContainerSprite) get(party, "cardList")).getChild(0)), GameHarness.onEngine(party::getSelected));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}
}
