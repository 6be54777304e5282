/*
 * Shows one mail in a 480-wide ItemPanel: a fixed heading, the sender, the date, and a content
 * panel that stacks the subject, the wrapped description and a grid of attachment cards. Close,
 * reply and delete buttons only run callbacks the owner registers. setMail pushes the Playlist
 * into the sender, date and content panels; until then their labels are absent and are skipped
 * when drawing. Pressing and then releasing on an attachment opens a confirm dialog. Its Confirm
 * sends the mail number and item id, then removes the card on a success reply or broadcasts an
 * error.
 */
package app.mail.compose;

import app.ui.listener3.Callback;
import app.ui.widget.button.ButtonBase;
import app.ui3.ListItem;
import app.data2.ColorUtil;
import app.model.Playlist;
import game.stats.BaseStats;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.PanelFrame;
import app.ui.ItemPanel;
import app.ui.FrameButton;
import app.ui.dialog.card.LevelCard;
import game.ui.panel.ItemInfoScreen;
import protocol.command.IntPairCommand13;

import app.audio.SoundEffects;

import app.game4.GameMain;

import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import app.engine.Component;
import app.engine.GameCanvas;

import net.prinono.MessageHandler;

import app.sprite.ContainerSprite;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MailDetailView
  extends ItemPanel
{
  private Playlist mail;
  /**
   * Field initializers run after super(480), so these panels can read this view's width;
   * MailContentPanel sizes itself from it.
   */
  private MailTitlePanel titlePanel = new MailTitlePanel();
  private MailContentPanel contentPanel = new MailContentPanel();
  private MailSenderPanel senderPanel = new MailSenderPanel();
  private MailDatePanel datePanel = new MailDatePanel();
  /**
   * Run by the close button. It is set through removeItem, which only stores it.
   */
  private Callback removeListener;
  private Callback deleteListener;
  private Callback replyListener;
  
  public MailDetailView()
  {
    super(480);
    addItem(this.titlePanel);
    setRightPanel(this.contentPanel);
    setTopPanel(this.senderPanel);
    setBottomPanel(this.datePanel);
    addItem(new CloseButton());
    addItem(new ReplyButton());
    addItem(new DeleteButton());
  }
  
  public void setMail(Playlist mail)
  {
    this.mail = mail;
    this.contentPanel.setMail(mail);
    this.senderPanel.setMail(mail);
    this.datePanel.setMail(mail);
  }
  
  public void removeItem(Callback listener)
  {
    this.removeListener = listener;
  }
  
  public void setReplyListener(Callback listener)
  {
    this.replyListener = listener;
  }
  
  public void setDeleteListener(Callback listener)
  {
    this.deleteListener = listener;
  }
  
  /**
   * Counts the cards left in the grid, so the count drops as claims succeed. The grid only exists
   * after setMail, so call setMail first.
   */
  public boolean hasAttachments()
  {
    return this.contentPanel.attachmentArea.grid.getCount() > 0;
  }
  
  private class DeleteButton
    extends FrameButton
  {
    @Override
    public Image loadIcon()
    {
      return loadImage("word_delete.png", 7);
    }
    
    @Override
    public void onClaim()
    {
      SoundEffects.playSound((byte)4, 1);
      // With no listener registered, the button only plays its sound.
      if (MailDetailView.this.deleteListener != null) {
        MailDetailView.this.deleteListener.onAction();
      }
    }
  }
  
  private class CloseButton
    extends FrameButton
  {
    @Override
    public Image loadIcon()
    {
      return loadImage("word_close.png", 7);
    }
    
    @Override
    public void onClaim()
    {
      SoundEffects.playSound((byte)3, 1);
      if (MailDetailView.this.removeListener != null) {
        MailDetailView.this.removeListener.onAction();
      }
    }
  }
  
  /**
   * 64 px narrower than the view and 312 px high. Its three children are laid out again on every
   * draw.
   */
  private class MailContentPanel
    extends Sprite
  {
    private MailThemePanel themePanel;
    private MailSummaryPanel summaryPanel;
    private MailAttachmentArea attachmentArea;
    private Playlist mail;
    
    public MailContentPanel()
    {
      // setRect must run before the children are built, because their constructors read this
      // panel's width.
      setRect(this.posX, this.posY, MailDetailView.this.getWidth() - 64, 312, this.alignment);
      this.themePanel = new MailThemePanel();
      this.summaryPanel = new MailSummaryPanel();
      this.attachmentArea = new MailAttachmentArea();
    }
    
    /**
     * A 28 px row with the theme icon, a rule line and the mail subtitle.
     */
    private class MailThemePanel
      extends Sprite
    {
      private ImageLayer icon;
      private TextLabel themeLabel;
      private ImageLayer line;
      
      public MailThemePanel()
      {
        setRect(this.posX, this.posY, MailContentPanel.this.getWidth(), 28, this.alignment);
        this.icon = new ImageLayer(loadImage("word_theme.png", 7));
        this.line = new ImageLayer(loadImage("line5.png", 5));
      }
      
      public void setMail(Playlist mail)
      {
        // Each call builds a fresh label that replaces the previous mail's subtitle.
        this.themeLabel = new TextLabel(Fonts.fontSize18, mail.getSubtitle());
        this.themeLabel.setBaseColor(16777215);
      }
      
      @Override
      public void draw(Graphics g)
      {
        this.icon.place(getLeft() + 24, getPosY(), 3);
        this.icon.draw(g);
        // The line starts 16 px right of the icon, and the subtitle sits 16 px inside the line,
        // level with the icon.
        this.line.place(this.icon.getRight() + 16, getBottom(), 36);
        this.line.draw(g);
        if (this.themeLabel != null)
        {
          this.themeLabel.place(this.line.getLeft() + 16, this.icon.getPosY(), 6);
          this.themeLabel.draw(g);
        }
      }
    }
    
    /**
     * Only presses inside the attachment area are forwarded. release and onReleased pass through
     * unconditionally, so a drag that began there can finish after the pointer leaves it.
     */
    @Override
    public void press(int x, int y)
    {
      if (this.attachmentArea.isInside(x, y)) {
        this.attachmentArea.press(x, y);
      }
    }
    
    public void setMail(Playlist mail)
    {
      this.mail = mail;
      this.themePanel.setMail(mail);
      this.summaryPanel.setMail(mail);
      this.attachmentArea.setAttachments(mail);
    }
    
    @Override
    public void draw(Graphics g)
    {
      // Each part is placed 8 px below the previous one's bottom, so a height change in one pushes
      // down everything under it.
      this.themePanel.place(getLeft(), getTop(), 20);
      this.themePanel.draw(g);
      this.summaryPanel.place(this.themePanel.getLeft(), this.themePanel.getBottom() + 8, 20);
      this.summaryPanel.draw(g);
      this.attachmentArea.place(this.summaryPanel.getLeft(), this.summaryPanel.getBottom() + 8, 20);
      this.attachmentArea.draw(g);
    }
    
    @Override
    public void release(int x, int y)
    {
      this.attachmentArea.release(x, y);
    }
    
    @Override
    public void onReleased(int x, int y)
    {
      this.attachmentArea.onReleased(x, y);
    }
    
    /**
     * A 120 px block holding an icon, three rule lines and the description wrapped across them.
     */
    private class MailSummaryPanel
      extends Sprite
    {
      private ImageLayer icon;
      private ImageLayer line1;
      private ImageLayer line2;
      private ImageLayer line3;
      private TextLabel label;
      
      public MailSummaryPanel()
      {
        setRect(this.posX, this.posY, MailContentPanel.this.getWidth(), 120, this.alignment);
        this.icon = new ImageLayer(loadImage("word_context.png", 7));
        this.line1 = new ImageLayer(loadImage("line9.png", 5));
        this.line2 = new ImageLayer(loadImage("line9.png", 5));
        this.line3 = new ImageLayer(loadImage("line9.png", 5));
      }
      
      public void setMail(Playlist mail)
      {
        // The wrap width is the line width minus 32. Together with the 16 px indent used when the
        // label is placed, this keeps 16 px clear at each end.
        this.label = new TextLabel(Fonts.fontSize18, mail.getDescription(), this.line1.getWidth() - 32, 19);
        this.label.setBaseColor(16777215);
      }
      
      @Override
      public void draw(Graphics g)
      {
        this.icon.place(getLeft() + 24, getTop() + 8, 17);
        this.icon.draw(g);
        // With the fixed height of 120 this gives 40, so the tops of the three lines are 40 px
        // apart.
        int lineSpacing = getHeight() / 3;
        this.line1.place(this.icon.getRight() + 16, this.icon.getBottom() + 4, 36);
        this.line1.draw(g);
        this.line2.place(this.line1.getLeft(), this.line1.getTop() + lineSpacing, 36);
        this.line2.draw(g);
        this.line3.place(this.line2.getLeft(), lineSpacing + this.line2.getTop(), 36);
        this.line3.draw(g);
        if (this.label != null)
        {
          this.label.place(this.line1.getLeft() + 16, this.icon.getPosY() - 10, 20);
          this.label.draw(g);
        }
      }
    }
    
    /**
     * A 144 px area with a title strip and the attachment grid. pressedItem carries the card
     * touched on press to the matching release.
     */
    private class MailAttachmentArea
      extends Sprite
    {
      private ContainerSprite grid;
      private AttachmentItem pressedItem;
      private int itemWidth = 96;
      private ImageLayer nameStrip;
      private ImageLayer titleIcon;
      
      public MailAttachmentArea()
      {
        setRect(this.posX, this.posY, MailContentPanel.this.getWidth(), 144, this.alignment);
        this.nameStrip = new ImageLayer(loadImage("name_strip.png", 5));
        this.titleIcon = new ImageLayer(loadImage("word_title_attachment.png", 7));
      }
      
      @Override
      public void press(int x, int y)
      {
        if ((this.grid != null) && (this.grid.isInside(x, y)))
        {
          this.grid.press(x, y);
          // childAt returns null over a gap. The cast holds because setAttachments only adds
          // AttachmentItem children.
          AttachmentItem item = (AttachmentItem)this.grid.childAt(x, y);
          if (item != null)
          {
            item.setHighlighted(true);
            this.pressedItem = item;
          }
        }
      }
      
      /**
       * Builds a new grid per mail, replacing the old one. Its width is 96 px per card, capped at
       * the area's width: three cards give 288 px, and no items give 0.
       */
      public void setAttachments(Playlist mail)
      {
        BaseStats[] items = mail.getItems();
        this.grid = new ContainerSprite(Math.min(getWidth(), items.length * this.itemWidth), 120);
        for (int i = 0; i < items.length; i++)
        {
          AttachmentItem item = new AttachmentItem(items[i]);
          this.grid.addChild(item);
        }
      }
      
      @Override
      public void draw(Graphics g)
      {
        this.nameStrip.place(getLeft() - 24, getTop(), 20);
        this.nameStrip.draw(g);
        this.titleIcon.place(this.nameStrip.getLeft() + 24, this.nameStrip.getPosY(), 6);
        this.titleIcon.draw(g);
        if (this.grid != null)
        {
          this.grid.place(this.nameStrip.getLeft() + 24, this.nameStrip.getBottom() + 8, 20);
          this.grid.draw(g);
        }
      }
      
      @Override
      public void release(int x, int y)
      {
        if (this.grid != null)
        {
          this.grid.release(x, y);
          // A drag of more than 8 pixels (hasChildAt) scrolls the grid and drops the pressed item
          // unopened.
          if (this.grid.hasChildAt(x) && this.pressedItem != null) {
            this.pressedItem.setHighlighted(false);
            this.pressedItem = null;
          }
        }
        // A card that is still pressed opens the confirm dialog only if it is selectable and the
        // release lands on it. Its highlight is cleared either way.
        if (this.pressedItem != null)
        {
          if ((this.pressedItem.isSelectable()) && (this.pressedItem.isInside(x, y)))
          {
            SoundEffects.playSound((byte)4, 1);
            GameMain.pushScreen(new AttachmentConfirmDialog(this.pressedItem));
          }
          this.pressedItem.setHighlighted(false);
        }
      }
      
      @Override
      public void onReleased(int x, int y)
      {
        if (this.grid != null) {
          this.grid.onReleased(x, y);
        }
      }
      
      /**
       * A screen pushed over the mail view. It shows a frame centred on the display, with Details,
       * Confirm and Cancel buttons in a row and a shaded message naming the attachment.
       */
      private class AttachmentConfirmDialog
        extends Component
      {
        private final int itemWidth = 96;
        private AttachmentItem item;
        private PanelFrame frame;
        private ButtonBase[] buttons;
        private TextLabel message;
        private ModeSprite shade;
        
        public AttachmentConfirmDialog(AttachmentItem item)
        {
          this.item = item;
          this.frame = new PanelFrame(168);
          this.buttons = new ButtonBase[3];
          this.buttons[0] = new DetailButton();
          this.buttons[1] = new ConfirmButton();
          this.buttons[2] = new CancelButton();
          // The item name is enclosed between two '¤' marks. The first is followed by the
          // ColorUtil hex for the item's sex and star, the second by ffffff, and all of it is part
          // of the sentence given to TextLabel.
          StringBuffer buffer = new StringBuffer().append("将附件[").append('¤').append(ColorUtil.getColorHex(item.getStats().getSex(), item.getStats().getStar())).append(item.getStats().getText()).append('¤').append("ffffff").append("]收至背包中，确定吗？");
          // The text wraps at 14/16 of the frame width and is placed one sixteenth in from the
          // frame's left, leaving a one-sixteenth margin on each side.
          this.message = new TextLabel(Fonts.fontSize20, buffer.toString(), this.frame.getWidth() * 14 / 16, 4);
          this.message.setBaseColor(16777215);
          // As wide as the frame and 24 px taller than the wrapped message.
          this.shade = new ModeSprite(this.frame.getWidth(), this.message.getHeight() + 24, -452984832);
        }
        
        @Override
        public void onRemoved()
        {
          if (this.frame != null) {
            this.frame.dispose();
          }
          if (this.shade != null) {
            this.shade.dispose();
          }
          if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; i++) {
              this.buttons[i].dispose();
            }
          }
        }
        
        @Override
        public void press(int x, int y)
        {
          // Only the first button containing the point is selected.
          for (int i = 0; i < this.buttons.length; i++) {
            if (this.buttons[i].isInside(x, y))
            {
              this.buttons[i].setSelected(true);
              break;
            }
          }
        }
        
        @Override
        public void draw(Graphics g)
        {
          // Shifting right by one halves the screen size, which centres the frame.
          this.frame.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
          this.frame.draw(g);
          for (int i = 0; i < this.buttons.length; i++)
          {
            // The buttons are 96 px apart and centred on the frame. With three buttons the offset
            // is -144 + 48 + i*96, giving -96, 0 and +96 from the centre, 8 px above the frame's
            // bottom.
            this.buttons[i].place(this.frame.getPosX() - (this.buttons.length * 96 >> 1) + 48 + i * 96, this.frame.getBottom() - 8, 33);
            this.buttons[i].draw(g);
          }
          // getIconY reads the first button's top, so the shade and message must be placed after
          // the buttons in the same pass.
          this.shade.place(this.frame.getPosX(), getIconY(), 3);
          this.shade.draw(g);
          this.message.place(this.frame.getLeft() + (this.frame.getWidth() >> 4), getIconY() + 8, 6);
          this.message.draw(g);
        }
        
        @Override
        public void release(int x, int y)
        {
          // Every button under the point is claimed, and all buttons are deselected on each
          // release. A press that slides off its button therefore fires nothing.
          for (int i = 0; i < this.buttons.length; i++)
          {
            if (this.buttons[i].isInside(x, y)) {
              this.buttons[i].onClaim();
            }
            this.buttons[i].setSelected(false);
          }
        }
        
        public int getIconY()
        {
          // Shift binds more loosely than minus, so this halves the gap between the frame top and
          // the first button's top. A frame top of 100 and a button top of 200 give 150.
          return this.frame.getTop() + (this.buttons[0].getTop() - this.frame.getTop() >> 1);
        }
        
        /**
         * Handles the reply to the claim. The command ConfirmButton sends is (byte)-118, which
         * read as an unsigned byte is 256 - 118 = 138, the key returned by prepare.
         */
        private class AttachmentResponseHandler
          implements MessageHandler
        {
          @Override
          public String prepare()
          {
            return String.valueOf(138);
          }
          
          @Override
          public void handle(ByteArrayInputStream stream)
          {
            // Unregistered before reading, so each registration handles one reply.
            GameMain.screenFont.unregisterHandler(prepare());
            try
            {
              ExtendedDataInput input = new ExtendedDataInput(stream);
              // Code 0 removes the claimed card and resets the grid. Codes 1, 2 and 3 broadcast a
              // mail error, a full-backpack notice or an attachment error. Any other code only
              // closes the stream.
              switch (input.readByte())
              {
              case 0: 
                SoundEffects.playSound((byte)6, 1);
                MailAttachmentArea.this.grid.removeChild(AttachmentConfirmDialog.this.item);
                MailAttachmentArea.this.grid.reset();
                break;
              case 1: 
                Fonts.broadcastMessage("邮件信息错误！", 2);
                break;
              case 2: 
                Fonts.broadcastMessage("您的背包满了，赶快去扩充背包吧！", 2);
                break;
              case 3: 
                Fonts.broadcastMessage("附件信息错误！", 2);
              }
              input.close();
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            // This sits outside the try, so the wait screen opened by ConfirmButton is hidden even
            // when reading throws.
            Fonts.hideWaitScreen();
          }
        }
        
        private class CancelButton
          extends FrameButton
        {
          @Override
          public Image loadIcon()
          {
            return loadImage("word_cancel.png", 7);
          }
          
          @Override
          public void onClaim()
          {
            SoundEffects.playSound((byte)3, 1);
            GameMain.pushScreen((Component)null);
          }
        }
        
        private class ConfirmButton
          extends FrameButton
        {
          @Override
          public Image loadIcon()
          {
            return loadImage("word_confirm.png", 7);
          }
          
          @Override
          public void onClaim()
          {
            // The dialog is removed and the handler registered before the request goes out, so a
            // handler is in place when the reply arrives.
            GameMain.removeScreen(AttachmentConfirmDialog.this);
            SoundEffects.playSound((byte)4, 1);
            Fonts.showWaitScreen();
            GameMain.screenFont.registerHandler(new AttachmentResponseHandler());
            try
            {
              ByteArrayOutputStream stream = new ByteArrayOutputStream();
              ExtendedDataOutput output = new ExtendedDataOutput(stream);
              // The payload is two ints: the mail's number, then the attachment's getMp value.
              // This is the same pair DetailButton passes to ItemInfoScreen.
              output.writeInt(MailContentPanel.this.mail.getNumber());
              output.writeInt(AttachmentConfirmDialog.this.item.getStats().getMp());
              byte[] data = stream.toByteArray();
              output.close();
              stream.close();
              GameMain.screenFont.sendCommandWithData((byte)-118, data);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
        
        private class DetailButton
          extends FrameButton
        {
          @Override
          public Image loadIcon()
          {
            return loadImage("word_detailed.png", 7);
          }
          
          @Override
          public void onClaim()
          {
            SoundEffects.playSound((byte)4, 1);
            GameMain.pushScreen(new ItemInfoScreen(new IntPairCommand13(MailContentPanel.this.mail.getNumber(), AttachmentConfirmDialog.this.item.getStats().getMp())));
          }
        }
      }
      
      /**
       * A 96 px grid cell, matching itemWidth, whose height is the card's plus 8. Highlight,
       * selectability and stats are all delegated to its LevelCard.
       */
      private class AttachmentItem
        extends ListItem
      {
        private LevelCard card = new LevelCard();
        
        public AttachmentItem(BaseStats stats)
        {
          this.card.bind(stats);
          setRect(this.posX, this.posY, 96, this.card.getHeight() + 8, this.alignment);
        }
        
        @Override
        public void draw(Graphics g)
        {
          this.card.place(getPosX(), getPosY(), 3);
          this.card.draw(g);
        }
        
        @Override
        public void setHighlighted(boolean highlighted)
        {
          this.card.setHighlighted(highlighted);
        }
        
        public BaseStats getStats()
        {
          return this.card.getSelectedItem();
        }
        
        @Override
        public boolean isSelectable()
        {
          return this.card.isSelectable();
        }
      }
    }
  }
  
  /**
   * Gets its size only in setMail, from the DateLabel. Before that, draw shows nothing.
   */
  private class MailDatePanel
    extends Sprite
  {
    private DateLabel dateLabel;
    
    public void setMail(Playlist mail)
    {
      this.dateLabel = new DateLabel(Fonts.fontSize20, mail.getTimestamp());
      setRect(this.posX, this.posY, this.dateLabel.getWidth(), this.dateLabel.getHeight(), this.alignment);
    }
    
    @Override
    public void draw(Graphics g)
    {
      if (this.dateLabel != null)
      {
        // Placed 4 px above this panel's top, and DateLabel draws 4 px higher again, so the text
        // sits 8 px above the panel.
        this.dateLabel.place(getLeft(), getTop() - 4, 20);
        this.dateLabel.draw(g);
      }
    }
  }
  
  /**
   * Fixed at 160 by 24 px. The name label is only created when the mail's title is non-null.
   */
  private class MailSenderPanel
    extends Sprite
  {
    private TextLabel nameLabel;
    private ImageLayer fromIcon;
    
    public MailSenderPanel()
    {
      setRect(this.posX, this.posY, 160, 24, this.alignment);
      this.fromIcon = new ImageLayer(loadImage("word_from.png", 7));
    }
    
    public void setMail(Playlist mail)
    {
      if (mail.getTitle() != null)
      {
        this.nameLabel = new TextLabel(Fonts.fontSize18, mail.getTitle());
        this.nameLabel.setBaseColor(16777215);
      }
    }
    
    @Override
    public void draw(Graphics g)
    {
      this.fromIcon.place(getLeft(), getPosY(), 6);
      this.fromIcon.draw(g);
      if (this.nameLabel != null)
      {
        this.nameLabel.place(this.fromIcon.getRight() + 24, this.fromIcon.getPosY(), 6);
        this.nameLabel.draw(g);
      }
    }
  }
  
  private class MailTitlePanel
    extends Sprite
  {
    private ImageLayer thumbtack;
    private TextLabel titleLabel;
    
    public MailTitlePanel()
    {
      this.thumbtack = new ImageLayer(loadImage("thumbtack.png", 6));
      this.titleLabel = new TextLabel(Fonts.fontSize20Bold, "邮件信息");
      this.titleLabel.setBaseColor(16777215);
      // Width is the label plus the thumbtack plus a 16 px gap.
      setRect(this.posX, this.posY, this.titleLabel.getWidth() + this.thumbtack.getWidth() + 16, this.titleLabel.getHeight(), this.alignment);
    }
    
    @Override
    public void draw(Graphics g)
    {
      this.thumbtack.place(getLeft(), getPosY() + 4, 36);
      this.thumbtack.draw(g);
      this.titleLabel.place(getRight(), getPosY(), 10);
      this.titleLabel.draw(g);
    }
  }
  
  private class ReplyButton
    extends FrameButton
  {
    @Override
    public Image loadIcon()
    {
      return loadImage("word_reply.png", 7);
    }
    
    @Override
    public void onClaim()
    {
      // Plays the same sound as Delete. The reply listener is optional.
      SoundEffects.playSound((byte)4, 1);
      if (MailDetailView.this.replyListener != null) {
        MailDetailView.this.replyListener.onAction();
      }
    }
  }
}
