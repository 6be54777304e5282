/*
 * Announces rewards and notices to the player in up to three places: a floating FlagBadge added to
 * the scene's effect manager, an entry on the team toolbar and, for some kinds, a status line on
 * the message board. Every method reads these static holders directly, so they must be set when it
 * is called. GameManager.resetGame sets them all to null.
 */
package app.game2;

import app.map.BattleScene;
import app.splash.FlagBadge;
import app.ui.team.TeamScreen;
import app.data2.ColorUtil;
import game.battle.RoomUser;
import game.battle.SceneController;

public class MessageSender {
    public static void showSexp(int value) {
        // The badge floats over the local player and shows the value as text.
        SceneController.effectManager.addEffect(new FlagBadge("sexp.png", 29, "" + value, BattleScene.player));
        TeamScreen.toolbarButton.addExpGain(value);
    }

    public static void showIconText(int iconId, String text, int value, int colorIndex) {
        // The color code from ColorUtil goes before the text so the label is tinted by colorIndex,
        // and the value follows the text.
        SceneController.effectManager.addEffect(new FlagBadge(iconId + ".png", 2, "" + ColorUtil.getColorHex(0, colorIndex) + text + "" + value, BattleScene.player));
        TeamScreen.toolbarButton.addItemGain(text, value, colorIndex);
        SceneController.messageBoard.addStatusMessage(iconId + ".png", text, 5, value, colorIndex);
    }

    public static void showStarSkill(RoomUser unit, String skill, String label) {
        // This badge follows the given unit instead of the local player.
        SceneController.effectManager.addEffect(new FlagBadge("starskill.png", 29, "" + skill + "", unit));
        TeamScreen.toolbarButton.addSystemNotice(64, "", "" + unit.name + "" + skill + "" + skill + "" + label + "");
        SceneController.messageBoard.addStatusMessage("skill.png", skill, 7, 0, 0);
    }

    public static void showText(String text) {
        SceneController.effectManager.addEffect(new FlagBadge("", 0, "" + text, BattleScene.player));
        TeamScreen.toolbarButton.addAnnouncement(text);
    }

    public static void showLabelValue(String label, int value, int colorIndex, String first, String second) {
        SceneController.effectManager.addEffect(new FlagBadge("", 0, "" + ColorUtil.getColorHex(0, colorIndex) + label + "" + value, BattleScene.player));
        TeamScreen.toolbarButton.addDiscoveryNote(first, label, second);
    }

    public static void showSkillLine(String prefix, RoomUser unit, String label, String value) {
        // Adds only the toolbar entry; no badge or board line is shown.
        TeamScreen.toolbarButton.addSystemNotice(64, "", prefix + "" + unit.name + "" + label + "" + label + "" + value + "");
    }

    public static void showMoney(int amount) {
        SceneController.effectManager.addEffect(new FlagBadge("icon_money.png", 6, "" + amount, BattleScene.player));
        TeamScreen.toolbarButton.addGoldGain(amount);
    }

    public static void showPrestige(int value) {
        SceneController.effectManager.addEffect(new FlagBadge("prestige.png", 9, "" + value, BattleScene.player));
        TeamScreen.toolbarButton.addPrestigeGain(value);
    }

    public static void showBadge(int value) {
        SceneController.effectManager.addEffect(new FlagBadge("425.png", 2, "" + value, BattleScene.player));
        TeamScreen.toolbarButton.addHonorGain(value);
    }
}
