/*
 * Shows a centred result view with item cards, a confirm button that closes the panel and a
 * reforge button that can repeat the operation for a gem cost. Reforging runs as a chain:
 * ReforgeButton checks the gem balance, ConfirmDialog asks for confirmation, hides the panel and
 * pushes a ProgressScreen, whose finish callback ReforgeRequest registers ResultHandler and sends
 * the request. ResultHandler shows the panel again and, on success, replaces it with a new
 * ReforgePanel built from the returned item and next cost. CancelAction shows the panel again if
 * the progress screen is closed instead, so the enabled flag is the state these inner classes
 * share.
 */
package app.mercenary.fusion;

import game.ui.panel.ItemInfoScreen;
import app.quest.BaseQuestScreen;
import app.ui.ItemSelectPanel;
import app.ui.DividerLine;
import app.engine.Component;
import app.engine.GameCanvas;
import game.effect.BoomEffect;
import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import game.state.GameState;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import game.ui.panel2.ProgressScreen;
import game.ui.panel2.RechargeScreen;
import app.ui.widget.button.themed.ChoiceButton;
import app.ui.widget.button.themed.TextButton;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import ui.panel.GemLabel;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import protocol.command.IntCommand1;
import app.audio.SoundEffects;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class ReforgePanel extends Component {
   /**
    * Holds the whole layout; the panel itself only positions it and forwards input.
    */
   private ReforgePanel.ReforgeView view;
   private boolean enabled = true;
   /**
    * Sent with each reforge request and passed on to the panel that replaces this one.
    */
   private int npcId;

   /**
    * cost becomes the gem price shown on and checked by the reforge button; each element of items
    * must be a BaseStats and is added in order.
    */
   public ReforgePanel(int npcId2, Vector items, int cost) {
      this.npcId = npcId2;
      this.view = new ReforgePanel.ReforgeView(cost);

      for(int i = 0; i < items.size(); ++i) {
         this.view.addItem((BaseStats)items.elementAt(i));
      }

   }

   /**
    * Removes only this panel; ResultHandler calls it on success before pushing the replacement.
    */
   private void close() {
      GameMain.removeScreen(this);
   }

   @Override
   public void press(int px, int py) {
      // Presses outside the view are dropped, while release and onReleased below are always
      // forwarded.
      if (this.view.isInside(px, py)) {
         this.view.press(px, py);
      }

   }

   @Override
   public void draw(Graphics dg) {
      // Set to false while a request is pending, so the panel is neither placed nor drawn until
      // CancelAction or a reply from the server turns it back on.
      if (this.enabled) {
         // Centred on the screen every frame with the same anchor ConfirmDialog uses.
         this.view.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         this.view.draw(dg);
      }

   }

   @Override
   public void release(int px, int py) {
      this.view.release(px, py);
   }

   @Override
   public void onReleased(int gx, int gy) {
      this.view.onReleased(gx, gy);
   }

   /**
    * onClose callback of the ProgressScreen: shows the panel again without sending anything.
    */
   private class CancelAction implements Callback {
      @Override
      public void onAction() {
         ReforgePanel.this.enabled = true;
      }
   }

   private class ResultHandler implements MessageHandler {
      @Override
      public void handle(ByteArrayInputStream stream) {
         // Unregisters itself first, so each handler serves one reply; ReforgeRequest registers a
         // new one per request.
         GameMain.screenFont.unregisterHandler(this.prepare());
         Fonts.hidePopup();

         try {
            ExtendedDataInput inputstream = new ExtendedDataInput(stream);
            SoundEffects.playSound((byte)10, 1);
            // The first byte is skipped; the second one is the result code.
            inputstream.readByte();
            // Set before the result code is read, so the panel reappears for every code, unknown
            // ones included.
            ReforgePanel.this.enabled = true;
            switch(inputstream.readByte()) {
            case 0:
               // Success: state is synced, this panel closed, and a new one with the same npcId
               // pushed, holding one CharacterStats read as icon id, name, hp and rank, then the
               // next cost; the reads must follow the reply's field order.
               GameState.sync();
               ReforgePanel.this.close();
               CharacterStats cs = new CharacterStats();
               cs.setIconId(inputstream.readInt());
               cs.setName(inputstream.readUTF());
               cs.setHp(inputstream.readInt());
               cs.setRank(inputstream.readByte());
               cs.loadFont();
               int cost = inputstream.readInt();
               Vector list = new Vector();
               list.addElement(cs);
               GameMain.pushScreen(new ReforgePanel(ReforgePanel.this.npcId, list, cost));
               break;
            case 1:
               Fonts.broadcastMessage("NPC不存在", 2);
               break;
            case 2:
               Fonts.broadcastMessage("你离的太远了", 2);
               break;
            case 3:
               Fonts.broadcastMessage("没有献祭功能", 2);
               break;
            case 4:
               Fonts.broadcastMessage("这件装备已经不能重铸了", 2);
               break;
            case 5:
               ReforgePanel.this.enabled = true;
               // Opens the same recharge screen ReforgeButton shows when gems are short.
               GameMain.pushScreen(new RechargeScreen(1));
            // Codes 1 to 4 show a message, and the panel is shown again after those failures.
            default:
               break;
            }

            // Reached only when every read succeeds; exceptions are printed and not rethrown.
            inputstream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public String prepare() {
         // Key for this handler, the number 252 as a string, used by handle() to unregister.
         return String.valueOf(252);
      }
   }

   private class ReforgeRequest implements Callback {
      @Override
      public void onAction() {
         Fonts.hidePopup();

         try {
            // Registered before sending so a handler is in place when the reply comes.
            GameMain.screenFont.registerHandler(new ResultHandler());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ExtendedDataOutput outstream = new ExtendedDataOutput(stream);
            // Request: sub-command 1 followed by the NPC id.
            outstream.writeByte(1);
            outstream.writeInt(ReforgePanel.this.npcId);
            // The bytes are taken before the streams are closed and sent as the payload of command
            // -4.
            byte[] sources = stream.toByteArray();
            stream.close();
            outstream.close();
            GameMain.screenFont.sendCommandWithData((byte)-4, sources);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   private class ReforgeButton extends ChoiceButton {
      /**
       * The gem cost passed down from the panel's constructor.
       */
      private int requiredLevel;

      public ReforgeButton(int level) {
         this.requiredLevel = level;
         this.setContent(new ReforgePanel.ReforgeButton.ReforgeButtonLabel(level));
      }

      @Override
      public void onClaim() {
         SoundEffects.playSound((byte)4, 1);
         // With 50 gems and a cost of 50 the confirm dialog opens; with 49 RechargeScreen(1) opens
         // instead. No gems are spent here.
         if (GameState.getGems() >= this.requiredLevel) {
            GameMain.pushScreen(new ReforgePanel.ConfirmDialog(this.requiredLevel));
         } else {
            GameMain.pushScreen(new RechargeScreen(1));
         }

      }

      private class ReforgeButtonLabel extends Sprite {
         private TextLabel label;
         private GemLabel costLabel;

         public ReforgeButtonLabel(int level) {
            this.label = new TextLabel(Fonts.fontSize18, "重铸");
            this.label.setBaseColor(16777215);
            this.costLabel = new GemLabel(level);
            this.costLabel.toggleSwapped();
            // Width is text width plus an 8-pixel gap plus gem label width, height 20, so draw()
            // can put text at the left edge and the cost at the right.
            this.setRect(this.posX, this.posY, this.label.getWidth() + 8 + this.costLabel.getWidth(), 20, this.alignment);
         }

         @Override
         public void draw(Graphics dg) {
            this.label.place(this.getLeft(), this.getPosY(), 6);
            this.label.draw(dg);
            this.costLabel.place(this.getRight(), this.getPosY(), 10);
            this.costLabel.draw(dg);
         }
      }
   }

   private class ConfirmButton extends TextButton {
      public ConfirmButton() {
         this.setText("确定");
      }

      @Override
      public void onClaim() {
         SoundEffects.playSound((byte)4, 1);
         // Only closes the panel; no request is sent.
         GameMain.removeScreen(ReforgePanel.this);
      }
   }

   private class ReforgeView extends Sprite {
      /**
       * Its size, from width 360, sets the view's rectangle at the end of the constructor.
       */
      private DividerLine background = new DividerLine(360);
      private ImageLayer divider;
      private ImageLayer successBanner;
      private ImageLayer getItemBanner;
      private ItemSlot itemSlot;
      private ReforgePanel.ConfirmButton confirmButton;
      private ReforgePanel.ReforgeButton reforgeButton;
      private BoomEffect effect;

      public ReforgeView(int level) {
         this.divider = new ImageLayer(this.loadImage("line9.png", 5));
         this.successBanner = new ImageLayer(this.loadImage("word_title_immolate_success.png", 7));
         this.getItemBanner = new ImageLayer(this.loadImage("word_get_item.png", 7));
         // The item area is 188 pixels narrower than the background and 144 high; its position is
         // reset in draw().
         this.itemSlot = ReforgePanel.this.new ItemSlot(this.getPosX(), this.getPosY(), this.background.getWidth() - 188, 144, 3);
         this.confirmButton = ReforgePanel.this.new ConfirmButton();
         this.reforgeButton = ReforgePanel.this.new ReforgeButton(level);
         this.effect = new BoomEffect();
         // Started once here and drawn behind the banners every frame.
         this.effect.start();
         this.setRect(this.posX, this.posY, this.background.getWidth(), this.background.getHeight(), this.alignment);
      }

      @Override
      public void press(int px, int py) {
         // Only the first hit gets the press, in order confirm, reforge, item slot; buttons are
         // merely marked selected and act on release.
         if (this.confirmButton.isInside(px, py)) {
            this.confirmButton.setSelected(true);
         } else if (this.reforgeButton.isInside(px, py)) {
            this.reforgeButton.setSelected(true);
         } else if (this.itemSlot.isInside(px, py)) {
            this.itemSlot.press(px, py);
         }

      }

      public void addItem(BaseStats item) {
         // Each item is wrapped in an ItemCard with its badge shown, put in a CharacterSlot and
         // handed to itemSlot.draw(Sprite).
         CharacterSlot slot = new CharacterSlot();
         ItemCard card = new ItemCard(item);
         card.setBadgeVisible(true);
         slot.setCard(card);
         this.itemSlot.draw((Sprite)slot);
      }

      @Override
      public void draw(Graphics dg) {
         // Layout is recomputed each frame from the view's position: banner 56 pixels below the
         // top, divider at 120, item area 8 pixels under the divider, buttons 32 pixels either
         // side of centre and 24 above the bottom.
         this.background.place(this.getPosX(), this.getPosY(), 3);
         this.background.draw(dg);
         this.effect.place(this.background.getPosX(), this.background.getPosY(), 3);
         this.effect.draw(dg);
         this.successBanner.place(this.background.getPosX(), this.background.getTop() + 56, 3);
         this.successBanner.draw(dg);
         this.divider.place(this.background.getPosX(), this.background.getTop() + 120, 33);
         this.divider.draw(dg);
         this.getItemBanner.place(this.divider.getLeft() + 32, this.divider.getTop() - 4, 36);
         this.getItemBanner.draw(dg);
         this.itemSlot.place(this.divider.getPosX(), this.divider.getBottom() + 8, 17);
         this.itemSlot.draw(dg);
         this.confirmButton.place(this.background.getPosX() - 32, this.background.getBottom() - 24, 40);
         this.confirmButton.draw(dg);
         this.reforgeButton.place(this.background.getPosX() + 32, this.background.getBottom() - 24, 36);
         this.reforgeButton.draw(dg);
      }

      @Override
      public void release(int px, int py) {
         // A button fires only if it was pressed and the release is still inside it; at most one
         // fires, then both selections are cleared.
         if (this.confirmButton.onNormalClick() && this.confirmButton.isInside(px, py)) {
            this.confirmButton.onClaim();
         } else if (this.reforgeButton.onNormalClick() && this.reforgeButton.isInside(px, py)) {
            this.reforgeButton.onClaim();
         }

         this.itemSlot.release(px, py);
         this.confirmButton.setSelected(false);
         this.reforgeButton.setSelected(false);
      }

      @Override
      public void onReleased(int gx, int gy) {
         this.itemSlot.onReleased(gx, gy);
      }
   }

   private class ItemSlot extends ItemSelectPanel {
      public ItemSlot(int x, int y, int w, int h, int anchor) {
         super(x, y, w, h, anchor);
         // Cards are spaced 8 pixels apart horizontally and 12 vertically.
         super.setHGap(8);
         super.setVGap(12);
      }

      @Override
      protected void rebuildFrame(Clickable sprite) {
         SoundEffects.playSound((byte)4, 1);
         // Only entries with a selected item open ItemInfoScreen, built from that item's getMp()
         // value.
         if (sprite.getSelectedItem() != null) {
            GameMain.pushScreen(new ItemInfoScreen(new IntCommand1(sprite.getSelectedItem().getMp())));
         }

      }
   }

   /**
    * Asks to confirm spending gemCost gems; getRight() is the accepting path.
    */
   private class ConfirmDialog extends BaseQuestScreen {
      private int gemCost;

      public ConfirmDialog(int cost) {
         this.gemCost = cost;
         this.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      protected String getTitle() {
         // gemCost is concatenated into the title each time it is built.
         return "进行『" + '¤' + "ffff00" + "重铸" + '¤' + "ffffff" + "』需『" + '¤' + "6666cc" + this.gemCost + "宝石" + '¤' + "ffffff" + "』，确定这样做吗？";
      }

      @Override
      protected void getRight() {
         // Hides the panel before the progress screen shows; CancelAction or ResultHandler makes
         // it visible again.
         ReforgePanel.this.enabled = false;
         GameMain.removeScreen(this);
         ProgressScreen mp = new ProgressScreen("重铸中...", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
         mp.setOnFinish(new ReforgePanel.ReforgeRequest());
         mp.setOnClose(new ReforgePanel.CancelAction());
         GameMain.pushScreen(mp);
      }

      @Override
      protected void onDetach() {
         // Detaching also removes the dialog from GameMain.
         GameMain.removeScreen(this);
      }
   }
}
