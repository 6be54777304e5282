package shop.auction;

import app.ui3.ListItem;
import app.data2.ColorUtil;
import app.model.MediaItem;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import ui.panel.GemLabel;
import app.ui.menu2.ItemCard;
import app.engine.GameCanvas;
import javax.graphics.Graphics;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

/**
 * One consign row; like the auction row but 520 wide with only name, time-left and price columns.
 */
public class ConsignItemView extends ListItem {
   private MediaItem item;
   private ItemCard icon;
   private ImageLayer blockIcon;
   private ImageLayer nameIcon;
   private TextLabel priceLabel;
   private ImageLayer timeLeftIcon;
   private ImageLayer priceIcon;
   private TextLabel sellerLabel;
   private Sprite detailView;
   private ConsignItemView.TitleBar header;

   public ConsignItemView() {
      this.blockIcon = new ImageLayer(this.loadImage("block.png", 5));
      this.nameIcon = new ImageLayer(this.loadImage("word_name.png", 7));
      this.timeLeftIcon = new ImageLayer(this.loadImage("word_timeleft.png", 7));
      this.priceIcon = new ImageLayer(this.loadImage("word_cargoprice.png", 7));
      // The 520 width sets the row size through the header, and the price column's right edge is
      // the header's right edge.
      this.header = new ConsignItemView.TitleBar(520, this.blockIcon.getHeight());
      super.setBounds(super.posX, super.posY, this.header.getWidth(), this.header.getHeight(), super.alignment);
   }

   public void bind(MediaItem item) {
      this.item = item;
      this.icon = new ItemCard(item.getDevice());
      // Names measuring 13 or more get the compact font.
      if(Interpolator.measure(item.getName()) < 13) {
         this.priceLabel = new TextLabel(Fonts.regular, item.getName());
      } else {
         this.priceLabel = new TextLabel(Fonts.compact, item.getName());
      }

      this.priceLabel.setColor(ColorUtil.getNameColor(item.getType(), item.getFlags()));
      this.sellerLabel = new TextLabel(Fonts.regular, item.getDurationText());
      this.sellerLabel.setColor(16777215);
      this.detailView = new GemLabel(item.getCount());
      ((GemLabel)this.detailView).toggleSwapped();
   }

   @Override
   public void paint(Graphics g) {
      if(super.isPressed()) {
         this.header.setPosition(super.getCenterX() + 1, super.getCenterY() + 1, 3);
      } else {
         this.header.setPosition(super.getCenterX(), super.getCenterY(), 3);
      }

      this.blockIcon.setPosition(this.header.getLeft() + 40, this.header.getCenterY(), 3);
      this.blockIcon.paint(g);
      if(this.icon != null) {
         this.icon.setPosition(this.blockIcon.getCenterX(), this.blockIcon.getCenterY(), 3);
         this.icon.draw(g);
      }

      this.nameIcon.setPosition(this.blockIcon.getRight() + 16, this.header.getCenterY(), 36);
      this.nameIcon.paint(g);
      this.timeLeftIcon.setPosition(this.blockIcon.getRight() + 184, this.header.getCenterY(), 36);
      this.timeLeftIcon.paint(g);
      this.priceIcon.setPosition(this.blockIcon.getRight() + 312, this.header.getCenterY(), 36);
      this.priceIcon.paint(g);
      // Sold rows show a gray name, a sold tag and "--" in the time and price columns.
      if(this.item.getEnabled()) {
         this.priceLabel.setColor(12632256);
         g.setFont(Fonts.compact);
         g.setRgb(12632256);
         // Unlike the auction row, there is no extra 4-pixel lift on the sold tag here.
         g.drawText("（已出售）", this.nameIcon.getRight() + 8, this.nameIcon.getCenterY() - (Fonts.compact.b() >> 1), 20);
         g.setFont(Fonts.regular);
         g.setRgb(16777215);
         g.drawText("--", this.timeLeftIcon.getLeft() + 96, this.header.getBottom() - 8, 40);
         g.drawText("--", this.header.getRight(), this.header.getBottom() - 8, 40);
         g.setFont(GameCanvas.defaultFont);
      } else {
         // The name color must be restored here because the sold branch changes the same label.
         this.priceLabel.setColor(ColorUtil.getNameColor(this.item.getType(), this.item.getFlags()));
         this.sellerLabel.setPosition(this.timeLeftIcon.getLeft() + 96, this.header.getBottom() - 8, 40);
         this.sellerLabel.paint(g);
         this.detailView.setPosition(this.header.getRight(), this.header.getBottom() - 8, 40);
         this.detailView.paint(g);
      }

      this.priceLabel.setPosition(this.nameIcon.getCenterX() + 4, this.header.getBottom() - 8, 36);
      this.priceLabel.paint(g);
   }

   public MediaItem getItem() {
      return this.item;
   }

   private class TitleBar extends Sprite {
      public TitleBar(int width, int height) {
         super.setBounds(super.posX, super.posY, width, height, super.alignment);
      }

      @Override
      public void paint(Graphics g) {
      }
   }
}
