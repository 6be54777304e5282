/*
 * Hosts the game client inside Robolectric and answers both its gateway and its game server over
 * loopback sockets, so tests can script a session frame by frame. startGateway and startGame run
 * once per JVM; connect or accept then returns one harness per test, bound to one accepted game
 * socket. Its expect, expectAll, awaitRequest and send read and write length-prefixed frames.
 * Engine state is touched inside onEngine, which locks on GameLauncher.game, while waitFor pumps
 * the main looper and paints a frame before each check. The openers build on enterField, which
 * must run first: they tap HUD buttons and answer the requests those screens make.
 */
package app.engine;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import android.graphics.Bitmap;
import android.os.Looper;

import javax.graphics.Graphics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.battle6.Fonts;
import app.game.GameManager;
import app.game4.GameMain;
import app.game4.NetworkListener;
import net.prinono.ServerConnection;
import app.map.BattleScene;
import app.model2.ItemData;
import app.net2.ServerInfo;
import app.role.create.RoleScreen;
import app.ui.widget.button.ButtonBase;
import game.battle.Squad;
import game.tutorial.FeatureGate;
import game.tutorial.GuideIntro;
import ysj.main.GameActivity;
import ysj.main.MainActivity;

/**
 * Runs the game as its host activity does, and stands in for the server side of one connection:
 * frames both ways are [u16 length of op + payload][op][payload]. The engine keeps running on its
 * own frame thread; work on its screens goes through {@link #onEngine}, which holds the frame lock.
 */
public final class GameHarness implements AutoCloseable {
	/**
	 * Bounds every wait here: waitFor, expect, expectAll and the accept of a game link all give up
	 * after it, and game links use it as their read timeout.
	 */
	private static final long TIMEOUT = 20000;
	/** Files the gateway offers for download (name to content), as a resource folder would. */
	public static final Map<String, byte[]> gatewayFiles = new ConcurrentHashMap<>();

	/**
	 * Kept across frames; paint replaces it when the application or the logical screen size
	 * changes.
	 */
	private static Graphics surface;
	/** The test application the surface was made under: Robolectric drops its canvases after each test. */
	private static Object surfaceOwner;
	/** The end of the one game server that the gateway lists. */
	private static ServerSocket server;

	/**
	 * The game link this harness owns; in and out wrap its streams, and close closes it.
	 */
	private Socket peer;
	private DataInputStream in;
	private DataOutputStream out;

	private GameHarness() {
	}

	/**
	 * Starts the host activity once per run and answers its gateway: authorized, no update, the
	 * offered files, one open server on this machine. Returns once the server list has arrived;
	 * the engine and its statics live on between tests.
	 */
	public static void startGame() throws IOException {
		startGateway();
		// GameLauncher.game stays set once the activity has been built, so later tests reuse the
		// running engine and build no second activity.
		if (GameLauncher.game == null) {
			Robolectric.buildActivity(MainActivity.class).setup();
		}
		// GameManager's first frame sets started; its gateway link is dropped once a role enters the field
		waitFor(() -> app.game.GameManager.started
				&& (app.game.GameManager.platformSdk == null || !app.game.GameManager.platformSdk.getServers().isEmpty()));
	}

