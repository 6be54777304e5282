/*
 * Toolbar toggle that uses a random teleport scroll. targetLevel caches the scroll's getMp()
 * value, which TeleportTask finds in the item list returned by command 41; 0 means no value is
 * known. A claim either asks for confirmation or, when skipConfirm is set, acts at once. With no
 * cached value it fetches the list and lets the reply trigger the use; otherwise it sends command
 * 56 with the value and the player's getMp(). TeleportResponseHandler reports the result, and
 * reply code 3 refetches the list and retries.
 */
package game.ui.toolbar;

import app.arena.ItemListPacket;
import app.audio.SoundEffects;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.quest.BaseQuestScreen;
import app.ui.widget.CheckBox2;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import game.stats.BaseStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class TeleportButton extends ToggleButton {
    /**
     * This flag is static, so a "don't ask again" choice made in any dialog applies to every
     * TeleportButton.
     */
    private static boolean skipConfirm = false;
    /**
     * The last value read from a matching item's getMp(). A value of 0 forces a fresh item-list
     * request before use.
     */
    private int targetLevel;
    /**
     * Set when a list request should be followed by a use. TeleportTask clears it before sending,
     * so one list reply triggers at most one use.
     */
    private boolean pending;

    private void sendTeleportRequest() {
        try {
            // The handler is registered before the command is sent, so it is in place when the
            // reply arrives.
            GameMain.screenFont.registerHandler(new TeleportTask());
            GameMain.screenFont.sendCommand((byte) 41);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendTeleport(int targetLevel) {
        // The wait screen is shown here and hidden by TeleportResponseHandler when the reply
        // arrives.
        Fonts.showWaitScreen();

        try {
            GameMain.screenFont.registerHandler(new TeleportResponseHandler());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ExtendedDataOutput out = new ExtendedDataOutput(baos);
            // The payload is two ints: the cached value, then the player's getMp().
            out.writeInt(targetLevel);
            out.writeInt(BattleScene.player.getMp());
            byte[] b = baos.toByteArray();
            baos.close();
            out.close();
            GameMain.screenFont.sendCommandWithData((byte) 56, b);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleTeleport(int targetLevel) {
        // Zero means no item value is known yet. For example, a first claim sets pending and sends
        // 41, and the list reply then sends 56.
        if (targetLevel == 0) {
            this.pending = true;
            this.sendTeleportRequest();
        } else {
            this.sendTeleport(targetLevel);
        }

    }

    @Override
    public void onClaim() {
        SoundEffects.playSound((byte) 4, 1);
        // When the checkbox was ticked earlier, the dialog is skipped entirely.
        if (skipConfirm) {
            this.handleTeleport(this.targetLevel);
        } else {
            // The dialog captures targetLevel now, so a value refreshed later does not reach it.
            GameMain.pushScreen(new TeleportButton.TeleportConfirmDialog(this.targetLevel));
        }

    }

    @Override
    protected Image createIcon() {
        // The icon is 421.png scaled to 34 by 32 pixels.
        return Image.scaledOf(ImageLoader.acquireImage("421.png", 2), 34, 32);
    }

    /**
     * Handles the item-list reply, reading its entries from onIndexChanged(5).
     */
    private class TeleportTask extends ItemListPacket {
        @Override
        protected void getRight() {
            // The value is reset first, so if no scroll matches it stays 0 and the next use asks
            // for the list again.
            TeleportButton.this.targetLevel = 0;
            Vector items = this.onIndexChanged(5);

            // find the random teleport scroll among the listed items
            for (int i = 0; i < items.size(); ++i) {
                BaseStats item = (BaseStats) items.elementAt(i);
                // An item counts as the scroll when getSex() is 25 and getHp() is 74. Its getMp()
                // becomes the value sent with command 56.
                if (item.getSex() == 25 && item.getHp() == 74) {
                    TeleportButton.this.targetLevel = item.getMp();
                    break;
                }
            }

            // With no match, the player is told the scrolls are used up, and pending is left as it
            // is.
            if (TeleportButton.this.targetLevel == 0) {
                StringBuffer buf = new StringBuffer();
                buf.append("您的").append("¤33A1C9").append("随机传送卷").append("¤FFFFFF").append("已经耗尽");
                Fonts.broadcastMessage(buf.toString(), 2);
            } else if (TeleportButton.this.pending) {
                TeleportButton.this.pending = false;
                TeleportButton.this.sendTeleport(TeleportButton.this.targetLevel);
            }

        }
    }

    /**
     * Handles the reply to command 56. It is keyed by the string "56" from prepare(), and it
     * unregisters itself under that key after one reply.
     */
    private class TeleportResponseHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(56);
        }

        @Override
        public void handle(ByteArrayInputStream buffer) {
            // The wait screen is hidden before parsing, so every reply code and any parse failure
            // clears it.
            Fonts.hideWaitScreen();

            try {
                ExtendedDataInput in = new ExtendedDataInput(buffer);
                // First byte is the result: 0 is success with sound 10, 1 means busy, 3 means
                // retry, 4 means use failed, 5 means the bag is full, and anything else means it
                // cannot be used.
                switch (in.readByte()) {
                    case 0:
                        SoundEffects.playSound((byte) 10, 1);
                        int item = in.readByte();
                        switch (item) {
                            case 25:
                                // When the item byte is 25, one more byte is read and discarded.
                                in.readByte();
                        }
                        break;
                    case 1:
                        Fonts.broadcastMessage("您现在正忙，不能执行此项操作！", 2);
                        break;
                    case 3:
                        // Code 3 marks a use as pending and refetches the list. The list handler
                        // then sends 56 again with the freshly found value.
                        TeleportButton.this.pending = true;
                        TeleportButton.this.sendTeleportRequest();
                        break;
                    case 4:
                        Fonts.broadcastMessage("使用失败", 2);
                        break;
                    case 5:
                        Fonts.broadcastMessage("背包空间不足", 2);
                        break;
                    default:
                        Fonts.broadcastMessage("不能使用", 2);
                }

                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This line is reached even when parsing throws, because the catch only prints the
            // error.
            GameMain.screenFont.unregisterHandler(this.prepare());
        }
    }

    /**
     * Confirm dialog with a "don't remind again" checkbox that writes TeleportButton.skipConfirm.
     */
    private class TeleportConfirmDialog extends BaseQuestScreen {
        private int targetId;
        private CheckBox2 checkBox;
        private TextLabel hint;

        public TeleportConfirmDialog(int targetId) {
            this.targetId = targetId;
            this.checkBox = new CheckBox2();
            // The checkbox starts from the current shared setting.
            this.checkBox.setChecked(TeleportButton.skipConfirm);
            this.hint = new TextLabel(Fonts.fontSize20, "不再提示");
            this.hint.setBaseColor(16777215);
            super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        public void press(int x, int y) {
            super.press(x, y);
            // A press arms the checkbox. The matching release toggles it only when
            // checkBox.getNormalImage() is true and the point is still inside.
            if (this.checkBox.isInside(x, y)) {
                this.checkBox.setPressed(true);
            }

        }

        @Override
        public void draw(Graphics g) {
            super.draw(g);
            // The checkbox and hint are repositioned every frame against the dialog's
            // getNormalImage() bounds: 144 pixels left of its right edge and 32 above its bottom,
            // with the hint 8 pixels right of the box.
            this.checkBox.place(this.getNormalImage().getRight() - 144, this.getNormalImage().getBottom() - 32, 6);
            this.checkBox.draw(g);
            this.hint.place(this.checkBox.getRight() + 8, this.checkBox.getPosY(), 6);
            this.hint.draw(g);
        }

        @Override
        public void release(int x, int y) {
            super.release(x, y);
            if (this.checkBox.getNormalImage() && this.checkBox.isInside(x, y)) {
                this.checkBox.setChecked(!this.checkBox.isChecked());
                // The setting is written through immediately, so it holds even if the dialog is
                // then cancelled.
                TeleportButton.skipConfirm = this.checkBox.isChecked();
            }

            // The pressed state is cleared on every release, wherever it happens.
            this.checkBox.setPressed(false);
        }

        @Override
        protected String getTitle() {
            StringBuffer buf = new StringBuffer();
            buf.append("是否使用").append("¤33A1C9").append("随机传送卷").append("¤FFFFFF").append("？").append('$').append("¤33A1C9").append("随机传送卷").append("¤FFFFFF").append("：使用后随机传送到当前地图的任意位置。");
            return buf.toString();
        }

        @Override
        protected void getRight() {
            GameMain.removeScreen(this);
            // Uses the value captured at construction. A value of 0 takes the list-fetch path.
            TeleportButton.this.handleTeleport(this.targetId);
        }

        @Override
        protected void onDetach() {
            GameMain.removeScreen(this);
        }
    }
}
