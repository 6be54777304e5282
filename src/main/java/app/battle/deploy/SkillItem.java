/*
 * Grid slot view bound to an ExtendedConfig. bindSkill copies the config's colour ids and rank
 * into the SlotView base and builds a numeric badge and a name label. Draw shows the badge and
 * label only while the item is not selected; a selected item shows a lock icon instead.
 */
package app.battle.deploy;

import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.level.Level6Badge;
import app.model.ExtendedConfig;
import app.data2.ClassPalette;
import app.sprite.ImageLayer;
import app.ui2.SlotView;
import javax.graphics.Graphics;

public class SkillItem extends SlotView {
   private boolean selected;
   private ExtendedConfig skill;
   private Level6Badge labelText;
   private TextLabel countLabel;
   private ImageLayer lockIcon = new ImageLayer(this.loadImage("lock.png", 5));

   public void bindSkill(ExtendedConfig skill) {
      this.skill = skill;
      super.setColor(skill.getClothId(), skill.getHairId(), skill.getWeaponId());
      super.ensureIcons(Fonts.getRankLevel(skill.getFlags()));
      this.labelText = new Level6Badge();
      this.labelText.setText(String.valueOf(skill.getLineCount()));
      this.countLabel = new TextLabel(Fonts.fontSize18, skill.getName());
      // The name label's colour comes from the config's format id through ClassPalette.
      this.countLabel.setBaseColor(ClassPalette.getColorById(skill.getFormat()));
   }

   @Override
   public void draw(Graphics canvas) {
      super.draw(canvas);
      if (this.selected) {
         // The lock icon is anchored 8 px inside the strip's left and bottom edges.
         this.lockIcon.place(this.strip.getLeft() + 8, this.strip.getBottom() - 8, 36);
         this.lockIcon.draw(canvas);
      } else {
         if (this.labelText != null) {
            this.labelText.place(this.strip.getLeft() + 8, this.strip.getTop() + 4, 20);
            this.labelText.draw(canvas);
         }

         if (this.countLabel != null) {
            this.countLabel.place(this.strip.getPosX() - 2, this.strip.getBottom() - 6, 33);
            this.countLabel.draw(canvas);
         }
      }

   }

   public void setSelected(boolean on) {
      this.selected = on;
   }

   public ExtendedConfig getSkill() {
      return this.skill;
   }

   @Override
   public void clearIcons() {
      // Drops the bound config and both labels before the base cleanup. Draw then skips the labels
      // through its null checks until bindSkill runs again.
      this.skill = null;
      this.labelText = null;
      this.countLabel = null;
      super.clearIcons();
   }

   public boolean isSelected() {
      return this.selected;
   }
}
