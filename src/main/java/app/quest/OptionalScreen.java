/*
 * Screen that refreshes a LoadingAnimation in prepare and draws it each frame. Only the boolean
 * constructor can leave the screen without one, when given false, and then both methods do
 * nothing.
 */
package app.quest;

import app.engine.Component;
import app.loading.LoadingAnimation;
import javax.graphics.Graphics;

public class OptionalScreen extends Component {

    private LoadingAnimation content;

    public OptionalScreen() {
        content = new LoadingAnimation();
    }


    public OptionalScreen(String text) {
        content = new LoadingAnimation();
    }

    /**
     * 根据参数决定是否创建内容。
     *
     */
    public OptionalScreen(boolean canUse) {

        // 只有参数为真时才创建内容。
        if (canUse) {
            content = new LoadingAnimation();
        }
    }

    @Override
    public void prepare() {
        if (content != null) {
            content.refresh();
        }
    }

    @Override
    public void draw(Graphics g) {
        if (content != null) {
            content.draw(g);
        }
    }
}
