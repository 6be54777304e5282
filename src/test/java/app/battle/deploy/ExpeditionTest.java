/*
 * Walks the expedition screen from the top-menu cell into team deployment, answering request 219
 * with a sub-command first byte: 0 lists teams, 1 loads one team's deployment. The first test
 * checks what the list builds from one reply and how a unit card labels kind and level; the second
 * taps one unit twice and one card and checks they fill open slots once. Deployment items are
 * drawn at 3/4 size, so taps go through tapScaled.
 */
package app.battle.deploy;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import app.topmenu.ExpeditionButton;
import ysj.test.GameTestRunner;

/** The expedition teams from the top-menu cell, and a team opening its deployment. */
@RunWith(GameTestRunner.class)
public class ExpeditionTest {

	@Test
	public void teamsListThenATeamOpensItsDeployment() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			ExpeditionScreen screen = (ExpeditionScreen) GameHarness.tapHud(ExpeditionButton.class);
			// Opening the screen sends sub-command 0.
			assertEquals(0, server.expect(219).readByte());
			server.send(219, out -> {
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(2);
				out.writeBoolean(true);
				out.writeByte(1);
				out.writeBoolean(false);
				out.writeBoolean(true);
				out.writeLong(0);
				out.writeInt(0);
				out.writeByte(1);
				out.writeUTF("guard");
				out.writeByte(4);
				out.write(new byte[4 * 4]);
				out.writeByte(1);
				out.writeInt(10);
				out.writeByte(1);
				out.writeBoolean(true);
				out.writeBoolean(false);
			});
			Sprite rows = (Sprite) get(screen, "rows");
			GameHarness.waitFor(() -> get(screen, "overlay") == null);
			Vector<?> items = (Vector<?>) get(rows, "items");
			// The single reply yields three rows; row 0 carries team id 2, marked away, with the
			// unit named guard.
			assertEquals(3, items.size());
			Object team = get(items.elementAt(0), "team");
			assertEquals(2, get(team, "id"));
			assertEquals(true, get(team, "away"));
			assertEquals("guard", ((SkillItem[]) get(team, "units"))[0].getSkill().getName());

			// Positions are read on the engine thread; 10 pixels in from the corner lands in the
			// first row.
			int x = GameHarness.onEngine(() -> rows.getLeft() + 10);
			int y = GameHarness.onEngine(() -> rows.getTop() + 10);
			GameHarness.tap(x, y);
			// Checked right after the tap with no wait, so the tap opens DeployScene before
			// returning.
			assertTrue(GameHarness.top() instanceof DeployScene);
			DeployScene deploy = (DeployScene) GameHarness.top();
			assertEquals(1, server.expect(219).readByte());
			// a unit of kind 2 (战士) at level 3, no cards, no areas: its card shows both
			server.send(219, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(1);
				out.writeLong(7);
				out.writeInt(0);
				out.writeByte(2);
				out.writeUTF("卫兵");
				out.writeByte(0);
				out.writeByte(3);
				out.writeInt(10);
				out.writeBoolean(false);
				out.writeShort(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> get(deploy, "overlay") == null);
			Object card = ((Vector<?>) get(get(get(deploy, "panel"), "unitList"), "allItems")).firstElement();
			// The level badge shows the level written as byte 3.
			assertEquals("3", get(get(get(get(card, "levelBar"), "badge"), "counter"), "text"));
			// The name bar shows the kind's label 战士, not the unit's own name 卫兵.
			assertEquals("战士", ((app.battle6.TextLabel) get(get(card, "nameBar"), "badge")).getText());
		}
	}

	@Test
	public void deploymentTakesAUnitOnceIntoAnOpenSlotAndACard() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			ExpeditionScreen screen = (ExpeditionScreen) GameHarness.tapHud(ExpeditionButton.class);
			assertEquals(0, server.expect(219).readByte());
			// team 1 at home: a locked and two open unit slots, one open card slot
			server.send(219, out -> {
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(1);
				out.writeBoolean(false);
				out.writeByte(3);
				out.write(new byte[] { 1, 0, 0, 0, 0, 0 });
				out.writeByte(1);
				out.write(new byte[] { 0, 0 });
			});
			Sprite rows = (Sprite) get(screen, "rows");
			GameHarness.waitFor(() -> get(screen, "overlay") == null);
			GameHarness.tap(GameHarness.onEngine(() -> rows.getLeft() + 10), GameHarness.onEngine(() -> rows.getTop() + 10));
			DeployScene deploy = (DeployScene) GameHarness.top();
			assertEquals(1, server.expect(219).readByte());
			// one unit, one card of type 0, one area
			server.send(219, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(1);
				out.writeLong(7);
				out.writeInt(0);
				out.writeByte(2);
				out.writeUTF("卫兵");
				out.writeByte(0);
				out.writeByte(3);
				out.writeInt(10);
				out.writeBoolean(false);
				out.writeShort(1);
				out.writeLong(5);
				out.writeUTF("wind");
				out.writeLong(0);
				out.writeShort(1);
				out.writeByte(0);
				out.writeBoolean(false);
				out.writeByte(1);
				out.writeUTF("林");
				out.writeByte(1);
				out.writeInt(1);
				out.writeInt(0);
			});
			GameHarness.waitFor(() -> get(deploy, "overlay") == null);
			Object panel = get(deploy, "panel");
			Sprite unit = (Sprite) ((Vector<?>) get(get(panel, "unitList"), "allItems")).firstElement();
			Sprite card = (Sprite) ((Vector<?>) get(get(panel, "skillList"), "allItems")).firstElement();
			// Items report a right edge of 0 until laid out, and tapping before then would miss
			// them.
			GameHarness.waitFor(() -> unit.getRight() > 0 && card.getRight() > 0);
			SkillItem[] units = (SkillItem[]) get(deploy, "units");
			// The second tap on the same unit must not place it again: it ends up only in slot 1,
			// the first open one, since slot 0 is locked and slot 2 stays empty.
			tapScaled(deploy, unit);
			tapScaled(deploy, unit);
			tapScaled(deploy, card);
			// The slots are read on the engine thread so they are not read mid-update.
			GameHarness.onEngine(() -> {
				assertEquals(null, units[0].getSkill());
				assertEquals("卫兵", units[1].getSkill().getName());
				assertEquals(null, units[2].getSkill());
				assertEquals("wind", ((SkillSlot[]) get(deploy, "cards"))[0].getSkill().getName());
				return null;
			});
		}
	}

	/** Taps the centre of an item of the deployment panel, which is drawn at 3/4 size. */
	private static void tapScaled(DeployScene deploy, Sprite item) {
		// The centre at 3/4 scale is (left+right)/2*3/4 = (left+right)*3/8; with offsetX 40, left
		// 100 and right 200 that is 40+112 = 152, integer division rounding down.
		int[] at = GameHarness.onEngine(() -> new int[] {
				(Integer) get(deploy, "offsetX") + (item.getLeft() + item.getRight()) * 3 / 8,
				(Integer) get(deploy, "offsetY") + (item.getTop() + item.getBottom()) * 3 / 8 });
		GameHarness.tap(at[0], at[1]);
	}
}
