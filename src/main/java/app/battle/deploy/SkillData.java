/*
 * Holds one skill record that setters fill from a server reply. Once those setters have run,
 * loadImages resolves the icon, word image and description from the record's tier and type.
 */
package app.battle.deploy;

import app.battle6.AssetPreloader;
import app.battle6.ImageLoader;
import javax.graphics.Image;

public class SkillData {
   /**
    * Starts as true, but the list and buy replies always overwrite it with the record's boolean
    * field.
    */
   private boolean visible = true;
   private byte type;
   private long skillId;
   private long cooldown;
   private String name;
   private String description;
   private int tier;
   private Image icon;
   private Image wordIcon;

   public long getSkillId() {
      return this.skillId;
   }

   public void setType(byte type) {
      this.type = type;
   }

   public void setTier(int tier) {
      this.tier = tier;
   }

   public void setSkillId(long skillId) {
      this.skillId = skillId;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public int getTier() {
      return this.tier;
   }

   public void setCooldown(long cooldown) {
      this.cooldown = cooldown;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getName() {
      return this.name;
   }

   public String getDescription() {
      return this.description;
   }

   public byte getType() {
      return this.type;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public Image getIcon() {
      return this.icon;
   }

   public Image getWordIcon() {
      return this.wordIcon;
   }

   /**
    * Needs tier and type to be set first. The icon number is the tier divided by ten, except tier
    * 80, which keeps its own value. Tier 34 gives icon_3.png and word_34.png, while tier 80 gives
    * icon_80.png and word_80.png. Any type other than 0 gets the default pair whatever the tier.
    * The description is looked up by tier in every case.
    */
   public void loadImages() {
      int dir;
      switch (this.getTier()) {
         case 80:
            dir = this.getTier();
            break;
         default:
            dir = this.getTier() / 10;
      }

      switch (this.getType()) {
         case 0:
            this.icon = ImageLoader.acquireImage("icon_" + dir + ".png", 48);
            this.wordIcon = ImageLoader.acquireImage("word_" + this.getTier() + ".png", 48);
            break;
         default:
            this.icon = ImageLoader.acquireImage("icon_default.png", 48);
            this.wordIcon = ImageLoader.acquireImage("word_default.png", 48);
      }

      this.setDescription(AssetPreloader.getAbilityText(this.getTier()));
   }
}
