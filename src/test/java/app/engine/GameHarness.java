package app.engine;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import android.graphics.Bitmap;
import android.os.Looper;

import javax.graphics.Graphics;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import app.game4.GameMain;
import app.game4.NetworkListener;
import ysj.main.MainActivity;

/**
 * Runs the game as its host activity does, and stands in for the server side of one connection:
 * frames both ways are [u16 length of op + payload][op][payload]. The engine keeps running on its
 * own frame thread; work on its screens goes through {@link #onEngine}, which holds the frame lock.
 */
public final class GameHarness implements AutoCloseable {
	private static final long TIMEOUT = 10000;

	private static Graphics surface;

	private final ServerSocket server;
	private Socket peer;
	private DataInputStream in;
	private DataOutputStream out;

	private GameHarness() throws IOException {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout((int) TIMEOUT);
	}

	/** Starts the host activity once per run; the engine and its statics live on between tests. */
	public static void startGame() {
		if (GameLauncher.game == null) {
			Robolectric.buildActivity(MainActivity.class).setup();
		}
		waitFor(() -> screen() instanceof GameMain);
	}

	/**
	 * Starts the game and connects it, as the login screens do, to a fresh server end: a new
	 * NetworkListener makes the connection and registers the common handlers.
	 */
	public static GameHarness connect() throws Exception {
		startGame();
		GameHarness harness = new GameHarness();
		onEngine(() -> {
			if (GameMain.screenFont != null) {
				GameMain.screenFont.disconnect();
				GameMain.screenFont.clearHandlers();
			}
			new NetworkListener();
			GameMain.screenFont.connect("127.0.0.1", String.valueOf(harness.server.getLocalPort()));
			return null;
		});
		harness.peer = harness.server.accept();
		harness.peer.setSoTimeout((int) TIMEOUT);
		harness.in = new DataInputStream(harness.peer.getInputStream());
		harness.out = new DataOutputStream(harness.peer.getOutputStream());
		return harness;
	}

	/** Runs work on the engine's screens under the frame lock and returns its result. */
	public static <T> T onEngine(Callable<T> work) {
		synchronized (GameLauncher.game) {
			try {
				return work.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Shows a screen on top of the current stack, as the game's openers do. */
	public static <T extends Component> T show(T screen) {
		onEngine(() -> {
			ScreenStack.pushScreen(screen);
			return null;
		});
		return screen;
	}

	/** The engine's current screen: the splash, then the game's screen stack. */
	public static Screen screen() {
		try {
			Field field = GameCanvas.class.getDeclaredField("screen");
			field.setAccessible(true);
			return (Screen) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Component top() {
		return onEngine(() -> {
			Field field = ScreenStack.class.getDeclaredField("top");
			field.setAccessible(true);
			return (Component) field.get(null);
		});
	}

	/** Paints one frame into an off-screen surface, as the game view's onDraw does. */
	private static void paint() {
		if (surface == null || surface.width != GameCanvas.screenWidth || surface.height != GameCanvas.screenHeight) {
			surface = new Graphics(GameCanvas.screenWidth, GameCanvas.screenHeight, Bitmap.Config.ARGB_8888);
		}
		GameLauncher.game.paint(surface);
	}

	/** Waits, frame by frame, until the condition holds on the engine. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (GameLauncher.game != null && onEngine(() -> {
				paint();
				return condition.getAsBoolean();
			})) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("condition not reached in " + TIMEOUT + " ms");
	}

	/** A press and release at a point of the logical screen, as GameView hands them on. */
	public static void tap(int x, int y) {
		onEngine(() -> {
			ScreenStack stack = (ScreenStack) screen();
			stack.onPointerPressed(x, y);
			stack.onPointerReleased(x, y);
			return null;
		});
	}

	/** Reads client frames until one with this op arrives, and returns its payload. */
	public DataInputStream expect(int op) throws IOException {
		long end = System.currentTimeMillis() + TIMEOUT;
		Vector<Integer> seen = new Vector<>();
		while (System.currentTimeMillis() < end) {
			int length;
			try {
				length = in.readUnsignedShort();
			} catch (SocketTimeoutException e) {
				break;
			}
			int code = in.readUnsignedByte();
			byte[] payload = new byte[length - 1];
			in.readFully(payload);
			if (code == op) {
				return new DataInputStream(new ByteArrayInputStream(payload));
			}
			seen.add(code);
		}
		fail("no op " + op + " from the client; it sent " + seen);
		return null;
	}

	/** Sends one server frame; the body writer builds the payload. */
	public void send(int op, Body body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		body.write(data);
		data.flush();
		out.writeShort(bytes.size() + 1);
		out.writeByte(op);
		out.write(bytes.toByteArray());
		out.flush();
	}

	public interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	public InputStream rawInput() {
		return in;
	}

	@Override
	public void close() throws IOException {
		if (peer != null) {
			peer.close();
		}
		server.close();
	}
}
