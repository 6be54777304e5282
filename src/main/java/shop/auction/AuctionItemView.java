/*
 * Draws one row of the auction list: a 664-wide row with an item card in a block, four heading
 * images and their values, filled from a MediaItem by bind(). draw() lays every element out from
 * the block's right edge on each frame. When item.getEnabled() is true, draw greys the title, adds
 * a fixed bracketed text and shows "--" in every value column in place of the labels. bind() must
 * run before the first draw, because draw reads the item and the labels that bind creates.
 */
package shop.auction;

import app.ui3.ListItem;
import app.data2.ColorUtil;
import app.model.MediaItem;
import game.stats.CharacterStats;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import ui.panel.GemLabel;
import app.ui.menu2.ItemCard;
import app.engine.GameCanvas;
import javax.graphics.Font;
import javax.graphics.Graphics;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

public class AuctionItemView extends ListItem {
   private MediaItem item;
   private ItemCard icon;
   private ImageLayer blockIcon;
   private ImageLayer nameIcon;
   private TextLabel titleLabel;
   private ImageLayer timeLeftIcon;
   private TextLabel sellerLabel;
   private ImageLayer sellerIcon;
   private TextLabel timeLabel;
   private ImageLayer priceIcon;
   private Sprite detailView;
   /**
    * An invisible sprite that serves only as the row's bounding box; every other element is placed
    * relative to it.
    */
   private AuctionItemView.TitleBar header;

   public AuctionItemView() {
      this.blockIcon = new ImageLayer(this.loadImage("block.png", 5));
      this.nameIcon = new ImageLayer(this.loadImage("word_name.png", 7));
      this.timeLeftIcon = new ImageLayer(this.loadImage("word_timeleft.png", 7));
      this.sellerIcon = new ImageLayer(this.loadImage("word_seller.png", 7));
      this.priceIcon = new ImageLayer(this.loadImage("word_cargoprice.png", 7));
      this.header = new AuctionItemView.TitleBar(664, this.blockIcon.getHeight());
      // The row takes its own size from the header: 664 wide by the height of the block image.
      super.setRect(super.posX, super.posY, this.header.getWidth(), this.header.getHeight(), super.alignment);
   }

   public void bind(MediaItem item) {
      this.item = item;
      this.icon = new ItemCard(item.getDevice());
      // Names under 13 bytes, as measured by Interpolator.byteLength, get font size 20; longer
      // ones get size 18.
      Font font = Interpolator.byteLength(item.getName()) < 13?Fonts.fontSize20:Fonts.fontSize18;
      StringBuffer titleText = new StringBuffer();
      titleText.append(item.getName());
      // A device reporting getSex() 7 is cast to CharacterStats, and a star count above 1 is
      // appended. For example, 3 stars gives the name, then the "¤c0c0c0" marker, then "[3]".
      if(item.getDevice().getSex() == 7) {
         CharacterStats fighter = (CharacterStats)item.getDevice();
         if(fighter.getStars() > 1) {
            titleText.append("¤c0c0c0");
            titleText.append("[" + (int)fighter.getStars() + "]");
         }
      }

      this.titleLabel = new TextLabel(font, titleText.toString());
      this.titleLabel.setBaseColor(ColorUtil.getColorValue(item.getType(), item.getFlags()));
      // sellerLabel holds the duration text and is drawn under the time-left heading. timeLabel
      // holds getTitle() and sits under the seller heading.
      this.sellerLabel = new TextLabel(Fonts.fontSize20, item.getDurationText());
      this.sellerLabel.setBaseColor(16777215);
      this.timeLabel = new TextLabel(Fonts.fontSize20, item.getTitle());
      this.timeLabel.setBaseColor(16777215);
      this.detailView = new GemLabel(item.getCount());
      ((GemLabel)this.detailView).toggleSwapped();
   }

   @Override
   public void draw(Graphics g) {
      // A highlighted row is drawn one pixel right and one pixel down.
      if(super.isHighlighted()) {
         this.header.place(super.getPosX() + 1, super.getPosY() + 1, 3);
      } else {
         this.header.place(super.getPosX(), super.getPosY(), 3);
      }

      this.blockIcon.place(this.header.getLeft() + 40, this.header.getPosY(), 3);
      this.blockIcon.draw(g);
      if(this.icon != null) {
         this.icon.place(this.blockIcon.getPosX(), this.blockIcon.getPosY(), 3);
         this.icon.draw(g);
      }

      // The headings sit at fixed offsets from the block's right edge: 16, 184, 312 and 464
      // pixels.
      this.nameIcon.place(this.blockIcon.getRight() + 16, this.header.getPosY(), 36);
      this.nameIcon.draw(g);
      this.timeLeftIcon.place(this.blockIcon.getRight() + 184, this.header.getPosY(), 36);
      this.timeLeftIcon.draw(g);
      this.sellerIcon.place(this.blockIcon.getRight() + 312, this.header.getPosY(), 36);
      this.sellerIcon.draw(g);
      this.priceIcon.place(this.blockIcon.getRight() + 464, this.header.getPosY(), 36);
      this.priceIcon.draw(g);
      // The title colour is set on every draw, in both branches, so the row tracks changes to
      // getEnabled() without another bind.
      if(this.item.getEnabled()) {
         this.titleLabel.setBaseColor(12632256);
         g.setFont(Fonts.fontSize18);
         g.setRgb(12632256);
         g.drawText("（已出售）", this.nameIcon.getRight() + 8, this.nameIcon.getPosY() - (Fonts.fontSize18.getLineHeight() >> 1) - 4, 20);
         g.setFont(Fonts.fontSize20);
         g.setRgb(16777215);
         g.drawText("--", this.timeLeftIcon.getLeft() + 96, this.header.getBottom() - 8, 40);
         g.drawText("--", this.sellerIcon.getLeft() + 112, this.header.getBottom() - 8, 40);
         g.drawText("--", this.header.getRight(), this.header.getBottom() - 8, 40);
         // Restores the canvas default font after the direct text calls.
         g.setFont(GameCanvas.defaultFont);
      } else {
         this.titleLabel.setBaseColor(ColorUtil.getColorValue(this.item.getType(), this.item.getFlags()));
         this.sellerLabel.place(this.timeLeftIcon.getLeft() + 96, this.header.getBottom() - 8, 40);
         this.sellerLabel.draw(g);
         this.timeLabel.place(this.sellerIcon.getLeft() + 112, this.header.getBottom() - 8, 40);
         this.timeLabel.draw(g);
         this.detailView.place(this.header.getRight(), this.header.getBottom() - 8, 40);
         this.detailView.draw(g);
      }

      // The title is drawn in both states, after the value columns.
      this.titleLabel.place(this.nameIcon.getPosX() + 4, this.header.getBottom() - 8, 36);
      this.titleLabel.draw(g);
   }

   public MediaItem getItem() {
      return this.item;
   }

   private class TitleBar extends Sprite {
      public TitleBar(int width, int height) {
         super.setRect(super.posX, super.posY, width, height, super.alignment);
      }

      @Override
      public void draw(Graphics g) {
      }
   }
}
