package app.mercenary.fusion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import ysj.test.GameTestRunner;

/** J39: the soul altar NPC's sacrifice tab lists the player's mercenaries, each fetched by its id. */
@RunWith(GameTestRunner.class)
public class SacrificeTest {

	@Test
	public void altarListsMercenariesAndFetchesEachById() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.setLevel(30);
			server.useNpc(22, 2, "HermitAction");
			server.expect(151);
			server.send(151, out -> {
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(1);
				out.writeInt(4242);
				out.writeUTF("狼人");
				out.writeByte(1);
				out.writeUTF("战士");
				out.writeByte(0);
				out.write(new byte[4 * 2]);
			});
			assertEquals(4242, server.expect(152).readInt());
		}
	}
}
