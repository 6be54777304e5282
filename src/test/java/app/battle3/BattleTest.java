package app.battle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle2.ActionSet;
import app.engine.GameCanvas;
import app.engine.GameHarness;
import app.game4.GameMain;
import app.chat.ChatPanel2;
import app.ui.team.TeamScreen;
import game.battle.Squad;
import io.data.ExtendedDataInput;
import ysj.main.GameActivity;
import app.map.BattleScene;
import game.BattleUnit;
import ysj.test.GameTestRunner;

/** J21/J22: a battle from the field: the scene opens from 110, a turn offers the commands. */
@RunWith(GameTestRunner.class)
public class BattleTest {
	private static final int ENEMY = 900;

	@Test
	public void battleOpensFromTheFieldAndATurnTakesTheDefendCommand() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			SceneTransition battle = start(server);
			BattleUnit me = (BattleUnit) battle.units.get(String.valueOf(BattleScene.player.userId));
			BattleUnit enemy = (BattleUnit) battle.units.get(String.valueOf(ENEMY));
			assertEquals(0, me.getFacing());
			assertEquals(1, enemy.getFacing());
			assertEquals(80, me.getMinLevel());
			assertEquals(100, me.getAttack());

			server.send(111, out -> {
				out.writeByte(20);
				out.writeBoolean(true);
				out.writeBoolean(true);
				out.writeBoolean(true);
			});
			GameHarness.waitFor(() -> battle.getCountdown() != null);
			GameHarness.onEngine(() -> {
				new game.battle.action.DefenseButton(battle, "battle_menu_1.png", 0, 0, 6, 1).activate();
				return null;
			});
			assertEquals(15, server.expect(111).readByte());
			assertNull(battle.getCountdown());
		}
	}

	/**
	 * Leaves the state the field scene leaves for a battle (its role and chat bar), then hands the
	 * battle packet to the scene as BattleScene.enterBattle does.
	 */
	static SceneTransition start(GameHarness server) throws Exception {
		try (DataOutputStream table = new DataOutputStream(GameActivity.instance.openFileOutput("frame_table.dat", 0))) {
			for (int kind = 0; kind < 32; kind++) {
				table.write(new byte[] { 0, (byte) kind, 0, 1, 0, 0, 0, 0, 0, 1, 0, 2, 0, 0 });
			}
		}
		try (DataOutputStream mapping = new DataOutputStream(GameActivity.instance.openFileOutput("action_mapping.txt", 0))) {
			for (String slot : new String[] { "身体", "衣服", "头发", "武器", "翅膀", "头饰" }) {
				mapping.write(("[" + slot + "]\nn:1 f:1 b:1\n").getBytes("UTF-8"));
			}
		}
		Field tables = Class.forName("sprite.FrameTable").getDeclaredField("tables");
		tables.setAccessible(true);
		tables.set(null, null);
		GameHarness.onEngine(() -> {
			BattleScene.player = new Squad(new int[6], (byte) 5);
			BattleScene.player.userId = 1;
			TeamScreen.toolbarButton = new ChatPanel2(8, GameCanvas.screenHeight - 44, 36);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(1);
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(2);
			unit(out, BattleScene.player.userId, 1, 0, 80, 100);
			unit(out, ENEMY, 11, 1, 50, 50);
			ActionSet info = new ActionSet(new ExtendedDataInput(new ByteArrayInputStream(bytes.toByteArray())));
			GameMain.replaceStack(new SceneTransition(info, null, false, false));
			return null;
		});
		GameHarness.waitFor(() -> GameHarness.top() instanceof SceneTransition);
		SceneTransition battle = (SceneTransition) GameHarness.top();
		server.expect(110);
		return battle;
	}

	static void unit(DataOutputStream out, int id, int slot, int side, int hp, int maxHp) throws IOException {
		out.writeInt(id);
		out.writeByte(10);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(6);
		out.write(new byte[6 * 4]);
		out.writeByte(0);
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(side);
		out.writeByte(0);
		out.writeInt(side == 0 ? 9 : 14);
		out.writeByte(slot);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(1);
		out.writeInt(hp);
		out.writeInt(30);
		out.writeInt(maxHp);
		out.writeInt(40);
		out.writeUTF("u" + id);
		out.writeUTF("");
		out.writeByte(0);
	}

	static Object get(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException(name);
	}
}
