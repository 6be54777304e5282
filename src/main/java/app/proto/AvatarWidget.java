/*
 * Draws a character avatar as a list item: a RoleShadowSprite built from the config's cloth, hair
 * and weapon ids, plus an optional ring, light, special effect and star rating chosen by
 * setSource. drawAt lays these parts out relative to the shadow's position. draw either calls
 * drawAt directly or, once setScale has made a matrix, renders into an offscreen image four times
 * the shadow's size and paints that image scaled and centred on the widget.
 */
package app.proto;

import android.graphics.Matrix;
import app.game4.GameMain;
import app.data2.BossData;
import app.model.BaseConfig;
import app.model.ExtendedConfig;
import game.effect.ReincarnationLight;
import game.effect.ReincarnationRing;
import app.effect.anim.SpecialEffectOne;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.ui.StarRating;

public class AvatarWidget extends ListItem {
    private ReincarnationRing ring;
    private ReincarnationLight light;
    private SpecialEffectOne effect;
    private StarRating stars;
    /**
     * Offscreen canvas four times the shadow's width and height, created only by setSource; the
     * scaled path of draw uses it, so setSource has to run before a scaled draw.
     */
    private javax.graphics.Image image;
    private javax.graphics.Graphics imageClip;
    private Matrix scaleMatrix;
    private float scaleX;
    private float scaleY;
    private RoleShadowSprite shadow;

    public AvatarWidget() {
        // With ids 0, 0, 0 and no config, there is no ring, light, effect, stars or offscreen
        // image until setSource is called.
        this.shadow = new RoleShadowSprite(0, 0, 0);
        super.setRect(super.posX, super.posY, this.shadow.getWidth(), this.shadow.getHeight(), super.alignment);
    }

    public AvatarWidget(BaseConfig config) {
        this.shadow = new RoleShadowSprite(config.getClothId(), config.getHairId(), config.getWeaponId());
        setSource(config);
        super.setRect(super.posX, super.posY, this.shadow.getWidth(), this.shadow.getHeight(), super.alignment);
    }

    private void drawAt(javax.graphics.Graphics g, int x, int y, int alignment) {
        this.shadow.place(x, y, alignment);
        if (this.ring != null) {
            // The ring is drawn before the shadow so the shadow covers it; light, effect and stars
            // are drawn after and sit on top.
            this.ring.place(this.shadow.getPosX() + 12, this.shadow.getBottom() + 2, 3);
            this.ring.draw(g);
        }
        this.shadow.draw(g);
        if (this.light != null) {
            this.light.place(this.shadow.getPosX() + 20, this.shadow.getBottom() + 52, 33);
            this.light.draw(g);
        }
        if (this.effect != null) {
            this.effect.drawAt(g, this.shadow.getPosX() + 1, this.shadow.getBottom() + 24, 33);
        }
        if (this.stars != null) {
            this.stars.place(this.shadow.getLeft() - 8, this.shadow.getBottom(), 36);
            this.stars.draw(g);
        }
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        if (this.scaleMatrix == null) {
            this.scaleMatrix = new Matrix();
        }
        this.scaleMatrix.setScale(scaleX, scaleY);
        // Only the reported size changes here: a 40 by 60 shadow at scales 0.5 and 1.5 reports 20
        // by 90, while drawing goes through the matrix.
        super.width = (int) (((float) this.shadow.getWidth()) * scaleX);
        super.height = (int) (((float) this.shadow.getHeight()) * scaleY);
    }

    public void setSource(BaseConfig config) {
        int mode = config.getVideoMode();
        if (config instanceof ExtendedConfig) {
            ExtendedConfig ext = (ExtendedConfig) config;
            // For an extended config, the rank level taken from the flags replaces the video mode.
            mode = Fonts.getRankLevel(ext.getFlags());
            if (BossData.getInstance().isSpecialTitle(ext.getFlags())) {
                this.effect = new SpecialEffectOne();
            }
            if (ext.getKind() > 0) {
                this.stars = new StarRating(ext.getKind());
            }
        }
        // Mode 0 or below gives no ring or light; when made, both are shrunk to 0.65 of their
        // size.
        if (mode > 0) {
            Matrix matrix = new Matrix();
            matrix.setScale(0.65f, 0.65f);
            this.ring = new ReincarnationRing(mode);
            this.light = new ReincarnationLight(mode);
            this.ring.transform(matrix);
            this.light.transform(matrix);
        }
        this.image = GameMain.createImage(this.shadow.getWidth() * 4, this.shadow.getHeight() * 4);
        this.imageClip = this.image.getGraphics();
    }

    @Override
    public void draw(javax.graphics.Graphics g) {
        if (this.scaleMatrix != null) {
            // Render into the offscreen image first, then draw that image scaled and centred on the widget.
            drawAt(this.imageClip, this.image.getWidth() >> 1, this.image.getHeight() >> 1, 3);
            g.setRgb(16776960);
            // Centres the scaled image on the widget: a 160-wide image at scaleX 0.5 is 80 wide,
            // so it starts 40 left of posX.
            int x = getPosX() - (((int) (((float) this.image.getWidth()) * this.scaleX)) / 2);
            int y = getPosY() - (((int) (((float) this.image.getHeight()) * this.scaleY)) / 2);
            g.translate(x, y);
            g.drawImageMatrix(this.image, this.scaleMatrix);
            g.translate(-x, -y);
            // Cleared after each scaled draw so the next frame starts from an empty canvas instead
            // of painting over this one.
            this.imageClip.clear();
            return;
        }
        drawAt(g, getPosX(), getPosY(), 3);
    }
}
