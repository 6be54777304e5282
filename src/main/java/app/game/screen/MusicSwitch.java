/*
 * Uses a pager as a two-state music switch. Each callback snaps the value to 1 (off) or 100 (on),
 * writes the matching ConfigMusic byte, and mutes or unmutes the music player and the sound
 * manager together. Turning on also starts music with play(-1). onValueChanged always turns off,
 * onDragEnd always turns on, and onSliderMoved chooses by value.
 */
package app.game.screen;

import app.stats.FileStorage;
import app.ui.Pager;
import audio.MusicPlayer;
import audio.SoundManager;

public class MusicSwitch extends Pager {

    public MusicSwitch(int minValue, int maxValue) {
        super(minValue, maxValue);
    }

    @Override
    public void onValueChanged() {
        setValue(1);
        FileStorage.writeByte("ConfigMusic", (byte) 0, 1);
        MusicPlayer.mute();
        SoundManager.mute();
    }

    @Override
    public void onDragEnd() {
        setValue(100);
        FileStorage.writeByte("ConfigMusic", (byte) 1, 1);
        MusicPlayer.unmute();
        MusicPlayer.play(-1);
        SoundManager.unmute();
    }

    @Override
    public void onSliderMoved() {
        // For example, a value of 49 snaps to 1 and is saved as off, while 50 snaps to 100 and is
        // saved as on.
        if (getValue() < 50) {
            setValue(1);
            FileStorage.writeByte("ConfigMusic", (byte) 0, 1);
            MusicPlayer.mute();
            SoundManager.mute();
        } else {
            setValue(100);
            FileStorage.writeByte("ConfigMusic", (byte) 1, 1);
            MusicPlayer.unmute();
            MusicPlayer.play(-1);
            SoundManager.unmute();
        }
    }
}
