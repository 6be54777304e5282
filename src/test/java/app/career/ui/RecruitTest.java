package app.career.ui;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.ContainerSprite;
import game.lottery.PartyPanel;
import game.ui.menu.FigureButton;
import game.ui.panel2.CharacterPanel;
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

	/** 角色信息 closes the panel for the role's details page (op 220); closing the page opens a new panel. */
	@Test
	public void characterInfoTakesThePanelsPlaceAndClosingItOpensANewOne() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			RunePanel panel = server.openFigure();
			GameHarness.tap(436, 97);
			assertEquals(0, server.expect(220).readByte());
			server.send(220, out -> {
				out.writeByte(0);
				out.writeInt(50);
				out.writeInt(3000);
				out.writeUTF("平民");
				out.writeUTF("tester");
				out.write(new byte[13]);
				out.writeUTF("牧羊座");
				out.write(new byte[26]);
				out.writeByte(3);
				out.write(new byte[128]);
			});
			CharacterPanel page = (CharacterPanel) GameHarness.top();
			GameHarness.waitFor(() -> get(page, "overlay") == null);
			assertNull(GameHarness.stackScreen(RunePanel.class));
			GameHarness.tap(10, 10);
			GameHarness.waitFor(() -> GameHarness.top() instanceof RunePanel);
			assertNotSame(panel, GameHarness.top());
			GameHarness.onEngine(() -> ScreenStack.removeScreen(GameHarness.top()));
		}
	}
}
