/*
 * Keeps a list of slot rows and shows one of them, the current row, under a header backdrop,
 * routing touch input and row swipes to it. addCard wraps items, skills or channels into slots and
 * fills rows of six, inserting each new row at the front; appendCard grows the last row instead.
 * press records the touch point, onReleased turns a horizontal move into a row switch through
 * pending, advanceRow runs the slide frame by frame and swaps rows when it ends, and release
 * activates the hit slot and sets currentIndex. A card must be added before drawing or input,
 * since both dereference currentRow.
 */
package game.battle.ui;

import app.battle3.SceneTransition;
import app.battle5.BattleScene;
import app.battle5.ItemMenuScreen;
import game.battle.action.LabItem;
import app.battle.skill.ItemButton;
import app.battle.skill.MagicButton;
import app.model.Channel;
import java.util.Vector;
import javax.graphics.Graphics;
import app.sprite.Sprite;

public class BattleSkillPanel
  extends Sprite
{
  /**
   * The only row drawn and given input; it is set by the first card added to an empty panel or by
   * advanceRow after a switch.
   */
  private BattleSlotRow currentRow;
  /**
   * Touch point of the last accepted press; onReleased measures the swipe distance from it.
   */
  private int lastX;
  private int lastY;
  /**
   * Flat slot position from the last release: the row index times rowLength plus the pressed slot
   * index.
   */
  private int currentIndex;
  /**
   * Set once a swipe is detected and cleared by the next accepted press.
   */
  private boolean dragging;
  /**
   * Set by every accepted release and cleared when the pressed slot reports isEnabled() false.
   */
  private boolean locked;
  /**
   * Slots per row for addCard, and the stride used for currentIndex.
   */
  private byte rowLength = 6;
  private Vector rows = new Vector();
  /**
   * Holds at most the one row waiting to replace currentRow; while it is non-empty, canInput is
   * false.
   */
  private Vector pending = new Vector();
  private BattleBackdrop header;
  /**
   * Passed to every new row as its gap between slots.
   */
  private short rowWidth;
  
  public BattleSkillPanel(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.header = new BattleBackdrop(paramInt2, paramInt3, paramInt4);
    this.rowWidth = ((short)paramInt1);
    
    // The panel takes the header's size, so its bounds follow the 898 by 32 backdrop.
    setRect(paramInt2, paramInt3, this.header.getWidth(), this.header.getHeight(), paramInt4);
  }
  
  public void setRowState(int paramInt)
  {
    if (this.currentRow != null) {
      this.currentRow.setState(paramInt);
    }
  }
  
  public void press(int paramInt1, int paramInt2)
  {
    if (canInput())
    {
      this.lastX = paramInt1;
      this.lastY = paramInt2;
      this.dragging = false;
      this.currentRow.press(paramInt1, paramInt2);
    }
  }
  
  /**
   * Fills the front row up to rowLength, then starts a new front row; the slot is an ItemButton at
   * x 0 on the header's y. currentRow changes only when the panel was empty, so later rows wait to
   * be swiped to.
   */
  public void addCard(ItemMenuScreen.ItemEntry paramItemEntry, SceneTransition paramSceneTransition, ItemMenuScreen paramItemMenuScreen)
  {
    if (this.rows.isEmpty())
    {
      BattleSlotRow localBattleSlotRow = new BattleSlotRow(this.rowWidth, this.header.getPosY());
      localBattleSlotRow.addItem(new ItemButton(paramItemEntry, paramSceneTransition, paramItemMenuScreen, 0, this.header.getPosY(), 10));
      this.rows.insertElementAt(localBattleSlotRow, 0);
      this.currentRow = localBattleSlotRow;
    }
    else if (((BattleSlotRow)this.rows.firstElement()).getCount() < this.rowLength)
    {
      ((BattleSlotRow)this.rows.firstElement()).addItem(new ItemButton(paramItemEntry, paramSceneTransition, paramItemMenuScreen, 0, this.header.getPosY(), 10));
      // A row that reaches six slots gets its wide right layout and state 2 at once; a row left
      // short needs collapseFirst for the same.
      if (((BattleSlotRow)this.rows.firstElement()).getCount() == this.rowLength)
      {
        ((BattleSlotRow)this.rows.firstElement()).layoutRightWide();
        ((BattleSlotRow)this.rows.firstElement()).setState(2);
        ((BattleSlotRow)this.rows.firstElement()).applyState();
      }
    }
    else
    {
      BattleSlotRow localBattleSlotRow = new BattleSlotRow(this.rowWidth, this.header.getPosY());
      localBattleSlotRow.addItem(new ItemButton(paramItemEntry, paramSceneTransition, paramItemMenuScreen, 0, this.header.getPosY(), 10));
      // Inserting at index 0 shifts every older row, currentRow included, one index up; for
      // example, after seven cards the front row holds one slot and currentRow, holding six, sits
      // at index 1.
      this.rows.insertElementAt(localBattleSlotRow, 0);
    }
  }
  
  /**
   * Same filling rule as the other overloads, for an already built slot.
   */
  public void addCard(BattleSkillSlot paramBattleSkillSlot)
  {
    if (this.rows.isEmpty())
    {
      BattleSlotRow localBattleSlotRow = new BattleSlotRow(this.rowWidth, this.header.getPosY());
      localBattleSlotRow.addItem(paramBattleSkillSlot);
      this.rows.insertElementAt(localBattleSlotRow, 0);
      this.currentRow = localBattleSlotRow;
    }
    else if (((BattleSlotRow)this.rows.firstElement()).getCount() < this.rowLength)
    {
      ((BattleSlotRow)this.rows.firstElement()).addItem(paramBattleSkillSlot);
      if (((BattleSlotRow)this.rows.firstElement()).getCount() == this.rowLength)
      {
        ((BattleSlotRow)this.rows.firstElement()).layoutRightWide();
        ((BattleSlotRow)this.rows.firstElement()).setState(2);
        ((BattleSlotRow)this.rows.firstElement()).applyState();
      }
    }
    else
    {
      BattleSlotRow localBattleSlotRow = new BattleSlotRow(this.rowWidth, this.header.getPosY());
      localBattleSlotRow.addItem(paramBattleSkillSlot);
      this.rows.insertElementAt(localBattleSlotRow, 0);
    }
  }
  
  /**
   * Same filling rule, wrapping a channel in a MagicButton and passing the flag on to it.
   */
  public void addCard(Channel paramChannel, BattleScene paramBattleScene, boolean paramBoolean)
  {
    if (this.rows.isEmpty())
    {
      BattleSlotRow localBattleSlotRow = new BattleSlotRow(this.rowWidth, this.header.getPosY());
      localBattleSlotRow.addItem(new MagicButton(paramChannel, paramBattleScene, 0, this.header.getPosY(), 10, paramBoolean));
      this.rows.insertElementAt(localBattleSlotRow, 0);
      this.currentRow = localBattleSlotRow;
    }
    else if (((BattleSlotRow)this.rows.firstElement()).getCount() < this.rowLength)
    {
      ((BattleSlotRow)this.rows.firstElement()).addItem(new MagicButton(paramChannel, paramBattleScene, 0, this.header.getPosY(), 10, paramBoolean));
      if (((BattleSlotRow)this.rows.firstElement()).getCount() == this.rowLength)
      {
        ((BattleSlotRow)this.rows.firstElement()).layoutRightWide();
        ((BattleSlotRow)this.rows.firstElement()).setState(2);
        ((BattleSlotRow)this.rows.firstElement()).applyState();
      }
    }
    else
    {
      BattleSlotRow localBattleSlotRow = new BattleSlotRow(this.rowWidth, this.header.getPosY());
      localBattleSlotRow.addItem(new MagicButton(paramChannel, paramBattleScene, 0, this.header.getPosY(), 10, paramBoolean));
      this.rows.insertElementAt(localBattleSlotRow, 0);
    }
  }
  
  /**
   * Only the current row is drawn; a row in pending stays hidden until advanceRow makes it
   * current.
   */
  public void draw(Graphics paramGraphics)
  {
    this.header.draw(paramGraphics);
    this.currentRow.draw(paramGraphics);
  }
  
  public void setLocked(boolean paramBoolean)
  {
    this.locked = paramBoolean;
  }
  
  /**
   * Ignored while a row is moving or a switch is pending. Every accepted release locks the panel,
   * and only a hit on a slot whose isEnabled() is false unlocks it; the current row's selection
   * flags are cleared at the end.
   */
  public void release(int paramInt1, int paramInt2)
  {
    if (canInput())
    {
      setLocked(true);
      if (this.dragging)
      {
        // after a drag only a release on the slot that was pressed counts
        if (this.currentRow.getHovered() != null)
        {
          BattleSkillSlot localBattleSkillSlot = this.currentRow.itemAt(paramInt1, paramInt2);
          if (localBattleSkillSlot != null)
          {
            if (localBattleSkillSlot.equals(this.currentRow.getHovered()))
            {
              this.currentRow.release(paramInt1, paramInt2);
              if (!localBattleSkillSlot.isEnabled()) {
                setLocked(false);
              }
              // For example, currentRow at index 1 with the third slot pressed gives 1 * 6 + 2 =
              // 8.
              this.currentIndex = (this.rows.indexOf(this.currentRow) * this.rowLength + this.currentRow.getPressedIndex());
            }
            else
            {
              this.currentRow.deselectAll(paramInt1, paramInt2);
            }
          }
          else {
            this.currentRow.deselectAll(paramInt1, paramInt2);
          }
        }
        else {
          this.currentRow.deselectAll(paramInt1, paramInt2);
        }
      }
      else
      {
        this.currentRow.release(paramInt1, paramInt2);
        if ((this.currentRow.getPressed() != null) && (!this.currentRow.getPressed().isEnabled())) {
          setLocked(false);
        }
        // getPressedIndex gives 0 when no slot was hit, so a miss still yields the row's first
        // slot.
        this.currentIndex = (this.rows.indexOf(this.currentRow) * this.rowLength + this.currentRow.getPressedIndex());
      }
      clearSelection();
    }
  }
  
  /**
   * Adds at the back: the last row grows past rowLength, and no layout or state is set, unlike
   * addCard.
   */
  public void appendCard(BattleSkillSlot paramBattleSkillSlot)
  {
    if (this.rows.isEmpty())
    {
      BattleSlotRow localBattleSlotRow = new BattleSlotRow(this.rowWidth, this.header.getPosY());
      localBattleSlotRow.addItem(paramBattleSkillSlot);
      this.rows.addElement(localBattleSlotRow);
      this.currentRow = localBattleSlotRow;
    }
    else
    {
      ((BattleSlotRow)this.rows.lastElement()).addItem(paramBattleSkillSlot);
    }
  }
  
  public void setDragging(boolean paramBoolean)
  {
    this.dragging = paramBoolean;
  }
  
  /**
   * Once a move of more than 8 pixels from the press point is seen, dragging stays set and blocks
   * further checks until the next press. A left move sends the current row out in state 0 and
   * brings the row at the next index in with state 1; a right move uses states 3 and 2 with the
   * row at the previous index.
   */
  public void onReleased(int paramInt1, int paramInt2)
  {
    if ((canInput()) && (!this.dragging))
    {
      // a horizontal swipe of more than 8 pixels switches to the neighbouring row
      if (Math.abs(paramInt1 - this.lastX) > 8)
      {
        this.dragging = true;
        if (paramInt1 < this.lastX)
        {
          // At the last row, or at the first row for a right move, the swipe returns early with
          // dragging set and nothing moving.
          if (this.rows.indexOf(this.currentRow) == this.rows.size() - 1) {
            return;
          }
          this.currentRow.setState(0);
          this.currentRow.applyState();
          // pending is emptied first, so it never holds more than the one incoming row.
          this.pending.removeAllElements();
          BattleSlotRow localBattleSlotRow = (BattleSlotRow)this.rows.elementAt(this.rows.indexOf(this.currentRow) + 1);
          
          localBattleSlotRow.setState(1);
          localBattleSlotRow.applyState();
          this.pending.addElement(localBattleSlotRow);
        }
        else if (paramInt1 > this.lastX)
        {
          if (this.rows.indexOf(this.currentRow) == 0) {
            return;
          }
          this.currentRow.setState(3);
          this.currentRow.applyState();
          this.pending.removeAllElements();
          BattleSlotRow localBattleSlotRow = (BattleSlotRow)this.rows.elementAt(this.rows.indexOf(this.currentRow) - 1);
          localBattleSlotRow.setState(2);
          localBattleSlotRow.applyState();
          this.pending.addElement(localBattleSlotRow);
        }
      }
      if ((this.lastY >= this.currentRow.getTop()) && (this.lastY > this.currentRow.getBottom())) {}
    }
  }
  
  /**
   * Gives the front row the same wide layout and state 2 that addCard applies when a row fills,
   * for a row that stayed short.
   */
  public void collapseFirst()
  {
    ((BattleSlotRow)this.rows.firstElement()).layoutRightWide();
    ((BattleSlotRow)this.rows.firstElement()).setState(2);
    ((BattleSlotRow)this.rows.firstElement()).applyState();
  }
  
  public void onDetach()
  {
    for (int i = 0; i < this.rows.size(); i++) {
      ((BattleSlotRow)this.rows.elementAt(i)).onDetach();
    }
    this.rows.removeAllElements();
  }
  
  /**
   * Lays out the back row at the right and sets state 1, without calling applyState.
   */
  public void showLast()
  {
    ((BattleSlotRow)this.rows.lastElement()).layoutRight();
    ((BattleSlotRow)this.rows.lastElement()).setState(1);
  }
  
  public void refreshCurrent()
  {
    if (this.currentRow != null) {
      this.currentRow.applyState();
    }
  }
  
  /**
   * Parks every slot of the current row at x equal to the screen width.
   */
  public void alignCurrent()
  {
    if (this.currentRow != null) {
      this.currentRow.alignAll();
    }
  }
  
  public BattleSlotRow getCurrentRow()
  {
    return this.currentRow;
  }
  
  /**
   * Called per frame. Only the current row moves; when it reaches state -1, the pending row
   * becomes current and animates on later calls, so the outgoing row finishes before the incoming
   * one starts.
   */
  public void advanceRow()
  {
    this.currentRow.advance();
    if ((this.currentRow.getState() == -1) && (!this.pending.isEmpty()))
    {
      this.currentRow = ((BattleSlotRow)this.pending.firstElement());
      this.pending.removeAllElements();
    }
  }
  
  public boolean isLocked()
  {
    return this.locked;
  }
  
  // input is accepted only while the current row is idle and no row switch is pending
  public boolean canInput()
  {
    return (this.currentRow.getState() == -1) && (this.pending.isEmpty());
  }
  
  public BattleSkillSlot getFocusedItem()
  {
    return this.currentRow.getPressedItem();
  }
  
  public boolean isDragging()
  {
    return this.dragging;
  }
  
  /**
   * The last row's last slot, which must be a LabItem for the cast to hold.
   */
  public LabItem getLastCard()
  {
    return ((BattleSlotRow)this.rows.lastElement()).getLast();
  }
  
  /**
   * deselectAll ignores its coordinates, so 0, 0 only clears every slot of the current row.
   */
  public void clearSelection()
  {
    if (this.currentRow != null) {
      this.currentRow.deselectAll(0, 0);
    }
  }
}
