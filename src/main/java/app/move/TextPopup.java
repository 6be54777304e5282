/*
 * WRAPS A TextDialog AS A SCREEN COMPONENT THAT ONLY DRAWS IT; ANY PRESS WHILE visible IS TRUE
 * PASSES NULL TO GameMain.pushScreen, AND setVisible(false) MAKES PRESSES DO NOTHING.
 */
package app.move;

import app.engine.Component;
import app.game4.GameMain;
import javax.graphics.Graphics;

public class TextPopup extends Component {
	private boolean visible = true;

	private TextDialog content;

	public TextPopup(String text, int x, int y, int width, int height, int anchor) {
		content = new TextDialog(text, x, y, width, height, anchor);
	}

	@Override
	public void press(int x, int y) {
		if (visible) {
			GameMain.pushScreen((Component) null);
		}
	}

	@Override
	public void draw(Graphics g) {
		content.draw(g);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public void init() {}
}
