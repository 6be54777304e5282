/*
 * Runs a scripted session. run() launches FlashActivity from a launcher intent and hands each
 * script line to command(). command() feeds a touch, key or text to the window in front and then
 * pumps. pump() is the heartbeat every command shares. It advances Robolectric's main looper by
 * the real time since the last pump, starts and ends activities as requested (follow), paints the
 * game view (draw) and prints what changed (report). The activity list, lastScreen and lastTop,
 * the toast count, and the dialog and chat sets are the state that lets report print each change
 * once.
 */
package ysj.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chat.ChatHistory;
import app.engine.GameCanvas;
import app.engine.ScreenStack;
import com.dy.ysjol.yijie.FlashActivity;
import ysj.main.GameActivity;
import ysj.main.ScreenInfo;

/**
 * Runs the client as Android would start it from its launcher, with Robolectric as the host, and
 * plays a user's input from a script: the file that -Dscript names, or standard input. Not a test
 * (mvn -B test leaves it out); run it with -Dtest=ClientScript. Screens, messages, toasts and
 * dialogs are printed as they show; "shot NAME" writes the game view to -Dshots (default
 * target/shots) as NAME.png.
 *
 * Commands, one a line, coordinates on the game's logical screen (960 wide): tap X Y, hold X Y MS,
 * drag X1 Y1 X2 Y2, key CODE (a number or a KEYCODE_ name), back, text WORDS (into the open input,
 * fields split by " | ", then its OK), press WORDS (the button so labelled in an Android dialog or
 * form in front), wait MS, shot NAME. Lines starting with # are skipped.
 */
@RunWith(GameTestRunner.class)
public class ClientScript {
	/**
	 * One frame in milliseconds. pump sleeps this long between looper turns, a drag sends one move
	 * per frame, and every command ends with three frames of pumping.
	 */
	private static final long FRAME = 40;

	/** The activities Android would have running, the top last. */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/**
	 * The wall time the looper was last advanced to. Because pump idles the looper by the gap
	 * since then, looper time follows real time; the first pump also covers the time since this
	 * object was built.
	 */
	private long clock = System.currentTimeMillis();
	/**
	 * The screen and its top page last printed; report prints again only when either object is
	 * replaced.
	 */
	private Object lastScreen;
	private Object lastTop;
	/**
	 * The toast count at the last report; any difference means toasts were shown since.
	 */
	private int toasts;
	/**
	 * Dialogs already printed. A dialog prints the first time it is seen showing, even if it later
	 * hides and shows again.
	 */
	private final Set<Dialog> dialogs = new HashSet<>();
	/**
	 * Chat messages already printed, keyed by identity so that two equal messages both print.
	 */
	private final Map<Object, Boolean> chats = new IdentityHashMap<>();
	private File shots;

