/*
 * Covers two altar flows against the scripted server. In the first, the altar's mercenary list
 * leads to one fetch per mercenary, keyed by the id the list gave. In the second, a reforge the
 * server refuses leaves the reforge panel usable and posts a notice.
 */
package app.mercenary.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import game.stats.BaseStats;
import ysj.test.GameTestRunner;

/** The soul altar NPC's sacrifice tab lists the player's mercenaries, each fetched by its id. */
@RunWith(GameTestRunner.class)
public class SacrificeTest {

	@Test
	public void altarListsMercenariesAndFetchesEachById() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The level is raised before the NPC is used.
			server.setLevel(30);
			server.useNpc(22, 2, "HermitAction");
			server.expect(151);
			server.send(151, out -> {
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(1);
				out.writeInt(4242);
				out.writeUTF("狼人");
				out.writeByte(1);
				out.writeUTF("战士");
				out.writeByte(0);
				out.write(new byte[4 * 2]);
			});
			// The fetch carries 4242, the id written into the list reply.
			assertEquals(4242, server.expect(152).readInt());
		}
	}

	@Test
	public void refusedReforgeShowsThePanelAgain() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The field's popups are closed first, so the panel shown next is on top and takes the
			// tap.
			GameHarness.closeFieldPopups();
			Vector<BaseStats> items = new Vector<>();
			items.add(new BaseStats());
			ReforgePanel panel = GameHarness.show(new ReforgePanel(22, items, 0));
			GameHarness.tapCentre((Sprite) GameHarness.find(panel, "ReforgeButton"));
			// The confirmation's private getRight is called reflectively to accept it.
			GameHarness.onEngine(() -> {
				Object confirm = GameHarness.top();
				Method right = confirm.getClass().getDeclaredMethod("getRight");
				right.setAccessible(true);
				right.invoke(confirm);
				return null;
			});
			// the reforge is asked once the progress screen has run
			assertEquals(1, server.expect(252).readByte());
			// A reply of sub 1 with 4 is answered by the notice checked below.
			server.send(252, out -> {
				out.writeByte(1);
				out.writeByte(4);
			});
			GameHarness.waitFor(() -> "这件装备已经不能重铸了".equals(GameHarness.lastNotice()));
			// After the refusal, enabled is true again, so the panel takes input once more.
			assertTrue((Boolean) GameHarness.get(panel, "enabled"));
		}
	}
}
