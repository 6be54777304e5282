package game.ui.toolbar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.Component;
import app.engine.GameHarness;
import app.map.BattleScene;
import com.dy.ysjol.yijie.NFLSDK;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** J26: battle (PK) mode switched from the toolbar button after its confirmation. */
@RunWith(GameTestRunner.class)
public class PkModeTest {

	@Test
	public void confirmingSendsTheSwitchAndTheReplySetsTheMode() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			// the toolbar offers the PK button on a channel that allows PK (SdkBase's default)
			GameActivity.setSdk(new NFLSDK() {
				@Override
				public boolean isPK() {
					return true;
				}
			});
			server.enterField();
			assertFalse(BattleScene.player.isPkMode());
			Component dialog = GameHarness.tapHud(PkButton.class);
			GameHarness.onEngine(() -> {
				Method confirm = dialog.getClass().getDeclaredMethod("getRight");
				confirm.setAccessible(true);
				confirm.invoke(dialog);
				return null;
			});
			server.expect(213);
			server.send(213, out -> {
				out.writeByte(0);
				out.writeInt(BattleScene.player.getMp());
				out.writeBoolean(true);
			});
			GameHarness.waitFor(() -> BattleScene.player.isPkMode());
			assertTrue(GameHarness.top() != dialog);
		}
	}
}
