/*
 * Runs a one-shot timed sequence for one room user, driven by repeated calls to update. The first
 * update stamps the start time, calls enableTyping on the user's scene entity if one exists,
 * disables the local battle player, hides the popup when the user is mounted and sends command 28
 * carrying the user id. A later update, once at least two whole seconds have passed, cancels
 * pathing, resets input, stops any battle controller and sets fired. After that, further updates
 * change nothing.
 */
package app.joystick;

import app.battle6.Fonts;
import game.battle.Squad;
import game.battle.RoomUser;
import game.battle.SceneController;
import app.game4.GameMain;
import app.map.BattleScene;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HoldTimer {
   private Squad context;
   private RoomUser player;
   private int localPlayerId;
   private byte playerId;
   private long startTime;
   private boolean fired;

    public HoldTimer(Squad event, RoomUser player) {
        this.player = player;
        this.context = event;
        this.localPlayerId = player.userId;
    }

    /**
     * Serializes one int through ExtendedDataOutput; any exception is ignored and whatever bytes
     * were written by then are returned.
     */
    private byte[] encodeInt(int value) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ExtendedDataOutput stream = new ExtendedDataOutput(output);
        try {
            stream.writeInt(value);
        } catch (Exception ex) {
        }

        return output.toByteArray();
    }

    public void update(SceneController controller) {
        // playerId starts at zero, so the first call lifts it to 4 and the start branch below runs
        // on that same call.
        if (playerId < 4) {
            playerId = 4;
        }

        if (playerId >= 4 && startTime == 0L) {
            startTime = System.currentTimeMillis();

            try {
                if (SceneController.entities.containsKey(String.valueOf(localPlayerId))) {
                    controller.getEntity(String.valueOf(localPlayerId)).enableTyping();
                    BattleScene.player.setEnabled(false);
                }

                if (player.getMount() != null) {
                    Fonts.hidePopup();
                }

                GameMain.screenFont.sendCommandWithData((byte) 28, encodeInt(localPlayerId));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (startTime != 0L && !fired) {
            long now = System.currentTimeMillis();
            // Integer division means whole seconds must exceed 1: an elapsed 1999 ms gives 1 and
            // waits, while 2000 ms gives 2 and fires.
            if ((now - startTime) / 1000L > 1L) {
                fired = true;

                controller.cancelPathing();
                controller.resetInputHandler();
                if (controller.getBattleController() != null) {
                    controller.getBattleController().stop();
                }

                Fonts.hidePopup();
            }
        }

    }

    public boolean isFired() {
        return fired;
    }
}
