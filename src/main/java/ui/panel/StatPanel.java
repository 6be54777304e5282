/*
 * Character detail panel made of a header, a name bar and one switchable view. The view starts as
 * a stat table configured from the config, with six growth rows added for an ExtendedConfig.
 * setItems builds a slot list that toggleView can swap in. Presses go to the shown view first, and
 * to the name bar only if the view missed; releases go to both.
 */
package ui.panel;

import app.model.BaseConfig;
import app.model.DisplayOptions;
import app.model.ExtendedConfig;
import app.sprite.Sprite;
import app.ui.skill.SkillDetailPanel;
import app.ui2.PlayerHeader;
import app.ui2.StatsPanel;
import game.lottery.EquipSlotPanel;
import game.stats.CharacterStats;
import javax.graphics.Graphics;

public class StatPanel extends Sprite {
    private PlayerHeader background;
    private StatsPanel nameBar;
    private SkillDetailPanel statTable;
    private EquipSlotPanel statList;
    private Sprite activeView;

    public StatPanel(BaseConfig config, int width, int height) {
        setRect(posX, posY, width, height, alignment);

        background = new PlayerHeader();
        background.setItem(config);

        nameBar = new StatsPanel(config);

        statTable = new SkillDetailPanel();
        DisplayOptions style = new DisplayOptions();
        style.setColumnCount(config.getFormat());
        style.setRowCount(config.getPageSize());
        style.setSpacing(config.getMaxConnections());
        style.setPadding(config.getChannelCount());
        statTable.setSkill(style);

        // Only ExtendedConfig carries the growth values, so a plain BaseConfig yields a table
        // without growth rows.
        if (config instanceof ExtendedConfig) {
            ExtendedConfig ext = (ExtendedConfig) config;
            statTable.addGrowth("力量", ext.getOffsetX());
            statTable.addGrowth("体质", ext.getOffsetY());
            statTable.addGrowth("精神", ext.getWidth());
            statTable.addGrowth("睿智", ext.getHeight());
            statTable.addGrowth("敏捷", ext.getMarginLeft());
            statTable.addGrowth("幸运", ext.getMarginTop());
        }

        activeView = statTable;
    }

    @Override
    public void press(int x, int y) {
        // Because the view is tested first, a point inside both the view and the name bar goes
        // only to the view.
        if (activeView.isInside(x, y)) {
            activeView.press(x, y);
        } else if (nameBar.isInside(x, y)) {
            nameBar.press(x, y);
        }
    }

    @Override
    public void draw(Graphics g) {
        background.place(getLeft(), getTop() + 16, 20);
        background.draw(g);
        nameBar.place(getLeft() + 24, getBottom(), 36);
        nameBar.draw(g);
        activeView.place(getRight() - 170, getBottom(), 33);
        activeView.draw(g);
    }

    /**
     * Each character is placed in the slot matching its array index. An empty array gives an empty
     * list, and a null array throws on items.length.
     */
    public void setItems(CharacterStats[] items) {
        statList = new EquipSlotPanel();
        for (int i = 0; i < items.length; i++) {
            statList.setSlotCharacter(items[i], i);
        }
        // If the slot list is already shown, the new list replaces it at once. If the table is
        // shown, the table stays and the new list waits for toggleView.
        if (activeView != statTable) activeView = statList;
    }

    @Override
    public void release(int x, int y) {
        // Release events go to the shown view and the name bar, whether or not they received the
        // press.
        activeView.release(x, y);
        nameBar.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        activeView.onReleased(x, y);
        nameBar.onReleased(x, y);
    }

    // Switches between the stat table and the slot list once items have been set
    public void toggleView() {
        if (statList != null) {
            activeView = (activeView == statTable) ? statList : statTable;
        }
    }

    @Override
    protected void onDetach() {
        if (background != null) background.dispose();
        if (nameBar != null) nameBar.dispose();
        if (statTable != null) statTable.dispose();
    }
}
