/*
 * Takes the soul altar's sacrifice question from opening to cancel. The scripted server answers
 * the altar's three start-up requests in order: the bag (41), one mercenary with id 4242 (151) and
 * that mercenary's details (152). The test then selects the mercenary and an equipment slot,
 * presses sacrifice, checks the colour-marked name in the question, and cancels. The altar is
 * removed at the end, so it stays on the stack only while the test runs.
 */
package app.mercenary.fusion;

import static app.engine.GameHarness.find;
import static app.engine.GameHarness.get;
import static app.ui.functionmenu.battle.BagTest.item;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.Component;
import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.Sprite;
import ysj.test.GameTestRunner;

/** The altar's sacrifice question names the mercenary in its class colour and, cancelled, leaves the altar in front again. */
@RunWith(GameTestRunner.class)
public class SacrificeConfirmTest {

	@Test
	public void cancellingTheSacrificeQuestionClosesIt() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The level is raised before the NPC is used.
			server.setLevel(30);
			server.useNpc(22, 2, "HermitAction");
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(1);
				// The bag holds a single item, built by BagTest's item helper.
				item(out, 900, "铁剑", 7, 7, 1, 3, 0, 0);
			});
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
			server.expect(152);
			server.send(152, out -> {
				// The details reply names the same id, 4242, that the mercenary list gave.
				out.writeInt(4242);
				out.writeInt(0);
				out.writeUTF("狼人");
				out.writeByte(0);
				out.write(new byte[6 * 4]);
				out.writeUTF("");
				out.writeUTF("战士");
				out.write(new byte[2 + 6 * 4 + 7 * 2 + 9 * 4 + 1 + 1 + 2 + 1 + 6 * 2]);
				out.writeByte(30);
				out.write(new byte[4 * 4 + 1]);
			});
			Component altar = GameHarness.top();
			// The taps below need the mercenary item and the character slot laid out, and the
			// altar's overlay gone.
			GameHarness.waitFor(() -> find(find(altar, "MercenaryListPanel"), "ItemInfoPanel") != null
					&& find(find(altar, "EquipmentListPanel"), "CharacterSlot") != null && GameHarness.get(altar, "overlay") == null);
			GameHarness.tapCentre((Sprite) find(find(altar, "MercenaryListPanel"), "ItemInfoPanel"));
			GameHarness.tapCentre((Sprite) find(find(altar, "EquipmentListPanel"), "CharacterSlot"));
			// A 252 request is taken here, after both selections and before the sacrifice button
			// is pressed.
			server.expect(252);
			GameHarness.tapCentre((Sprite) find(altar, "SacrificeButton"));
			GameHarness.waitFor(() -> GameHarness.top().getClass().getSimpleName().equals("SacrificeConfirmDialog"));
			Component question = GameHarness.top();
			// the mercenary's name in its class colour, six hex digits after the colour mark
			String text = ((app.battle6.TextLabel) get(get(question, "panel2"), "nameLabel")).getText();
			// After the name, the colour mark comes back with a fixed ffffff value before the rest
			// of the question.
			assertTrue(text, text.matches("是否将\u00a4[0-9a-fA-F]{6}狼人\u00a4ffffff作为祭品.*"));
			GameHarness.tapCentre((Sprite) find(question, "CancelButton"));
			GameHarness.waitFor(() -> GameHarness.top() == altar);
			// removeScreen returns false here, which shows that cancel has already taken the
			// question off the stack.
			assertFalse(GameHarness.onEngine(() -> ScreenStack.removeScreen(question)));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(altar));
		}
	}
}
