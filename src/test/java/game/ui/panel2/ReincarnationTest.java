/*
 * Drives the bishop NPC's reincarnation screen against a scripted server. The shared open helper
 * enters the field, uses the NPC, answers the screen's load request (op 74, sub 0) with the
 * current and next reincarnation stats, and waits for the loading overlay to clear. Each test then
 * taps one content button and checks what goes back on op 74: a reincarnate request after two
 * confirmations (sub 1), an artifact list request (sub 2) and a claim by id (sub 3). Replies are
 * written byte for byte in the order the client reads them, so one reordered or missing write
 * shifts every later field.
 */
package game.ui.panel2;

import static app.engine.GameHarness.get;
import static app.engine.GameHarness.said;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.chat.ChatHistory;
import app.chat.ChatMessage;
import app.engine.GameHarness;
import app.game.GameManager;
import app.map.BattleScene;
import app.quest.BaseQuestScreen;
import app.sprite.Sprite;
import ysj.test.GameTestRunner;

/** Reincarnation at the bishop NPC, up to five times, and the artifact pick beside it. */
@RunWith(GameTestRunner.class)
public class ReincarnationTest {

	@Test
	public void reincarnationIsAskedTwiceWithoutABoostThenSent() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			ReincarnationScreen screen = open(server, 2);
			tapContent(screen, "reincarnateButton");
			// Both questions must be answered before op 74 goes out; with a single confirm the
			// expect below would wait for a request that never comes.
			confirm();
			confirm();
			DataInputStream request = server.expect(74);
			// Sub 1 is the reincarnate request; the zero int and zero byte after it are what it
			// carries when no boost is picked.
			assertEquals(1, request.readByte());
			assertEquals(0, request.readInt());
			assertEquals(0, request.readByte());
			// Reply sub 1 with result code 3; the client turns that code into the shortfall notice
			// that the wait below looks for.
			server.send(74, out -> {
				out.writeByte(1);
				out.writeByte(3);
			});
			GameHarness.waitFor(() -> said("您的声望不足"));
		}
	}

	/** Closing the success message leaves the field for the cover: the field is no longer in the stack. */
	@Test
	public void aSuccessfulReincarnationLeavesTheFieldForTheCover() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			ReincarnationScreen screen = open(server, 2);
			tapContent(screen, "reincarnateButton");
			confirm();
			confirm();
			server.expect(74);
			// Result 0 followed by 1 is the success reply, and its message box carries the
			// ConfirmButton that is tapped next.
			server.send(74, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeByte(1);
			});
			GameHarness.waitFor(() -> GameHarness.find(GameHarness.top(), "ConfirmButton") != null);
			GameHarness.tapCentre((Sprite) GameHarness.find(GameHarness.top(), "ConfirmButton"));
			// GameManager must appear in the stack and BattleScene must be gone, which shows the
			// client left the field rather than returning to it.
			GameHarness.waitFor(() -> GameHarness.stackScreen(GameManager.class) != null);
			assertNull(GameHarness.stackScreen(BattleScene.class));
		}
	}

	@Test
	public void fifthReincarnationIsTheLast() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			// Opening with a count of five refuses the tap on the client side, so no reincarnate
			// request is expected on op 74.
			ReincarnationScreen screen = open(server, 5);
			Vector<?> history = history();
			int before = history.size();
			tapContent(screen, "reincarnateButton");
			// The check runs on the engine thread because the history vector is changed there, and
			// it requires a new last message that holds the limit text.
			assertTrue(GameHarness.onEngine(() -> history.size() > before && ((ChatMessage) history.lastElement()).getText().contains("转生次数已达上限")));
			// No question screen opens, so there is nothing to confirm.
			assertTrue(!(GameHarness.top() instanceof BaseQuestScreen));
		}
	}

	@Test
	public void aTappedArtifactIsClaimedByItsId() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			tapContent(open(server, 5), "artifactButton");
			GameHarness.waitFor(() -> GameHarness.top() instanceof ArtifactDialog);
			ArtifactDialog dialog = (ArtifactDialog) GameHarness.top();
			// Sub 2 asks for the artifact list; the one-row reply below puts 61 after the name,
			// the description and several fixed fields, and the claim must echo that 61 rather
			// than the 900 written near the front.
			assertEquals(2, server.expect(74).readByte());
			server.send(74, out -> {
				out.writeByte(2);
				out.writeInt(1);
				out.writeInt(900);
				out.writeUTF("圣剑");
				out.writeUTF("");
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(0);
				out.writeByte(61);
				out.writeInt(0);
				out.write(new byte[] { 0, 0, 0, 0, 0, 0 });
				out.writeUTF("");
				out.writeByte(0);
			});
			// The detail layer clears once the list reply is read, so the row exists from this
			// point on.
			GameHarness.waitFor(() -> get(dialog, "detailLayer") == null);
			Object row = GameHarness.find(dialog, "ArtifactItem");
			GameHarness.tapCentre((Sprite) get(row, "claimButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof BaseQuestScreen);
			confirm();
			DataInputStream claim = server.expect(74);
			assertEquals(3, claim.readByte());
			assertEquals(61, claim.readInt());
		}
	}

	/**
	 * The times value is the current reincarnation count and the second stats block gets times +
	 * 1; two ints and three bytes follow in the order the screen reads them.
	 */
	private static ReincarnationScreen open(GameHarness server, int times) throws Exception {
		server.enterField();
		server.useNpc(44, 28, "PromoteAction");
		GameHarness.waitFor(() -> GameHarness.top() instanceof ReincarnationScreen);
		ReincarnationScreen screen = (ReincarnationScreen) GameHarness.top();
		assertEquals(0, server.expect(74).readByte());
		server.send(74, out -> {
			out.writeByte(0);
			out.writeByte(0);
			stats(out, times);
			stats(out, times + 1);
			out.writeInt(100000);
			out.writeInt(500);
			out.writeByte(0);
			out.writeByte(6);
			out.writeByte(0);
		});
		GameHarness.waitFor(() -> get(screen, "overlay") == null);
		return screen;
	}

	/**
	 * Writes one stats block: a flag, the count, then 36 zero bytes (4 + 4 + 6 * 2 + 4 * 4), so
	 * each block is 38 bytes long.
	 */
	private static void stats(DataOutputStream out, int times) throws IOException {
		out.writeByte(1);
		out.writeByte(times);
		out.write(new byte[4 + 4 + 6 * 2 + 4 * 4]);
	}

	/** Taps a button of the screen's content by its field name. */
	private static void tapContent(ReincarnationScreen screen, String button) {
		// The button is fetched on the engine thread through the private panel and content fields,
		// then tapped at its centre.
		GameHarness.tapCentre((Sprite) GameHarness.onEngine(() -> get(get(get(screen, "panel"), "content"), button)));
	}

	/** Taps the confirm button of the question on top. */
	private static void confirm() {
		// The question must be on top before the tap, otherwise panel2 would be looked up on the
		// wrong screen.
		GameHarness.waitFor(() -> GameHarness.top() instanceof BaseQuestScreen);
		GameHarness.tapCentre((Sprite) GameHarness.onEngine(() -> get(get(GameHarness.top(), "panel2"), "confirmButton")));
	}

	private static Vector<?> history() {
		// Passing null as the owner together with the class reads the static allHistory field.
		return (Vector<?>) GameHarness.onEngine(() -> get(null, ChatHistory.class, "allHistory"));
	}
}
