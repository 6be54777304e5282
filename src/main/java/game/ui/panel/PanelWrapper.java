/*
 * Shows a CardPanel as its own screen and passes drawing and input through to it. The screen
 * closes when the panel's callback fires or when a press lands outside the panel; in that second
 * case, the close listener also gets the press point.
 */
package game.ui.panel;

import app.engine.Component;
import app.game4.GameMain;
import app.ui.listener3.Callback;
import app.ui.notice.ClickListener;
import app.ui2.CardPanel;
import javax.graphics.Graphics;

public class PanelWrapper extends Component {
    private ClickListener closeListener;
    private CardPanel content;

    public PanelWrapper(CardPanel content) {
        this.content = content;
        // Closing through the panel's own action does not call closeListener.
        content.setListener(new Callback() {
            @Override
            public void onAction() {
                PanelWrapper.this.close();
            }
        });
    }

    private void close() {
        GameMain.removeScreen(this);
    }

    @Override
    public void press(int x, int y) {
        if (this.content.isInside(x, y)) {
            this.content.press(x, y);
            return;
        }
        GameMain.removeScreen(this);
        if (this.closeListener != null) {
            this.closeListener.onClick(x, y);
        }
    }

    public void setListener(ClickListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void draw(Graphics g) {
        this.content.draw(g);
    }

    @Override
    public void release(int x, int y) {
        this.content.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        this.content.onReleased(x, y);
    }
}
