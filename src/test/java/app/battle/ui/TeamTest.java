/*
 * Plays the server's side of the team flow. A tapped player's team row sends op 80 carrying that
 * player's id. An op 80 frame from the server with two ids puts both units in one roomGroup. The
 * second test forms a team, walks the leader one tile left and checks that the member steps into
 * the tile it left. The third fills player 2's team to five members and checks that a team tap
 * afterwards sends no op 80 before the trade request does.
 */
package app.battle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.map.BattleScene;
import game.battle.RoomUser;
import ysj.test.GameTestRunner;

/** The team action on a tapped player asks to team up; the server's join makes the team. */
@RunWith(GameTestRunner.class)
public class TeamTest {

	/**
	 * Each action row is one bit of the mask openActions sends, so OR-ing them offers whisper,
	 * trade and team at once.
	 */
	private static final int WHISPER = 1 << 11, TRADE = 1 << 12, TEAM = 1 << 13;

	@Test
	public void teamActionRequestsAndTheJoinFormsTheTeam() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			BattleScene scene = (BattleScene) GameHarness.top();
			server.placeUnit(2, 0, 0);
			server.openActions(2, WHISPER | TRADE | TEAM);
			GameHarness.tapAction("TeamAction");
			// The request body holds only the tapped player's id, 2.
			assertEquals(2, server.expect(80).readInt());

			server.send(80, out -> {
				out.writeInt(2);
				out.writeInt(1);
			});
			// The join is applied on the engine, so the test polls until the group exists before
			// reading it there.
			GameHarness.waitFor(() -> BattleScene.player.roomGroup != null);
			assertEquals(2, (int) GameHarness.onEngine(() -> BattleScene.player.roomGroup.getMemberCount()));
			// The player and unit 2 must hold the very same group object, not equal copies.
			assertSame(BattleScene.player.roomGroup, GameHarness.onEngine(() -> scene.world.getEntity("2").roomGroup));
		}
	}

	/**
	 * A member two tiles behind its leader after the leader's step (TeamRoster.updatePositions) takes
	 * the tile the leader left, facing the way it went: column x 10 row 12, facing 2 (left, as the
	 * step message GridMover sends for x - 1).
	 */
	@Test
	public void aMemberLeftBehindTakesTheLeadersLastTileFacingItsWay() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			// a field with no map objects, the leader on column 10, row 12
			server.enterFieldWith(new byte[2], 10, 12);
			RoomUser member = server.placeUnit(2, 0, 0);
			// Moves unit 2 to column 11, row 12, one tile right of the leader; the wait below
			// confirms the move before the team forms.
			server.send(23, out -> {
				out.writeInt(2);
				out.write(new byte[] { 11, 12, 1, 0, 0 });
			});
			GameHarness.waitFor(() -> member.tileX == 11 && member.tileY == 12);
			// The same op 80 join, with the two ids in the opposite order to the first test.
			server.send(80, out -> {
				out.writeInt(1);
				out.writeInt(2);
			});
			GameHarness.waitFor(() -> BattleScene.player.roomGroup != null);
			// The tap point is taken from draw coordinates, so this waits until the map's
			// horizontal offset has settled at zero.
			GameHarness.waitFor(() -> ((BattleScene) GameHarness.top()).map.offsetX == 0);
			// a finger held on the tile left of the leader until the step is taken (WalkTest.tap)
			int x = BattleScene.player.drawX - 48, y = BattleScene.player.drawY;
			GameHarness.onEngine(() -> {
				((ScreenStack) GameHarness.screen()).onPointerPressed(x, y);
				return null;
			});
			// Holding the pointer until the leader reaches column 9 makes sure exactly one step is
			// taken before release.
			GameHarness.waitFor(() -> BattleScene.player.tileX == 9);
			GameHarness.onEngine(() -> {
				((ScreenStack) GameHarness.screen()).onPointerReleased(x, y);
				return null;
			});
			// Trace: the leader goes from 10 to 9 and the member from 11 to 10, staying on row 12.
			assertEquals(10, member.tileX);
			assertEquals(12, member.tileY);
			assertEquals(2, member.state);
		}
	}

	@Test
	public void fullTeamGetsNoRequest() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			BattleScene scene = (BattleScene) GameHarness.top();
			server.placeUnit(2, 0, 0);
			for (int id = 3; id <= 6; id++) {
				// A copy of the loop variable, because the lambda can only capture an effectively
				// final local.
				int member = id;
				server.send(23, out -> {
					out.writeInt(member);
					out.write(new byte[] { 12, 10, 1, 0, 0 });
				});
				server.send(80, out -> {
					out.writeInt(2);
					out.writeInt(member);
				});
			}
			GameHarness.waitFor(() -> scene.world.getEntity("2").roomGroup != null
					&& scene.world.getEntity("2").roomGroup.getMemberCount() == 5);

			// The team tap comes first and a trade tap follows, so the trade request marks the end
			// of anything the team tap could have sent.
			server.openActions(2, WHISPER | TRADE | TEAM);
			GameHarness.tapAction("TeamAction");
			server.openActions(2, WHISPER | TRADE | TEAM);
			GameHarness.tapAction("TradeAction");
			DataInputStream in = new DataInputStream(server.rawInput());
			// Reads raw frames, each a two-byte unsigned length followed by a body whose first
			// byte is the op. Reading stops at the first op 101, and any op 80 seen before it
			// fails the test. If the stream ends first, readUnsignedShort throws EOFException.
			for (int op = 0; op != 101; ) {
				byte[] frame = new byte[in.readUnsignedShort()];
				in.readFully(frame);
				op = frame[0] & 0xff;
				assertNotEquals(80, op);
			}
		}
	}
}
