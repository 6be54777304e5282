package game.tutorial;

import app.game.GameManager;
import app.engine.GameCanvas;
import app.tutorial.equip.GuideProgress;
import app.item.UseItemState;
import app.portal.TransferState;
import app.task.TaskBlocker;
import app.map.BattleScene;
import app.stats.FileStorage;

public class FeatureGate
{
  // 1 = offer pending, 2 = running, 3 = skipped or closed
  public static byte state;

  public static boolean active;

  public static final int width = GameCanvas.screenWidth;

  public static final int height = GameCanvas.screenHeight;

  // per-screen guide flags; 1 = guide still to run
  public static byte[] blockFlags = { 1, 0, 0, 1 };

  /**
   * The first-run offer (state 1) is made only when no state is saved, the per-screen data is
   * incomplete and progress is 0. Otherwise state keeps its current value and nothing is written.
   */
  public static void loadState()
  {
    boolean flag = loadAll();
    if (!FileStorage.exists(getKeyPrefix() + "_newhandstate"))
    {
      if ((!flag) && (BattleScene.player.progress == 0)) {
        state = 1;
        saveState();
      }
    }
    else
      state = FileStorage.readByte(getKeyPrefix() + "_newhandstate", state, 1);
    // the field scene offers the guide (GuideIntro) only while the offer is pending
    active = state != 1;
  }

  /**
   * Block flags are written before the depth for screenIndex. Then each of the four screens saves
   * its own data.
   */
  public static void saveScreen(byte screenIndex, byte depth)
  {
    saveBlock();

    FileStorage.writeByte(
      getKeyPrefix() + "_newhand_screen_" + screenIndex, 
      depth, 
      1);
    TaskBlocker.save();
    GuideProgress.save();
    UseItemState.save();
    TransferState.save();
  }

  /**
   * screenIndex must be 0 to 3. Only flag 1 counts as blocked, so the 2 written by reset()
   * unblocks every screen.
   */
  public static boolean isBlocked(byte screenIndex)
  {
    return blockFlags[screenIndex] == 1;
  }

  /**
   * State 3 is saved here. loadState then reads it back instead of offering the guide again.
   */
  public static void reset()
  {
    state = 3;

    blockFlags[0] = 2;
    blockFlags[1] = 2;
    blockFlags[2] = 2;
    blockFlags[3] = 2;

    saveState();

    saveBlock();
  }

  public static boolean isDone()
  {
    return state == 2;
  }

  public static void saveState() {
    FileStorage.writeByte(getKeyPrefix() + "_newhandstate", state, 1);
  }

  // full-screen translucent black mask
  public static int[] createOverlay()
  {
    int[] array = new int[width * height];
    for (int i = 0; i < array.length; i++) {
      array[i] = -2046820352;
    }
    return array;
  }

  /**
   * Keys combine the server address and role id, so each role on each server keeps its own guide
   * data.
   */
  public static String getKeyPrefix()
  {
    return GameManager.serverAddress + 
      BattleScene.player.userId;
  }

  public static void saveBlock() {
    FileStorage.writeBytes(getKeyPrefix() + "_newhand_block", 
      blockFlags, 1);
  }

  /**
   * Returns true only when the block key and all four screen keys exist. The block flags are read
   * first, then the depths in the order 0, 2, 1, 3. A depth already read is kept even when a later
   * key is missing and false is returned. Any exception is printed and gives false.
   */
  private static boolean loadAll() {
    boolean flag = false;
    try {
      if ((FileStorage.exists(getKeyPrefix() + 
        "_newhand_block")) && (FileStorage.exists(
        getKeyPrefix() + "_newhand_screen_0"))) {
        blockFlags = FileStorage.readBytes(getKeyPrefix() + "_newhand_block", blockFlags, 1);
        TaskBlocker.depth = FileStorage.readByte(
          getKeyPrefix() + "_newhand_screen_0", 
          (byte)0, 
          1);
        if (FileStorage.exists(getKeyPrefix() + 
          "_newhand_screen_2")) {
          GuideProgress.depth = FileStorage.readByte(
            getKeyPrefix() + "_newhand_screen_2", 
            (byte)0, 
            1);
          if (FileStorage.exists(
            getKeyPrefix() + "_newhand_screen_1")) {
            UseItemState.depth = FileStorage.readByte(
              getKeyPrefix() + "_newhand_screen_1", 
              (byte)0, 
              1);
            if (FileStorage.exists(getKeyPrefix() + "_newhand_screen_3"))
            {
              TransferState.depth = FileStorage.readByte(
                getKeyPrefix() + "_newhand_screen_3", 
                (byte)0, 
                1);
              TaskBlocker.load();
              GuideProgress.load();
              UseItemState.load();
              TransferState.load();
              flag = true;
            }
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return flag;
  }
}
