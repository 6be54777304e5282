/*
 * Builds a character panel: a titled frame whose right side holds a TabPanel. The TabPanel
 * switches between a twenty-row stat grid and an attribute page with job icon, level badge,
 * experience bar and growth list. setCharacter pushes one ExtendedConfig into every page and puts
 * a name label in the top strip; passing null clears the pages and shows an empty label. TabPanel
 * forwards pointer input only to the visible page, and its ToggleButton swaps that page on a
 * completed tap. The nested pages dispose the sprites they hold in onDetach.
 */
package app.ui2;

import app.audio.SoundEffects;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.level.Level6Badge;
import app.model.ExtendedConfig;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.ItemPanel;
import app.ui.skill.ExpPanel;
import app.ui.skill.JobPanel;
import app.ui.skill.SkillListPanel;
import app.ui.widget.button.ButtonBase;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import game.lottery.StateItem;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class CharacterScreen extends ItemPanel
{
    /**
     * Holds both pages and the header; it is reused for every character rather than rebuilt.
     */
    private TabPanel tabs;
    /**
     * A 232x30 image painted once in the constructor and shared by every top strip set later.
     */
    private Image tabBar;

    public CharacterScreen()
    {
        super(348, 480);
        this.setBackground(this.loadImage("line13.png", 5));
        this.addItem(new ImageLayer(this.loadImage("word_role_state.png", 7)));
        // Leaves 112 pixels of the panel's height for the title and top strip.
        this.tabs = new TabPanel(this.getWidth(), this.getHeight() - 112);
        this.tabBar = GameMain.createImage(232, 30);
        // 在标签条图像上绘制底图
        tabBar.getGraphics().drawImageAligned(this.loadImage("strip7.png", 5), 0, 0, 20);
        // Starts with an empty label so the strip exists before any character is set.
        this.setTopPanelWithStrip(new TextLabel(GameCanvas.defaultFont, ""), this.tabBar);
        this.setRightPanel(this.tabs);
    }

    public void setCharacter(ExtendedConfig config)
    {
        // null means no character: the pages are cleared instead of filled.
        if(config != null)
        {
            this.tabs.setCharacter(config);
            // The name label is rebuilt on each call from the config's label plus a fixed suffix.
            TextLabel nameLabel = new TextLabel(Fonts.fontSize24, config.getLabel() + "\u7684\u968f\u4ece");
            nameLabel.setBaseColor(16777215);
            this.setTopPanelWithStrip(nameLabel, this.tabBar);
        } else
        {
            this.tabs.reset();
            this.setTopPanelWithStrip(new TextLabel(GameCanvas.defaultFont, ""), this.tabBar);
        }

    }

    /**
     * Twenty StateItem rows in two columns of ten. A row's index fixes both the images it shows
     * and the config getter that fills it.
     */
    private class StatList extends Sprite
    {
        private StateItem[] statRows;

        public StatList(int width, int height)
        {
            this.setRect(this.posX, this.posY, width, height, this.alignment);
            // Rows 0 and 1 have no icon and use a -12 word offset; rows 2 to 19 each have an icon
            // and a word image.
            this.statRows = new StateItem[20];
            this.statRows[0] = new StateItem(null, this.loadImage("word_state_maxhp.png", 7));
            this.statRows[0].setWordOffset(-12);
            this.statRows[1] = new StateItem(null, this.loadImage("word_state_maxmp.png", 7));
            this.statRows[1].setWordOffset(-12);
            this.statRows[2] = new StateItem(this.loadImage("icon_state_str.png", 6), this.loadImage("word_state_str.png", 7));
            this.statRows[3] = new StateItem(this.loadImage("icon_state_con.png", 6), this.loadImage("word_state_con.png", 7));
            this.statRows[4] = new StateItem(this.loadImage("icon_state_spi.png", 6), this.loadImage("word_state_spi.png", 7));
            this.statRows[5] = new StateItem(this.loadImage("icon_state_wis.png", 6), this.loadImage("word_state_wis.png", 7));
            this.statRows[6] = new StateItem(this.loadImage("icon_state_agi.png", 6), this.loadImage("word_state_agi.png", 7));
            this.statRows[7] = new StateItem(this.loadImage("icon_state_luk.png", 6), this.loadImage("word_state_luk.png", 7));
            this.statRows[8] = new StateItem(this.loadImage("icon_state_wind.png", 6), this.loadImage("word_state_wind.png", 7));
            this.statRows[9] = new StateItem(this.loadImage("icon_state_water.png", 6), this.loadImage("word_state_water.png", 7));
            this.statRows[10] = new StateItem(this.loadImage("icon_state_atk.png", 6), this.loadImage("word_state_atk.png", 7));
            this.statRows[11] = new StateItem(this.loadImage("icon_state_mag.png", 6), this.loadImage("word_state_mag.png", 7));
            this.statRows[12] = new StateItem(this.loadImage("icon_state_def.png", 6), this.loadImage("word_state_def.png", 7));
            this.statRows[13] = new StateItem(this.loadImage("icon_state_inv.png", 6), this.loadImage("word_state_inv.png", 7));
            this.statRows[14] = new StateItem(this.loadImage("icon_state_hit.png", 6), this.loadImage("word_state_hit.png", 7));
            this.statRows[15] = new StateItem(this.loadImage("icon_state_avo.png", 6), this.loadImage("word_state_avo.png", 7));
            this.statRows[16] = new StateItem(this.loadImage("icon_state_load.png", 6), this.loadImage("word_state_load.png", 7));
            this.statRows[17] = new StateItem(this.loadImage("icon_state_rat.png", 6), this.loadImage("word_state_rat.png", 7));
            this.statRows[18] = new StateItem(this.loadImage("icon_state_fire.png", 6), this.loadImage("word_state_fire.png", 7));
            this.statRows[19] = new StateItem(this.loadImage("icon_state_soil.png", 6), this.loadImage("word_state_soil.png", 7));
        }

        /**
         * Row i always receives the same getter. Reordering rows means changing this method, the
         * constructor and StatsPanel, which pairs the same images with the same getters.
         */
        public void setCharacter(ExtendedConfig config)
        {
            this.statRows[0].setValue(String.valueOf(config.getPortNumber()));
            this.statRows[1].setValue(String.valueOf(config.getRetryInterval()));
            this.statRows[2].setValue(String.valueOf(config.getContrast()));
            this.statRows[3].setValue(String.valueOf(config.getSaturation()));
            this.statRows[4].setValue(String.valueOf(config.getSharpness()));
            this.statRows[5].setValue(String.valueOf(config.getGamma()));
            this.statRows[6].setValue(String.valueOf(config.getHue()));
            this.statRows[7].setValue(String.valueOf(config.getVolume()));
            this.statRows[8].setValue(String.valueOf(config.getCacheSize()));
            this.statRows[9].setValue(String.valueOf(config.getDelay()));
            this.statRows[10].setValue(String.valueOf(config.getGainLevel()));
            this.statRows[11].setValue(String.valueOf(config.getSliceCount()));
            this.statRows[12].setValue(String.valueOf(config.getSliceWidth()));
            this.statRows[13].setValue(String.valueOf(config.getSliceHeight()));
            this.statRows[14].setValue(String.valueOf(config.getTileOffset()));
            this.statRows[15].setValue(String.valueOf(config.getTileSpacing()));
            this.statRows[16].setValue(String.valueOf(config.getTileMargin()));
            this.statRows[17].setValue(String.valueOf(config.getBrightness()));
            this.statRows[18].setValue(String.valueOf(config.getBufferSize()));
            this.statRows[19].setValue(String.valueOf(config.getTempo()));
        }

        @Override
        public void draw(Graphics g)
        {
            for(int i = 0; i < this.statRows.length; ++i)
            {
                // Rows 0 to 9 form a column left of posX and rows 10 to 19 one right of it, each
                // row 30 pixels below the last: row 12 lands at posX + 24, top + 68.
                if(i < 10)
                {
                    this.statRows[i].place(this.getPosX() - 24, this.getTop() + 8 + i % 10 * 30, 24);
                } else
                {
                    this.statRows[i].place(this.getPosX() + 24, this.getTop() + 8 + i % 10 * 30, 20);
                }

                this.statRows[i].draw(g);
            }

        }

        /**
         * Shows "0" in every row and keeps the images.
         */
        public void clearValues()
        {
            for(int i = 0; i < this.statRows.length; ++i)
            {
                this.statRows[i].setValue("0");
            }

        }

        @Override
        protected void onDetach()
        {
            // Skips a null array or an unfilled slot, so detach does not stop partway.
            if(this.statRows != null)
            {
                for(int i = 0; i < this.statRows.length; ++i)
                {
                    if(this.statRows[i] != null)
                    {
                        this.statRows[i].dispose();
                    }
                }
            }

        }
    }

    /**
     * Attribute page: job icon and level badge on top, then an experience bar with a divider under
     * it, then a list of growth rows.
     */
    private class AttributePanel extends Sprite
    {
        private ExpPanel bar;
        private Level6Badge valueLabel;
        private JobPanel icon;
        private SkillListPanel attributeList;
        private Image divider;

        /**
         * The bar and badge are created later by setValues; until then draw shows only the icon.
         */
        public AttributePanel(int width, int height)
        {
            this.setRect(this.posX, this.posY, width, height, this.alignment);
            this.icon = new JobPanel();
            this.attributeList = new SkillListPanel(this.getWidth() - 16, 252);
            this.divider = this.loadImage("line7.png", 5);
        }

        /**
         * Pointer input goes to the list without a hit test; TabPanel has already checked the page
         * bounds for presses.
         */
        @Override
        public void press(int x, int y)
        {
            this.attributeList.press(x, y);
        }

        /**
         * Each call creates a new bar and badge; TabPanel runs reset first so the old bar is
         * disposed.
         */
        public void setValues(int job, int level, int exp, int expMax)
        {
            this.bar = new ExpPanel(this.getWidth() - 48, 24, exp, expMax);
            this.valueLabel = new Level6Badge();
            this.valueLabel.setText(String.valueOf(level));
            this.icon.setJob(job);
        }

        /**
         * Appends one row; repeated calls without reset keep adding rows.
         */
        public void setItem(String name, int value)
        {
            this.attributeList.addGrowthRow(name, value);
        }

        @Override
        public void draw(Graphics g)
        {
            this.icon.place(this.getLeft() + 8, this.getTop() + 8, 20);
            this.icon.draw(g);
            if(this.valueLabel != null)
            {
                this.valueLabel.place(this.icon.getRight() + 24, this.icon.getBottom() - 2, 36);
                this.valueLabel.draw(g);
            }

            // The list is laid out under the bar, so without a bar neither is drawn.
            if(this.bar != null)
            {
                this.bar.place(this.getPosX(), this.icon.getBottom() + 8, 17);
                this.bar.draw(g);
                // 在经验条下方绘制分隔线
                g.drawImageAligned(this.divider, this.bar.getPosX(), this.bar.getBottom(), 33);
                this.attributeList.place(this.getLeft() + 8, this.bar.getBottom() + 4, 20);
                this.attributeList.draw(g);
            }

        }

        @Override
        public void release(int x, int y)
        {
            this.attributeList.release(x, y);
        }

        @Override
        public void onReleased(int x, int y)
        {
            this.attributeList.onReleased(x, y);
        }

        /**
         * Returns the page to its state before setValues; after this, draw shows only the icon.
         */
        public void reset()
        {
            this.icon.releaseWord();
            this.attributeList.reset();
            if(this.bar != null)
            {
                this.bar.dispose();
                this.bar = null;
            }

            this.valueLabel = null;
        }

        @Override
        public void onDetach()
        {
            if(this.icon != null)
            {
                this.icon.dispose();
            }

            if(this.bar != null)
            {
                this.bar.dispose();
            }

            if(this.attributeList != null)
            {
                this.attributeList.dispose();
            }

        }
    }

    /**
     * A header, one of two pages and the switch button; activeTab is the only page that is drawn
     * and receives input.
     */
    private class TabPanel extends Sprite
    {
        private PlayerHeader defaultTab;
        private StatList statList;
        private AttributePanel attributePanel;
        private ToggleButton toggle;
        private Sprite activeTab;

        public TabPanel(int width, int height)
        {
            this.setRect(this.posX, this.posY, width, height, this.alignment);
            this.defaultTab = new PlayerHeader();
            // Both pages get the panel height minus the header height, plus 8 pixels.
            this.statList = new StatList(this.getWidth(), this.getHeight() - this.defaultTab.getHeight() + 8);
            this.toggle = new ToggleButton();
            this.attributePanel = new AttributePanel(this.getWidth(), this.getHeight() - this.defaultTab.getHeight() + 8);
            // The stat grid is shown first.
            this.activeTab = this.statList;
        }

        @Override
        public void press(int x, int y)
        {
            // A press inside the page goes to the page. Otherwise a press on the button only marks
            // it selected, and the switch waits for the release.
            if(this.activeTab.isInside(x, y))
            {
                this.activeTab.press(x, y);
            } else if(this.toggle.isInside(x, y))
            {
                this.toggle.setSelected(true);
            }

        }

        /**
         * attributePanel.reset runs before setValues and the six setItem calls, so a second
         * character does not inherit the first one's bar or rows.
         */
        public void setCharacter(ExtendedConfig config)
        {
            this.defaultTab.setItem(config);
            this.statList.setCharacter(config);
            this.attributePanel.reset();
            // getFormat goes to the job icon, getLineCount to the badge text, and the last two
            // values to the new ExpPanel.
            this.attributePanel.setValues(config.getFormat(), config.getLineCount(), config.getMaxConnections(), config.getMinBufferMs());
            this.attributePanel.setItem("\u529b\u91cf", config.getOffsetX());
            this.attributePanel.setItem("\u4f53\u8d28", config.getOffsetY());
            this.attributePanel.setItem("\u7cbe\u795e", config.getWidth());
            this.attributePanel.setItem("\u777f\u667a", config.getHeight());
            this.attributePanel.setItem("\u654f\u6377", config.getMarginLeft());
            this.attributePanel.setItem("\u5e78\u8fd0", config.getMarginTop());
        }

        @Override
        public void draw(Graphics g)
        {
            this.defaultTab.place(this.getLeft(), this.getTop() + 8, 20);
            this.defaultTab.draw(g);
            // The page hangs from the header's bottom edge.
            this.activeTab.place(this.getPosX(), this.defaultTab.getBottom(), 17);
            this.activeTab.draw(g);
            this.toggle.place(this.getRight() - 24, this.defaultTab.getPosY(), 10);
            this.toggle.draw(g);
        }

        @Override
        public void release(int x, int y)
        {
            // The page always gets the release, even when the press landed elsewhere.
            this.activeTab.release(x, y);
            // Switching needs both the button's onNormalClick state and a release on the button,
            // so pressing it and sliding off cancels the switch.
            if(this.toggle.onNormalClick() && this.toggle.isInside(x, y))
            {
                this.toggle.onClaim();
            }

            // Cleared on every release, so the button never stays selected.
            this.toggle.setSelected(false);
        }

        @Override
        public void onReleased(int x, int y)
        {
            this.activeTab.onReleased(x, y);
        }

        /**
         * Clears the values but keeps the header and the current page.
         */
        public void reset()
        {
            this.defaultTab.reset();
            this.statList.clearValues();
            this.attributePanel.reset();
        }

        private class ToggleButton extends ButtonBase
        {
            private ImageLayer icon = new ImageLayer(ToggleButton.this.loadImage("icon_refresh.png", 6), 40, 40);

            public ToggleButton()
            {
                this.setRect(this.posX, this.posY, this.icon.getWidth(), this.icon.getHeight(), this.alignment);
            }

            @Override
            public void draw(Graphics g)
            {
                // While onNormalClick holds, the icon is drawn 1 pixel right and 1 pixel down.
                if(this.onNormalClick()) {
                    this.icon.place(this.getLeft() + 1, this.getTop() + 1, 20);
                } else {
                    this.icon.place(this.getLeft(), this.getTop(), 20);
                }

                this.icon.draw(g);
            }

            @Override
            public void onClaim()
            {
                SoundEffects.playSound((byte)4, 1);
                // Flips between the two pages; the header stays.
                TabPanel.this.activeTab = TabPanel.this.activeTab == TabPanel.this.statList?TabPanel.this.attributePanel:TabPanel.this.statList;
            }
        }
    }
}