	@Test
	public void run() throws Exception {
		shots = new File(System.getProperty("shots", "target/shots"));
		String script = System.getProperty("script");
		BufferedReader reader = new BufferedReader(script == null ? new InputStreamReader(System.in) : new FileReader(script));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), FlashActivity.class.getName());
		start(launcher);
		for (String line; (line = reader.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			// The command is the first word before a space, and the arguments are the trimmed
			// rest. For example, "tap 100 200" becomes "tap" and "100 200". A line with no space
			// gets an empty rest.
			command(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
		}
		pump(1000);
		System.out.println("script done");
	}

	private void command(String name, String rest) throws Exception {
		// An empty rest still splits to one empty string, so a command missing its numbers throws
		// from parseInt or the array index, ending the run.
		String[] args = rest.split("\\s+");
		switch (name) {
		case "tap" -> {
			touch(MotionEvent.ACTION_DOWN, num(args[0]), num(args[1]));
			pump(80);
			touch(MotionEvent.ACTION_UP, num(args[0]), num(args[1]));
		}
		case "hold" -> {
			touch(MotionEvent.ACTION_DOWN, num(args[0]), num(args[1]));
			pump(num(args[2]));
			touch(MotionEvent.ACTION_UP, num(args[0]), num(args[1]));
		}
		case "drag" -> {
			int x1 = num(args[0]), y1 = num(args[1]), x2 = num(args[2]), y2 = num(args[3]);
			touch(MotionEvent.ACTION_DOWN, x1, y1);
			// Ten moves, one frame apart, step in straight-line fractions from start to end. Going
			// from 0,0 to 100,50, the fifth move lands at 100*5/10=50, 50*5/10=25; division rounds
			// toward zero.
			for (int i = 1; i <= 10; i++) {
				pump(FRAME);
				touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			}
			pump(FRAME);
			touch(MotionEvent.ACTION_UP, x2, y2);
		}
		// A name such as KEYCODE_ENTER is turned into its code by KeyEvent.
		case "key" -> key(args[0].matches("\\d+") ? num(args[0]) : KeyEvent.keyCodeFromString(args[0]));
		case "back" -> key(KeyEvent.KEYCODE_BACK);
		case "text" -> text(rest);
		case "press" -> press(rest);
		case "wait" -> pump(num(args[0]));
		case "shot" -> shot(rest);
		default -> System.out.println("unknown command: " + name);
		}
		// Every command, an unknown one too, is followed by three frames, so its effects are
		// reported before the next line is read.
		pump(FRAME * 3);
	}

	private static int num(String text) {
		return Integer.parseInt(text);
	}

	/** Starts an activity from an intent, pausing the one below it. */
	private void start(Intent intent) throws ClassNotFoundException {
		// The intent must name its component; the class is loaded by that name and must be an
		// Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// A top that is already finishing is not paused here, because follow tears it down.
		if (!activities.isEmpty() && !top().isFinishing()) {
			activities.get(activities.size() - 1).pause();
		}
		System.out.println("activity: " + type.getName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		activities.add(controller);
		// setup takes the activity through create, start and resume, so it is in front before the
		// next pump.
		controller.setup();
	}

	private Activity top() {
		return activities.get(activities.size() - 1).get();
	}

	/** Keeps the main looper and the frames going for a while, printing what changes. */
	private void pump(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The loop runs at least once, so even wait 0 gives one looper turn and one report.
		do {
			long now = System.currentTimeMillis();
			// max(0, ...) keeps the looper from being asked to go back if the wall clock steps
			// backwards.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
			clock = now;
			follow();
			draw();
			report();
			Thread.sleep(FRAME);
		} while (System.currentTimeMillis() < end);
	}

	/** Starts what the running activities asked for and ends the finished ones, as Android does. */
	private void follow() throws ClassNotFoundException {
		Intent next;
		// Started intents are taken from the application's queue. Those without a component can
		// name no class, so they are only printed.
		while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				System.out.println("intent: " + next);
			} else {
				start(next);
			}
		}
		// The list is walked from the top down, so removing an entry does not shift the indices
		// still to visit.
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = activities.get(i);
			if (controller.get().isFinishing()) {
				activities.remove(i);
				controller.pause().stop().destroy();
				System.out.println("activity finished: " + controller.get().getClass().getName());
				// After the removal, i equals the size only if the finished activity was on top;
				// the one now on top is then resumed. A finished activity lower down leaves the
				// top alone.
				if (i == activities.size() && i > 0) {
					activities.get(i - 1).resume();
				}
			}
		}
	}

	/** Paints the game view as its onDraw does. */
	private void draw() {
		if (GameActivity.gameView != null) {
			// Sizes are clamped to at least 1 because createBitmap rejects a zero width or height,
			// which a view not yet laid out has.
			GameActivity.gameView.draw(new Canvas(Bitmap.createBitmap(Math.max(1, GameActivity.gameView.getWidth()),
					Math.max(1, GameActivity.gameView.getHeight()), Bitmap.Config.ARGB_8888)));
		}
	}

	private void report() throws ReflectiveOperationException {
		// The engine's screen and the stack's top are read from private static fields by name, so
		// renaming either breaks this at run time.
		Object screen = staticField(GameCanvas.class, "screen");
		Object top = screen instanceof ScreenStack ? staticField(ScreenStack.class, "top") : null;
		if (top instanceof app.game.GameManager cover) {
			// the cover shows its pages (update, server list, login, roles) inside itself
			top = cover.getActiveScreen() != null ? cover.getActiveScreen() : cover;
		}
		// The comparison is by identity, so a page whose texts change but which stays the same
		// object is not printed again.
		if (screen != lastScreen || top != lastTop) {
			lastScreen = screen;
			lastTop = top;
			Object shown = top != null ? top : screen;
			if (shown != null) {
				System.out.println("screen: " + shown.getClass().getName() + describe(shown));
			}
		}
		if (ShadowToast.shownToastCount() != toasts) {
			toasts = ShadowToast.shownToastCount();
			// If several toasts show between two reports, only the latest one's text is printed.
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialogs.add(dialog)) {
				StringBuilder text = new StringBuilder("dialog:");
				if (dialog instanceof AlertDialog alert) {
					ShadowAlertDialog shadow = Shadows.shadowOf(alert);
					text.append(' ').append(shadow.getTitle()).append(" / ").append(shadow.getMessage());
				}
				texts(dialog.getWindow().getDecorView(), text);
				System.out.println(text);
			}
		}
		// Only chat channel 0 is followed, and a null channel is skipped. toArray takes a
		// snapshot, so messages added during the walk do not disturb it.
		Vector<?> history = ChatHistory.getChannel(0);
		if (history != null) {
			for (Object message : history.toArray()) {
				if (chats.put(message, Boolean.TRUE) == null) {
					System.out.println("chat:" + describe(message));
				}
			}
		}
	}

	/** The texts a component holds: its String fields and those of the objects it owns, two deep. */
	private static String describe(Object owner) {
		StringBuilder text = new StringBuilder();
		collect(owner, 0, text, new IdentityHashMap<>());
		return text.toString();
	}

	private static void collect(Object owner, int depth, StringBuilder text, Map<Object, Boolean> seen) {
		// Stops below depth 2, at an object already visited (which also breaks cycles), or once
		// 400 characters are collected. The limit is checked before appending, so one last string
		// can run past it.
		if (owner == null || depth > 2 || seen.put(owner, Boolean.TRUE) != null || text.length() > 400) {
			return;
		}
		if (owner instanceof String s) {
			// Blank strings and names ending in .png, .img, .dat or .txt are dropped. Longer
			// strings are cut to 80 characters plus an ellipsis.
			if (!s.isBlank() && !s.matches(".*\\.(png|img|dat|txt)$")) {
				text.append(" \"").append(s.length() > 80 ? s.substring(0, 80) + "…" : s).append('"');
			}
			return;
		}
		Class<?> type = owner.getClass();
		if (type.isArray()) {
			if (!type.getComponentType().isPrimitive()) {
				// Only the first 12 elements of an object array are visited; a primitive array
				// holds no text and is skipped.
				for (int i = 0; i < Math.min(Array.getLength(owner), 12); i++) {
					collect(Array.get(owner, i), depth + 1, text, seen);
				}
			}
			return;
		}
		if (owner instanceof Vector<?> list) {
			for (Object item : list.toArray()) {
				collect(item, depth + 1, text, seen);
			}
			return;
		}
		// Other java and android classes are not opened; strings and Vectors are handled above, so
		// only the game's own objects are walked field by field.
		if (type.getName().startsWith("java") || type.getName().startsWith("android")) {
			return;
		}
		// Fields of every class up to Object are read. Static, primitive and this$ fields are
		// skipped; this$ points back to an outer instance.
		for (; type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive() || field.getName().startsWith("this$")) {
					continue;
				}
				try {
					field.setAccessible(true);
					collect(field.get(owner), depth + 1, text, seen);
				} catch (ReflectiveOperationException | RuntimeException e) {
					// a field the runtime keeps closed: skipped
				}
			}
		}
	}

	private static void texts(View view, StringBuilder text) {
		// An EditText is a TextView, so one holding text prints as a label; only an empty one
		// reaches the hint branch.
		if (view instanceof TextView label && label.getText().length() > 0) {
			text.append(" [").append(label.getText()).append(']');
		} else if (view instanceof EditText field && field.getHint() != null) {
			text.append(" [").append(field.getHint()).append(": ]");
		}
		if (view instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), text);
			}
		}
	}

	private static Object staticField(Class<?> owner, String name) throws ReflectiveOperationException {
		// getDeclaredField finds only a field declared on that exact class, not an inherited one.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** A touch on the game view, in its pixels, which the view scales back to the game's screen. */
	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Script coordinates are in game units and are multiplied by ScreenInfo's scales into view
		// pixels. Press 480,270 lands at 480*widthScale, 270*heightScale.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * ScreenInfo.widthScale, y * ScreenInfo.heightScale, 0);
		GameActivity.gameView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A key press to the window in front: an open dialog, else the top activity. */
	private void key(int code) {
		Dialog dialog = openDialog();
		// Each code is sent as a down and then an up, both to the same window.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent event = new KeyEvent(action, code);
			if (dialog != null) {
				dialog.dispatchKeyEvent(event);
			} else {
				top().dispatchKeyEvent(event);
			}
		}
	}

	/**
	 * Returns the last of the shown dialogs that is still showing, taken as the one in front.
	 */
	private static Dialog openDialog() {
		Dialog open = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				open = dialog;
			}
		}
		return open;
	}

	/** Types into the input the game has open (a dialog, an overlay, a form), then presses its OK. */
	private void text(String words) {
		String[] values = words.split(" \\| ");
		Dialog dialog = openDialog();
		// Picks the window in front. An open dialog comes first. Otherwise, when the game activity
		// is on top and its root layout holds more than one child, the last child is used, as an
		// overlay over the game. Failing both, the top activity's whole window is used.
		View root = dialog != null ? dialog.getWindow().getDecorView()
				: GameActivity.rootLayout != null && GameActivity.rootLayout.getChildCount() > 1 && top() instanceof GameActivity
						? GameActivity.rootLayout.getChildAt(GameActivity.rootLayout.getChildCount() - 1)
						: top().getWindow().getDecorView();
		List<EditText> fields = new ArrayList<>();
		List<Button> buttons = new ArrayList<>();
		find(root, fields, buttons);
		if (fields.isEmpty()) {
			System.out.println("no input is open");
			return;
		}
		for (int i = 0; i < Math.min(values.length, fields.size()); i++) {
			fields.get(i).setText(values[i]);
		}
		// Values fill fields in view order. Extra values are ignored, and with fewer values the
		// remaining fields keep their text; the last one filled is the one that gets the done
		// action.
		EditText last = fields.get(Math.min(values.length, fields.size()) - 1);
		// Confirms in this order: an alert's positive button; otherwise done on a game overlay;
		// otherwise the first visible button; otherwise done on the last field.
		if (dialog instanceof AlertDialog alert && alert.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else if (dialog == null && root.getParent() == GameActivity.rootLayout) {
			last.onEditorAction(EditorInfo.IME_ACTION_DONE);
		} else if (!buttons.isEmpty()) {
			buttons.get(0).performClick();
		} else {
			last.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
	}

	/** Clicks the button with this label in the window in front of the game. */
	private void press(String label) {
		Dialog dialog = openDialog();
		List<Button> buttons = new ArrayList<>();
		// The field list is passed only because find fills both lists; press needs just the
		// buttons.
		find(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), new ArrayList<>(), buttons);
		for (Button button : buttons) {
			// The label must equal the button's whole text, and the first match wins.
			if (label.contentEquals(button.getText())) {
				button.performClick();
				return;
			}
		}
		System.out.println("no button " + label);
	}

	private static void find(View view, List<EditText> fields, List<Button> buttons) {
		// isShown demands the view and all its ancestors be visible, so hidden inputs and buttons
		// are never filled or clicked.
		if (view instanceof EditText field && field.isShown()) {
			fields.add(field);
		} else if (view instanceof Button button && button.isShown()) {
			buttons.add(button);
		}
		if (view instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), fields, buttons);
			}
		}
	}

	/** Writes the game's last painted frame, or the activity in front when it is not the game's. */
	private void shot(String name) throws Exception {
		Bitmap bitmap;
		// For the game, the bitmap its private graphics field holds is saved as last painted. Any
		// other activity is drawn afresh at its window's size, clamped to at least 1 pixel.
		if (top() instanceof GameActivity) {
			Field graphics = GameActivity.gameView.getClass().getDeclaredField("graphics");
			graphics.setAccessible(true);
			bitmap = ((javax.graphics.Graphics) graphics.get(GameActivity.gameView)).getBitmap();
		} else {
			View view = top().getWindow().getDecorView();
			bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
		}
		shots.mkdirs();
		File file = new File(shots, name + ".png");
		// An existing shot with the same name is overwritten.
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shot: " + file.getAbsolutePath());
	}
}
