package game.ui.menu;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.sprite.Sprite;
import app.ui.equip.ItemWindow;
import ysj.test.GameTestRunner;

/** J00: the field HUD's bottom-right menu opens, and its buttons open their screens. */
@RunWith(GameTestRunner.class)
public class HudMenuTest {

	@Test
	public void expandedMenuOpensTheSettings() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			PagedMenu menu = ((BattleScene) GameHarness.top()).hud.header;
			tapCentre((Sprite) field(menu, "backButton"));
			Sprite config = (Sprite) ((Vector<?>) field(menu, "items")).elementAt(7);
			GameHarness.waitFor(() -> {
				tapCentre(config);
				return GameHarness.top() instanceof ItemWindow;
			});
		}
	}

	private static void tapCentre(Sprite button) {
		GameHarness.tap(button.getLeft() + button.getWidth() / 2, button.getTop() + button.getHeight() / 2);
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = PagedMenu.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
