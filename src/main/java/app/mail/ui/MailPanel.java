/*
 * Pairs a scrolling list of LevelCards bound to item stats with a footer showing a coin count, a
 * confirmed or unconfirmed label and a detail string. The compact flag mirrors the layout: the
 * list aligns to the panel's left or right, and the footer swaps the sides of its count and detail
 * text. Presses and releases go to the list, which highlights the card under a press. A release on
 * a selectable card passes its stats to the select listener.
 */
package app.mail.ui;

import app.ui.listener3.ItemListener;
import app.digits.NumberLabelC;
import game.stats.BaseStats;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.dialog.card.LevelCard;

import app.audio.SoundEffects;

import app.game2.TimedBar;

import app.sprite.ImageLayer;
import app.sprite.ItemPanel;
import app.sprite.Sprite;

import javax.graphics.Graphics;

import java.util.Vector;

public class MailPanel
  extends Sprite
{
  private ItemListener selectListener;
  private MailFooter footer;
  private boolean compact;
  private MailList list;
  
  public MailPanel(boolean compact)
  {
    this.compact = compact;
    this.list = new MailList(280, 288, compact);
    this.footer = new MailFooter(compact);
    // The height is the list plus the footer minus 8: with the requested 288 and the footer's 72
    // that is 352. The width is the footer's 420.
    setRect(this.posX, this.posY, this.footer.getWidth(), this.list.getHeight() + this.footer.getHeight() - 8, this.alignment);
  }
  
  public void removeMail(int id)
  {
    // The loop runs while i is below list.onCloseClick(), re-evaluated each pass. The first card
    // whose stats' getMp equals id is passed to setRightPanel; with no match, nothing happens.
    for (int i = 0; i < this.list.onCloseClick(); i++)
    {
      // The cast assumes every item is a LevelCard, as addMail creates.
      LevelCard card = (LevelCard)this.list.getItem(i);
      if (card.getSelectedItem().getMp() == id)
      {
        this.list.setRightPanel(card);
        break;
      }
    }
  }
  
  @Override
  public void press(int x, int y)
  {
    if (this.list.isInside(x, y)) {
      this.list.press(x, y);
    }
  }
  
  public void setSelectListener(ItemListener listener)
  {
    this.selectListener = listener;
  }
  
  public void addMail(BaseStats stats)
  {
    // Each mail becomes a new LevelCard bound to the stats and handed to list.draw.
    LevelCard card = new LevelCard();
    card.bind(stats);
    this.list.draw(card);
  }
  
  public void setHeaderText(String text)
  {
    this.footer.setDetail(text);
  }
  
  @Override
  public void draw(Graphics g)
  {
    // Compact aligns the list to the panel's left; otherwise it aligns to the right.
    if (this.compact) {
      this.list.place(getLeft(), getTop(), 20);
    } else {
      this.list.place(getRight(), getTop(), 24);
    }
    this.list.draw(g);
    this.footer.place(getPosX(), getBottom(), 33);
    this.footer.draw(g);
  }
  
  public void setConfirmed(boolean confirmed)
  {
    this.footer.setConfirmed(confirmed);
  }
  
  public void setCount(int count)
  {
    this.footer.setCount(count);
  }
  
  @Override
  public void release(int x, int y)
  {
    this.list.release(x, y);
  }
  
  @Override
  public void onReleased(int x, int y)
  {
    this.list.onReleased(x, y);
  }
  
  public Vector getMails()
  {
    return this.list.getItems();
  }
  
  @Override
  public boolean isInside(int x, int y)
  {
    // Hit-testing uses the list and footer bounds, not the panel's own rectangle.
    return (this.list.isInside(x, y)) || (this.footer.isInside(x, y));
  }
  
  public boolean isConfirmed()
  {
    return this.footer.isConfirmed();
  }
  
  /**
   * selected carries the card touched on press to its release. flash is a bar beside the list that
   * starts when a release leaves the list scrolling.
   */
  private class MailList
    extends ItemPanel
  {
    private LevelCard selected;
    private boolean flipped;
    private TimedBar flash;
    
    public MailList(int width, int height, boolean compact)
    {
      super(width, height);
      super.setHGap(4);
      super.setVGap(12);
      // Its length is the list height minus 24, so 264 for a 288-high list.
      this.flash = new TimedBar(getHeight() - 24);
    }
    
    @Override
    public void press(int x, int y)
    {
      super.press(x, y);
      if (isScrolling())
      {
        // A card is picked only when isScrolling() holds after the superclass has handled the
        // press.
        this.selected = (LevelCard)itemAt(x, y);
        if (this.selected != null) {
          this.selected.setHighlighted(true);
        }
      }
    }
    
    public void select(BaseStats stats)
    {
      if (MailPanel.this.selectListener != null) {
        MailPanel.this.selectListener.onItemChosen(stats);
      }
    }
    
    @Override
    public void draw(Graphics g)
    {
      super.draw(g);
      // The bar is drawn only when the list has items: 2 px outside the left edge if flipped,
      // otherwise outside the right edge.
      if (!hasNoItems())
      {
        if (this.flipped) {
          this.flash.place(getLeft() - 2, getPosY(), 3);
        } else {
          this.flash.place(getRight() + 2, getPosY(), 3);
        }
        this.flash.adjust(getTop(), onGemClick().getTop(), getContentHeight(), getHeight(), getScrollOffset());
        this.flash.draw(g);
      }
    }
    
    @Override
    public void release(int x, int y)
    {
      super.release(x, y);
      if (this.selected != null)
      {
        // A release on the same selectable card plays sound 4, clears its highlight and reports
        // its stats. Otherwise only the highlight is cleared.
        if ((this.selected.isSelectable()) && (this.selected.isInside(x, y)))
        {
          SoundEffects.playSound((byte)4, 1);
          this.selected.setHighlighted(false);
          select(this.selected.getSelectedItem());
          this.selected = null;
        }
        if (this.selected != null) {
          this.selected.setHighlighted(false);
        }
      }
    }
    
    @Override
    public void onReleased(int x, int y)
    {
      super.onReleased(x, y);
      // A drag for which isDragBeyond holds drops the pressed card, so that gesture cannot select
      // it.
      if ((isDragBeyond(y)) && (this.selected != null))
      {
        this.selected.setHighlighted(false);
        this.selected = null;
      }
      if (isScrolling()) {
        this.flash.start();
      }
    }
  }
  
  /**
   * A 420 by 72 px footer. leftSide puts the coin icon and count on the right and the detail text
   * on the left; the other branch mirrors this.
   */
  private class MailFooter
    extends Sprite
  {
    private NumberLabelC countLabel;
    private boolean confirmed;
    private TextLabel detailLabel;
    private TextLabel confirmLabel;
    private ImageLayer frame;
    private ImageLayer coinIcon;
    private int count;
    private boolean leftSide;
    
    public MailFooter(boolean leftSide)
    {
      this.leftSide = leftSide;
      this.frame = new ImageLayer(loadImage("line11.png", 5));
      this.coinIcon = new ImageLayer(loadImage("icon_money.png", 6));
      this.countLabel = new NumberLabelC("0");
      this.confirmLabel = new TextLabel(Fonts.fontSize20, "未确认");
      this.confirmLabel.setBaseColor(16777215);
      this.detailLabel = new TextLabel(Fonts.fontSize20, "");
      this.detailLabel.setBaseColor(16777215);
      setRect(this.posX, this.posY, 420, 72, this.alignment);
    }
    
    public void setCount(int count)
    {
      this.count = count;
    }
    
    public void setDetail(String text)
    {
      this.detailLabel.setText(text);
    }
    
    @Override
    public void draw(Graphics g)
    {
      this.frame.place(getPosX(), getPosY(), 3);
      this.frame.draw(g);
      if (this.leftSide)
      {
        this.coinIcon.place(getRight() - 16, this.frame.getTop() - 2, 40);
        this.coinIcon.draw(g);
        // The count is laid out from the stored int on every draw, so setCount needs no other
        // update.
        this.countLabel.layout(String.valueOf(this.count), this.coinIcon.getLeft() - 16, this.coinIcon.getPosY(), 10);
        this.countLabel.draw(g);
        this.confirmLabel.place(getRight() - 24, this.frame.getBottom() + 4, 24);
        this.confirmLabel.draw(g);
        this.detailLabel.place(getLeft() + 128, this.frame.getBottom() + 4, 17);
        this.detailLabel.draw(g);
      }
      else
      {
        this.coinIcon.place(getLeft() + 16, this.frame.getTop() - 2, 36);
        this.coinIcon.draw(g);
        this.countLabel.layout(String.valueOf(this.count), this.coinIcon.getRight() + 16, this.coinIcon.getPosY(), 6);
        this.countLabel.draw(g);
        this.confirmLabel.place(getLeft() + 24, this.frame.getBottom() + 4, 20);
        this.confirmLabel.draw(g);
        this.detailLabel.place(getRight() - 128, this.frame.getBottom() + 4, 17);
        this.detailLabel.draw(g);
      }
    }
    
    public void setConfirmed(boolean confirmed)
    {
      this.confirmed = confirmed;
      // Confirmed shows 已确认 in green (0x00FF00). Otherwise it shows 未确认 in white, the state set at
      // construction.
      if (confirmed)
      {
        this.confirmLabel.setText("已确认");
        this.confirmLabel.setBaseColor(65280);
      }
      else
      {
        this.confirmLabel.setText("未确认");
        this.confirmLabel.setBaseColor(16777215);
      }
    }
    
    public boolean isConfirmed()
    {
      return this.confirmed;
    }
    
    @Override
    protected void onDetach()
    {
      // Only the count label is disposed when the footer detaches.
      if (this.countLabel != null) {
        this.countLabel.dispose();
      }
    }
  }
}
