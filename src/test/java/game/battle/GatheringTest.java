package game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import af.roster.ScrollPanel;
import app.battle6.ImageLoader;
import app.clock.FarmMenu;
import app.engine.Component;
import app.engine.GameHarness;
import app.map.BattleScene;
import app.sprite.Sprite;
import game.npc.SmokeNpc;
import ysj.test.GameTestRunner;

/**
 * A tap on a gather point gathers it and shows what it gave; a tap on a soil opens its
 * planting menu, whose seed goes out with the soil's id, and the reply shows.
 */
@RunWith(GameTestRunner.class)
public class GatheringTest {

	@Test
	public void gatherPointAndSoilTakeTheirTaps() throws Exception {
		ByteArrayOutputStream objects = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(objects);
		out.writeShort(2);
		// a gather point (group 10) at 8,6 and a soil (group 6) at 10,6, as app.map.GameMap reads them
		out.writeShort(1);
		out.write(new byte[] { 8, 6 });
		out.writeUTF("500001");
		out.writeByte(10);
		out.writeShort(8);
		out.writeShort(6);
		out.writeByte(0);
		out.writeShort(3);
		out.write(new byte[] { 10, 6 });
		out.writeUTF("500003");
		out.writeByte(6);
		try (GameHarness server = GameHarness.connect()) {
			server.enterFieldWith(objects.toByteArray(), 9, 6);
			GameHarness.tapTile(8, 6);
			assertEquals(500001, server.awaitRequest(92).readInt());
			server.send(93, body -> {
				body.writeByte(0);
				body.writeUTF("小麦种子");
				body.writeByte(2);
				body.writeInt(477);
				body.writeInt(0);
				body.writeByte(1);
			});
			GameHarness.waitFor(() -> GameHarness.lastNotice().contains("小麦种子"));
			BattleScene scene = (BattleScene) GameHarness.top();
			GameHarness.waitFor(() -> !scene.isGathering());
			// the gathering's end lets the player walk up to and talk to a figure again
			GameHarness.waitFor(() -> !BattleScene.player.computeSpeed());

			GameHarness.tapTile(10, 6);
			assertEquals(500003, server.awaitRequest(92).readInt());
			// its menu: item 2, planting (FarmMenu), the one item, opens at once
			server.send(92, body -> {
				body.writeInt(500003);
				body.writeInt(1 << 2);
			});
			server.awaitRequest(41);
			Component menu = GameHarness.top();
			assertTrue(menu instanceof FarmMenu);
			server.send(41, body -> {
				body.writeInt(0);
				body.writeInt(0);
				body.writeByte(40);
				body.writeByte(1);
				// slot 1: icon, name, text, type, quality 12 (a seed), kind, a byte, the item's id 7001, ...
				body.writeByte(1);
				body.writeInt(477);
				body.writeUTF("小麦种子");
				body.writeUTF("");
				body.writeByte(12);
				body.writeByte(12);
				body.writeInt(0);
				body.writeByte(0);
				body.writeInt(7001);
				body.write(new byte[] { 0, 0, 0, 0, 0, 2 });
				body.writeUTF("");
				body.writeByte(10);
			});
			ScrollPanel seeds = (ScrollPanel) field(menu, "plotList");
			GameHarness.waitFor(() -> ((FarmMenu) menu).getSeedCount() == 1 && seeds.isReady());
			GameHarness.tapCentre((Sprite) ((Vector<?>) field(field(seeds, "current"), "items")).firstElement());
			Component confirm = GameHarness.top();
			GameHarness.tapCentre((Sprite) field(field(confirm, "panel2"), "confirmButton"));
			DataInputStream plant = server.awaitRequest(175);
			assertEquals(0, plant.readByte());
			assertEquals(500003, plant.readInt());
			assertEquals(7001, plant.readInt());
			server.send(175, body -> {
				body.writeByte(0);
				body.writeByte(0);
				body.writeInt(1);
			});
			GameHarness.waitFor(() -> "种植成功！".equals(GameHarness.lastNotice()));
			// the confirmation and the menu have closed, the planting runs to its end
			assertEquals(scene, GameHarness.top());
			GameHarness.waitFor(() -> !scene.isGathering());
		}
	}

	/** A crop that gives nothing ends its gathering, so the field takes taps again. */
	@Test
	public void cropGatheredAlreadyEndsItsGathering() throws Exception {
		ByteArrayOutputStream objects = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(objects);
		out.writeShort(1);
		// a ripe crop (group 7) at 8,6: name, text, time left 0, level
		out.writeShort(2);
		out.write(new byte[] { 8, 6 });
		out.writeUTF("500002");
		out.writeByte(7);
		out.writeShort(8);
		out.writeShort(6);
		out.writeByte(0);
		out.writeUTF("小麦");
		out.writeUTF("");
		out.writeLong(0);
		out.writeByte(1);
		try (GameHarness server = GameHarness.connect()) {
			server.enterFieldWith(objects.toByteArray(), 9, 6);
			// the first tap shows the crop's panel, the second gathers
			BattleScene scene = (BattleScene) GameHarness.top();
			GameHarness.tapTile(8, 6);
			GameHarness.waitFor(() -> ((SmokeNpc) scene.map.getObjects().get("500002")).getEffect() != null);
			GameHarness.tapTile(8, 6);
			assertEquals(500002, server.awaitRequest(92).readInt());
			server.send(93, body -> body.writeByte(1));
			GameHarness.waitFor(() -> !scene.isGathering());
		}
	}

	/** A soil's menu of one item, its info, asks for the info at once and lets go of the icon it took. */
	@Test
	public void infoMenuLetsGoOfItsIcon() throws Exception {
		ByteArrayOutputStream objects = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(objects);
		out.writeShort(1);
		out.writeShort(3);
		out.write(new byte[] { 10, 6 });
		out.writeUTF("500003");
		out.writeByte(6);
		try (GameHarness server = GameHarness.connect()) {
			server.enterFieldWith(objects.toByteArray(), 9, 6);
			GameHarness.tapTile(10, 6);
			assertEquals(500003, server.awaitRequest(92).readInt());
			server.send(92, body -> {
				body.writeInt(500003);
				body.writeInt(1 << 3);
			});
			assertEquals(500003, server.awaitRequest(-80 & 0xff).readInt());
			Field counts = ImageLoader.class.getDeclaredField("usageCounts");
			counts.setAccessible(true);
			Hashtable<?, ?> used = (Hashtable<?, ?>) counts.get(null);
			GameHarness.waitFor(() -> !used.containsKey("29@cs1.png"));
		}
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		for (Class<?> type = owner.getClass();; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					return field.get(owner);
				}
			}
		}
	}
}
