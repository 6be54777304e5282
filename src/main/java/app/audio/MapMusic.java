/*
 * Chooses a background music file name and hands it to MusicPlayer. Both public methods end by
 * calling MusicPlayer.play(-1). getTrackName maps a group and a subgroup to a file. playScene
 * passes its scene type straight through as the subgroup. playSceneVariant either translates the
 * scene type through getSceneGroup or, when mapIndex is non-zero, looks the map index up in
 * getMapTrack. For group 1, subgroup numbers 1 to 7 match getMapTrack's indexes, so both routes
 * give the same file for the same number.
 */
package app.audio;

import audio.MusicPlayer;

/**
 * 场景音乐管理类
 */
public class MapMusic {
    /**
     * These values match the group-1 subgroup numbers in getTrackName, for example 5 gives
     * holycity.mid on both routes.
     */
    private static final int HOMETOWN = 3;
    private static final int BIGTOWN = 4;
    private static final int HOLY_CITY = 5;
    private static final int TEMPLE = 6;
    private static final int HARBOUR = 7;

    /*音乐文件名称*/
    private static final String[] musicFiles = {
            "battle.mid",
            "battleboss.mid",
            "bigmap.mid",
            "cave.mid",
            "city.mid",
            "cover.mid",
            "harbour.mid",
            "holycity.mid",
            "home.mid",
            "levelup.mp3",
            "maze.mid",
            "runrunhappy.mp3",
            "selman.mid",
            "temple.mid",
            "yudi.mp3"
    };

    // 场景类型映射到地图音乐的子类型
    private static int getSceneGroup(int t) {
        // Scene types that are not listed fall back to 0, which every group maps to its default
        // track.
        int n = 0;
        // For example, scene type 3 gives 6, which with group 1 becomes temple.mid. Types 9 to 13
        // give 2, which is cave.mid in group 1 but battle.mid in group 2.
        switch (t) {
            case 1:
                n = 4;
                break;
            case 3:
                n = 6;
                break;
            case 6:
                n = 5;
                break;
            case 7:
                n = 7;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                n = 2;
                break;
        }
        return n;
    }

    /**
     * 获取场景音乐文件名
     * @param group 音乐组
     * @param subGroup 子类型
     * @return 音乐文件名
     */
    private static String getTrackName(int group, int subGroup) {
        // Any group other than 0, 1 or 2 always gives bigmap.mid, whatever the subgroup.
        switch (group) {
            case 0:
                switch (subGroup) {
                    case 1:
                        return "selman.mid";
                    default:
                        return "cover.mid";
                }
            case 1: // 地图相关
                switch (subGroup) {
                    case 1:
                        return "maze.mp3";
                    case 2:
                        return "cave.mid";
                    case 3:
                        return "home.mid";
                    case 4:
                        return "city.mid";
                    case 5:
                        return "holycity.mid";
                    case 6:
                        return "temple.mid";
                    case 7:
                        return "harbour.mid";
                    default:
                        return "bigmap.mid";
                }
            case 2: // 战斗相关
                switch (subGroup) {
                    case 1:
                        return "battleboss.mid";
                    default:
                        return "battle.mid";
                }
            default:
                return "bigmap.mid";
        }
    }

    /**
     * 播放场景音乐
     * @param mapID 音乐组
     * @param sceneType 子类型
     */
    public static void playScene(int mapID, int sceneType) {
        // The scene type is used directly as the subgroup, so playScene(2, 1) plays
        // battleboss.mid.
        String track = getTrackName(mapID, sceneType);
        MusicPlayer.setMusicName(track);
        MusicPlayer.play(-1);
    }

    /**
     * 播放场景音乐 (根据地图索引或场景类型)
     * @param mapID 音乐组
     * @param mapIndex 地图索引
     * @param sceneType 场景类型
     */
    public static void playSceneVariant(int mapID, int mapIndex, int sceneType) {
        // A mapIndex of 0 means the scene type decides the track. For example, playSceneVariant(1,
        // 0, 1) goes through getSceneGroup(1) = 4 to city.mid, while playSceneVariant(1, 5, 1)
        // ignores the scene type and plays holycity.mid.
        if (mapIndex == 0) {
            String track = getTrackName(mapID, getSceneGroup(sceneType));
            MusicPlayer.setMusicName(track);
        } else {
            String track = getMapTrack(mapIndex);
            MusicPlayer.setMusicName(track);
        }
        MusicPlayer.play(-1);
    }

    /**
     * 根据地图索引获取音乐文件名
     * @param mapType 地图索引
     * @return 音乐文件名
     */
    private static String getMapTrack(int mapType) {
        // Index 0 and any index above 7 fall to bigmap.mid.
        switch (mapType) {
            case HOMETOWN:
                return "home.mid";
            case BIGTOWN:
                return "city.mid";
            case HOLY_CITY:
                return "holycity.mid";
            case TEMPLE:
                return "temple.mid";
            case HARBOUR:
                return "harbour.mid";
            case 1:
                return "maze.mp3";
            case 2:
                return "cave.mid";
            default:
                return "bigmap.mid";
        }
    }
}
