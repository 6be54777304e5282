/*
 * Forces a dropped game link without touching the socket. After the field's bag button sends
 * message 41, the test backdates the loader's start time so that its timeout fires. It then waits
 * for the disconnect dialog, taps its confirm and watches the bottom of the screen stack for a
 * new, started cover. firstScreen reads the private static stacks vector by reflection on the
 * engine thread.
 */
package app.game4;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameCanvas;
import app.engine.GameHarness;
import app.engine.ScreenStack;
import game.ui.menu.BagButton;
import ysj.test.GameTestRunner;

/**
 * The game link drops while frames run: the function panel opened in the field waits 30 s for its
 * bag list and closes the link, whose reader then fails. The disconnect dialog shows and its
 * confirm returns to the cover, with the frame thread and the painting still running.
 */
@RunWith(GameTestRunner.class)
public class LinkDropTest {

	@Test
	public void droppedLinkEndsOnTheDisconnectDialogAndItsConfirmReturnsToTheCover() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			Object panel = GameHarness.tapHud(BagButton.class);
			server.expect(41);
			// the panel's loader has waited its 30 s without a reply
			Object loader = GameHarness.get(panel, "overlay");
			Field started = loader.getClass().getDeclaredField("startMillis");
			started.setAccessible(true);
			// Moving the start 31 s back puts it past the 30 s limit, so the loader's next check
			// times out.
			started.setLong(loader, System.currentTimeMillis() - 31000);
			GameHarness.waitFor(() -> GameHarness.top().getClass().getName().equals("app.game4.NetworkListener$DisconnectScreen"));

			// the dialog's confirm button, centred under its frame, starts a new cover, whose first
			// frame (on the frame thread) marks it started
			Object cover = firstScreen();
			// Centre x, and 68 px below centre y, where the confirm button lies.
			GameHarness.tap(GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) + 68);
			GameHarness.waitFor(() -> firstScreen() instanceof app.game.GameManager && firstScreen() != cover
					&& app.game.GameManager.started);
		}
	}

	private static Object firstScreen() {
		return GameHarness.onEngine(() -> {
			Field stacks = ScreenStack.class.getDeclaredField("stacks");
			stacks.setAccessible(true);
			// The first element of the first stack is the bottom-most screen, which the new cover
			// takes over.
			return ((Vector<?>) ((Vector<?>) stacks.get(null)).firstElement()).firstElement();
		});
	}
}
