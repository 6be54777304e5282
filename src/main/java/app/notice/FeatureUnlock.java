/*
 * Level-gated feature unlocking. Two parallel sixteen-entry tables pair each feature name with the
 * level that opens it. canUnlock and describeUnlock take a table index. unlockFeature takes a
 * reached level, finds the matching entry and pushes a panel announcing it, with the description
 * loaded from restrict.dat and, for most entries, a callback that opens the feature.
 * showRunawayWarning uses the same file lookup for one fixed key.
 */
package app.notice;

import app.ui.listener3.Callback;
import app.career.ui.RunePanel;
import app.battle6.Fonts;
import app.battle6.ScriptReader;
import app.game4.GameMain;
import app.map.BattleScene;
import app.shop.tournament.MainScene;
import app.ui.functionmenu.battle.BattlePanel;
import app.ui.panel.FoldablePanel;
import game.ui.panel2.AchievementScreen;
import game.ui.panel2.DungeonScreen;
import game.ui.panel2.EverydayRewardScreen;
import game.ui.panel2.FriendScreen;
import game.ui.panel2.ShopScreen;

public class FeatureUnlock {
    /**
     * LEVELS[i] is the level that unlocks FEATURE_NAMES[i], so both arrays must keep the same
     * length and order; the names also serve as the block keys looked up in restrict.dat.
     */
    private static final byte[] LEVELS = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 20, 30, 40, 99};
    private static final String[] FEATURE_NAMES = {"邮件", "每日登录奖励", "好友", "强魂", "制造", "特产", "公会", "职业", "成就", "交易所", "副本", "每日任务", "献祭", "神秘商店", "角斗场", "转生"};

    /**
     * Reads the key's "[name]" block in restrict.dat, its line breaks turned into '$'. Any
     * failure gives an empty string.
     */
    private static String loadRestrictedText(String filename) {
        String text;
        try {
            // The file is reopened and parsed on every call.
            ScriptReader sr = new ScriptReader(GameMain.openFileStream("restrict.dat"));
            text = sr.replaceLineBreaks(sr.extractBracketed(filename), String.valueOf('$'));
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        }
        return text;
    }

    
    /**
     * index must lie within LEVELS. A feature is refused only when the player has never
     * reincarnated (getMaxLevel, the rebirth count, is 0) and the level is below its threshold;
     * with no game state, it is always refused.
     */
    public static boolean canUnlock(int index) {
        boolean unlockable = true;
        if (BattleScene.player == null) {
            unlockable = false;
        } else if (BattleScene.player.getMaxLevel() <= 0 && BattleScene.player.level < LEVELS[index]) {
            unlockable = false;
        }
        return unlockable;
    }

    
    /**
     * The argument is a level, not an index: it is matched against LEVELS, so a level with no
     * entry shows nothing. The levels are distinct, so at most one panel is pushed; e.g.
     * unlockFeature(40) matches i = 14, and that panel's callback opens MainScene(0).
     */
    public static void unlockFeature(int index) {
        for (int i = 0; i < LEVELS.length; ++i) {
            if (index == LEVELS[i]) {
                // Each coloured run is prefixed by '¤' and a six-character hex code, and '$'
                // separates lines, the same '$' breaks loadRestrictedText writes into the
                // description.
                StringBuffer sb = new StringBuffer().append('¤').append("00FF00").append(" \u00b7 恭喜您！成功到达" + LEVELS[i] + "级，").append('¤').append("1E90FF").append("【" + FEATURE_NAMES[i] + "】").append('¤').append("00FF00").append("功能已解锁！$").append('¤').append("FFFF00").append(" \u00b7 【功能简介】$").append('¤').append("FFFFFF").append(FeatureUnlock.loadRestrictedText(FEATURE_NAMES[i]));
                FoldablePanel table = new FoldablePanel(sb.toString());
                // The switch is on table position i. Positions 5 and 6 get no callback. Position
                // 12 broadcasts its hint immediately instead of attaching a callback. Positions 9,
                // 11 and 15 attach callbacks that only broadcast where to go.
                switch (i) {
                    case 0: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                GameMain.pushScreen(new BattlePanel(2));
                            }
                        });
                        break;
                    }
                    case 1: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                GameMain.pushScreen(new EverydayRewardScreen());
                            }
                        });
                        break;
                    }
                    case 2: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                GameMain.pushScreen(new FriendScreen());
                            }
                        });
                        break;
                    }
                    case 4: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                GameMain.pushScreen(new BattlePanel(1));
                            }
                        });
                        break;
                    }
                    case 3: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                GameMain.pushScreen(new RunePanel(3));
                            }
                        });
                        break;
                    }
                    case 7: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                GameMain.pushScreen(new RunePanel(2));
                            }
                        });
                        break;
                    }
                    case 8: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                GameMain.pushScreen(new AchievementScreen());
                            }
                        });
                        break;
                    }
                    case 9: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                Fonts.broadcastMessage("请前往“交易所商人”处开启界面", 2);
                            }
                        });
                        break;
                    }
                    case 10: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                GameMain.pushScreen(new DungeonScreen());
                            }
                        });
                        break;
                    }
                    case 11: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                Fonts.broadcastMessage("请前往“日常委托人”处开启界面", 2);
                            }
                        });
                        break;
                    }
                    case 12: {
                        Fonts.broadcastMessage("请前往【灵魂岛】上的【灵魂祭坛】处开启界面", 2);
                        break;
                    }
                    case 13: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                GameMain.pushScreen(new ShopScreen());
                            }
                        });
                        break;
                    }
                    case 14: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                GameMain.pushScreen(new MainScene(0));
                            }
                        });
                        break;
                    }
                    case 15: {
                        table.setCallback(new Callback() {

                            
                            @Override
                            public void onAction() {
                                Fonts.broadcastMessage("请前往【圣城】找【主教】进行转生", 2);
                            }
                        });
                        break;
                    }
                }
                // Pushed for every matched level, with or without a callback.
                GameMain.pushScreen(table);
            }
        }
    }

    
    public static void showRunawayWarning(int index) {
        StringBuffer sb = new StringBuffer();
        // Only -1 is handled, showing the 叛逃者之监 block from restrict.dat; any other index does
        // nothing.
        switch (index) {
            case -1: {
                sb.append(FeatureUnlock.loadRestrictedText("叛逃者之监"));
                GameMain.pushScreen(new FoldablePanel(sb.toString()));
                break;
            }
        }
    }

    
    public static String describeUnlock(int index) {
        // index must lie in 0 to 15 or the array access throws; e.g. describeUnlock(14) reads
        // LEVELS[14] = 40.
        return "人物等级达到" + LEVELS[index] + "级时开启该功能！";
    }
}
