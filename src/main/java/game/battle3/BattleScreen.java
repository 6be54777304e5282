/*
 * Builds a panel with a character stat list on its right and a one-line hint on top, and lets the
 * player flip the list between two views. setCards fills the list and shows the equip button.
 * Pressing that button swaps in the status button and toggles the list; pressing the status button
 * swaps back, so the pair acts as one toggle control.
 */
package game.battle3;

import app.audio.SoundEffects;
import app.model.ExtendedConfig;
import game.stats.CharacterStats;
import ui.panel.StatPanel;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.Sprite;

public class BattleScreen extends ItemPanel
{

  private ExtendedConfig context;
  private StatPanel cardList;
  private EquipButton equipButton;
  private StatusButton statusButton;

  public BattleScreen(ExtendedConfig data, int width, int height, int hintY) {
    super(width, height, 480, hintY);
    context = data;
    // The list spans the panel's full width, which getWidth reads back after the superclass
    // constructor has set it.
    cardList = new StatPanel(data, getWidth(), 345);
    equipButton = new EquipButton();
    statusButton = new StatusButton();
    setRightPanel(cardList);
    setTopPanel(new HintPanel());
  }

  public void setCards(CharacterStats[] cards)
  {
    cardList.setItems(cards);
    addItem(equipButton);
  }

  private class HintPanel extends Sprite {
    private TextLabel intro = new TextLabel(Fonts.fontSize16, "您可以在");
    private TextLabel titleLabel;
    private TextLabel noteLabel;

    public HintPanel() {
      intro.setBaseColor(16777215);

      titleLabel = new TextLabel(Font.createFont(0, 1, 18), "“装备界面”");
      titleLabel.setBaseColor(16777215);
      noteLabel = new TextLabel(Fonts.fontSize16, "为雇佣兵换上新装备！");
      noteLabel.setBaseColor(16777215);

      // The hint's box is as wide as the three labels laid end to end and as tall as the first
      // label, so draw can chain them on one line.
      setRect(posX, posY, intro.getWidth() + titleLabel.getWidth() + 
        noteLabel.getWidth(), 
        intro.getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g)
    {
      intro.place(getLeft(), getPosY(), 6);
      intro.draw(g);

      // Each label is placed at the right edge of the label before it, so its position depends on
      // the earlier place call in this same draw.
      titleLabel.place(intro.getRight(), intro.getPosY(), 6);
      titleLabel.draw(g);

      noteLabel.place(titleLabel.getRight(), titleLabel.getPosY(), 6);
      noteLabel.draw(g);
    }
  }

  private class EquipButton extends FrameButton
  {
    public EquipButton()
    {
    }

    @Override
    public Image loadIcon() {
      return loadImage("word_equip.png", 7);
    }

    @Override
    public void onClaim() {
      SoundEffects.playSound((byte)4, 1);
      // Removing this button before adding the other keeps only one of the pair in the panel at a
      // time.
      BattleScreen.this.removeItem(this);
      BattleScreen.this.addItem(BattleScreen.this.statusButton);
      BattleScreen.this.cardList.toggleView();
    }
  }

  private class StatusButton extends FrameButton
  {
    public StatusButton()
    {
    }

    @Override
    public Image loadIcon() {
      return loadImage("word_status.png", 7);
    }

    @Override
    public void onClaim() {
      SoundEffects.playSound((byte)4, 1);
      // Mirrors the equip button, so every press toggles the list once and hands control back to
      // the other button.
      BattleScreen.this.removeItem(this);
      BattleScreen.this.addItem(BattleScreen.this.equipButton);
      BattleScreen.this.cardList.toggleView();
    }
  }
}
