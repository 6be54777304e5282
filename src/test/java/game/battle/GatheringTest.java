package game.battle;

import static org.junit.Assert.assertEquals;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.chat.ChatHistory;
import app.chat.ChatMessage;
import app.engine.GameHarness;
import ysj.test.GameTestRunner;

/** J20: the server's refusals of planting tell the player why; result 5 is silent. */
@RunWith(GameTestRunner.class)
public class GatheringTest {

	@Test
	public void plantRefusalsShowTheirReason() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			Vector<?> system = ChatHistory.getChannel(64);
			server.send(175, out -> out.write(new byte[] { 0, 4 }));
			GameHarness.waitFor(last(system, "没有种子！"));
			server.send(175, out -> out.write(new byte[] { 0, 5 }));
			server.send(175, out -> out.write(new byte[] { 0, 6 }));
			GameHarness.waitFor(last(system, "此处已经种植！"));
			assertEquals("没有种子！", ((ChatMessage) system.elementAt(system.size() - 2)).getText());
		}
	}

	private static BooleanSupplier last(Vector<?> messages, String text) {
		return () -> !messages.isEmpty() && text.equals(((ChatMessage) messages.lastElement()).getText());
	}
}
