/*
 * Shows one BaseConfig as a framed, scrollable list of ten StatRows, each pairing two StateItems.
 * The constructor reads every value once, so the panel shows a snapshot, and a changed config
 * needs a new panel. Presses reach the list only within its bounds; releases always do. onDetach
 * disposes the frame and the list.
 */
package app.ui2;

import app.model.BaseConfig;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.frame.NinePatch;
import game.lottery.StateItem;
import javax.graphics.Graphics;

public class StatsPanel extends Sprite
{
    private NinePatch frame;
    private ListSprite rows;

    public StatsPanel(BaseConfig config) {
        // Fixed 300x288 size; the frame and the list are sized from it.
        this.setRect(this.posX, this.posY, 300, 288, this.alignment);
        this.frame = new NinePatch(this.loadImage("rect4.png", 5), this.getWidth(), this.getHeight());
        // The list is 32 pixels narrower than the frame and 16 pixels shorter than the panel.
        this.rows = new ListSprite(this.frame.getWidth() - 32, this.getHeight() - 16);
        // The two items without an icon use a -12 word offset, as in CharacterScreen's grid.
        StateItem maxHpItem = new StateItem(null, this.loadImage("word_state_maxhp.png", 7));
        maxHpItem.setValue(String.valueOf(config.getPortNumber()));
        maxHpItem.setWordOffset(-12);
        StateItem maxMpItem = new StateItem(null, this.loadImage("word_state_maxmp.png", 7));
        maxMpItem.setValue(String.valueOf(config.getRetryInterval()));
        maxMpItem.setWordOffset(-12);
        StateItem strItem = new StateItem(this.loadImage("icon_state_str.png", 6), this.loadImage("word_state_str.png", 7));
        strItem.setValue(String.valueOf(config.getContrast()));
        StateItem conItem = new StateItem(this.loadImage("icon_state_con.png", 6), this.loadImage("word_state_con.png", 7));
        conItem.setValue(String.valueOf(config.getSaturation()));
        StateItem spiItem = new StateItem(this.loadImage("icon_state_spi.png", 6), this.loadImage("word_state_spi.png", 7));
        spiItem.setValue(String.valueOf(config.getSharpness()));
        StateItem wisItem = new StateItem(this.loadImage("icon_state_wis.png", 6), this.loadImage("word_state_wis.png", 7));
        wisItem.setValue(String.valueOf(config.getGamma()));
        StateItem agiItem = new StateItem(this.loadImage("icon_state_agi.png", 6), this.loadImage("word_state_agi.png", 7));
        agiItem.setValue(String.valueOf(config.getHue()));
        StateItem lukItem = new StateItem(this.loadImage("icon_state_luk.png", 6), this.loadImage("word_state_luk.png", 7));
        lukItem.setValue(String.valueOf(config.getVolume()));
        StateItem atkItem = new StateItem(this.loadImage("icon_state_atk.png", 6), this.loadImage("word_state_atk.png", 7));
        atkItem.setValue(String.valueOf(config.getGainLevel()));
        StateItem magItem = new StateItem(this.loadImage("icon_state_mag.png", 6), this.loadImage("word_state_mag.png", 7));
        magItem.setValue(String.valueOf(config.getSliceCount()));
        StateItem defItem = new StateItem(this.loadImage("icon_state_def.png", 6), this.loadImage("word_state_def.png", 7));
        defItem.setValue(String.valueOf(config.getSliceWidth()));
        StateItem invItem = new StateItem(this.loadImage("icon_state_inv.png", 6), this.loadImage("word_state_inv.png", 7));
        invItem.setValue(String.valueOf(config.getSliceHeight()));
        StateItem hitItem = new StateItem(this.loadImage("icon_state_hit.png", 6), this.loadImage("word_state_hit.png", 7));
        hitItem.setValue(String.valueOf(config.getTileOffset()));
        StateItem avoItem = new StateItem(this.loadImage("icon_state_avo.png", 6), this.loadImage("word_state_avo.png", 7));
        avoItem.setValue(String.valueOf(config.getTileSpacing()));
        StateItem loadItem = new StateItem(this.loadImage("icon_state_load.png", 6), this.loadImage("word_state_load.png", 7));
        loadItem.setValue(String.valueOf(config.getTileMargin()));
        StateItem ratItem = new StateItem(this.loadImage("icon_state_rat.png", 6), this.loadImage("word_state_rat.png", 7));
        ratItem.setValue(String.valueOf(config.getBrightness()));
        StateItem windItem = new StateItem(this.loadImage("icon_state_wind.png", 6), this.loadImage("word_state_wind.png", 7));
        windItem.setValue(String.valueOf(config.getCacheSize()));
        StateItem fireItem = new StateItem(this.loadImage("icon_state_fire.png", 6), this.loadImage("word_state_fire.png", 7));
        fireItem.setValue(String.valueOf(config.getBufferSize()));
        StateItem waterItem = new StateItem(this.loadImage("icon_state_water.png", 6), this.loadImage("word_state_water.png", 7));
        waterItem.setValue(String.valueOf(config.getDelay()));
        StateItem soilItem = new StateItem(this.loadImage("icon_state_soil.png", 6), this.loadImage("word_state_soil.png", 7));
        soilItem.setValue(String.valueOf(config.getTempo()));
        // Rows are passed to the list top to bottom. The left items run from the two icon-less
        // ones through water, and the right ones from atk through soil. These are the same two
        // columns, with the same getters, as CharacterScreen's stat grid.
        this.rows.draw(new StatRow(maxHpItem, atkItem));
        this.rows.draw(new StatRow(maxMpItem, magItem));
        this.rows.draw(new StatRow(strItem, defItem));
        this.rows.draw(new StatRow(conItem, invItem));
        this.rows.draw(new StatRow(spiItem, hitItem));
        this.rows.draw(new StatRow(wisItem, avoItem));
        this.rows.draw(new StatRow(agiItem, loadItem));
        this.rows.draw(new StatRow(lukItem, ratItem));
        this.rows.draw(new StatRow(windItem, fireItem));
        this.rows.draw(new StatRow(waterItem, soilItem));
    }

    @Override
    public void press(int x, int y)
    {
        // Presses outside the list are ignored. release and onReleased are forwarded
        // unconditionally, so the list always learns of the release.
        if(this.rows.isInside(x, y)) {
            this.rows.press(x, y);
        }

    }

    @Override
    public void draw(Graphics g) {
        this.frame.place(this.getLeft(), this.getTop(), 20);
        this.frame.draw(g);
        // The list is centred on the frame and lifted 4 pixels.
        this.rows.place(this.frame.getPosX(), this.frame.getPosY() - 4, 3);
        this.rows.draw(g);
    }

    @Override
    public void release(int x, int y) {
        this.rows.release(x, y);
    }

    @Override
    public void onReleased(int x, int y)
    {
        this.rows.onReleased(x, y);
    }

    @Override
    protected void onDetach()
    {
        if(this.frame != null) {
            this.frame.dispose();
        }

        if(this.rows != null) {
            this.rows.dispose();
        }
    }
}
