/*
 * Follows the launch chain under Robolectric. FlashActivity, after two seconds of main-looper
 * time, starts SDKActivity. That activity makes GameActivity's instance an NFLSDK, starts
 * MainActivity and finishes itself. The second test builds MainActivity directly and checks three
 * things: it becomes GameActivity.instance, the game view is the root layout's first child, and
 * the engine's logical screen matches the display height.
 */
package ysj.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.dy.ysjol.yijie.FlashActivity;
import com.dy.ysjol.yijie.NFLSDK;
import com.dy.ysjol.yijie.SDKActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ysj.test.GameTestRunner;
import org.robolectric.Shadows;

import app.engine.GameCanvas;
import app.engine.GameHarness;

/** The launch chain, from the launcher's splash to the activity that runs the engine. */
@RunWith(GameTestRunner.class)
public class StartTest {

	@Test
	public void splashThenSdkActivityThenTheGameHost() throws Exception {
		GameHarness.startGateway();
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		// Idling advances the paused main looper's clock by two seconds, so the splash's delayed
		// work runs without any real time passing.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = Shadows.shadowOf(flash).getNextStartedActivity();
		assertEquals(SDKActivity.class.getName(), next.getComponent().getClassName());

		SDKActivity sdk = Robolectric.buildActivity(SDKActivity.class, next).setup().get();
		assertTrue(GameActivity.getInstance() instanceof NFLSDK);
		// The next intent is read from the SDK activity itself, not from the application's queue.
		Intent host = Shadows.shadowOf(sdk).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), host.getComponent().getClassName());
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void gameHostStartsTheEngineInItsView() throws Exception {
		GameHarness.startGateway();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(activity, GameActivity.instance);
		assertSame(GameActivity.gameView, GameActivity.rootLayout.getChildAt(0));
		// The logical screen is 960 wide, its height follows the device's aspect.
		assertEquals(960, GameCanvas.screenWidth);
		assertEquals(GameActivity.displayHeight, GameCanvas.screenHeight);
	}
}
