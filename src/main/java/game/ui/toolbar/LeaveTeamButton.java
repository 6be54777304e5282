/*
 * Button that asks to leave the team. Claiming it plays sound 4, then opens a centred confirm
 * dialog only when BattleScene.player.isOutOfBattle() is true, and otherwise broadcasts a message.
 * Confirming closes the dialog and sends packet type 81, holding a zero byte followed by the
 * player's getMp() value. Detaching the dialog also removes it.
 */
package game.ui.toolbar;

import app.audio.SoundEffects;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.ui.listener2.PointerListener;
import app.ui.widget.button.ButtonBase;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;

public class LeaveTeamButton extends ButtonBase implements PointerListener {
    private ImageLayer background;
    private ImageLayer leaveOn;
    private ImageLayer leaveOff;

    public LeaveTeamButton() {
        this.background = new ImageLayer(this.loadImage("small_ui_menu_bg.png", 5));
        this.leaveOn = new ImageLayer(this.loadImage("ui_menu_word_leaveteam_on.png", 5));
        this.leaveOff = new ImageLayer(this.loadImage("ui_menu_word_leaveteam_off.png", 5));
        // The hit rectangle takes its size from the background image, and the label is drawn over
        // that background.
        this.setRect(this.posX, this.posY, this.background.getWidth(), this.background.getHeight(), this.alignment);
    }

    @Override
    public void draw(Graphics g) {
        // While onNormalClick() is true, the background shifts one pixel and the off label
        // replaces the on label.
        if (this.onNormalClick()) {
            this.background.place(this.getLeft() + 1, this.getTop() + 1, 20);
            this.background.draw(g);
            // The label is placed one pixel below the background's position with anchor 3.
            this.leaveOff.place(this.background.getPosX(), this.background.getPosY() + 1, 3);
            this.leaveOff.draw(g);
        } else {
            this.background.place(this.getLeft(), this.getTop(), 20);
            this.background.draw(g);
            this.leaveOn.place(this.background.getPosX(), this.background.getPosY() + 1, 3);
            this.leaveOn.draw(g);
        }

    }

    @Override
    public void onClaim() {
        SoundEffects.playSound((byte) 4, 1);
        // The request dialog opens only outside battle. Otherwise a message is shown.
        if (BattleScene.player.isOutOfBattle()) {
            GameMain.pushScreen(new LeaveTeamButton.LeaveTeamDialog());
        } else {
            Fonts.broadcastMessage("战斗中无法退出队伍", 1);
        }

    }

    private class LeaveTeamDialog extends BaseQuestScreen {
        public LeaveTeamDialog() {
            // The dialog is centred on the screen by halving the screen size and using anchor 3.
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        @Override
        protected String getTitle() {
            return "是否退出队伍？";
        }

        @Override
        protected void getRight() {
            // The dialog is removed before sending, so it closes even if writing the packet
            // throws.
            GameMain.removeScreen(this);

            try {
                PacketBuilder packet = new PacketBuilder();
                ExtendedDataOutput out = packet.getWriter();
                out.writeByte(0);
                out.writeInt(BattleScene.player.getMp());
                packet.send((byte) 81);
            } catch (Exception e) {
                // Write or send failures are only printed; no message or retry follows.
                e.printStackTrace();
            }

        }

        @Override
        protected void onDetach() {
            GameMain.removeScreen(this);
        }
    }
}
