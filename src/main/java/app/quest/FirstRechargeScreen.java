/*
 * Popup screen that shows the first-recharge image centred on screen, with a claim button near its
 * bottom edge. A press selects the button when it lands on it, or closes the screen at once when
 * it hits a small area near the image's top-right corner. On release, a pressed button fires
 * onClaim only if the finger is still on it; any other release outside the image closes the
 * screen, and the selection is cleared either way. Claiming replaces this screen with
 * RechargeScreen2.
 */
package app.quest;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.battle6.ImageLoader;
import app.recharge.RechargeScreen2;
import app.sprite.ImageLayer;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;

import java.io.IOException;

public class FirstRechargeScreen extends Component {

    private ImageLayer rechargeImage;
    private FirstRechargeButton rechargeButton;

    /**
     * 首次充值赠送的弹出页面。
     */
    public FirstRechargeScreen() {
        try {
            // If loading throws, the exception is only printed and the fields stay null.
            rechargeImage = new ImageLayer(ImageLoader.acquireImage("firstrecharge.png", 21));
            rechargeButton = new FirstRechargeButton();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoved() {
        rechargeImage.onDetach();
        rechargeButton.onDetach();
    }

    @Override
    public void press(int x, int y) {

        // The close area runs from right−48 to right−16 in x and from top+28 to top+60 in y,
        // bounds excluded, about a 32 by 32 square; it reacts on press, not on release.
        if (rechargeButton.isInside(x, y)) {
            rechargeButton.setSelected(true);
        } else if (x > rechargeImage.getRight() - 48 && x < rechargeImage.getRight() - 16
                && y > rechargeImage.getTop() + 28 && y < rechargeImage.getTop() + 60) {
            SoundEffects.playSound((byte) 3, 1);
            GameMain.removeScreen(FirstRechargeScreen.this);
        }
    }

    @Override
    public void draw(Graphics g) {
        // 帧外框。
        rechargeImage.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        // The image is placed again every frame, and the button is then positioned from it, so the
        // button follows wherever the image is drawn.
        rechargeImage.draw(g);

        // 领取按钮。
        rechargeButton.place(rechargeImage.getPosX(), rechargeImage.getBottom() - 16, 33);
        rechargeButton.draw(g);
    }

    @Override
    public void release(int x, int y) {
        if (rechargeButton.onNormalClick()) {
            // 在按钮上释放时触发按钮。
            if (rechargeButton.isInside(x, y)) {
                rechargeButton.onClaim();
            }
        } else {
            if (!rechargeImage.isInside(x, y)) {
                SoundEffects.playSound((byte) 3, 1);
                GameMain.removeScreen(FirstRechargeScreen.this);
            }
        }

        rechargeButton.setSelected(false);
    }

    /**
     * 首次充值界面的领取奖励按钮。
     */
    private class FirstRechargeButton extends ButtonBase {

        // 常态按钮。
        private ImageLayer onImage;
        // 点击按钮时的状态。
        private ImageLayer offImage;

        public FirstRechargeButton() {
            onImage = new ImageLayer(loadImage("firstrecharge_btn_on.png", 21));
            offImage = new ImageLayer(loadImage("firstrecharge_btn_off.png", 21));

            // The hit area takes the size of the normal-state image.
            setRect(posX, posY, onImage.getWidth(), onImage.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            // 根据按钮状态呈现不同的图片。
            if (onNormalClick()) {
                offImage.place(getPosX(), getPosY(), 3);
                offImage.draw(g);
            } else {
                onImage.place(getPosX(), getPosY(), 3);
                onImage.draw(g);
            }
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);

            // 关闭首充赠送页面，进入充值页面。
            GameMain.removeScreen(FirstRechargeScreen.this);
            GameMain.pushScreen(new RechargeScreen2());
        }

        @Override
        public void onDetach() {
            onImage.onDetach();
            offImage.onDetach();
        }
    }
}