	/**
	 * Opens the gateway and the listed game server's end, once per run and before the client
	 * reads its gateway port setting; a test that starts the activities itself calls this first.
	 */
	public static void startGateway() throws IOException {
		if (server == null) {
			// Port 0 lets the system pick a free loopback port, which the gateway's server list
			// reports; the accept timeout makes a missing client fail the test after TIMEOUT.
			server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			server.setSoTimeout((int) TIMEOUT);
			ServerSocket gateway = new ServerSocket();
			gateway.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			// the channel's gateway port setting (SdkBase), so that runs side by side don't meet
			System.setProperty("ysj.sdk.port", String.valueOf(gateway.getLocalPort()));
			// A daemon thread, so the accept loop blocked on the gateway does not keep the JVM
			// alive after the tests.
			Thread thread = new Thread(() -> serveGateway(gateway), "gateway");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Serves gateway links one at a time: it greets each with op 0, then reads framed requests and
	 * answers 14, 12, 13 and 11 until the client drops the link, when the IOException sends it
	 * back to accept.
	 */
	private static void serveGateway(ServerSocket gateway) {
		while (true) {
			try (Socket link = gateway.accept()) {
				DataInputStream in = new DataInputStream(link.getInputStream());
				DataOutputStream out = new DataOutputStream(link.getOutputStream());
				frame(out, 0, body -> body.writeByte(0));
				while (true) {
					// The u16 length counts the op byte plus the payload, so request[0] is the op
					// and the payload view starts one byte later.
					byte[] request = new byte[in.readUnsignedShort()];
					in.readFully(request);
					DataInputStream payload = new DataInputStream(new ByteArrayInputStream(request, 1, request.length - 1));
					switch (request[0]) {
					case 14:
						frame(out, 14, body -> {
							body.writeInt(0);
							body.writeUTF("");
							body.writeUTF("");
							body.writeBoolean(false);
							body.writeBoolean(false);
						});
						break;
					case 12:
						frame(out, 12, body -> {
							body.writeUTF("1");
							// Lists every gateway file by name, each followed by the int 1; a
							// later 13 request names one of them and gets its bytes back as op 8.
							body.writeShort(gatewayFiles.size());
							for (String name : gatewayFiles.keySet()) {
								body.writeUTF(name);
								body.writeInt(1);
							}
						});
						break;
					case 13:
						String name = payload.readUTF();
						byte[] data = gatewayFiles.get(name);
						frame(out, 8, body -> {
							body.writeUTF(name);
							body.writeInt(1);
							body.writeInt(0);
							// The content length is written as a u16, so a served file must stay
							// under 65536 bytes, and smaller still so the whole frame fits its own
							// u16 length.
							body.writeShort(data.length);
							body.write(data);
						});
						break;
					case 11:
						frame(out, 11, body -> {
							body.writeByte(1);
							body.writeInt(1);
							body.writeBoolean(true);
							body.writeUTF("Local");
							body.writeByte(2);
							body.writeUTF("127.0.0.1");
							body.writeInt(server.getLocalPort());
							body.writeInt(0);
							body.writeInt(0);
							body.writeUTF("");
							body.writeUTF("");
							body.writeShort(1);
							body.writeUTF("Local");
						});
						break;
					default:
						break;
					}
				}
			} catch (IOException e) {
				// the client dropped the gateway: wait for its next link
			}
		}
	}

	/**
	 * The body is buffered first so its size is known: the length is the body size + 1 for the op,
	 * e.g. a one-byte body goes out as 00 02, the op, then the byte.
	 */
	private static void frame(DataOutputStream out, int op, Body body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		body.write(data);
		data.flush();
		out.writeShort(bytes.size() + 1);
		out.writeByte(op);
		out.write(bytes.toByteArray());
		out.flush();
	}

	/**
	 * Starts the game and connects it to the listed server, as the login does: the gateway link is
	 * dropped, a new NetworkListener makes the game link and registers the common handlers.
	 * Returns once the client can send.
	 */
	public static GameHarness connect() throws Exception {
		startGame();
		// All of this runs under the frame lock, as one step between engine frames: old screens
		// close, the old link goes, and the new link is opened.
		onEngine(() -> {
			backToFirstScreen();
			if (app.game.GameManager.platformSdk != null) {
				app.game.GameManager.platformSdk.disconnect();
			}
			// dropLink sets screenChanging; it is cleared again only after accept returns, once
			// the new link can send.
			dropLink();
			new NetworkListener();
			GameMain.screenFont.connect("127.0.0.1", String.valueOf(server.getLocalPort()));
			return null;
		});
		// accept blocks outside the lock, so the engine keeps running frames while the client
		// connects.
		GameHarness harness = accept();
		onEngine(() -> app.game.GameManager.screenChanging = false);
		return harness;
	}

	/** Closes every screen a previous test left open, down to the game's first screen. */
	private static void backToFirstScreen() throws ReflectiveOperationException {
		// Both loops run until their vector is down to one entry, leaving the first stack and its
		// first screen.
		Field stacks = ScreenStack.class.getDeclaredField("stacks");
		Field current = ScreenStack.class.getDeclaredField("currentStack");
		stacks.setAccessible(true);
		current.setAccessible(true);
		while (((Vector<?>) stacks.get(null)).size() > 1) {
			ScreenStack.popScreen(null);
		}
		while (((Vector<?>) current.get(null)).size() > 1) {
			ScreenStack.pushScreen(null);
		}
		// a message layer closed this way never reaches its own end, where it clears this
		app.widget.IntroManager.introLayer = null;
	}

	/**
	 * Takes the game link that the client's own code opened to the listed server (a server row's
	 * tap, the login screens) and returns once the client can send.
	 */
	public static GameHarness accept() throws Exception {
		GameHarness harness = new GameHarness();
		// Blocks until the client connects, or throws SocketTimeoutException after TIMEOUT because
		// of the accept timeout set in startGateway.
		harness.peer = server.accept();
		// Reads on the link time out too, which expect and expectAll treat as the end of their
		// wait.
		harness.peer.setSoTimeout((int) TIMEOUT);
		harness.in = new DataInputStream(harness.peer.getInputStream());
		harness.out = new DataOutputStream(harness.peer.getOutputStream());
		// The client's connection keeps its output stream private; a non-null output is taken as
		// the sign that its side of the link can send.
		Field output = ServerConnection.class.getDeclaredField("output");
		output.setAccessible(true);
		waitFor(() -> {
			try {
				return output.get(GameMain.screenFont) != null;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		return harness;
	}

	/** Drops the game link as GameManager.disconnect does, so no disconnect dialog follows. */
	private static void dropLink() {
		// With no connection object there is nothing to drop; clearHandlers empties the old
		// connection's handlers, so the next NetworkListener registers its own onto a clean set.
		if (GameMain.screenFont != null) {
			app.game.GameManager.screenChanging = true;
			GameMain.screenFont.disconnect();
			GameMain.screenFont.clearHandlers();
		}
	}

	/** Runs work on the engine's screens under the frame lock and returns its result. */
	public static <T> T onEngine(Callable<T> work) {
		// Locking on the engine object keeps test code and frame painting from interleaving;
		// GameLauncher.game must be non-null, so this works only after startGame has built the
		// activity.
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
			// GameCanvas keeps its screen in a private static field, read here by reflection; tap
			// and the drag helpers cast it to ScreenStack.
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
		// A new surface is made when none exists, when the test application changed, or when the
		// logical screen size changed; otherwise the same one is repainted.
		if (surface == null || surfaceOwner != RuntimeEnvironment.getApplication() || surface.width != GameCanvas.screenWidth || surface.height != GameCanvas.screenHeight) {
			surface = new Graphics(GameCanvas.screenWidth, GameCanvas.screenHeight, Bitmap.Config.ARGB_8888);
			surfaceOwner = RuntimeEnvironment.getApplication();
		}
		GameLauncher.game.paint(surface);
	}

	/** Waits, frame by frame, until the condition holds on the engine. */
	public static void waitFor(BooleanSupplier condition) {
		// Each pass idles the main looper so posted Android work runs, then paints one frame and
		// tests the condition under the lock; with 20 ms sleeps, 20000 ms allows at most about a
		// thousand passes.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			// Before the activity exists there is no engine to lock, so the pass only sleeps.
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
			// Press and release are handed to the screen stack back to back under one lock, so no
			// frame runs between them.
			ScreenStack stack = (ScreenStack) screen();
			stack.onPointerPressed(x, y);
			stack.onPointerReleased(x, y);
			return null;
		});
	}

	/**
	 * Starts the role as its card's Start button does and answers what the client asks on the way
	 * into the field, as the stand-in server does: role 1 "tester" on map 1 (type 0, 40 x 40 open
	 * tiles, whose files the harness writes as the client's download would), standing on tile
	 * 10,10. Returns once the field scene has faded in.
	 */
	public void enterField() throws Exception {
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		for (int kind = 0; kind < 32; kind++) {
			// each action kind: one frame of start frame 0, drawn at offset 0,0
			table.write(new byte[] { 0, (byte) kind, 0, 1, 0, 0, 0, 0, 0, 1, 0, 2, 0, 0 });
		}
		// body 1 at start frame 0, style 0: image "0.png" of "11.img"
		table.write(new byte[] { 1, 1, 0, 0, 0, 4, 0, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// One transparent 8 x 8 PNG is the only image the figures here draw.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		DataOutputStream archive = new DataOutputStream(part);
		// The archive holds one entry named 0.png; its recorded size, taken after the PNG is
		// encoded, tells the reader how many bytes to take for it.
		archive.writeInt(17);
		archive.writeShort(1);
		archive.writeUTF("0.png");
		archive.writeInt(0);
		archive.writeInt(png.size());
		png.writeTo(archive);
		download("frame_table.dat", table.toByteArray());
		download("11.img", part.toByteArray());
		// Map 1's tile file holds 40 x 40 tiles of 3 bytes, all zero: 4800 bytes.
		download("map1.dat", new byte[40 * 40 * 3]);
		download("mapobj1.dat", new byte[2]);
		download("mapnpc1.dat", new byte[2]);
		// FrameTable caches the tables it has loaded; clearing its static field makes the client
		// read the frame_table.dat just written.
		Field tables = Class.forName("sprite.FrameTable").getDeclaredField("tables");
		tables.setAccessible(true);
		tables.set(null, null);
		// Remembered so the wait below can tell the field scene apart from the screen that was on
		// top before.
		Component before = top();
		onEngine(() -> {
			// the server picked from the list, as ServerEntry keeps it
			ServerInfo picked = new ServerInfo();
			picked.setServerName("1");
			Fonts.tableCache.put("1", picked);
			GameManager.serverAddress = "1";
			Squad role = new Squad(new int[] { 1, 0, 0, 0, 0, 0 }, (byte) 5);
			role.name = "tester";
			ItemData data = new ItemData();
			data.setBounds(role.getStats());
			data.setTitle(role.name);
			data.setDescription("");
			data.setIcon(role);
			RoleScreen card = new RoleScreen(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight);
			card.setRoleData(data);
			((ButtonBase) ((Vector<?>) get(card, "slots")).firstElement()).onClaim();
			return null;
		});
		// expect passes over any other ops the client sends first: 12 gets role id 1, and after 70
		// the map change (27) names map 1.
		expect(12);
		send(12, body -> body.writeInt(1));
		expect(70);
		send(27, body -> {
			body.writeByte(0);
			body.writeInt(1);
			body.write(new byte[] { 40, 40, 0, 0, 0 });
		});
		Field transition = BattleScene.class.getDeclaredField("transition");
		transition.setAccessible(true);
		// Each pass answers the field requests that have arrived, so loading the scene does not
		// wait on an unanswered request.
		waitFor(() -> {
			try {
				answerFieldRequests();
				if (top() instanceof GuideIntro guide && FeatureGate.state == 1) {
					// the newcomer guide a new role is offered: skipped, as a player would
					((ButtonBase) ((Vector<?>) get(get(get(guide, "dialog"), "itemList"), "items")).firstElement()).onClaim();
				}
				// Ends only when the scene has replaced the old top, its transition is gone, the
				// player stands on tile 10 from the 23 answer, and the guide is no longer pending.
				return top() != before && top() instanceof BattleScene && transition.get(top()) == null
						&& BattleScene.player.tileX == 10 && FeatureGate.state != 1;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Writes a file where the client keeps its downloads. */
	private static void download(String name, byte[] data) throws IOException {
		try (OutputStream file = GameActivity.instance.openFileOutput(name, 0)) {
			file.write(data);
		}
	}

	/** Answers the requests of a field scene that arrived so far, as the stand-in server does. */
	private void answerFieldRequests() throws IOException {
		// Only whole headers are taken, 3 bytes of u16 length and op; the payload is then read
		// fully, blocking until it has arrived.
		while (in.available() >= 3) {
			int length = in.readUnsignedShort();
			int code = in.readUnsignedByte();
			in.readFully(new byte[length - 1]);
			switch (code) {
			// Answers 23 with unit 1, the role, on tile 10,10, which enterField waits for.
			case 23 -> send(23, body -> {
				body.writeInt(1);
				body.write(new byte[] { 10, 10, 1, 0, 0 });
				body.writeLong(-1);
			});
			case 50 -> send(50, body -> {
				body.writeByte(0);
				body.writeShort(100);
				body.writeShort(100);
				body.writeShort(100);
				body.writeShort(100);
				body.writeByte(1);
				body.writeInt(0);
				body.writeInt(0);
			});
			case 234 -> send(234, body -> body.writeLong(System.currentTimeMillis()));
			// 209 and 119 each get one zero byte back under their own op; any other op is read and
			// dropped unanswered.
			case 209, 119 -> send(code, body -> body.writeByte(0));
			default -> { }
			}
		}
	}

	/** Reads client frames until one with this op arrives, and returns its payload. */
	public DataInputStream expect(int op) throws IOException {
		// Frames of other ops are consumed and lost, not queued, so a later expect for them fails;
		// their codes are kept only for the failure message.
		long end = System.currentTimeMillis() + TIMEOUT;
		Vector<Integer> seen = new Vector<>();
		while (System.currentTimeMillis() < end) {
			int length;
			try {
				// A socket read timeout ends the wait early; the deadline is checked only between
				// frames.
				length = in.readUnsignedShort();
			} catch (SocketTimeoutException e) {
				break;
			}
			int code = in.readUnsignedByte();
			// The length counts the op byte, hence length - 1 payload bytes.
			byte[] payload = new byte[length - 1];
			in.readFully(payload);
			if (code == op) {
				return new DataInputStream(new ByteArrayInputStream(payload));
			}
			seen.add(code);
		}
		// fail throws AssertionError, so the return after it is never reached.
		fail("no op " + op + " from the client; it sent " + seen);
		return null;
	}

	/** Sends one server frame; the body writer builds the payload. */
	public void send(int op, Body body) throws IOException {
		// Uses the same framing as the gateway: e.g. a body of writeByte(0) and writeInt(flags)
		// goes out as length 6, op, then the five body bytes.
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

	/**
	 * Exposes the link's input stream to tests that read frames themselves, the same stream expect
	 * reads from.
	 */
	public InputStream rawInput() {
		return in;
	}

	@Override
	public void close() throws IOException {
		// The client's side is dropped first, under the lock, so screenChanging is set before the
		// socket closes.
		onEngine(() -> {
			dropLink();
			return null;
		});
		if (peer != null) {
			peer.close();
		}
	}

	// HUD, toolbar and top-menu openers (h27b)

	/**
	 * The field HUD's button of that class where the field shows it: the top menu, the HUD menu
	 * at the bottom right or the toolbar under the chat lines.
	 */
	public static ButtonBase hudButton(Class<? extends ButtonBase> type) {
		return onEngine(() -> {
			// Copies the status bar's buttons so the additions below leave that vector unchanged,
			// then appends the HUD menu's and the toolbar's buttons; the first instance of type in
			// this order is returned.
			Vector<Object> buttons = new Vector<>((Vector<?>) get(app.ui.team.TeamScreen.statusBar, "buttons"));
			buttons.addAll((Vector<?>) get(((BattleScene) top()).hud.header, "items"));
			buttons.addAll((Vector<?>) get(app.ui.team.TeamScreen.toolbarButton.scrollBar, "items"));
			for (Object button : buttons) {
				if (type.isInstance(button)) {
					return (ButtonBase) button;
				}
			}
			fail("the field's HUD shows no " + type.getSimpleName());
			return null;
		});
	}

	/**
	 * Taps the field HUD's button of that class at its centre, as a finger would, and returns the
	 * screen it opened on top, if any. The screens that the field's first frame opened over it
	 * are closed first, and a folded HUD menu is unfolded with its own button.
	 */
	public static Component tapHud(Class<? extends ButtonBase> type) throws Exception {
		Component scene = closeFieldPopups();
		game.ui.menu.PagedMenu menu = ((BattleScene) scene).hud.header;
		// Only a button in the HUD menu needs this. The code waits until the menu's mode is 0, and
		// when the menu does not page, it taps the folded button and waits again.
		if (onEngine(() -> ((Vector<?>) get(menu, "items")).stream().anyMatch(type::isInstance))) {
			Field mode = game.ui.menu.PagedMenu.class.getDeclaredField("mode");
			mode.setAccessible(true);
			waitFor(() -> onEngine(() -> mode.getByte(menu)) == 0);
			if (!(Boolean) get(menu, "usePaging")) {
				// folded, the menu is hit where its stacked buttons overlap the folded button: its bottom-right corner
				app.sprite.Sprite folded = (app.sprite.Sprite) get(menu, "backButton");
				tap(folded.getRight() - 4, folded.getBottom() - 4);
				waitFor(() -> onEngine(() -> mode.getByte(menu)) == 0);
			}
		}
		tapCentre(hudButton(type));
		return top();
	}

	/**
	 * Waits until the field's first frame has offered its guide and the day's login reward, and
	 * closes what they opened over the field scene, as a player would before using the HUD.
	 */
	public static Component closeFieldPopups() throws Exception {
		Field checked = BattleScene.class.getDeclaredField("dailyChecked");
		checked.setAccessible(true);
		Field stack = ScreenStack.class.getDeclaredField("currentStack");
		stack.setAccessible(true);
		// The field scene is looked up in the current stack rather than at the top, since popups
		// may lie over it; get() throws if the stack holds none.
		Component scene = onEngine(() -> (Component) ((Vector<?>) stack.get(null)).stream().filter(BattleScene.class::isInstance).findFirst().get());
		waitFor(() -> onEngine(() -> FeatureGate.active && checked.getBoolean(scene)));
		onEngine(() -> {
			// Removes top screens one at a time until the scene is on top again.
			while (top() != scene) {
				GameMain.removeScreen(top());
			}
			return null;
		});
		return scene;
	}

	/**
	 * Opens the settings menu from the HUD menu's config button and answers its flag load (71)
	 * with these flags, as the server does; returns the settings window once its menu shows.
	 */
	public app.ui.equip.ItemWindow openSettings(int flags) throws Exception {
		app.ui.equip.ItemWindow window = (app.ui.equip.ItemWindow) tapHud(game.ui.menu.ConfigButton.class);
		// The settings menu's first request must be 71 with a zero byte; any other first byte
		// fails the test.
		if (expect(71).readByte() != 0) {
			fail("the settings menu did not ask for its flags");
		}
		send(71, body -> {
			body.writeByte(0);
			body.writeInt(flags);
		});
		Object menu = get(window, "panel");
		// the buttons slide in row by row: they take taps where they come to rest
		waitFor(() -> onEngine(() -> get(window, "overlay") == null
				&& ((game.battle.ui.BattleSlotRow) get(get(menu, "topLayer"), "currentPage")).getState() == -1
				&& ((game.battle.ui.BattleSlotRow) get(get(menu, "bottomLayer"), "currentPage")).getState() == -1));
		return window;
	}

	/**
	 * Waits frame by frame, with the screens drawing as the game view does, until the client sends
	 * this op, and returns its payload; frames of other ops are passed over.
	 */
	public DataInputStream awaitRequest(int op) {
		// A one-slot array lets the lambda keep the payload it found across waitFor's passes.
		DataInputStream[] found = new DataInputStream[1];
		waitFor(() -> {
			try {
				// Only frames already buffered are read, so each pass goes back to painting
				// without blocking on the socket; frames of other ops are dropped.
				while (found[0] == null && in.available() >= 3) {
					int length = in.readUnsignedShort();
					int code = in.readUnsignedByte();
					byte[] payload = new byte[length - 1];
					in.readFully(payload);
					if (code == op) {
						found[0] = new DataInputStream(new ByteArrayInputStream(payload));
					}
				}
				return found[0] != null;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		return found[0];
	}

	/**
	 * Writes what the resource download leaves for drawing figures: the equipment layout
	 * (action_mapping.txt, one look a part) and, beside enterField's body 1, the parts 1 to 4
	 * (body, clothes, hair, face) in the looks 1 to 23 (the create screen's style codes), each drawn
	 * as body 1's one frame.
	 */
	public static void downloadFigures() throws Exception {
		StringBuilder mapping = new StringBuilder();
		// Each of the six part sections gets the same one-line mapping.
		for (String part : new String[] { "身体", "衣服", "头发", "武器", "翅膀", "头饰" }) {
			mapping.append('[').append(part).append("]\nn:1 f:1 b:1\n");
		}
		download("action_mapping.txt", mapping.toString().getBytes("UTF-8"));
		byte[] body;
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		// Reuses enterField's archive and frame table, so enterField must have run first.
		try (InputStream in = GameActivity.instance.openFileInput("11.img"); InputStream tables = GameActivity.instance.openFileInput("frame_table.dat")) {
			body = in.readAllBytes();
			table.write(tables.readAllBytes());
		}
		// 4 parts x 23 looks write 92 archives named by part then look, e.g. part 1 look 23 gives
		// 123.img, and part 1 look 1 rewrites 11.img with the same bytes; hair adds a second table
		// entry for each of its 23 looks.
		for (int part = 1; part <= 4; part++) {
			for (int look = 1; look <= 23; look++) {
				// a face's frame meta opens with the look it draws
				table.write(part == 4 ? new byte[] { 4, (byte) look, 0, 0, 0, 5, (byte) look, 0, 0, 0, 0 }
						: new byte[] { (byte) part, (byte) look, 0, 0, 0, 4, 0, 0, 0, 0 });
				if (part == 3) {
					// hair is animated: its step template, one step
					table.write(new byte[] { 13, (byte) look, 0, 0, 1, 0, 4, 0, 0, 0, 0 });
				}
				download(part + "" + look + ".img", body);
			}
		}
		download("frame_table.dat", table.toByteArray());
		// Cleared again so the client loads the extended table, not the one enterField cached.
		Field tables = Class.forName("sprite.FrameTable").getDeclaredField("tables");
		tables.setAccessible(true);
		tables.set(null, null);
	}

	/** Opens the activity hub from the HUD menu, taps its tile of that class and returns the screen on top. */
	public static Component tapActivity(Class<? extends app.sprite.Sprite> tile) throws Exception {
		Component hub = tapHud(game.ui.menu.ActivityButton.class);
		// findFirst().get() throws NoSuchElementException when the hub shows no tile of that
		// class.
		tapCentre(onEngine(() -> (app.sprite.Sprite) ((Vector<?>) get(hub, "items")).stream().filter(tile::isInstance).findFirst().get()));
		return top();
	}

	/** Whether a line of the chat history holds this text. */
	public static boolean said(String text) {
		// Searches every line the chat history keeps, so an earlier line with the same text also
		// matches.
		return onEngine(() -> ((Vector<?>) get(null, app.chat.ChatHistory.class, "allHistory")).stream()
				.anyMatch(line -> ((app.chat.ChatMessage) line).getText().contains(text)));
	}

	/** Picks row index of a paged list as its click handler does. */
	public static void choose(app.ui.menu2.PagedList list, int index) {
		onEngine(() -> {
			// Invokes the list's private drawBackground(Clickable) with the row at index, the
			// method this helper goes through to pick a row.
			java.lang.reflect.Method click = app.ui.menu2.PagedList.class.getDeclaredMethod("drawBackground", app.ui.listener3.Clickable.class);
			click.setAccessible(true);
			return click.invoke(list, list.getItem(index));
		});
	}

	/** The last line of the chat's system channel, where the game's notices go. */
	public static String lastNotice() {
		return onEngine(() -> {
			Vector<?> lines = app.chat.ChatHistory.getChannel(64);
			// An empty channel gives an empty string rather than an exception.
			return lines.isEmpty() ? "" : ((app.chat.ChatMessage) lines.lastElement()).getText();
		});
	}

	/** Presses and releases at the centre of a sprite as the last frame placed it. */
	public static void tapCentre(app.sprite.Sprite sprite) {
		// Paints one frame first so the bounds are those of the latest layout; e.g. left 100,
		// right 140, top 20, bottom 60 taps at 120, 40.
		waitFor(() -> true);
		int[] at = onEngine(() -> new int[] { (sprite.getLeft() + sprite.getRight()) / 2, (sprite.getTop() + sprite.getBottom()) / 2 });
		tap(at[0], at[1]);
	}

	// NPC and tab openers (h27a)

	/**
	 * Places unit id on the tile right of the player as the field learns of it: its position (23),
	 * then its details (190) on the client's own request. Type 0 is a player, above 0 an NPC; style 4
	 * marks a unit in a battle that can be watched. Returns once the scene draws it.
	 */
	public game.battle.RoomUser placeUnit(int id, int type, int style) throws Exception {
		// Tile 11,10 is one right of tile 10,10, where enterField places the player.
		send(23, body -> {
			body.writeInt(id);
			body.write(new byte[] { 11, 10, 1, 0, 0 });
		});
		// The client answers the position with a details request; its first byte and first int are
		// skipped, and the next int must name this unit.
		DataInputStream ask = expect(190);
		ask.readByte();
		ask.readInt();
		if (ask.readInt() != id) {
			fail("the field asked for another unit than " + id);
		}
		// The unit record is built separately because the 190 answer prefixes it with its length
		// as a u16.
		ByteArrayOutputStream unit = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(unit);
		data.writeInt(id);
		data.writeByte(type);
		data.writeShort(0);
		data.writeUTF("u" + id);
		data.writeByte(0);
		data.writeUTF("");
		data.writeUTF("");
		data.writeInt(100);
		data.writeBoolean(true);
		data.writeByte(0);
		data.writeByte(0);
		data.writeByte(6);
		for (int stat : new int[] { 1, 0, 0, 0, 0, 0 }) {
			data.writeInt(stat);
		}
		data.write(new byte[1 + 2 * 4]);
		data.writeByte(style);
		data.writeByte(0);
		// no team and no follower
		data.writeByte(0);
		send(190, body -> {
			body.writeByte(1);
			body.writeInt(1);
			body.writeShort(unit.size());
			unit.writeTo(body);
		});
		// The unit counts as placed once the entity map holds it with a figure and a non-zero draw
		// position, and the player takes input again.
		waitFor(() -> {
			game.battle.RoomUser placed = game.battle.SceneController.entities == null ? null
					: (game.battle.RoomUser) game.battle.SceneController.entities.get(String.valueOf(id));
			return placed != null && placed.figure != null && placed.drawBaseX != 0 && BattleScene.player.getEnabled();
		});
		return (game.battle.RoomUser) game.battle.SceneController.entities.get(String.valueOf(id));
	}

	/**
	 * Puts a finger on unit id in the field and holds it until the client asks the server about the
	 * unit (28), then lifts it; answers with the unit's action flags (bit n offers action n, see
	 * ActionPanel.createAction) and returns the action menu that opens.
	 */
	public app.battle.ui.ChallengeScreen openActions(int id, int flags) throws Exception {
		game.battle.RoomUser unit = (game.battle.RoomUser) game.battle.SceneController.entities.get(String.valueOf(id));
		int x = onEngine(() -> unit.drawBaseX + 24);
		int y = onEngine(() -> unit.drawBaseY + 48);
		onEngine(() -> {
			((ScreenStack) screen()).onPointerPressed(x, y);
			return null;
		});
		// The finger is held until the player is disabled, which shows the hold has registered,
		// and only then lifted.
		waitFor(() -> !BattleScene.player.getEnabled());
		onEngine(() -> {
			((ScreenStack) screen()).onPointerReleased(x, y);
			return null;
		});
		// The request's first int must be this unit's id.
		if (expect(28).readInt() != id) {
			fail("the client asked about another unit than " + id);
		}
		send(28, body -> {
			body.writeInt(id);
			body.writeInt(flags);
		});
		waitFor(() -> top() instanceof app.battle.ui.ChallengeScreen);
		return (app.battle.ui.ChallengeScreen) top();
	}

	/** Taps the row of the open action menu whose action is of that class (ShopAction, TradeAction ...). */
	public static void tapAction(String action) {
		app.battle.ui.ChallengeScreen menu = (app.battle.ui.ChallengeScreen) top();
		app.sprite.Sprite row = onEngine(() -> {
			// Matches each row by the simple class name of its action field and taps the row's
			// content panel.
			for (Object panel : menu.actionList.actions) {
				if (get(panel, "action").getClass().getSimpleName().equals(action)) {
					return ((app.battle.ui.ActionPanel) panel).getContentPanel();
				}
			}
			throw new IllegalStateException("no " + action + " in the menu");
		});
		tapCentre(row);
	}

	/**
	 * Talks to NPC id as a player does: places it beside the player, taps it, answers with the
	 * dialogue action and the action of bit flag, and taps that action's row.
	 */
	public void useNpc(int id, int flag, String action) throws Exception {
		// Type 1 makes the unit an NPC, and style 0 leaves it out of any watchable battle.
		placeUnit(id, 1, 0);
		// The flags combine the dialogue bit with the action's bit: flag 5 gives 1 | 32 = 33.
		openActions(id, 1 | 1 << flag);
		tapAction(action);
	}

	/**
	 * Sends the player's stats (50) as the server does when the role levels up, with this level,
	 * once the field's first frame has made its daily check at the level it entered with.
	 */
	public void setLevel(int level) throws IOException {
		waitFor(() -> (Boolean) get(top(), "dailyChecked"));
		send(50, body -> {
			body.writeByte(0);
			body.write(new byte[] { 0, 100, 0, 100, 0, 100, 0, 100 });
			body.writeByte(level);
			body.writeInt(0);
			body.writeInt(0);
		});
		// The wait ends when the client has applied the 50 frame and player.level equals the level
		// sent.
		waitFor(() -> BattleScene.player.level == level);
	}

	/** Taps tab index of a screen's footer tab bar. */
	public static void tapTab(app.ui.dialog.footer.Footer footer, int index) {
		tapCentre(footer.tabs.items[index]);
	}

	/**
	 * Drags a finger up a scrolling list from its bottom edge to its top, frame by frame, lifts it
	 * and waits until the list has come to rest at its end.
	 */
	public static void dragUp(app.sprite.ScrollPanel list) {
		// Paints a frame first so the list's bounds are current. The drag then moves 8 pixels per
		// step and paints after each step; with bottom 300 and top 100 it drags through 292, 284
		// ... 108, which is 24 steps.
		waitFor(() -> true);
		int x = onEngine(() -> list.getPosX());
		int bottom = onEngine(() -> list.getBottom() - 4);
		int top = onEngine(() -> list.getTop() + 4);
		onEngine(() -> {
			((ScreenStack) screen()).onPointerPressed(x, bottom);
			return null;
		});
		for (int y = bottom - 8; y > top; y -= 8) {
			int at = y;
			onEngine(() -> {
				((ScreenStack) screen()).onPointerDragged(x, at);
				return null;
			});
			waitFor(() -> true);
		}
		onEngine(() -> {
			((ScreenStack) screen()).onPointerReleased(x, top);
			return null;
		});
		waitFor(list::isAtRest);
	}

	/** Answers the figure panel's party request (128) with the party of the role and mercenary 42. */
	public void sendParty() throws Exception {
		expect(128);
		send(128, body -> {
			body.writeByte(1);
			body.writeByte(1);
			body.writeInt(42);
			body.writeByte(3);
			body.write(new byte[12]);
			body.writeByte(1);
			body.writeByte(2);
			body.writeByte(0);
		});
	}

	/**
	 * Taps the figure button of the field's menu and answers what the state tab asks for, as the
	 * server does: the party (128) of the role and mercenary 42, the role's details (40), title
	 * (77), recruit list (69) and troops (73). Returns the character panel once the tab is built.
	 */
	public app.career.ui.RunePanel openFigure() throws Exception {
		// The panel opens before the server answers; its requests are answered as they arrive:
		// 128, 40, then 77, 69 and 73.
		tapHud(game.ui.menu.FigureButton.class);
		waitFor(() -> top() instanceof app.career.ui.RunePanel);
		app.career.ui.RunePanel panel = (app.career.ui.RunePanel) top();
		sendParty();
		expect(40);
		send(40, body -> {
			body.writeUTF("tester");
			body.write(new byte[92]);
			body.writeUTF("");
			body.write(new byte[42]);
		});
		// expectAll takes 77, 69 and 73 in any order, while the answers go out in a fixed order.
		expectAll(77, 69, 73);
		send(77, body -> {
			body.writeByte(0);
			body.writeInt(0);
			body.writeByte(0);
			body.writeUTF("平民");
			body.writeByte(2);
			body.writeByte(1);
			body.writeInt(0);
			body.writeByte(0);
		});
		send(69, body -> body.writeByte(0));
		send(73, body -> body.write(new byte[] { 0, 0, 0, 0, 0 }));
		// The overlay clears once the tab has been built from these answers.
		waitFor(() -> get(panel, "lockOverlay") == null);
		return panel;
	}

	/**
	 * Taps the bag button of the field's menu and answers the bag list (41) with count entries (as
	 * ItemListPacket reads them); returns the function panel once its bag tab is shown.
	 */
	public app.ui.functionmenu.battle.BattlePanel openBag(int count, Body entries) throws Exception {
		tapHud(game.ui.menu.BagButton.class);
		waitFor(() -> top() instanceof app.ui.functionmenu.battle.BattlePanel);
		app.ui.functionmenu.battle.BattlePanel panel = (app.ui.functionmenu.battle.BattlePanel) top();
		expect(41);
		send(41, body -> {
			body.writeInt(0);
			body.writeInt(0);
			body.writeByte(40);
			body.writeByte(count);
			entries.write(body);
		});
		waitFor(() -> get(panel, "overlay") == null);
		return panel;
	}

	/** Opens the function panel from the bag button with an empty bag and taps its tab (1 crafting, 2 mail, 3 mall). */
	public app.ui.functionmenu.battle.BattlePanel openFunctionTab(int tab) throws Exception {
		app.ui.functionmenu.battle.BattlePanel panel = openBag(0, body -> { });
		// hitPanel is the panel's footer tab bar; tab 0 is the bag.
		tapTab((app.ui.dialog.footer.Footer) get(panel, "hitPanel"), tab);
		return panel;
	}

	/**
	 * Taps the bag button of the field's menu, answers the bag list (41) with count entries (as
	 * ItemListPacket reads them), taps the bag's category (0 weapons ... 4 special) and then the
	 * card of item id. Returns the item's window with its actions.
	 */
	public app.ui.BagWindow openBagItem(int count, Body entries, int category, int id) throws Exception {
		app.ui.functionmenu.battle.BattlePanel panel = openBag(count, entries);
		app.ui.functionmenu.battle.BagScreen bag = (app.ui.functionmenu.battle.BagScreen) get(panel, "currentPanel");
		app.ui.CategoryPanel categories = (app.ui.CategoryPanel) get(bag, "itemList");
		// Finds the bag card whose item's getMp() equals id; it gives null until the chosen
		// category's items are shown.
		Callable<app.sprite.Sprite> card = () -> {
			for (int i = 0; i < bag.grid.getItemCount(); i++) {
				app.ui.dialog.card.LevelCard each = (app.ui.dialog.card.LevelCard) bag.grid.getItem(i);
				if (each.getSelectedItem().getMp() == id) {
					return each;
				}
			}
			return null;
		};
		// the lower categories lie below the list's edge until it is scrolled
		if (category > 3) {
			dragUp((app.sprite.ScrollPanel) get(categories, "container"));
		}
		// the category list takes a tap only once it has come to rest
		for (int attempt = 0; attempt < 30 && onEngine(card) == null; attempt++) {
			// The category is tapped again, each time after one painted frame, up to 30 times or
			// until the card shows.
			tapCentre(onEngine(() -> categories.getItem(category)));
		}
		tapCentre(onEngine(card));
		waitFor(() -> top() instanceof app.ui.BagWindow);
		return (app.ui.BagWindow) top();
	}

	/**
	 * Taps the guild button of the field's menu and answers the guild's details (180), as the
	 * server does for a member: guild 青龙会, allied with 白虎堂, hostile to 朱雀楼, whose one
	 * member is the role, online with these rights (its power bits). Returns the guild screen.
	 */
	public app.guild.GuildScreen3 openGuild(int rights) throws Exception {
		tapHud(game.ui.menu.GuildButton.class);
		waitFor(() -> top() instanceof app.guild.GuildScreen3);
		app.guild.GuildScreen3 screen = (app.guild.GuildScreen3) top();
		expect(180);
		send(180, body -> {
			body.writeByte(0);
			body.writeUTF("青龙会");
			body.write(new byte[4 * 4]);
			body.writeUTF("长安");
			body.writeUTF("");
			body.writeUTF("tester");
			body.writeByte(9);
			// The two guilds are written in order, each as an int of 1 and a name.
			for (String guild : new String[] { "白虎堂", "朱雀楼" }) {
				body.writeInt(1);
				body.writeUTF(guild);
			}
			body.writeInt(1);
			body.writeUTF("tester");
			body.writeInt(100);
			body.writeBoolean(true);
			body.writeShort(20);
			body.write(new byte[3]);
			body.writeInt(rights);
			body.writeUTF("");
		});
		waitFor(() -> get(screen, "overlay") == null);
		return screen;
	}

	/**
	 * Taps the cover, then the listed server's row, as a player does: the channel SDK signs in, the
	 * client opens the game link and asks to log in (9), and the harness answers with this login
	 * state (1): 0 lets the role list open, 4 sends the player to the account page. Returns the
	 * game link.
	 */
	public static GameHarness signIn(GameManager cover, int state) throws Exception {
		// tapServer has already greeted the link; the login state goes out as op 1 after the
		// client's 9.
		GameHarness server = tapServer(cover);
		server.expect(9);
		server.send(1, body -> body.writeByte(state));
		return server;
	}

	/**
	 * Taps the cover, then the listed server's row, as a player does: the channel SDK signs in and
	 * the client opens the game link. Returns the link once the server has greeted it (0); the
	 * client's login (9) follows.
	 */
	public static GameHarness tapServer(GameManager cover) throws Exception {
		// A tap at 480, 300 on the cover; the server list screen must finish opening before its
		// rows take taps.
		tap(480, 300);
		waitFor(() -> cover.getActiveScreen() instanceof app.ui.login.ServerListScreen && (Boolean) get(cover.getActiveScreen(), "finished"));
		app.sprite.Sprite row = onEngine(() -> ((app.sprite.ScrollPanel) get(get(cover.getActiveScreen(), "infoPanel"), "itemList")).getItem(0));
		// The row takes a tap once its password field is set.
		waitFor(() -> get(row, "password") != null);
		// The name is emptied first, so the wait below sees the sign-in set it again.
		GameManager.setName("");
		tapCentre(row);
		// the channel SDK's sign-in names the account
		waitFor(() -> GameManager.getName() != null && !GameManager.getName().isEmpty());
		// The client opens the game link after the sign-in; op 0 with a zero byte greets it.
		GameHarness server = accept();
		server.send(0, body -> body.writeByte(0));
		return server;
	}

	/** The screen of that class in the current stack, under whatever popups lie over it, or null. */
	public static <T> T stackScreen(Class<T> type) {
		return onEngine(() -> {
			// Searches from the bottom of the current stack, so the lowest screen of that class is
			// returned.
			for (Object screen : (Vector<?>) get(null, ScreenStack.class, "currentStack")) {
				if (type.isInstance(screen)) {
					return type.cast(screen);
				}
			}
			return null;
		});
	}

	/** Reads client frames until each of these ops has arrived, in any order. */
	public void expectAll(int... ops) throws IOException {
		java.util.Set<Integer> missing = new java.util.HashSet<>();
		for (int op : ops) {
			missing.add(op);
		}
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!missing.isEmpty() && System.currentTimeMillis() < end) {
			int length;
			try {
				length = in.readUnsignedShort();
			} catch (SocketTimeoutException e) {
				break;
			}
			// remove ignores ops outside the set, so extra frames are read and discarded.
			missing.remove(in.readUnsignedByte());
			in.readFully(new byte[length - 1]);
		}
		if (!missing.isEmpty()) {
			fail("no op " + missing + " from the client");
		}
	}

	/** The first object of that simple class name reachable from root through fields, lists and arrays. */
	public static Object find(Object root, String simpleName) {
		return onEngine(() -> {
			// Breadth-first over reference fields, with identity so cycles and shared objects are
			// visited once; root itself never matches, only what lies below it.
			java.util.IdentityHashMap<Object, Boolean> seen = new java.util.IdentityHashMap<>();
			java.util.LinkedList<Object> queue = new java.util.LinkedList<>();
			queue.add(root);
			while (!queue.isEmpty()) {
				Object next = queue.poll();
				if (next == null || seen.put(next, true) != null) {
					continue;
				}
				if (next != root && next.getClass().getSimpleName().equals(simpleName)) {
					return next;
				}
				if (next instanceof Vector) {
					queue.addAll((Vector<?>) next);
				} else if (next instanceof Object[]) {
					queue.addAll(java.util.Arrays.asList((Object[]) next));
				} else if (!next.getClass().getName().startsWith("java") && !next.getClass().getName().startsWith("android")) {
					for (Class<?> type = next.getClass(); type != null; type = type.getSuperclass()) {
						for (Field field : type.getDeclaredFields()) {
							if (!field.getType().isPrimitive() && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
								field.setAccessible(true);
								queue.add(field.get(next));
							}
						}
					}
				}
			}
			return null;
		});
	}

	/** A field of owner, declared in its class or a superclass. */
	public static Object get(Object owner, String name) {
		return get(owner, owner.getClass(), name);
	}

	/** A field of owner (null for a static one), declared in type or a superclass. */
	public static Object get(Object owner, Class<?> type, String name) {
		try {
			// The first field of that name from the class upward is returned, so a subclass field
			// hides a superclass field of the same name.
			for (; type != null; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (field.getName().equals(name)) {
						field.setAccessible(true);
						return field.get(owner);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("no field " + name);
	}

	// map objects (h22)

	/**
	 * Enters the field as enterField does, with these objects placed on map 1 (mapobj1.dat, as
	 * app.map.GameMap reads it) and the role standing on tile x, y. Their frames 1 to 5 draw the
	 * object archive's images 3 to 7, and frame 249 (a gathered point) image 8.
	 */
	public void enterFieldWith(byte[] objects, int x, int y) throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(frames);
		// A header byte of 249 is followed by 250 offsets of (249 - i) * 4 + i * 9, which grow by
		// 5 per index: 996 for i = 0 and 2241 for i = 249.
		data.writeByte(249);
		for (int i = 0; i <= 249; i++) {
			data.writeInt((249 - i) * 4 + i * 9);
		}
		for (int i = 1; i <= 249; i++) {
			data.writeShort(7);
			// The image byte is i + 2 for frames 1 to 5, 8 for frame 249 and 1 otherwise; e.g.
			// frame 3 gives 5.
			data.write(new byte[] { 0, (byte) (i <= 5 ? i + 2 : i == 249 ? 8 : 1), 0, 0, 0, 48, 0 });
		}
		download("mapObject.data", frames.toByteArray());
		// enterField runs with its own empty objects; mapobj1.dat is then replaced, and a second
		// map change (27) has the client read map 1 again with these objects.
		enterField();
		download("mapobj1.dat", objects);
		send(27, body -> {
			body.writeByte(0);
			body.writeInt(1);
			body.write(new byte[] { 40, 40, 0, 0, 0 });
		});
		// After this map change the client asks for the player's position again; this answer puts
		// the role on x, y.
		awaitRequest(23);
		send(23, body -> {
			body.writeInt(1);
			body.write(new byte[] { (byte) x, (byte) y, 1, 0, 0 });
			body.writeLong(-1);
		});
		Field transition = BattleScene.class.getDeclaredField("transition");
		transition.setAccessible(true);
		waitFor(() -> {
			try {
				return transition.get(top()) == null && BattleScene.player.tileX == x && BattleScene.player.tileY == y;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		closeFieldPopups();
	}

	/** Taps the middle of a map tile as the field shows it now. */
	public static void tapTile(int x, int y) {
		int[] at = onEngine(() -> {
			app.map.GameMap map = ((BattleScene) top()).map;
			// Tiles are 48 pixels: the tile's offset from the first shown column and row, less the
			// margin, gives the cell, and 24 more gives its middle; e.g. x 12, start column 5 and
			// margin 2 give 5 * 48 + 24 = 264.
			return new int[] { (x - map.getStartCol() - map.getMargin()) * 48 + 24, (y - map.getStartRow() - map.getMargin()) * 48 + 24 };
		});
		tap(at[0], at[1]);
	}
}
