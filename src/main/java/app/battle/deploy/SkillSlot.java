/*
 * One cell of the skill grid, which can be empty, hold a skill, or be locked. A single selected
 * flag is both the lock marker that draw paints and the isReady answer the list view checks on a
 * tap. bindSkill builds the icon, word-strip and overlay layers that draw needs. clear drops those
 * layers again, returning the slot to an empty, unlocked state.
 */
package app.battle.deploy;

import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import game.stats.BaseStats;
import javax.graphics.Graphics;

public class SkillSlot extends ListItem implements Clickable {
   private boolean selected;
   private SkillData skill;
   private ImageLayer iconImage;
   private ImageLayer wordImage;
   private ImageLayer lockImage;
   private ModeSprite lockOverlay;
   private ModeSprite frameBackground;
   private ModeSprite backgroundBox;

   public SkillSlot() {
      // The default cell is 58 by 64 px, while the grid steps cells 72 px apart, which leaves gaps
      // between them.
      super.setRect(super.posX, super.posY, 58, 64, super.alignment);
      this.lockImage = new ImageLayer(this.loadImage("lock.png", 5));
      this.backgroundBox = new ModeSprite(this.getWidth(), this.getHeight(), 1711276032);
      this.backgroundBox.setMode((byte)1);
   }

   public SkillSlot(int w, int h) {
      super.setRect(super.posX, super.posY, w, h, super.alignment);
      this.lockImage = new ImageLayer(this.loadImage("lock.png", 5));
      this.backgroundBox = new ModeSprite(this.getWidth(), this.getHeight(), 1711276032);
      this.backgroundBox.setMode((byte)1);
   }

   @Override
   public void open() {
   }

   /**
    * Replaces selected with the skill's visible flag, so a locked state set earlier through
    * setSelected is lost once a skill is bound. The bottom strip is as wide as the slot and 18 px
    * tall. frameBackground matches the icon's size so it covers the icon exactly.
    */
   public void bindSkill(SkillData data) {
      this.skill = data;
      this.selected = data.isVisible();
      this.iconImage = new ImageLayer(data.getIcon());
      this.lockOverlay = new ModeSprite(this.getWidth(), 18, -1090519040);
      this.lockOverlay.setMode((byte)1);
      this.wordImage = new ImageLayer(data.getWordIcon());
      this.frameBackground = new ModeSprite(this.iconImage.getWidth(), this.iconImage.getHeight(), 1711276032);
   }

   @Override
   public void draw(Graphics canvas) {
      if (this.getNormalImage()) {
         this.backgroundBox.place(this.getPosX() + 1, this.getPosY() + 1, 3);
      } else {
         this.backgroundBox.place(this.getPosX(), this.getPosY(), 3);
      }

      // With a skill bound, the icon hangs from the top of the background with a white outline.
      // Otherwise the empty background box is drawn and outlined instead.
      if (this.iconImage != null) {
         this.iconImage.place(this.backgroundBox.getPosX(), this.backgroundBox.getTop() + 2, 17);
         this.iconImage.draw(canvas);
         canvas.setRgb(0xffffff);
         canvas.strokeRect(this.iconImage.getLeft(), this.iconImage.getTop(), this.iconImage.getWidth(), this.iconImage.getHeight());
         // Type 0 skills show the word image on the bottom strip directly over the icon.
         if (this.skill.getType() == 0) {
            this.lockOverlay.place(this.backgroundBox.getPosX(), this.backgroundBox.getBottom(), 33);
            this.lockOverlay.draw(canvas);
            this.wordImage.place(this.lockOverlay.getPosX(), this.lockOverlay.getPosY(), 3);
            this.wordImage.draw(canvas);
         }
      } else {
         this.backgroundBox.draw(canvas);
         canvas.strokeRect(this.backgroundBox.getLeft(), this.backgroundBox.getTop(), this.backgroundBox.getWidth(), this.backgroundBox.getHeight());
      }

      // Skills of any other type get frameBackground laid over the icon first, then the same strip
      // and word image.
      if (this.skill != null && this.skill.getType() != 0 && this.iconImage != null) {
         this.frameBackground.place(this.iconImage.getPosX(), this.iconImage.getPosY(), 3);
         this.frameBackground.draw(canvas);
         this.lockOverlay.place(this.backgroundBox.getPosX(), this.backgroundBox.getBottom(), 33);
         this.lockOverlay.draw(canvas);
         this.wordImage.place(this.lockOverlay.getPosX(), this.lockOverlay.getPosY(), 3);
         this.wordImage.draw(canvas);
      }

      // A locked slot puts the lock at the icon's position with frameBackground beneath it. With
      // no skill bound, the lock goes at the centre of the empty box.
      if (this.selected) {
         if (this.iconImage != null) {
            this.lockImage.place(this.iconImage.getPosX(), this.iconImage.getPosY(), 3);
            this.frameBackground.place(this.iconImage.getPosX(), this.iconImage.getPosY(), 3);
            this.frameBackground.draw(canvas);
         } else {
            this.lockImage.place(this.backgroundBox.getPosX(), this.backgroundBox.getPosY(), 3);
         }

         this.lockImage.draw(canvas);
      }

   }

   @Override
   public void setEnabled(boolean hover) {
   }

   @Override
   public void close() {
   }

   @Override
   public boolean isEnabled() {
      return false;
   }

   @Override
   public BaseStats getSelectedItem() {
      return null;
   }

   public void setSelected(boolean on) {
      this.selected = on;
   }

   public boolean isReady() {
      return this.selected;
   }

   public SkillData getSkill() {
      return this.skill;
   }

   /**
    * Keeps backgroundBox and lockImage, which the constructor built. selected becomes false, so
    * the cleared slot is neither locked nor ready.
    */
   public void clear() {
      this.skill = null;
      this.iconImage = null;
      this.wordImage = null;
      this.lockOverlay = null;
      this.frameBackground = null;
      this.selected = false;
   }
}
