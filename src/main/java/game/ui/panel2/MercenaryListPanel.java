/*
 * Modal panel that builds a centred frame and a scroll list. In its constructor it registers a
 * one-shot handler for reply 151 and sends request -105, then it fills the list as the reply is
 * parsed. Touches go to the list when they fall inside it, and a press outside the frame removes
 * the panel through GameMain.removeScreen.
 */
package game.ui.panel2;

import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.sprite.ModeSprite;
import app.sprite.ScrollPanel;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;

/**
 * The player's mercenaries, one line each (name, level, class). Asks for the
 * list with message -105 and reads the summary reply 151, as ReshapeScreen's mercenary list does.
 * A press outside the frame closes it.
 */
public class MercenaryListPanel extends Component {
	private ModeSprite frame;
	private ScrollPanel list;

	public MercenaryListPanel() {
		// The frame is half the screen wide and two thirds high. Example: an 800x480 screen gives
		// a 400x320 frame and a 352x288 list.
		frame = new ModeSprite(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight * 2 / 3, 0xB2000000);
		list = new ScrollPanel(frame.getWidth() - 48, frame.getHeight() - 32);
		try {
			// The handler is registered before the request goes out, so the reply cannot arrive
			// while nothing handles it.
			GameMain.screenFont.registerHandler(new ListHandler());
			GameMain.screenFont.sendCommand((byte) -105);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void press(int x, int y) {
		// A press inside the frame but outside the list is ignored.
		if (list.isInside(x, y)) {
			list.press(x, y);
		} else if (!frame.isInside(x, y)) {
			GameMain.removeScreen(this);
		}
	}

	@Override
	public void draw(Graphics g) {
		// Re-centred on every draw, so the frame follows the current screen size.
		frame.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		frame.draw(g);
		list.place(frame.getPosX(), frame.getPosY(), 3);
		list.draw(g);
	}

	@Override
	public void release(int x, int y) {
		list.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		list.onReleased(x, y);
	}

	private class ListHandler implements MessageHandler {
		@Override
		public String prepare() {
			return String.valueOf(151);
		}

		/** Summary records: enabled flag byte, key int, name, level byte, class name, id list, four shorts. */
		@Override
		public void handle(ByteArrayInputStream stream) {
			// Unregisters first, so only the first 151 reply fills this panel.
			GameMain.screenFont.unregisterHandler(prepare());
			try {
				ExtendedDataInput input = new ExtendedDataInput(stream);
				// The leading byte is skipped; this panel does not use it.
				input.readByte();
				// count is a signed byte: a value above 127 reads as negative, and then the loop
				// adds nothing.
				byte count = input.readByte();
				for (int i = 0; i < count; i++) {
					input.readByte();
					input.readInt();
					String name = input.readUTF();
					byte level = input.readByte();
					String className = input.readUTF();
					byte ids = input.readByte();
					for (int k = 0; k < ids; k++) {
						input.readInt();
					}
					// The id list and the four shorts are read only to move the stream on to the
					// next record.
					for (int k = 0; k < 4; k++) {
						input.readShort();
					}
					// Only the name, level and class name are shown; the other fields are
					// discarded.
					TextLabel label = new TextLabel(Fonts.fontSize20, name + "    等级：" + level + "    " + className);
					label.setBaseColor(0xFFFFFF);
					list.addItem(label);
				}
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
