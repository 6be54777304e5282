/*
 * Checks that controls react to taps where their art is drawn. The music test opens the main menu
 * action and taps its first item, checking that the stored music setting and the live flag stay
 * unchanged. The settings test walks the menu's two layers left to right, asserting that each
 * label or title starts at or after the previous one's right edge, then closes the menu. The last
 * two tests tap a tab or close button just inside its top-left drawn pixel through tapDrawnCorner.
 * That helper scans the layer's image for its first opaque row and column.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.Component;
import app.engine.GameHarness;
import app.game.screen.MainScreen;
import app.game.widget.OpenMainAction;
import app.map.BattleScene;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.stats.FileStorage;
import app.topmenu.ExchangeShopButton;
import app.topmenu.MysteryShopMenuItem;
import app.topmenu.ShopCityMenuItem;
import app.ui.dialog.footer.Footer;
import app.ui.equip.ItemWindow;
import app.ui.functionmenu.battle.BagScreen;
import app.ui.functionmenu.battle.BattlePanel;
import audio.MusicPlayer;
import javax.graphics.Image;
import ysj.test.GameTestRunner;

/**
 * Controls take their taps where their art draws them, and nothing drawn over them takes their
 * taps: the music panel's cancel, the settings menu's labels and close, the function
 * panel's tabs and the special shops' close buttons.
 */
@RunWith(GameTestRunner.class)
public class ControlsTakeTapsWhereDrawnTest {

	@Test
	public void musicPanelCancelLeavesMusicAsItWas() throws Exception {
		GameHarness.startGame();
		// The stored setting is 0 before the panel opens. The read below defaults to 5, so getting
		// 0 back means the value was kept, not lost.
		FileStorage.writeByte("ConfigMusic", (byte) 0, 1);
		boolean playing = MusicPlayer.enabled;
		MainScreen panel = GameHarness.onEngine(() -> {
			new OpenMainAction().onAction();
			return (MainScreen) GameHarness.top();
		});
		GameHarness.tapCentre((Sprite) ((Vector<?>) GameHarness.get(panel, "items")).firstElement());
		// Tapping the first item takes the panel off the top, and both the stored byte and the
		// live enabled flag must be as they were.
		assertTrue(GameHarness.top() != panel);
		assertEquals(0, FileStorage.readByte("ConfigMusic", (byte) 5, 1));
		assertEquals(playing, MusicPlayer.enabled);
	}

