/*
 * Maps sound ids 0 to 16 to file names, preloads all of them through SoundManager when
 * constructed, and plays them by id. The file name is the key both when loading and when playing,
 * so playSound looks up exactly the name the constructor loaded under.
 */
package app.audio;

import audio.SoundManager;

/**
 * 音效管理类
 * 负责加载和播放游戏中的音效
 */
public class SoundEffects {
    /**
     * The ids cover every value from 0 to 16 once each, which the constructor's loop bound of 17
     * depends on.
     */
    private static final byte MOVE = 1;
    private static final byte KEYINTO = 2;
    //取消
    private static final byte CANCEL = 3;
    private static final byte DEFIND = 4;
    private static final byte MISSION_OK = 5;
    //购买成功
    private static final byte BUY_SUCCESS = 6;
    //战斗获胜
    private static final byte BATTLE_WIN = 8;
    private static final byte RONG = 10;
    private static final byte RUN_RUN_HAPPY = 11;
    //升级音效
    private static final byte LEVELUP = 12;
    private static final byte MDOWN = 13;
    private static final byte SHANGUANG = 14;
    private static final byte YUDI = 15;
    //获得金币音效
    private static final byte EVENT_GOLD = 16;
    //错误
    private static final byte MISTAKE = 0;
    private static final byte UP = 7;
    private static final byte NEW_INFO = 9;

    /**
     * 构造函数，预加载所有音效
     */
    public SoundEffects() {
        // A byte counter is enough because it only goes up to 17.
        for (byte i = 0; i < 17; i++) {
            // Each load has its own try, so one missing file does not stop the rest from loading.
            try {
                // The file name is passed as both arguments, making it the key that playSound uses
                // later.
                SoundManager.load(getSoundFile(i), getSoundFile(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取音效文件名
     * @param soundId 音效ID
     * @return 音效文件名
     */
    private static String getSoundFile(byte soundId) {
        switch (soundId) {
            case KEYINTO:
                return "keyinto.wav";
            case UP:
                return "up.wav";
            case DEFIND:
                return "defind.wav";
            case MOVE:
                return "move.wav";
            case MISSION_OK:
                return "missionok.wav";
            case NEW_INFO:
                return "newinfo.wav";
            case MDOWN:
                return "mdown.wav";
            case MISTAKE:
                return "mistake.wav";
            case EVENT_GOLD:
                return "event_gold.wav";
            case SHANGUANG:
                return "shanguang.wav";
            case CANCEL:
                return "cancel.wav";
            case BATTLE_WIN:
                return "battlewin.wav";
            case RONG:
                return "rong.wav";
            case RUN_RUN_HAPPY:
                return "runrunhappy.mp3";
            case LEVELUP:
                return "levelup.mp3";
            case YUDI:
                return "yudi.mp3";
            case BUY_SUCCESS:
                return "buysuccess.wav";
            // Any id outside 0 to 16 has no file and gets null.
            default:
                return null;
        }
    }

    /**
     * 播放音效
     * @param soundId 音效ID
     */
    public static void playSound(byte soundId, int repeat) {
        // An id outside 0 to 16 passes a null name to SoundManager.play.
        SoundManager.play(getSoundFile(soundId), repeat);
    }
}
