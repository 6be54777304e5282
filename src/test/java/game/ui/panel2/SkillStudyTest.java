/*
 * Writes a local skill.dat that describes skills 31 and 32, opens the skill teacher (NPC 7), and
 * answers its list request (op 123) with two teachable rows. It then selects the second row and
 * studies it. The test checks that op 122 carries the NPC id and the row id 132 (32 + 100), and
 * that after a success reply the list drops from two rows to one. The skill file is written first,
 * before the field is entered.
 */
package game.ui.panel2;

import static app.engine.GameHarness.find;
import static app.engine.GameHarness.get;
import static app.engine.GameHarness.tapCentre;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.Sprite;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The skill teacher NPC's study action lists the skills it teaches (op 123) and teaches the one tapped (op 122). */
@RunWith(GameTestRunner.class)
public class SkillStudyTest {

	@Test
	public void studyingTheSelectedSkillRemovesItFromTheList() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			try (DataOutputStream data = new DataOutputStream(GameActivity.instance.openFileOutput("skill.dat", 0))) {
				data.writeInt(1);
				data.writeShort(2);
				for (int number = 31; number <= 32; number++) {
					data.writeShort(number);
					// Each skill entry is its number, three fixed bytes, a name, the value 252 and
					// an empty string.
					data.write(new byte[] { 0, 1, 1 });
					data.writeUTF(number == 31 ? "重击" : "治疗");
					data.writeShort(252);
					data.writeUTF("");
				}
			}
			server.enterField();
			server.useNpc(7, 1, "SkillAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof SkillStudyScreen);
			SkillStudyScreen study = (SkillStudyScreen) GameHarness.top();
			assertEquals(7, server.expect(123).readInt());
			server.send(123, out -> {
				out.writeInt(1);
				out.writeUTF("");
				out.writeByte(2);
				for (int number = 31; number <= 32; number++) {
					// Each row id is the skill number plus 100, so the second row's id is 132.
					out.writeInt(number + 100);
					out.writeShort(number);
					out.writeInt(500);
				}
			});
			GameHarness.waitFor(() -> get(study, "overlay") == null);
			Object list = find(study, "SkillListView");
			// isScrollable is compared with the row count, 2, before any study.
			assertEquals(2, GameHarness.onEngine(() -> ((app.sprite.ListSprite) list).isScrollable()).intValue());

			// a still tap on the second row selects it
			tapCentre(GameHarness.onEngine(() -> ((app.sprite.ListSprite) list).getItem(1)));
			tapCentre((Sprite) find(study, "StudyButton"));
			tapCentre((Sprite) find(GameHarness.top(), "ConfirmButton"));
			DataInputStream ask = server.expect(122);
			assertEquals(7, ask.readInt());
			assertEquals(132, ask.readInt());
			// The trailing zero byte follows the NPC id and the row id in every study request
			// here.
			assertEquals(0, ask.readByte());
			server.send(122, out -> out.writeByte(0));
			// The success reply removes the studied row, which leaves one.
			GameHarness.waitFor(() -> ((app.sprite.ListSprite) list).isScrollable() == 1);
			GameHarness.onEngine(() -> ScreenStack.removeScreen(study));
		}
	}
}
