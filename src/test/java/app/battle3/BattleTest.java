package app.battle3;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import android.content.Context;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import game.BattleUnit;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The battle scene the field opens from the battle record (110), its round playback, and watching a tapped player's battle. */
@RunWith(GameTestRunner.class)
public class BattleTest {
	private static final int ENEMY = 900;

	@Test
	public void battleOpensWithBothSidesAndAsksForTheNextRoundAfterPlayback() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			SceneTransition battle = start(server);
			BattleUnit me = (BattleUnit) battle.units.get(String.valueOf(BattleScene.player.userId));
			BattleUnit enemy = (BattleUnit) battle.units.get(String.valueOf(ENEMY));
			assertEquals(0, me.getFacing());
			assertEquals(1, enemy.getFacing());
			assertEquals(80, me.getMinLevel());
			assertEquals(100, me.getAttack());

			server.send(112, out -> {
				out.writeByte(0);
				out.writeByte(0);
			});
			server.expect(112);
			assertTrue(GameHarness.onEngine(() -> !battle.ended && battle.battleState.isIdle()));
		}
	}

	@Test
	public void aRoundWithAnItemHealOnTheRoleEndsItsPlaybackAndAsksForTheNextRound() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			start(server);
			int me = BattleScene.player.userId;
			// one area script (26) of kind 5, an item heal: both flame spirals and numbers play
			server.send(112, out -> {
				out.writeByte(1);
				out.writeByte(26);
				out.writeByte(5);
				out.writeByte(0);
				out.writeInt(me);
				out.writeByte(1);
				out.writeInt(me);
				out.writeInt(20);
				out.writeByte(0);
			});
			server.expect(112);
		}
	}

	@Test
	public void watchingAPlayersBattleReplaysTheRoundsThatCameBeforeTheScene() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			enterField(server);
			// style 4: the player is in a battle, so its menu offers watching beside whispering
			server.placeUnit(2, 0, 4);
			server.openActions(2, 1 << 11);
			GameHarness.tapAction("WatchAction");
			assertEquals(2, server.expect(116).readInt());
			server.send(112, out -> {
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> BattleScene.packetQueue.getPending().size() == 1);
			byte[] record = round(false);
			server.send(116, out -> {
				out.writeBoolean(false);
				out.write(record);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof SceneTransition);
			SceneTransition watched = (SceneTransition) GameHarness.top();
			server.expect(117);
			assertEquals((byte) 2, GameHarness.onEngine(() -> get(watched, "introPhase")));
			assertTrue(BattleScene.packetQueue.getPending().isEmpty());
		}
	}

	@Test
	public void aFallenRoleAnswersItsTurnAtOnceAndARemovedUnitLeavesTheField() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			SceneTransition battle = start(server, true);
			server.send(111, out -> {
				out.writeByte(20);
				out.writeBoolean(true);
				out.writeBoolean(true);
				out.writeBoolean(true);
			});
			assertEquals(0, server.expect(111).readByte());
			assertNull(battle.getCountdown());

			server.send(113, out -> out.writeInt(ENEMY));
			GameHarness.waitFor(() -> !battle.units.containsKey(String.valueOf(ENEMY)));
		}
	}

	@Test
	public void anIceStrikeOfKindTwoPlaysToTheEndOfTheRound() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			start(server);
			// the skill's marker loads the actions 36 and 37: one frame each, as enterField writes 0..31
			try (DataOutputStream table = new DataOutputStream(GameActivity.instance.openFileOutput("frame_table.dat", Context.MODE_APPEND))) {
				for (int kind = 32; kind < 38; kind++) {
					table.write(new byte[] { 0, (byte) kind, 0, 1, 0, 0, 0, 0, 0, 1, 0, 2, 0, 0 });
				}
			}
			java.lang.reflect.Field tables = Class.forName("sprite.FrameTable").getDeclaredField("tables");
			tables.setAccessible(true);
			tables.set(null, null);
			// one script: the role's ice strike (20) on the enemy, kind 2, style 0, no damage; no moves
			server.send(112, out -> {
				out.writeByte(1);
				out.writeByte(20);
				out.writeByte(0);
				out.writeByte(0);
				out.writeInt(BattleScene.player.userId);
				out.writeByte(1);
				out.writeInt(ENEMY);
				out.writeByte(2);
				out.writeByte(0);
				out.writeInt(0);
				out.writeBoolean(false);
				out.writeByte(0);
				out.writeByte(0);
			});
			server.expect(112);
		}
	}

	@Test
	public void aBattleOfTypeZeroWhoseSidesAddNoLevelOpensAfterItsIntro() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			enterField(server);
			server.send(254, out -> out.write(new byte[] { 30, 1, 3, 0 }));
			GameHarness.waitFor(() -> !GameActivity.quickBattle);
			SceneTransition.autoBattleMode = -1;
			// type 0 plays the versus intro first; neither side's units add a level to its share
			byte[] record = round(false);
			record[0] = 0;
			server.send(110, out -> {
				out.writeBoolean(false);
				out.write(record);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof SceneTransition);
			server.expect(110);
		}
	}

	/**
	 * Enters the field, lets the server switch quick battle off, and sends the battle record (110)
	 * that the field scene turns into the battle scene; returns once the scene has asked for its
	 * first round.
	 */
	public static SceneTransition start(GameHarness server) throws Exception {
		return start(server, false);
	}

	/** As {@link #start(GameHarness)}, with the own role already fallen when {@code fallen}. */
	public static SceneTransition start(GameHarness server, boolean fallen) throws Exception {
		enterField(server);
		server.send(254, out -> out.write(new byte[] { 30, 1, 3, 0 }));
		GameHarness.waitFor(() -> !GameActivity.quickBattle);
		SceneTransition.autoBattleMode = -1;
		byte[] record = round(fallen);
		server.send(110, out -> {
			out.writeBoolean(false);
			out.write(record);
		});
		GameHarness.waitFor(() -> GameHarness.top() instanceof SceneTransition);
		SceneTransition battle = (SceneTransition) GameHarness.top();
		server.expect(110);
		return battle;
	}

	/** Enters the field with the action mapping that battle units' sprites are built from. */
	static void enterField(GameHarness server) throws Exception {
		server.enterField();
		try (DataOutputStream mapping = new DataOutputStream(GameActivity.instance.openFileOutput("action_mapping.txt", 0))) {
			for (String slot : new String[] { "身体", "衣服", "头发", "武器", "翅膀", "头饰" }) {
				mapping.write(("[" + slot + "]\nn:1 f:1 b:1\n").getBytes("UTF-8"));
			}
		}
	}

	/**
	 * The battle record of 110: type 1, the role on side 0 at 80 of 100 HP (layer 1 when it has
	 * fallen), one enemy on side 1.
	 */
	static byte[] round(boolean fallen) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(2);
		unit(out, BattleScene.player.userId, 1, 0, 80, 100, fallen);
		unit(out, ENEMY, 11, 1, 50, 50, false);
		return bytes.toByteArray();
	}

	private static void unit(DataOutputStream out, int id, int slot, int side, int hp, int maxHp, boolean fallen) throws IOException {
		out.writeInt(id);
		out.writeByte(10);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(6);
		out.writeInt(1);
		out.write(new byte[5 * 4]);
		out.writeByte(0);
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(side);
		out.writeByte(0);
		out.writeInt(side == 0 ? 9 : 14);
		out.writeByte(slot);
		out.writeByte(side == 0 ? 9 : 14);
		out.writeByte(0);
		out.writeByte(fallen ? 1 : 0);
		out.writeInt(hp);
		out.writeInt(30);
		out.writeInt(maxHp);
		out.writeInt(40);
		out.writeUTF("u" + id);
		out.writeUTF("");
		out.writeByte(0);
	}
}