	@Test
	public void settingsMenuShowsEachLabelWholeAndItsCloseClosesIt() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			ItemWindow window = server.openSettings(0);
			Object menu = GameHarness.get(window, "panel");
			// Starts below any position so the first label always passes.
			int lastRight = Integer.MIN_VALUE;
			for (Object slot : slots(menu, "topLayer")) {
				Image label = (Image) GameHarness.get(slot, "label");
				int centre = GameHarness.onEngine(() -> ((Sprite) slot).getPosX());
				// The label is centred on the slot's x, so its left edge is centre − width/2. For
				// example, width 41 at x 100 spans 80 to 121.
				assertTrue(slot.getClass().getSimpleName() + "'s label is drawn over its neighbour's", centre - label.getWidth() / 2 >= lastRight);
				// The right edge adds the part of the width that integer halving left on the
				// right, so odd widths are counted exactly.
				lastRight = centre + label.getWidth() - label.getWidth() / 2;
			}
			lastRight = Integer.MIN_VALUE;
			for (Object slot : slots(menu, "bottomLayer")) {
				// a toggle's title hangs from its frame's top right corner, 25 px in
				Image title = (Image) GameHarness.get(slot, "titleImage");
				// The title's left edge is right − width. A frame ending at 300 gives right 275,
				// and a 60 px title then starts at 215.
				int right = GameHarness.onEngine(() -> ((Sprite) GameHarness.get(slot, "frame")).getRight() - 25);
				assertTrue(slot.getClass().getSimpleName() + "'s title is drawn over its neighbour's", right - title.getWidth() >= lastRight);
				lastRight = right;
			}
			Sprite close = (Sprite) GameHarness.find(window, "SettingsCloseButton");
			GameHarness.tapCentre(close);
			// Closing the settings returns to the battle scene.
			GameHarness.waitFor(() -> GameHarness.top() instanceof BattleScene);
		}
	}

	@Test
	public void functionPanelTabTakesATapAtItsDrawnEdge() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			BattlePanel panel = (BattlePanel) GameHarness.tapHud(ShopCityMenuItem.class);
			// The shop city panel asks message 226, and its overlay clears after the reply.
			server.expect(226);
			server.send(226, out -> {
				out.writeUTF("商城");
				out.writeByte(0);
				out.writeInt(0);
			});
			GameHarness.waitFor(() -> GameHarness.get(panel, "overlay") == null);
			// the bag tab, the first of the footer's tabs, at the corner of its drawn face
			FadeButton bag = ((Footer) GameHarness.get(panel, "hitPanel")).tabs.items[0];
			tapDrawnCorner((ImageLayer) GameHarness.get(bag, "face"));
			// A tap on the bag tab's corner sends message 41 and switches currentPanel to
			// BagScreen.
			server.expect(41);
			GameHarness.waitFor(() -> GameHarness.get(panel, "currentPanel") instanceof BagScreen);
		}
	}

	@Test
	public void specialShopsCloseButtonsTakeATapAtTheirDrawnEdge() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			Component mystery = GameHarness.tapHud(MysteryShopMenuItem.class);
			server.expect(192);
			server.send(192, out -> {
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
			});
			// shopWindow is set once the reply is read, and the close button is searched for only
			// after that.
			GameHarness.waitFor(() -> GameHarness.get(mystery, "shopWindow") != null);
			tapDrawnCorner((ImageLayer) GameHarness.get(GameHarness.find(mystery, "ShopCloseButton"), "frame"));
			GameHarness.waitFor(() -> GameHarness.top() != mystery);

			Component exchange = GameHarness.tapHud(ExchangeShopButton.class);
			server.expect(236);
			server.send(236, out -> {
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.get(exchange, "window") != null);
			tapDrawnCorner((ImageLayer) GameHarness.get(GameHarness.find(exchange, "CloseButton"), "frame"));
			GameHarness.waitFor(() -> GameHarness.top() != exchange);
		}
	}

	/** Taps 3 px inside the top left corner of what the layer's image draws, where it last drew it. */
	private static void tapDrawnCorner(ImageLayer layer) {
		GameHarness.waitFor(() -> true);
		int[] at = GameHarness.onEngine(() -> {
			Image image = layer.getImage();
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = new int[width * height];
			// Pixels come back row by row, width values per row, so index i is column i % width
			// and row i / width.
			image.getPixels(pixels, 0, width, 0, 0, width, height);
			// The bounds start at the far edges so that any opaque pixel pulls them in. A fully
			// transparent image leaves them at width and height.
			int left = width;
			int top = height;
			for (int i = 0; i < pixels.length; i++) {
				// The top eight bits are alpha, and any non-zero alpha counts as drawn.
				if (pixels[i] >>> 24 != 0) {
					left = Math.min(left, i % width);
					top = Math.min(top, i / width);
				}
			}
			// For example, a layer at 50,40 whose image is first opaque at column 6 and row 2 is
			// tapped at 59,45.
			return new int[] { layer.getLeft() + left + 3, layer.getTop() + top + 3 };
		});
		GameHarness.tap(at[0], at[1]);
	}

	private static Vector<?> slots(Object menu, String layer) {
		// Slots are the items on the named layer's current page, so only the page on show is
		// checked.
		return (Vector<?>) GameHarness.get(GameHarness.get(GameHarness.get(menu, layer), "currentPage"), "items");
	}
}
