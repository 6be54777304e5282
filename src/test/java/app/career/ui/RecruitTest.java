/*
 * These tests open the player's RunePanel, either from the HUD FigureButton or through
 * server.openFigure. They check the party tab, the attribute help dialog, the role details page
 * that replaces the panel, and the skill count row. Data files that the panel reads are written
 * into app storage with openFileOutput before enterField, so they exist when the panel loads them.
 * Each test removes the screen it leaves on top through ScreenStack.removeScreen on the engine, so
 * no panel carries over into the next test.
 */
package app.career.ui;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle6.TextLabel;
import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.ContainerSprite;
import app.sprite.Sprite;
import game.lottery.PartyPanel;
import game.ui.menu.FigureButton;
import game.ui.panel2.CharacterPanel;
import game.ui.panel2.StatusDialog;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The HUD figure button opens the state tab: the party (op 128), then the player's own details. */
@RunWith(GameTestRunner.class)
public class RecruitTest {

	@Test
	public void figureButtonShowsThePartyAndAsksForThePlayersDetails() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			RunePanel panel = (RunePanel) GameHarness.tapHud(FigureButton.class);
			server.sendParty();
			// The party reply is what prompts the client's op 40 request; expect blocks until that
			// request is seen.
			server.expect(40);
			PartyPanel party = (PartyPanel) get(get(panel, "currentTab"), "partyPanel");
			// sendParty yields two cards; reading the card list through onEngine keeps the count
			// consistent with the engine's side.
			assertEquals(2, GameHarness.onEngine(() -> ((ContainerSprite) get(party, "cardList")).getCount()).intValue());
			// The first card is selected by default, compared by identity.
			assertSame(GameHarness.onEngine(() -> ((ContainerSprite) get(party, "cardList")).getChild(0)), GameHarness.onEngine(party::getSelected));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	/**
	 * A tap on the attributes explains them: their block of statusinfo.dat, lines split at '$'. 角色信息 closes the
	 * panel for the role's details page (op 220); closing the page opens a new panel.
	 */
	@Test
	public void characterInfoTakesThePanelsPlaceAndClosingItOpensANewOne() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			try (OutputStream file = GameActivity.instance.openFileOutput("statusinfo.dat", 0)) {
				// The two lines under [基础属性] become one label joined by '$', so the first item
				// reads "力量$体质".
				file.write("[基础属性]\r\n力量\r\n体质\r\n[特殊属性]\r\n星座\r\n".getBytes("UTF-8"));
			}
			server.enterField();
			RunePanel panel = server.openFigure();
			GameHarness.tapCentre((Sprite) get(get(panel, "currentTab"), "primaryStats"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof StatusDialog);
			Object info = GameHarness.find(GameHarness.top(), "StatusInfoPanel");
			assertEquals("力量$体质", ((TextLabel) ((Vector<?>) get(get(info, "frame"), "items")).get(0)).getText());
			GameHarness.onEngine(() -> ScreenStack.removeScreen(GameHarness.top()));
			// A tap at a fixed screen point; the page request that follows must carry 0 as its
			// first byte.
			GameHarness.tap(436, 97);
			assertEquals(0, server.expect(220).readByte());
			// The fields are read in sequence, so the zero-filled runs of 13, 26 and 128 bytes
			// must match the page's read order, or the strings that follow would be read from the
			// wrong offset.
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
			// A null overlay marks the page as filled from the reply above.
			GameHarness.waitFor(() -> get(page, "overlay") == null);
			// While the details page is up, no RunePanel stays in the stack.
			assertNull(GameHarness.stackScreen(RunePanel.class));
			GameHarness.tap(10, 10);
			// Closing the page builds a fresh RunePanel, which is why the next line checks that it
			// is not the first instance.
			GameHarness.waitFor(() -> GameHarness.top() instanceof RunePanel);
			assertNotSame(panel, GameHarness.top());
			GameHarness.onEngine(() -> ScreenStack.removeScreen(GameHarness.top()));
		}
	}

	/** The player's own skill list: a role of level 0 has reached none of its first level row (profess0.dat, 3 levels). */
	@Test
	public void aRoleBelowTheFirstLevelRowShowsNoneOfItReached() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			// One skill record; the byte pair 0, 41 appears again in the level row of profess0.dat
			// below.
			try (DataOutputStream skills = new DataOutputStream(GameActivity.instance.openFileOutput("skill.dat", 0))) {
				skills.writeInt(0);
				skills.writeShort(1);
				skills.write(new byte[] { 0, 41, 0, 1, 1 });
				skills.writeUTF("初级");
				skills.writeShort(0);
				skills.writeUTF("");
			}
			// The level row ends in 3, which becomes the denominator of "0/3"; a role of level 0
			// has reached none of it, giving 0 as the numerator.
			try (DataOutputStream levels = new DataOutputStream(GameActivity.instance.openFileOutput("profess0.dat", 0))) {
				levels.writeInt(0);
				levels.writeByte(0);
				levels.writeUTF("");
				levels.writeUTF("");
				levels.writeByte(0);
				levels.writeShort(1);
				levels.write(new byte[] { 0, 41, 3 });
			}
			server.enterField();
			RunePanel panel = server.openFigure();
			// The count row appears only after the panel has read both files, so the test waits
			// for it before reading its label.
			GameHarness.waitFor(() -> GameHarness.find(panel, "SkillCountRow") != null);
			assertEquals("0/3", ((TextLabel) get(GameHarness.find(panel, "SkillCountRow"), "countLabel")).getText());
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}
}
