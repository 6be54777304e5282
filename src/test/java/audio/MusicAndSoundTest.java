/*
 * Tests that the music switch persists. The switch is taken from the main screen's private slider
 * field and turned off, and the stored byte is checked. A loading screen is then rebuilt so the
 * saved value is read back. The switch is turned on again through its drag end, the live flag is
 * forced false, and the next load must restore it to true.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.game.screen.MainScreen;
import app.game.screen.MusicSwitch;
import app.game.widget.OpenMainAction;
import app.stats.FileStorage;
import ysj.test.GameTestRunner;

/** The music switch is saved and read back at the next start. */
@RunWith(GameTestRunner.class)
public class MusicAndSoundTest {

	@Test
	public void musicSwitchedOffStaysOffAfterARestart() throws Exception {
		GameHarness.startGame();
		GameHarness.onEngine(() -> {
			// The main screen is opened on the engine thread so that its slider exists before it
			// is read.
			new OpenMainAction().onAction();
			return null;
		});
		Field field = MainScreen.class.getDeclaredField("slider");
		field.setAccessible(true);
		MusicSwitch music = (MusicSwitch) field.get(GameHarness.top());

		GameHarness.onEngine(() -> {
			music.onValueChanged();
			return null;
		});
		// Turning off stores 0 under ConfigMusic. The byte 5 is passed as the read's default.
		assertEquals(0, FileStorage.readByte("ConfigMusic", (byte) 5, 1));
		restart();
		assertFalse(MusicPlayer.enabled);

		GameHarness.onEngine(() -> {
			music.onDragEnd();
			return null;
		});
		// Forcing the flag false means the true after the restart can only come from the saved
		// value.
		MusicPlayer.enabled = false;
		restart();
		assertTrue(MusicPlayer.enabled);
	}

	/** The start-up work of the loading screen, which reads the saved switches. */
	private static void restart() throws Exception {
		// The loading screen's private constructor is called reflectively. Its ready flag turns
		// true once start-up work, which reads the saved switches, has finished.
		Constructor<?> loading = Class.forName("app.game4.LoadingScreen").getDeclaredConstructor();
		loading.setAccessible(true);
		Object screen = loading.newInstance();
		Field ready = screen.getClass().getDeclaredField("ready");
		ready.setAccessible(true);
		GameHarness.waitFor(() -> {
			try {
				return ready.getBoolean(screen);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
