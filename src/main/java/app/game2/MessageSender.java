package app.game2;

import app.map.BattleScene;
import app.splash.FlagBadge;
import app.ui.team.TeamScreen;
import app.data2.ColorUtil;
import game.battle.RoomUser;
import game.battle.SceneController;

public class MessageSender {
    public static void showSexp(int value) {
        SceneController.messageBoard.addMessage(new FlagBadge("sexp.png", 29, "" + value, BattleScene.player));
        TeamScreen.toolbarButton.showSexp(value);
    }

    public static void showIconText(int iconId, String text, int value, int colorIndex) {
        SceneController.messageBoard.addMessage(new FlagBadge(iconId + ".png", 2, "" + ColorUtil.getColorHex(0, colorIndex) + text + "" + value, BattleScene.player));
        TeamScreen.toolbarButton.showLabelValue(text, value, colorIndex);
        SceneController.minimap.addIcon(iconId + ".png", text, 5, value, colorIndex);
    }

    public static void showStarSkill(RoomUser unit, String skill, String label) {
        SceneController.messageBoard.addMessage(new FlagBadge("starskill.png", 29, "" + skill + "", unit));
        TeamScreen.toolbarButton.showRaw(64, "", "" + unit.name + "" + skill + "" + skill + "" + label + "");
        SceneController.minimap.addIcon("skill.png", skill, 7, 0, 0);
    }

    public static void showText(String text) {
        SceneController.messageBoard.addMessage(new FlagBadge("", 0, "" + text, BattleScene.player));
        TeamScreen.toolbarButton.showText(text);
    }

    public static void showLabelValue(String label, int value, int colorIndex, String first, String second) {
        SceneController.messageBoard.addMessage(new FlagBadge("", 0, "" + ColorUtil.getColorHex(0, colorIndex) + label + "" + value, BattleScene.player));
        TeamScreen.toolbarButton.showPair(first, label, second);
    }

    public static void showSkillLine(String prefix, RoomUser unit, String label, String value) {
        TeamScreen.toolbarButton.showRaw(64, "", prefix + "" + unit.name + "" + label + "" + label + "" + value + "");
    }

    public static void showMoney(int amount) {
        SceneController.messageBoard.addMessage(new FlagBadge("icon_money.png", 6, "" + amount, BattleScene.player));
        TeamScreen.toolbarButton.showMoney(amount);
    }

    public static void showPrestige(int value) {
        SceneController.messageBoard.addMessage(new FlagBadge("prestige.png", 9, "" + value, BattleScene.player));
        TeamScreen.toolbarButton.showPrestige(value);
    }

    public static void showBadge(int value) {
        SceneController.messageBoard.addMessage(new FlagBadge("425.png", 2, "" + value, BattleScene.player));
        TeamScreen.toolbarButton.showBadge(value);
    }
}
