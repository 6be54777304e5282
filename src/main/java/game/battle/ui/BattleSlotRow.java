/*
 * Lays out a row of skill slots and slides it on or off screen one frame at a time. A layout
 * method fills positions once and freezes count; setState and applyState pick a target and reset
 * the per-slot steps. advance then moves slots on each call until the row reaches state -1: states
 * 0 and 1 move left by left edge through stepForward, and states 2 and 3 move right by right edge
 * through retreat. press and release hit-test the slots for the panel, and draw clips to
 * bannerWidth when a layout set it.
 */
package game.battle.ui;

import app.engine.GameCanvas;
import game.battle.action.LabItem;
import java.util.Vector;
import javax.graphics.Graphics;
import app.sprite.Sprite;

public class BattleSlotRow
  extends Sprite
{
  // x positions: off-screen left, shown left edge, shown right edge, off-screen right
  private int[] positions;
  /**
   * Slot total frozen at layout time; the animation loops use it, so slots added afterwards are
   * drawn but never moved.
   */
  private byte count;
  /**
   * How many slots take part in the slide; it grows or shrinks by one per frame to stagger them.
   */
  private byte visibleCount;
  private BattleSkillSlot pressed;
  /**
   * Slot under the last press, or null.
   */
  private BattleSkillSlot hovered;
  private boolean touched;
  /**
   * Clip width for draw; 0 means no clipping.
   */
  private int bannerWidth;
  public final byte NONE = -1;
  /**
   * Added to a slot's previous step each frame, so the steps run 40, 80, 120 pixels.
   */
  private int offset = 40;
  /**
   * Index into positions while moving, or -1 once idle.
   */
  private byte state = 1;
  /**
   * Distance between the same edges of neighbouring slots.
   */
  private int gap;
  private Vector items;
  private int baseY;
  
  public BattleSlotRow(int paramInt1, int paramInt2)
  {
    this.gap = paramInt1;
    this.items = new Vector();
    this.baseY = paramInt2;
  }
  
  // Moves the slot left towards the target with growing steps; the row goes idle once the last slot is in place.
  private void slideLeft(BattleSkillSlot paramBattleSkillSlot, int paramInt1, int paramInt2)
  {
    if (paramBattleSkillSlot.getLeft() > paramInt1)
    {
      // For example, left 300 toward target 100: steps of 40 and 80 reach 260 and 180; the next
      // step of 120 would pass 95, so the slot stops at 95 and the next call snaps it to 100.
      int i = paramBattleSkillSlot.getIndex() + this.offset;
      if (paramBattleSkillSlot.getLeft() - i < paramInt1 - 5) {
        paramBattleSkillSlot.place(paramInt1 - 5, getPosY(), 6);
      } else {
        paramBattleSkillSlot.place(paramBattleSkillSlot.getLeft() - i, getPosY(), 6);
      }
      paramBattleSkillSlot.setIndex(i);
    }
    else
    {
      paramBattleSkillSlot.place(paramInt1, getPosY(), 6);
      // The row goes idle only when the last slot, which starts moving last, sits at the first
      // target plus count - 1 gaps.
      if ((paramInt2 == this.count - 1) && (paramBattleSkillSlot.getLeft() == this.positions[this.state] + this.gap * (this.count - 1))) {
        this.state = -1;
      }
    }
  }
  
  public void setState(int paramInt)
  {
    this.state = ((byte)paramInt);
  }
  
  /**
   * Selects the first slot containing the point through setEnabled(true) and records it as
   * hovered; a miss leaves hovered null.
   */
  public void press(int paramInt1, int paramInt2)
  {
    this.touched = false;
    this.hovered = null;
    int i = this.items.size();
    for (int j = 0; j < i; j++)
    {
      BattleSkillSlot localBattleSkillSlot = (BattleSkillSlot)this.items.elementAt(j);
      if (localBattleSkillSlot.contains(paramInt1, paramInt2))
      {
        localBattleSkillSlot.setEnabled(true);
        this.touched = true;
        this.hovered = localBattleSkillSlot;
        break;
      }
    }
  }
  
  public void addItem(BattleSkillSlot paramBattleSkillSlot)
  {
    this.items.addElement(paramBattleSkillSlot);
  }
  
  // Moves the slot right towards the target with growing steps; the row goes idle once the first slot is in place.
  public void slideRight(BattleSkillSlot paramBattleSkillSlot, int paramInt1, int paramInt2)
  {
    if (paramBattleSkillSlot.getRight() < paramInt1)
    {
      int i = paramBattleSkillSlot.getIndex() + this.offset;
      if (paramBattleSkillSlot.getRight() + i > paramInt1 + 5) {
        paramBattleSkillSlot.place(paramInt1 + 5, getPosY(), 10);
      } else {
        paramBattleSkillSlot.place(paramBattleSkillSlot.getRight() + i, getPosY(), 10);
      }
      paramBattleSkillSlot.setIndex(i);
    }
    else
    {
      paramBattleSkillSlot.place(paramInt1, getPosY(), 10);
      // Here the check is on the first slot, which starts last because retreat works from the end.
      if ((paramInt2 == 0) && (paramBattleSkillSlot.getRight() == this.positions[this.state] - this.gap * (this.count - 1))) {
        this.state = -1;
      }
    }
  }
  
  /**
   * With a clip width set, slots are drawn inside x 0 to bannerWidth over the row's height, and
   * clipRect is then called with the full screen size.
   */
  public void draw(Graphics paramGraphics)
  {
    if (this.bannerWidth > 0) {
      paramGraphics.clipRect(0, getTop(), this.bannerWidth, getHeight());
    }
    for (int i = 0; i < this.items.size(); i++)
    {
      BattleSkillSlot localBattleSkillSlot = (BattleSkillSlot)this.items.elementAt(i);
      
      localBattleSkillSlot.draw(paramGraphics);
    }
    if (this.bannerWidth > 0) {
      paramGraphics.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
  }
  
  /**
   * Stops at the first slot whose tryPress succeeds, records it and clears its selected flags;
   * pressed stays null on a miss.
   */
  public void release(int paramInt1, int paramInt2)
  {
    this.pressed = null;
    int i = this.items.size();
    for (int j = 0; j < i; j++)
    {
      BattleSkillSlot localBattleSkillSlot = (BattleSkillSlot)this.items.elementAt(j);
      if (localBattleSkillSlot.tryPress(paramInt1, paramInt2))
      {
        this.pressed = localBattleSkillSlot;
        localBattleSkillSlot.setEnabled(false);
        this.touched = true;
        break;
      }
    }
  }
  
  /**
   * Runs only while positions is null. i is this row's width and j that of a full six-slot row;
   * for example, with screen 480, gap 50, slot width 40 and six slots, i = j = 290, positions =
   * -310, 130, 420, 770, and bannerWidth = 130 + 290 - 5 = 415. The left edge comes from a six-gap
   * width, so a short row keeps the same start.
   */
  public void layoutRightWide()
  {
    if (this.positions == null)
    {
      int p = this.items.size() - 1;
      int i = this.gap * p + ((BattleSkillSlot)this.items.firstElement()).getWidth();
      int j = this.gap * 5 + ((BattleSkillSlot)this.items.firstElement()).getWidth();
      
      this.count = ((byte)this.items.size());
      this.positions = new int[4];
      this.positions[0] = (-i - 20);
      this.positions[1] = 
      
        (GameCanvas.screenWidth - (this.gap * 6 + ((BattleSkillSlot)this.items.firstElement()).getWidth() + 10));
      this.positions[2] = (this.positions[1] + i);
      this.positions[3] = (GameCanvas.screenWidth + i);
      
      this.bannerWidth = (this.positions[1] + j - 5);
      
      setRect(this.positions[1], this.baseY, i, ((BattleSkillSlot)this.items.firstElement()).getHeight(), 6);
    }
  }
  
  /**
   * Creating the array here makes every later layout method skip its work, since each runs only
   * while positions is null.
   */
  public void setPosition(int paramInt1, int paramInt2)
  {
    if (this.positions == null) {
      this.positions = new int[4];
    }
    this.positions[paramInt2] = paramInt1;
  }
  
  public void onDetach()
  {
    for (int i = 0; i < this.items.size(); i++)
    {
      BattleSkillSlot localBattleSkillSlot = (BattleSkillSlot)this.items.elementAt(i);
      
      localBattleSkillSlot.dispose();
    }
  }
  
  /**
   * The coordinates are not used; every slot's selected flags are cleared.
   */
  public void deselectAll(int paramInt1, int paramInt2)
  {
    int i = this.items.size();
    for (int j = 0; j < i; j++)
    {
      BattleSkillSlot localBattleSkillSlot = (BattleSkillSlot)this.items.elementAt(j);
      localBattleSkillSlot.setEnabled(false);
    }
  }
  
  /**
   * Centres the row with no clip; for example, screen 480 and row width 140 give left 170, right
   * 310, and off-screen -160 and 620.
   */
  public void layoutCenter()
  {
    if (this.positions == null)
    {
      int n = this.items.size() - 1;
      int j = this.gap * n + ((BattleSkillSlot)this.items.firstElement()).getWidth();
      int i = (GameCanvas.screenWidth - j) / 2;
      int k = GameCanvas.screenWidth - i;
      
      this.count = ((byte)this.items.size());
      this.positions = new int[4];
      this.positions[0] = (-j - 20);
      this.positions[1] = i;
      this.positions[2] = k;
      this.positions[3] = (GameCanvas.screenWidth + j);
      
      setRect(this.positions[1], this.baseY, j, ((BattleSkillSlot)this.items.firstElement()).getHeight(), 6);
    }
  }
  
  /**
   * Clears the selected flags of each slot not under the point; a slot under it keeps its flags.
   */
  public void selectOnly(int paramInt1, int paramInt2)
  {
    int i = this.items.size();
    for (int j = 0; j < i; j++)
    {
      BattleSkillSlot localBattleSkillSlot = (BattleSkillSlot)this.items.elementAt(j);
      if (!localBattleSkillSlot.contains(paramInt1, paramInt2)) {
        localBattleSkillSlot.setEnabled(false);
      }
    }
  }
  
  public BattleSkillSlot itemAt(int paramInt1, int paramInt2)
  {
    int i = this.items.size();
    for (int j = 0; j < i; j++)
    {
      BattleSkillSlot localBattleSkillSlot = (BattleSkillSlot)this.items.elementAt(j);
      if (localBattleSkillSlot.contains(paramInt1, paramInt2)) {
        return localBattleSkillSlot;
      }
    }
    return null;
  }
  
  /**
   * Right-aligns this row's own width with a 10-pixel margin; for example, screen 480, gap 50,
   * width 40 and three slots give i = 140 and positions = -160, 330, 470, 620. bannerWidth
   * simplifies to positions[1] + j + 2, here 622.
   */
  public void layoutRight()
  {
    if (this.positions == null)
    {
      int n = this.items.size() - 1;
      int i = this.gap * n + ((BattleSkillSlot)this.items.firstElement()).getWidth();
      
      int j = this.gap * 5 + ((BattleSkillSlot)this.items.firstElement()).getWidth();
      
      this.count = ((byte)this.items.size());
      this.positions = new int[4];
      this.positions[0] = (-i - 20);
      this.positions[1] = (GameCanvas.screenWidth - (i + 10));
      this.positions[2] = (this.positions[1] + i);
      this.positions[3] = (GameCanvas.screenWidth + i);
      
      this.bannerWidth = (GameCanvas.screenWidth - (GameCanvas.screenWidth - (j + this.positions[1])) + 2);
      
      setRect(this.positions[1], this.baseY, i, ((BattleSkillSlot)this.items.firstElement()).getHeight(), 6);
    }
  }
  
  public byte getState()
  {
    return this.state;
  }
  
  public int getCount()
  {
    return this.items.size();
  }
  
  /**
   * Forward states start with no slot moving and backward states with all of them, since
   * stepForward adds one before moving and retreat removes one; state -1 leaves visibleCount as it
   * was.
   */
  public void applyState()
  {
    switch (this.state)
    {
    case 0: 
    case 1: 
      this.visibleCount = 0;
      break;
    case 2: 
    case 3: 
      this.visibleCount = this.count;
      break;
    }
    for (int i = 0; i < this.items.size(); i++) {
      ((BattleSkillSlot)this.items.elementAt(i)).setIndex(0);
    }
  }
  
  public void alignAll()
  {
    for (int i = 0; i < this.items.size(); i++)
    {
      BattleSkillSlot localBattleSkillSlot = (BattleSkillSlot)this.items.elementAt(i);
      
      localBattleSkillSlot.place(GameCanvas.screenWidth, localBattleSkillSlot.getPosY(), 6);
    }
  }
  
  /**
   * Jumps every counted slot straight to its final place for the current state, with no sliding
   * and without setting state -1.
   */
  public void animateAll()
  {
    switch (this.state)
    {
    case 0: 
    case 1: 
      BattleSkillSlot localBattleSkillSlot1 = null;
      for (int i = 0; i < this.count; i++)
      {
        BattleSkillSlot localBattleSkillSlot2 = (BattleSkillSlot)this.items.elementAt(i);
        if (localBattleSkillSlot1 == null) {
          localBattleSkillSlot2.place(this.positions[this.state], getPosY(), 6);
        } else {
          localBattleSkillSlot2.place(localBattleSkillSlot1.getLeft() + this.gap, getPosY(), 6);
        }
        localBattleSkillSlot1 = localBattleSkillSlot2;
      }
      break;
    case 2: 
    case 3: 
      localBattleSkillSlot1 = null;
      for (int j = this.count - 1; j >= 0; j--)
      {
        BattleSkillSlot localBattleSkillSlot3 = (BattleSkillSlot)this.items.elementAt(j);
        if (localBattleSkillSlot1 == null) {
          localBattleSkillSlot3.place(this.positions[this.state], getPosY(), 10);
        } else {
          localBattleSkillSlot3.place(localBattleSkillSlot1.getRight() - this.gap, getPosY(), 10);
        }
        localBattleSkillSlot1 = localBattleSkillSlot3;
      }
    }
  }
  
  /**
   * Does nothing in state -1; a layout must come first, as both paths read positions.
   */
  public void advance()
  {
    switch (this.state)
    {
    case 0: 
    case 1: 
      stepForward();
      break;
    case 2: 
    case 3: 
      retreat();
    }
  }
  
  /**
   * For example, with four slots applyState sets visibleCount to 4, so the first call moves only
   * slot 3 toward positions[state], and each later call adds the slot before it, aimed one gap
   * left of its right neighbour.
   */
  public void retreat()
  {
    if (this.visibleCount > 0) {
      this.visibleCount = ((byte)(this.visibleCount - 1));
    }
    BattleSkillSlot localBattleSkillSlot1 = null;
    for (int i = this.count - 1; i >= this.visibleCount; i--)
    {
      BattleSkillSlot localBattleSkillSlot2 = (BattleSkillSlot)this.items.elementAt(i);
      if (localBattleSkillSlot1 == null) {
        slideRight(localBattleSkillSlot2, this.positions[this.state], i);
      } else {
        slideRight(localBattleSkillSlot2, localBattleSkillSlot1.getRight() - this.gap, i);
      }
      localBattleSkillSlot1 = localBattleSkillSlot2;
    }
  }
  
  /**
   * Mirror of retreat: the first call moves only slot 0, and each later call adds the next slot,
   * aimed one gap right of the previous slot's left edge.
   */
  public void stepForward()
  {
    if (this.visibleCount < this.count) {
      this.visibleCount = ((byte)(this.visibleCount + 1));
    }
    BattleSkillSlot localBattleSkillSlot1 = null;
    for (int i = 0; i < this.visibleCount; i++)
    {
      BattleSkillSlot localBattleSkillSlot2 = (BattleSkillSlot)this.items.elementAt(i);
      if (localBattleSkillSlot1 == null) {
        slideLeft(localBattleSkillSlot2, this.positions[this.state], i);
      } else {
        slideLeft(localBattleSkillSlot2, localBattleSkillSlot1.getLeft() + this.gap, i);
      }
      localBattleSkillSlot1 = localBattleSkillSlot2;
    }
  }
  
  public BattleSkillSlot getPressed()
  {
    return this.pressed;
  }
  
  /**
   * Returns 0 on no hit, which the panel folds into currentIndex.
   */
  public int getPressedIndex()
  {
    return this.pressed == null ? 0 : this.items.indexOf(this.pressed);
  }
  
  public BattleSkillSlot getPressedItem()
  {
    return this.pressed;
  }
  
  public BattleSkillSlot getHovered()
  {
    return this.hovered;
  }
  
  /**
   * Items must be LabItem instances for these casts to hold.
   */
  public LabItem getFirst()
  {
    return (LabItem)this.items.firstElement();
  }
  
  public LabItem getLast()
  {
    return (LabItem)this.items.lastElement();
  }
}
