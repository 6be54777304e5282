/*
 * Drives the figure panel's career tab. Opening the tab sends 221, 69 and 167, and the panel keeps
 * its lock overlay until the replies arrive; the tests then read the CareerScreen's data through
 * reflection. openCareerTab answers 221 and 167 and leaves the job list to each test, and job()
 * writes one job row. The talent test writes skill.dat and profess10.dat before the field is
 * entered, so job 10's talents exist when its points open.
 */
package app.career.ui;

import static app.engine.GameHarness.get;
import static app.engine.GameHarness.tapCentre;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.Sprite;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The career tab, tapped in the figure panel, asks for job points (167), the job list (69) and talents (221); a job's points go to its talents. */
@RunWith(GameTestRunner.class)
public class CareerTest {

	@Test
	public void careerTabOpensOnceTheThreeRepliesArriveWithTheCurrentJobFirst() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			RunePanel panel = server.openFigure();
			GameHarness.tapTab(panel.tabBar, 2);
			// The tab's requests arrive in the order 221, 69, 167, and 167 carries the byte 0.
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
			// Six jobs in the order they were written: 11, 12, the three from 13 to 15, and 10.
			assertEquals(6, jobs.size());
			assertEquals((byte) 1, get(jobs.get(0), "level"));
			assertEquals((byte) 2, get(jobs.get(2), "level"));
			assertEquals((byte) 0, get(jobs.get(5), "level"));
			// The 6 sent in the 167 reply.
			assertEquals(6, get(get(career, "pointData"), "points"));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	@Test
	public void aJobsFirstTalentTakesThePointsTappedOnIt() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			// the downloaded tables: three talents of job 10, reached at 3, 6 and 10 points
			ByteArrayOutputStream skills = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(skills);
			out.writeInt(1);
			out.writeShort(3);
			for (int id = 41; id <= 43; id++) {
				out.writeShort(id);
				out.write(new byte[] { 0, 1, 1 });
				out.writeUTF("天赋" + id);
				out.writeShort(252);
				out.writeUTF("");
			}
			ByteArrayOutputStream talents = new ByteArrayOutputStream();
			out = new DataOutputStream(talents);
			out.writeInt(10);
			out.writeByte(0);
			out.writeUTF("见习");
			out.writeUTF("");
			out.writeByte(0);
			out.writeShort(3);
			// Each talent entry is a two-byte id followed by a one-byte point threshold: 41 at 3,
			// 42 at 6, 43 at 10.
			out.write(new byte[] { 0, 41, 3, 0, 42, 6, 0, 43, 10 });
			try (OutputStream file = GameActivity.instance.openFileOutput("skill.dat", 0)) {
				file.write(skills.toByteArray());
			}
			try (OutputStream file = GameActivity.instance.openFileOutput("profess10.dat", 0)) {
				file.write(talents.toByteArray());
			}
			RunePanel panel = openCareerTab(server);
			// another job held, one open, three locked, and the current job, which holds no points yet
			server.send(69, body -> {
				body.writeByte(1);
				job(body, 11, "剑士");
				body.write(new byte[] { 1, 12 });
				body.writeUTF("弓手");
				body.write(new byte[] { 0, 0, 0, 0, 3 });
				for (int id = 13; id <= 15; id++) {
					body.writeByte(id);
					body.writeUTF("未学");
					body.write(new byte[] { 1, 20, 0, 0, 0, 0 });
				}
				body.write(new byte[] { 10, 0 });
				body.writeUTF("见习");
				body.write(new byte[16]);
			});
			GameHarness.waitFor(() -> get(panel, "lockOverlay") == null);
			CareerScreen career = (CareerScreen) get(panel, "currentTab");
			// a tap on the selected job opens its points
			tapCentre((Sprite) get(get(get(career, "jobListPanel"), "jobGrid"), "selectedItem"));
			GameHarness.waitFor(() -> get(career, "assignPanel") != null);
			Object assign = get(career, "assignPanel");
			Object first = ((Vector<?>) get(get(assign, "talentColumn"), "itemList")).get(0);
			assertEquals(false, get(first, "activated"));
			tapCentre((Sprite) first);
			// Trace: one tap on the first talent moves one of the 6 points from the 167 reply,
			// leaving 5 and the talent's progress at 1.
			GameHarness.waitFor(() -> (Integer) get(assign, "points") == 5);
			assertEquals(1, get(first, "progress"));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	@Test
	public void aShortJobListOpensWithItsFirstJobSelectedAndItsBlankRowsInert() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			RunePanel panel = openCareerTab(server);
			// the current job and one open job: fewer jobs than the list's five rows
			server.send(69, out -> {
				out.writeByte(0);
				out.write(new byte[] { 1, 12 });
				out.writeUTF("弓手");
				out.write(new byte[] { 0, 0, 0, 0, 0 });
				job(out, 10, "见习");
			});
			GameHarness.waitFor(() -> get(panel, "lockOverlay") == null);
			CareerScreen career = (CareerScreen) get(panel, "currentTab");
			Object grid = get(get(career, "jobListPanel"), "jobGrid");
			Sprite first = GameHarness.onEngine(() -> ((app.sprite.ScrollPanel) grid).getItem(0));
			// The grid opens with its first row selected.
			assertEquals(first, get(grid, "selectedItem"));
			// a tap on an empty row changes nothing
			tapCentre(GameHarness.onEngine(() -> ((app.sprite.ScrollPanel) grid).getItem(2)));
			assertEquals(first, get(grid, "selectedItem"));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	/** Enters the field and taps the figure panel's career tab, answering its talents and job points; the job list (69) is left to the caller. */
	private static RunePanel openCareerTab(GameHarness server) throws Exception {
		server.enterField();
		RunePanel panel = server.openFigure();
		GameHarness.tapTab(panel.tabBar, 2);
		server.expect(221);
		server.expect(69);
		// Here the 167 request is only awaited, not read.
		server.expect(167);
		server.send(221, out -> {
			out.write(new byte[] { 1, 2, 1, 2 });
			out.writeInt(0);
		});
		server.send(167, out -> {
			out.writeByte(0);
			out.writeInt(6);
		});
		return panel;
	}

	/**
	 * Writes one job row: id, the byte 1, name, two zero ints and eight zero bytes. Job 11 written
	 * this way is read back with level 1.
	 */
	private static void job(DataOutputStream out, int id, String name) throws IOException {
		out.writeByte(id);
		out.writeByte(1);
		out.writeUTF(name);
		out.writeInt(0);
		out.writeInt(0);
		out.write(new byte[8]);
	}
}
