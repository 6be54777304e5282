/*
 * Shows a number rising above a battle creature and applies that number to the creature or
 * creatures once. On the first advance the value goes to the primary creature as move steps or
 * energy depending on mode; in mode 2 it is moved from the secondary creature to the primary. Each
 * advance then lifts the number by speed until it passes minY. draw renders the value from a strip
 * of ten digit images.
 */
package game.effects;

import app.FrameCache;
import app.engine.GameCanvas;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;
import game.effect2.Effect;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class NumberDisplay
  implements Effect, Tickable, Sprite
{
  private int x;
  private int y;
  private int minY;
  private int speed = 2;
  private Image digits;
  private int value;
  private int digitWidth;
  private int digitHeight;
  private Creature primary;
  private Creature secondary;
  
  public NumberDisplay(FrameCache frameCache, int value, int x, int y, int minY, Creature primary, byte mode, int color, int speed)
  {
    this.value = value;
    this.x = x;
    this.y = y;
    this.minY = minY;
    this.primary = primary;
    this.mode = mode;
    // travel stores the rise distance so that setY can move the start point without changing how
    // far the number rises.
    this.travel = (y - minY);
    this.speed = speed;
    switch (color)
    {
    case 0: 
      this.digits = frameCache.getImage("number.png");
      break;
    case 1: 
      this.digits = frameCache.getImage("numbergreen.png");
      break;
    case 2: 
      this.digits = frameCache.getImage("numberblue.png");
      break;
    case 3: 
      this.digits = frameCache.getImage("numberjin.png");
      break;
    default: 
      this.digits = frameCache.getImage("number.png");
    }
    // The digit image is one strip of ten equal cells, so each cell is a tenth of its width.
    this.digitWidth = (this.digits.getWidth() / 10);
    this.digitHeight = this.digits.getHeight();
  }
  
  public NumberDisplay(FrameCache frameCache, int value, int x, int y, int minY, Creature primary, Creature secondary, byte mode, int color, int speed)
  {
    this(frameCache, value, x, y, minY, primary, mode, color, speed);
    this.secondary = secondary;
  }
  
  private byte mode;
  private int travel;
  private String text;
  private boolean fired = false;
  private boolean finished;
  
  @Override
  public void advance()
  {
    // The fired flag applies the creature changes on the first tick only, however long the number
    // stays on screen.
    if (!this.fired)
    {
      this.fired = true;
      if (this.mode == 0) {
        this.primary.addMoveSteps(this.value);
      } else if (this.mode == 1) {
        this.primary.addEnergy(this.value);
      } else if (this.mode == 2) {
        // Mode 2 uses secondary, which only the second constructor sets.
        this.primary.addMoveSteps(this.value);
        this.secondary.addMoveSteps(-this.value);
      }
    }
    this.y -= this.speed;
    // With y 100, minY 70 and speed 2, y reaches 70 after 15 ticks, which is not below minY, so
    // finished becomes true on tick 16 at y 68.
    if (this.y < this.minY) {
      this.finished = true;
    }
  }
  
  @Override
  public int getZOrder()
  {
    return 0;
  }
  
  @Override
  public int getLayer()
  {
    return 0;
  }
  
  @Override
  public void reset() {}
  
  @Override
  public void setMode(byte value) {}
  
  @Override
  public void setX(int x)
  {
    this.x = x;
  }
  
  @Override
  public void draw(Graphics g, int cameraX, int cameraY)
  {
    this.text = String.valueOf(this.value);
    // j is the left edge of the centered text; for value 25, x 100 and digitWidth 8 it is 92.
    int j = this.x - this.digitWidth * this.text.length() / 2;
    for (int i = 0; i < this.text.length(); i++)
    {
      // limit drawing to one digit cell, then shift the digit strip so the wanted digit lands in it
      g.clipRect(this.digitWidth * i + j - cameraX, this.y - cameraY, this.digitWidth, this.digitHeight);
      
      // Each character is parsed as one digit, so the value must be non-negative. For digit 2 in
      // the cell at 92, the strip is drawn at 92 - 16 = 76.
      g.drawImageAligned(this.digits, this.digitWidth * i + j - Integer.parseInt(String.valueOf(this.text.charAt(i))) * this.digitWidth - cameraX, this.y - cameraY, 20);
    }
    // The clip is reset to the full screen size so that later drawing is not confined to the last
    // digit cell.
    g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }
  
  @Override
  public int getWidth()
  {
    return 0;
  }
  
  @Override
  public void setState(byte value) {}
  
  @Override
  public void setY(int y)
  {
    // minY moves with y, keeping the same rise distance from the new start.
    this.minY = (y - this.travel);
    this.y = y;
  }
  
  @Override
  public int getHeight()
  {
    return 0;
  }
  
  @Override
  public void setLevel(byte value) {}
  
  @Override
  public void setScale(int speed)
  {
    this.speed = speed;
  }
  
  @Override
  public void setPhase(byte value) {}
  
  @Override
  public void setTimer(int value) {}
  
  @Override
  public byte getStatus()
  {
    return 0;
  }
  
  @Override
  public void setDepth(int value) {}
  
  @Override
  public void setAlpha(int value) {}
  
  @Override
  public boolean isFinished()
  {
    return this.finished;
  }
  
  @Override
  public int getX()
  {
    return this.x;
  }
  
  @Override
  public int getY()
  {
    return this.y;
  }
  
  @Override
  public int getLife()
  {
    return 0;
  }
  
  @Override
  public byte getGroup()
  {
    return 0;
  }
}
