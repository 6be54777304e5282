/*
 * Shows a popup describing one status: the status name is the title, and its description is looked
 * up in statusinfo.dat and shown in a scrollable panel. StatusDialogContent builds a centred
 * framed panel holding a close button, a pin and title, the text panel and a blank caption.
 * Presses reach the content only inside its bounds, while releases always pass through so
 * scrolling can end anywhere. The close button plays a sound and removes this dialog, and
 * onRemoved then disposes the content.
 */
package game.ui.panel2;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.audio.SoundEffects;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.battle6.Fonts;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 状态说明弹窗
 */
public class StatusDialog extends Component {
    private StatusDialogContent content;

    public StatusDialog(String statusText) {
        content = new StatusDialogContent(statusText);
    }

    private void closeDialog() {
        GameMain.removeScreen(this);
    }

    @Override
    public void onRemoved() {
        if (content != null)
            content.dispose();
    }

    @Override
    public void press(int x, int y) {
        if (content.isInside(x, y))
            content.press(x, y);
    }

    @Override
    public void draw(Graphics g) {
        content.draw(g);
    }

    @Override
    public void release(int x, int y) {
        content.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        content.onReleased(x, y);
    }

    // 状态说明内容
    private class StatusDialogContent extends ItemPanel {
        public StatusDialogContent(String statusText) {
            // The panel is centred on the screen, with half the screen width and height as its
            // centre point.
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 400, 3);
            super.rebuildFrame(loadImage("rect13.png", 5));
            super.addItem(new CloseButton());
            super.addItem(new ThumbtackTitle(statusText));
            // The text panel is 64 pixels narrower and 136 pixels shorter than the dialog, leaving
            // room for the frame, title and button.
            super.setRightPanel(new StatusInfoPanel(statusText, getWidth() - 64, getHeight() - 136));
            // The caption is built with empty text, so its size comes from an empty label.
            super.setTopPanel(new CaptionLabel());
        }

        // 顶部文字标签
        private class CaptionLabel extends Sprite {
            private TextLabel label = new TextLabel(Fonts.fontSize18, "");

            public CaptionLabel() {
                label.setBaseColor(0xffffff);
                setRect(posX, posY, label.getWidth(), label.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                label.place(getPosX(), getPosY(), 3);
                label.draw(g);
            }
        }

        // 状态详细信息面板
        private class StatusInfoPanel extends Sprite {
            private ScrollPanel frame; // 信息面板
            private TimedBar infoBar;  // 信息进度条

            public StatusInfoPanel(String statusText, int width, int height) {
                frame = new ScrollPanel(width, height);
                frame.setVGap(8);
                // The text is the status name's "[name]" block in statusinfo.dat, its line breaks
                // turned into '$'. If anything fails, the panel stays empty and the scroll bar is
                // hidden.
                try {
                    ScriptReader reader = new ScriptReader(GameMain.openFileStream("statusinfo.dat"));
                    String text = reader.replaceLineBreaks(reader.extractBracketed(statusText), String.valueOf('$'));
                    TextLabel statusLabel = new TextLabel(Fonts.fontSize20, text, frame.getWidth(), 6);
                    statusLabel.setBaseColor(0xffffff);
                    frame.addItem(statusLabel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The scroll bar is 24 pixels shorter than the text frame.
                infoBar = new TimedBar(frame.getHeight() - 24);
                setRect(posX, posY, width, height, alignment);
            }

            @Override
            public void press(int x, int y) {
                if (frame.isInside(x, y))
                    frame.press(x, y);
            }

            @Override
            public void draw(Graphics g) {
                frame.place(getPosX(), getPosY(), 3);
                frame.draw(g);
                // The scroll bar is drawn only when text was loaded; it is refreshed every frame
                // from the frame's position, content height, visible height and scroll offset.
                if (!frame.isEmpty()) {
                    infoBar.place(getRight() - 30, getPosY(), 6);
                    infoBar.adjust(frame.getTop(), frame.onNormalClick().getTop(), frame.getContentHeight(), frame.getHeight(), frame.getScrollOffset());
                    infoBar.draw(g);
                }
            }

            @Override
            public void release(int x, int y) {
                frame.release(x, y);
            }

            @Override
            public void onReleased(int x, int y) {
                frame.onReleased(x, y);
            }

            @Override
            protected void onDetach() {
                if (frame != null)
                    frame.dispose();
            }
        }

        // 关闭按钮
        private class CloseButton extends FrameButton {
            @Override
            public Image loadIcon() {
                return loadImage("word_close.png", 7);
            }

            @Override
            public void onClaim() {
                // The sound plays before the dialog is removed.
                SoundEffects.playSound((byte) 3, 1);
                closeDialog();
            }
        }

        // 标题/装饰物背景
        private class ThumbtackTitle extends Sprite {
            private ImageLayer thumbtack;
            private TextLabel title;

            public ThumbtackTitle(String statusText) {
                thumbtack = new ImageLayer(loadImage("thumbtack.png", 6));
                title = new TextLabel(Fonts.fontSize24, statusText);
                title.setBaseColor(0xffffff);
                // The width is the pin, a 16 pixel gap and the title; the height comes from the
                // title alone.
                setRect(posX, posY, thumbtack.getWidth() + 16 + title.getWidth(), title.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
                // The pin sits 4 pixels lower than the title, which is anchored at the right edge.
                thumbtack.place(getLeft(), getPosY() + 4, 36);
                thumbtack.draw(g);
                title.place(getRight(), getPosY(), 10);
                title.draw(g);
            }
        }
    }
}
