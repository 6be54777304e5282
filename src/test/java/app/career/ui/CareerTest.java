package app.career.ui;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import ysj.test.GameTestRunner;

/** J32: the career tab, tapped in the figure panel, asks for job points (167), the job list (69) and talents (221). */
@RunWith(GameTestRunner.class)
public class CareerTest {

	@Test
	public void careerTabOpensOnceTheThreeRepliesArriveWithTheCurrentJobFirst() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			RunePanel panel = server.openFigure();
			GameHarness.tapTab(panel.tabBar, 2);
			server.expect(221);
			server.expect(69);
			assertEquals(0, server.expect(167).readByte());
			server.send(221, out -> {
				out.write(new byte[] { 1, 2, 3, 9 });
				out.writeInt(4);
			});
			server.send(167, out -> {
				out.writeByte(0);
				out.writeInt(6);
			});
			server.send(69, out -> {
				out.writeByte(1);
				job(out, 11, "剑士");
				out.writeByte(1);
				out.writeByte(12);
				out.writeUTF("弓手");
				out.writeShort(0);
				out.writeShort(0);
				out.writeByte(3);
				for (int id = 13; id <= 15; id++) {
					out.writeByte(id);
					out.writeUTF("未学");
					out.write(new byte[] { 1, 20, 0, 0, 0, 0 });
				}
				job(out, 10, "见习");
			});
			GameHarness.waitFor(() -> get(panel, "lockOverlay") == null);
			CareerScreen career = (CareerScreen) get(panel, "currentTab");
			Vector<?> jobs = (Vector<?>) get(get(career, "jobListData"), "jobs");
			assertEquals(6, jobs.size());
			assertEquals((byte) 1, get(jobs.get(0), "level"));
			assertEquals((byte) 2, get(jobs.get(2), "level"));
			assertEquals((byte) 0, get(jobs.get(5), "level"));
			assertEquals(6, get(get(career, "pointData"), "points"));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	private static void job(DataOutputStream out, int id, String name) throws IOException {
		out.writeByte(id);
		out.writeByte(1);
		out.writeUTF(name);
		out.writeInt(0);
		out.writeInt(0);
		out.write(new byte[8]);
	}
}
