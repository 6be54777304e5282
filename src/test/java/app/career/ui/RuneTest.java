package app.career.ui;

import static app.ui.functionmenu.battle.BagTest.field;
import static app.ui.functionmenu.battle.BagTest.find;
import static app.ui.functionmenu.battle.BagTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.map.BattleScene;
import app.sprite.Sprite;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** J33: soul strengthening (runes), open from level 5; a rune is priced, then unlocked for gems (op 108). */
@RunWith(GameTestRunner.class)
public class RuneTest {

	@Test
	public void runeTabPricesAndUnlocksTheSelectedRune() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			try (DataOutputStream data = new DataOutputStream(GameActivity.instance.openFileOutput("rune.dat", 0))) {
				data.writeShort(1);
				data.writeShort(3);
				data.writeShort(1);
				data.writeUTF("力量");
				data.writeByte(0);
				data.writeUTF("252");
				data.writeByte(1);
				data.writeShort(1);
				data.writeByte(0);
				data.writeUTF("");
				data.writeUTF("");
				data.write(new byte[] { 0, 1, 1 });
				data.writeShort(5);
			}
			RunePanel panel = level(5);
			server.expect(79);
			server.send(79, out -> {
				out.writeByte(1);
				out.writeShort(3);
				out.writeByte(0);
				out.writeByte(1);
				out.writeBoolean(false);
			});
			GameHarness.waitFor(() -> field(panel, "lockOverlay") == null);
			tap((Sprite) find(panel, "ActivateRuneButton"));
			DataInputStream ask = server.expect(108);
			assertEquals(1, ask.readByte());
			assertEquals(3, ask.readShort());
			server.send(108, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(50);
			});
			GameHarness.waitFor(() -> GameHarness.top().getClass().getSimpleName().equals("UnlockConfirmDialog"));
			tap((Sprite) find(GameHarness.top(), "ConfirmButton"));
			DataInputStream unlock = server.expect(108);
			assertEquals(2, unlock.readByte());
			assertEquals(3, unlock.readShort());
			server.send(108, out -> {
				out.writeByte(2);
				out.writeByte(0);
			});
			server.expect(79);
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	@Test
	public void belowLevelFiveTheTabOnlyTellsWhenItOpens() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			RunePanel panel = level(4);
			GameHarness.waitFor(() -> field(panel, "lockOverlay") == null);
			Object tab = field(panel, "currentTab");
			assertNotNull(field(tab, "messageBox"));
			assertNull(field(tab, "runeList"));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	private static RunePanel level(int level) {
		GameHarness.onEngine(() -> BattleScene.player.level = (byte) level);
		return GameHarness.show(new RunePanel(3));
	}
}
