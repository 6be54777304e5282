/*
 * Wraps a MailComposePage as a screen. It keeps the page centred each frame and forwards touch
 * events to it. When the page fires its close callback, the screen removes itself from GameMain,
 * and removal disposes the page.
 */
package org.pelraro.ui.compose;

import app.engine.GameCanvas;
import app.ui.listener3.Callback;
import app.game4.GameMain;
import app.mail.compose.MailComposePage;
import javax.graphics.Graphics;

public class MailComposeScreen extends app.engine.Component {

    private MailComposePage page;

    public MailComposeScreen() {
        page = new MailComposePage();
        // 设置界面的关闭回调
        page.setCloseCallback(new CloseCallback());
    }

    /**
     * A titled page is what the reply action of MailDetailPage opens, passing the title of the
     * mail being read.
     */
    public MailComposeScreen(String title) {
        page = new MailComposePage(title);
        // 设置界面的关闭回调
        page.setCloseCallback(new CloseCallback());
    }

    private void close() {
        GameMain.removeScreen(this);
    }

    @Override
    public void onRemoved() {
        if (page != null) {
            page.dispose();
        }
    }

    @Override
    public void press(int x, int y) {
        if (page.isInside(x, y)) {
            page.press(x, y);
        }
    }

    @Override
    public void draw(Graphics g) {
        // The page is re-placed on every frame at half the current GameCanvas size, e.g. 480x320
        // gives 240,160, so its position tracks the canvas.
        page.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        page.draw(g);
    }

    @Override
    public void release(int x, int y) {
        page.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        page.onReleased(x, y);
    }

    private class CloseCallback implements Callback {

        @Override
        public void onAction() {
            close();
        }

    }

}
