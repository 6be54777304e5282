/*
 * Shows one or two item cards built from server replies on channel 75, with a loading animation
 * until they arrive. Construction registers ItemLoadingHandler and sends subcommand 1 with the
 * pack id. When that reply succeeds, ItemLoadingHandler builds packInfo at the origin. Unless
 * compact is set, it then registers ItemDetailHandler and sends subcommand 2 or 11, whose
 * successful reply builds equipInfo and clears the overlay. While overlay is non-null, draw paints
 * only the animation. A press outside both cards sets failed, and the next release calls
 * GameMain.pushScreen(null).
 */
package app.ui.equip;

import app.loading.LoadingAnimation;
import app.battle6.Fonts;
import app.game4.GameMain;
import app.sprite.Sprite;
import app.ui2.CardPanel;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class EquipPanel extends Sprite
{
  /**
   * Card built from a successful reply to subcommand 1; stays null until then, so every use is
   * null-checked.
   */
  private ItemIcon packInfo;
  /**
   * Card built from the detail reply and placed 8 px left of packInfo's left edge, level with its
   * top.
   */
  private ItemIcon equipInfo;
  private int slotWidth;
  private int slotIndex;
  private int itemId;
  private int originX;
  private int originY;
  /**
   * When true, the loading handler never sends the detail request, so only packInfo can appear.
   */
  private boolean compact = false;
  /**
   * Set by a press that lands on neither card and checked in release.
   */
  private boolean failed;
  /**
   * Non-null while loading; the handlers null it to end loading, and isFinished tests it.
   */
  private LoadingAnimation overlay;

  /**
   * itemId is stored, but compact is set, so the detail request that would send it is never made.
   */
  public EquipPanel(int itemId, int packId, int baseX, int baseY, int slotWidth)
  {
    this.compact = true;
    init(itemId, packId, 0, baseX, baseY, slotWidth);
  }

  /**
   * itemId is 0 here, so the detail request asks by slot using subcommand 2.
   */
  public EquipPanel(int packId, byte slotIndex, int baseX, int baseY, int slotWidth)
  {
    init(0, packId, slotIndex, baseX, baseY, slotWidth);
  }

  public EquipPanel(int packId, int baseX, int baseY, int slotWidth)
  {
    this.compact = true;
    init(0, packId, 0, baseX, baseY, slotWidth);
  }

  public EquipPanel(int itemId, int packId, byte slotIndex, int baseX, int baseY, int slotWidth)
  {
    init(itemId, packId, slotIndex, baseX, baseY, slotWidth);
  }

  /**
   * Stores the values the handlers read later and creates the overlay before sending. A failure to
   * build or send is only printed, and nothing then clears the overlay.
   */
  private void init(int itemId, int packId, int slotIndex, int baseX, int baseY, int slotWidth)
  {
    this.originX = baseX;
    this.originY = baseY;
    this.slotWidth = slotWidth;
    this.slotIndex = slotIndex;
    this.overlay = new LoadingAnimation();
    this.itemId = itemId;
    try
    {
      // register the reply handler, then send request 1 on channel 75
      GameMain.screenFont.registerHandler(new ItemLoadingHandler());
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ExtendedDataOutput out = new ExtendedDataOutput(bos);
      // The payload is subcommand 1 followed by packId written as an int.
      out.writeByte(1);
      out.writeInt(packId);
      byte[] data = bos.toByteArray();
      GameMain.screenFont.sendCommandWithData((byte)75, data);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  @Override
  public void press(int x, int y)
  {
    // The pack card is checked first, so it wins where the two cards overlap.
    if ((this.packInfo != null) && (this.packInfo.isInside(x, y)))
      this.packInfo.press(x, y);
    else if ((this.equipInfo != null) && (this.equipInfo.isInside(x, y)))
      this.equipInfo.press(x, y);
    else
      this.failed = true;
  }

  @Override
  public void draw(Graphics g)
  {
    if (this.overlay != null) {
      this.overlay.draw(g);
    } else {
      if (this.packInfo != null)
        this.packInfo.draw(g);
      if (this.equipInfo != null)
        this.equipInfo.draw(g);
    }
  }

  @Override
  public void release(int x, int y)
  {
    if (this.packInfo != null)
      this.packInfo.release(x, y);
    if (this.equipInfo != null)
      this.equipInfo.release(x, y);
    // The cards get the release first, then a press that missed both cards leads to
    // pushScreen(null).
    if (this.failed)
      GameMain.pushScreen(null);
  }

  @Override
  public void onReleased(int x, int y)
  {
    if (this.packInfo != null)
      this.packInfo.onReleased(x, y);
    if (this.equipInfo != null)
      this.equipInfo.onReleased(x, y);
  }

  /**
   * True once a handler has dropped the overlay: after a pack reply that leads to no detail
   * request, or after a detail reply with status 0.
   */
  public boolean isFinished() {
    return this.overlay == null;
  }

  @Override
  public boolean isInside(int x, int y)
  {
    // Only the loaded cards count as hits, so the panel takes no touches before the first reply.
    return ((this.packInfo != null) && (this.packInfo.isInside(x, y))) || ((this.equipInfo != null) && (this.equipInfo.isInside(x, y)));
  }

  @Override
  protected void onDetach()
  {
    if (this.packInfo != null)
      this.packInfo.dispose();
    if (this.equipInfo != null)
      this.equipInfo.dispose();
  }

  /**
   * Reads the detail reply: an echoed subcommand (2 or 11), then a status byte, where 0 means card
   * data follows. It reads packInfo's position, which is non-null because this handler is
   * registered only after packInfo is built.
   */
  private class ItemDetailHandler
    implements MessageHandler
  {
    private ItemDetailHandler()
    {
    }

    @Override
    public String prepare()
    {
      // Returns channel 75 as text. handle passes this value to unregisterHandler, and both
      // handlers return the same value.
      return String.valueOf((byte) 75);
    }

    @Override
    public void handle(ByteArrayInputStream input)
    {
      try {
        ExtendedDataInput in = new ExtendedDataInput(input);
        switch (in.readByte())
        {
        case 2:
          switch (in.readByte()) {
          case 0:
            EquipPanel.this.equipInfo = new ItemIcon(false, in, EquipPanel.this.packInfo.getLeft() - 8, EquipPanel.this.packInfo.getTop(), 24);
            EquipPanel.this.overlay = null;
            break;
          // For subcommand 2, status 1 only shows the message. For 11, any nonzero status also
          // calls pushScreen(null).
          case 1:
            Fonts.broadcastMessage("物品信息错误", 2);
          }
          break;
        case 11:
          switch (in.readByte()) {
          case 0:
            EquipPanel.this.equipInfo = new ItemIcon(false, in, EquipPanel.this.packInfo.getLeft() - 8, EquipPanel.this.packInfo.getTop(), 24);
            EquipPanel.this.overlay = null;
            break;
          default:
            Fonts.broadcastMessage("物品信息错误", 2);

            GameMain.pushScreen(null);
          }
        }

        in.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      // Runs after every reply, including failures and parse errors, so each registration serves a
      // single reply.
      GameMain.screenFont.unregisterHandler(prepare());
    }
  }

  /**
   * Reads the reply to subcommand 1 and decides whether to chain the detail request.
   */
  private class ItemLoadingHandler
    implements MessageHandler
  {
    private ItemLoadingHandler()
    {
    }

    @Override
    public String prepare()
    {
      return String.valueOf((byte) 75);
    }

    @Override
    public void handle(ByteArrayInputStream input)
    {
      boolean load = false;
      try
      {
        ExtendedDataInput in = new ExtendedDataInput(input);
        switch (in.readByte())
        {
        case 1:
          switch (in.readByte()) {
          case 0:
            EquipPanel.this.packInfo = new ItemIcon(true, in, EquipPanel.this.originX, EquipPanel.this.originY, EquipPanel.this.slotWidth);
            // A detail request follows only when the pack card was built and the panel is not
            // compact.
            load = EquipPanel.this.compact ? false : true;
            break;
          case 1:
            Fonts.broadcastMessage("物品信息错误", 2);
            GameMain.pushScreen(null);
          }
        }
        in.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      // Unregisters before the detail handler is registered, because that handler answers to the
      // same key.
      GameMain.screenFont.unregisterHandler(prepare());
      if (load)
        try {
          GameMain.screenFont.registerHandler(new ItemDetailHandler());
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          ExtendedDataOutput out = new ExtendedDataOutput(bos);
          // itemId 0 selects a lookup by slot. For example, slot 3 sends bytes 2, 3, while item
          // 500 in slot 3 sends 11, the int 500, then 3.
          if (EquipPanel.this.itemId == 0) {
            out.writeByte(2);
            out.writeByte(EquipPanel.this.slotIndex);
          } else {
            out.writeByte(11);
            out.writeInt(EquipPanel.this.itemId);
            out.writeByte(EquipPanel.this.slotIndex);
          }
          byte[] data = bos.toByteArray();
          GameMain.screenFont.sendCommandWithData((byte)75, data);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      else {
        // Ends loading with no detail request, either in compact mode or after an error. The pack
        // card then drops its caption image.
        EquipPanel.this.overlay = null;
        if (EquipPanel.this.packInfo != null)
          EquipPanel.this.packInfo.removeDescribe();
      }
    }
  }

  /**
   * A CardPanel whose content is read from the reply stream. It adds a caption image chosen by the
   * pack flag.
   */
  private class ItemIcon extends CardPanel
  {
    private Image describeWord;

    public ItemIcon(boolean pack, ExtendedDataInput in, int x, int y, int anchor)
    {
      super(in, x, y, anchor);
      this.describeWord = (pack ? loadImage("word_describe_pack.png", 7) : loadImage("word_describe_equipment.png", 7));
    }

    @Override
    public void draw(Graphics g)
    {
      super.draw(g);
      // The caption is drawn 32 px in from the right edge and 4 px below the top; it is skipped
      // once removed.
      if (this.describeWord != null)
        g.drawImageAligned(this.describeWord, getRight() - 32, getTop() + 4, 10);
    }

    /**
     * After this call, draw paints only the underlying card.
     */
    public void removeDescribe() {
      this.describeWord = null;
    }
  }
}
