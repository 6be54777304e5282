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
			Sprite expand = (Sprite) field(menu, "backButton");
			GameHarness.waitFor(() -> idle(menu));
			if (!(Boolean) field(menu, "usePaging")) {
				// collapsed, the menu is hit where its stacked items overlap the button: its bottom-right corner
				GameHarness.tap(expand.getRight() - 4, expand.getBottom() - 4);
				GameHarness.waitFor(() -> idle(menu));
			}
			Sprite config = (Sprite) ((Vector<?>) field(menu, "items")).stream().filter(b -> b instanceof ConfigButton).findFirst().get();
			GameHarness.tap(config.getLeft() + config.getWidth() / 2, config.getTop() + config.getHeight() / 2);
			GameHarness.waitFor(() -> GameHarness.top() instanceof ItemWindow);
		}
	}

	private static boolean idle(PagedMenu menu) {
		try {
			return (Byte) field(menu, "mode") == 0;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = PagedMenu.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
