/*
 * Draws and handles the button that switches between manual and automatic battle, driven by the
 * static SceneTransition.autoBattleMode flag shared with the rest of the battle code. updateImage
 * picks the footer from that flag: 1 shows the auto word, and any other value shows the manual
 * word. draw highlights the icon whenever the flag is not -1. activate flips the flag: a negative
 * value becomes 1, and only while a countdown exists is the menu hidden and the new mode sent to
 * the server. Any other value becomes -1, and the auto battle UI is switched off.
 */
package game.battle.action;

import app.audio.SoundEffects;
import app.battle3.SceneTransition;
import app.game4.GameMain;
import game.autobattle.AutoBattleController;
import game.battle.ui.BattleMenuButtonA;
import game.battle.ui.BattleSkillSlot;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 战斗动作层的“自动/手动”切换按钮。
 * <p>
 * 按钮根据 {@link SceneTransition#autoBattleMode} 显示手动或自动文字，点击时切换自动战斗模式。
 * 倒计时进行中开启自动战斗时，会向服务器发送指令 {@code -11}。
 * </p>
 */
public class AutoToggleButton extends BattleSkillSlot {

    /** 图标。 */
    private BattleMenuButtonA attackButton;
    /** 手动模式。 */
    private Image manualImage;
    /** 自动模式。 */
    private Image autoImage;
    /** 战斗主流程对象。 */
    private SceneTransition battle;

    public AutoToggleButton(SceneTransition battle, String icon, int x, int y, int scale) {
        super(x, y, scale, "");
        attackButton = new BattleMenuButtonA(icon, getPosX(), getTop() + 55, 3);
        manualImage = loadImage("word_shoudong.png", 12);
        autoImage = loadImage("word_zidong.png", 12);
        // Runs before battle is assigned; updateImage reads only the static flag, so this order is
        // harmless.
        updateImage();
        this.battle = battle;
    }

    /**
     * 通知服务器切换自动战斗模式。
     * <p>参数包格式为 {@code [-11][mode]}；发包前清除倒计时。</p>
     */
    private void sendAutoMode(int mode) {

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ExtendedDataOutput out = new ExtendedDataOutput(stream);
            out.writeByte(-11);
            out.writeByte(mode);
            // The bytes are copied out before the streams close; the packet is always two bytes,
            // so mode 1 gives [-11, 1].
            byte data[] = stream.toByteArray();
            out.close();
            stream.close();
            battle.clearCountdown();
            // The send sits in the same try block as the writes, so any exception is printed
            // instead of reaching activate.
            GameMain.screenFont.sendCommandWithData((byte) 111, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制槽位底图、图标和当前模式文字。
     * <p>手动模式下图标不高亮。</p>
     */
    @Override
    public void draw(Graphics g) {
        frame.place(getPosX(), getPosY(), 3);
        frame.draw(g);
        if (attackButton != null) {
            // The icon is placed again from the frame on every draw, 2 pixels left of it and 54
            // below its top, so it follows the slot when the slot moves.
            attackButton.place(frame.getPosX() - 2, frame.getTop() + 54, 3);
            if (SceneTransition.autoBattleMode == -1) {
                attackButton.setSelected(false);
            } else {
                attackButton.setSelected(true);
            }

            attackButton.draw(g);
        }
        if (sideFrame != null) {
            sideFrame.place(frame.getPosX(), frame.getTop() + 98, 3);
            sideFrame.draw(g);
        }
        if (footer != null) {

            g.drawImageAligned(footer, frame.getPosX(), frame.getTop() + 98, 3);
        }
        drawOverlay(g);
    }



    @Override
    protected void drawOverlay(Graphics g) {
    }

    /**
     * 按自动战斗模式选择底部文字图片。
     */
    public void updateImage() {
        if (SceneTransition.autoBattleMode == 1) {
            footer = autoImage;
        } else {
            footer = manualImage;
        }
    }

    @Override
    public void onDetach() {
        attackButton.dispose();
        frame.dispose();
    }

    @Override
    public void activate() {
        // Any negative value counts as manual here, while draw and updateImage compare against
        // exactly -1 and 1.
        if (SceneTransition.autoBattleMode < 0) {
            setEnabled(false);

            if (battle.getCountdown() != null) {
                battle.setMenuActive(false);
                SceneTransition.autoBattleMode = 1;
                sendAutoMode(SceneTransition.autoBattleMode);
                updateImage();
            } else {
                SceneTransition.autoBattleMode = 1;
                updateImage();
            }
        } else {
            setEnabled(false);
            SceneTransition.autoBattleMode = -1;
            updateImage();
            if (AutoBattleController.isUiEnabled()) {
                AutoBattleController.setUiEnabled(false);
            }

        }
        SoundEffects.playSound((byte) 4, 1);
    }
}
