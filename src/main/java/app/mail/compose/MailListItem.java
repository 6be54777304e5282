/*
 * Draws one row of a mail list: a caller-supplied background image, a mail icon, white "主题："
 * subject and "来自：" sender lines, and the timestamp in a size-18 DateLabel. setMail rebuilds all
 * three labels, so the same row can be re-bound to another mail.
 */
package app.mail.compose;

import app.ui3.ListItem;
import app.model.Playlist;
import app.battle6.Fonts;
import app.battle6.TextLabel;

import app.sprite.ImageLayer;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class MailListItem
  extends ListItem
{
  private Playlist mail;
  private TextLabel subjectLabel;
  private TextLabel fromLabel;
  private DateLabel dateLabel;
  private ImageLayer background;
  private ImageLayer mailIcon;
  
  public MailListItem(Image image, Playlist mail)
  {
    this.background = new ImageLayer(image);
    this.mailIcon = new ImageLayer(loadImage("icon_mail.png", 6));
    // setMail runs before setRect, but the row's size depends only on the background.
    setMail(mail);
    setRect(this.posX, this.posY, this.background.getWidth(), this.background.getHeight(), this.alignment);
  }
  
  public void setMail(Playlist mail)
  {
    this.mail = mail;
    this.subjectLabel = new TextLabel(Fonts.fontSize18, "主题：" + mail.getSubtitle());
    this.subjectLabel.setBaseColor(16777215);
    this.fromLabel = new TextLabel(Fonts.fontSize18, "来自：" + mail.getTitle());
    this.fromLabel.setBaseColor(16777215);
    this.dateLabel = new DateLabel(Fonts.fontSize18, mail.getTimestamp());
  }
  
  @Override
  public void draw(Graphics g)
  {
    // When selectable, the background and everything placed from it shift 1 px right and down.
    if (isSelectable()) {
      this.background.place(getPosX() + 1, getPosY() + 1, 3);
    } else {
      this.background.place(getPosX(), getPosY(), 3);
    }
    this.background.draw(g);
    this.mailIcon.place(this.background.getLeft() + 56, this.background.getPosY(), 3);
    this.mailIcon.draw(g);
    if (this.subjectLabel != null)
    {
      this.subjectLabel.place(this.mailIcon.getRight() + 32, this.background.getPosY() - 4, 36);
      this.subjectLabel.draw(g);
    }
    if (this.fromLabel != null)
    {
      // Uses the subject label's left from this same draw, so the sender lines up under the
      // subject.
      this.fromLabel.place(this.subjectLabel.getLeft(), this.background.getPosY() + 4, 20);
      this.fromLabel.draw(g);
    }
    if (this.dateLabel != null)
    {
      // The date is anchored 24 px in from the background's right edge.
      this.dateLabel.place(this.background.getRight() - 24, this.background.getPosY() + 4, 24);
      this.dateLabel.draw(g);
    }
  }
  
  public Playlist getMail()
  {
    return this.mail;
  }
}
