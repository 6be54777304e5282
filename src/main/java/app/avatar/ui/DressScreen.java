/*
 * Lets the player restyle a character: an enlarged, zoomable preview is edited through four rows
 * of previous/next selectors and two style toggles, then a confirm button sends the chosen hair
 * and cloth ids to the server. Construction asks the server for a value with command -97 and
 * subcommand 0; the reply is stored in LoadState and, on the first draw after it arrives, becomes
 * the confirm button's gem value. All selectors and toggles share the outer index fields and
 * lookup tables, and each change rebuilds or patches the preview's RoleShadowSprite. Accepting the
 * confirm popup sends the change request, and its reply leads to a restart dialog, a message or
 * the recharge screen.
 */
package app.avatar.ui;

import android.graphics.Matrix;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.character.dialog.TitledPanel;
import app.digits.DecimalDigits;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.GameManager;
import app.game4.GameMain;
import app.map.BattleScene;
import app.proto.RoleShadowSprite;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.frame.NinePatch;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.ui.listener3.Callback;
import app.ui.widget.button.ButtonBase;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import sprite.AnimatedSprite;
import ui.panel.GemLabel;

//头像库
public class DressScreen extends Sprite implements ViewListener {
   /**
    * Constructor
    */
   public DressScreen(Refreshable m_this, int x, int y, int w, int h, int alignment) {
      /**
       * Location set
       */
      super.setRect(x, y, w, h, alignment);
      //加载数据
      this.screenHost = m_this;
      // The images and both current indices are set before MainPanel is built, because its
      // buttons, selectors and AvatarView read frameImage, defaultColorIndex and defaultModelIndex
      // in their constructors.
      this.backgroundImage = loadImage("screen_title_design_larger.png", 5);
      this.frameImage = Image.scaledOf(loadImage("", 5), 32, 32);
      // Lookups use row 0 because styleIndex is still 0 here; a hair id of 15 maps to position 2
      // of colorTable[0]. When an id is absent the search returns defaultColorIndex, which is
      // still 0 at this point, so an unknown id selects position 0.
      this.defaultColorIndex = indexOfColor(BattleScene.player.figure.getHairId());
      // Same rule for the cloth id against modelTable[0], where 15 maps to position 3 because 15
      // and 17 trade places compared with colorTable.
      this.defaultModelIndex = indexOfModel(BattleScene.player.figure.getClothId());
      //初始化界面
      this.mainPanel = new MainPanel(getWidth() - 96, getHeight() - 226 - 10);
      // Created last, so the query goes out only after the panel that will receive its result
      // exists.
      this.loadState = new LoadState();
   }

   //描述：将加载结果交给主面板
   private void applyLoadState(LoadState state) {
      // The loaded value becomes the confirm button's gem value and the number later passed into
      // the confirmation popup.
      mainPanel.applyState(state);
   }

   //描述：确保加载
   private void applyLoadStateOnce() {
      // Runs from every draw; the started flag makes the hand-off happen once, on the first frame
      // after the reply handler sets loaded. Until then nothing is applied and isModal stays
      // false.
      if(!started) {
         if(loadState != null && loadState.loaded) {
            applyLoadState(loadState);
            started = true;
         }
      }
   }

   /**
    * 根据颜色id获取色板号数组序号
    */
   private int indexOfColor(int colorId){
      // Linear search of the current style's row; the first match wins, so a duplicated id
      // resolves to its lowest position.
      for(int i = 0; i < colorTable[styleIndex].length;i ++) {
          if (colorId == colorTable[styleIndex][i]){
            return i;
          }
      }
      // The fallback keeps the current selection instead of resetting it.
      return defaultColorIndex;
   }

   //描述：根据模型id获取模型数组序号
   private int indexOfModel(int modelId){
      for(int i = 0; i < modelTable[styleIndex].length;i ++) {
          if (modelId == modelTable[styleIndex][i]){
            return i;
          }
      }
      return defaultModelIndex;
   }

   /**
    * Press this screen
    */
   @Override
   public void press(int px, int py) {
      // Presses outside the main panel are ignored, while release is always forwarded so a pressed
      // button is deselected even when the release lands outside the panel.
      if (mainPanel.isInside(px, py))
         mainPanel.press(px, py);
   }

   /**
    * Draw this screen
    */
   @Override
   public void draw(Graphics g) {
      g.drawImageAligned(backgroundImage, super.getLeft() + 128, super.getTop() + 54, 3);
      mainPanel.place(super.getPosX(), super.getTop() + 112, 17);
      mainPanel.draw(g);
      // Called after drawing, so a freshly loaded value shows from the next frame.
      applyLoadStateOnce();
   }

   /**
    * Release this screen
    */
   @Override
   public void release(int px, int py) {
      mainPanel.release(px, py);
   }

   @Override
   public void onReleased(int convertX, int convertY) {
      mainPanel.onReleased(convertX,convertY);
   }

   @Override
   protected void onDetach() {}

   @Override
   public boolean isModal() {
      // Reports modal only after the load result has been applied.
      return started;
   }

   /**
    * 主面板
    */
   private class MainPanel extends Sprite {
      /**
       * 头像视图
       */
      private AvatarView avatar;
      /**
       * 按钮
       */
      private PlusButton plusArrow;
      private MinusButton minusArrow;
      private LongPressButton toggleLong;
      private QuickButton toggleQuick;
      private Vector selectors;
      private FramePanel framePanel;
      /**
       * Holds the preview, two zoom buttons, two style toggles, the confirm panel and four
       * selector rows; press and release test the four buttons in the same order, so a touch
       * reaches at most one of them. Size comes from DressScreen: 800 by 600 gives 704 by 364.
       */
      public MainPanel(int w, int h) {
         super.setRect(super.posX, super.posY, w, h, alignment);
         avatar = new AvatarView();
         plusArrow = new PlusButton();
         minusArrow = new MinusButton();
         // Flips styleIndex between 0 and 1 and replaces the preview with a new RoleShadowSprite
         // built from the new style's rows at the current indices, so the chosen color, model,
         // pattern and detail positions carry over; the fourth argument is that style's sizeTable
         // entry.
         toggleLong = new LongPressButton(frameImage, new Callback() {
            @Override
            public void onAction() {
               //定义外观
               styleIndex = (styleIndex == 0) ? 1 : 0;
               avatar.setFrame(new RoleShadowSprite(modelTable[styleIndex][defaultModelIndex]
                     ,colorTable[styleIndex][defaultColorIndex]
                     ,patternTable[styleIndex][modelIndex],sizeTable[styleIndex]
                     ,detailTable[styleIndex][patternTable[0][modelIndex]][detailIndex]));
            }
         });

         // Same action as the long-press toggle; only the repeat delay (500 ms instead of 1000 ms)
         // and the drawing differ.
         toggleQuick = new QuickButton(frameImage, new Callback() {
            @Override
            public void onAction() {
               //定义外观
               styleIndex = (styleIndex == 0) ? 1 : 0;
               avatar.setFrame(new RoleShadowSprite(modelTable[styleIndex][defaultModelIndex]
                     ,colorTable[styleIndex][defaultColorIndex]
                     ,patternTable[styleIndex][modelIndex],sizeTable[styleIndex]
                     ,detailTable[styleIndex][patternTable[0][modelIndex]][detailIndex]));
            }
         });
         framePanel = new FramePanel();
         selectors = new Vector();
         // The order here fixes the rows on screen: detail at the top, then color, pattern and
         // model, each 80 pixels lower.
         selectors.addElement(new DetailSelector());
         selectors.addElement(new ColorSelector());
         selectors.addElement(new PatternSelector());
         selectors.addElement(new ModelSelector());
      }

      /**
       * Re-sets every row's digit label from the shared indices, so a row whose index another
       * selector reset, such as detail after a model change, shows its new number.
       */
      private void refreshSelectors() {
         for (int i = 0; i < selectors.size(); ++i) {
            SelectorPanel p = (SelectorPanel)selectors.elementAt(i);
            p.getConfirmImage();
         }
      }

      //描述：设置确认按钮显示的数值
      public void applyState(LoadState state) {
         framePanel.setFrame(state.value);
      }

      /**
       * Press this component
       */
      public void press(int px, int py) {
         // Only the first hit is selected; the zoom and toggle buttons, placed at the preview's
         // corners, take precedence over the confirm panel and the selectors.
         if (plusArrow.isInside(px, py))
            plusArrow.setSelected(true);
         else if (minusArrow.isInside(px, py))
            minusArrow.setSelected(true);
         else if (toggleLong.isInside(px, py))
            toggleLong.setSelected(true);
         else if (toggleQuick.isInside(px, py))
            toggleQuick.setSelected(true);
         else if (framePanel.isInside(px, py))
            framePanel.press(px, py);
         else {
            // Every selector containing the point gets the press; each then selects at most one of
            // its own buttons.
            for (int i = 0; i < selectors.size(); ++i) {
               SelectorPanel p = (SelectorPanel)selectors.elementAt(i);
               if (p.isInside(px, py))
                  p.press(px, py);
            }
         }
      }

      /**
       * Draw this component
       */
      public void draw(Graphics g) {
         // Layout is recomputed each frame: the preview is centered on the panel's position, the
         // zoom buttons stack down its right edge with an 8-pixel gap, and the toggles sit in its
         // bottom corners.
         avatar.place(super.getPosX(), super.getPosY(), 3);
         avatar.draw(g);
         minusArrow.place(avatar.getRight() - 4,	avatar.getTop() + 4, 24);
         minusArrow.draw(g);
         plusArrow.place(minusArrow.getPosX(), minusArrow.getBottom() + 8, 17);
         plusArrow.draw(g);
         toggleLong.place(avatar.getLeft() + 4, avatar.getBottom() - 4, 36);
         toggleLong.draw(g);
         toggleQuick.place(avatar.getRight() - 4, avatar.getBottom() - 4, 40);
         toggleQuick.draw(g);
         framePanel.place(super.getRight(), super.getPosY(), 10);
         framePanel.draw(g);

         for (int i = 0; i < selectors.size(); ++i) {
            SelectorPanel p = (SelectorPanel)selectors.elementAt(i);
            // Rows start 16 pixels below the panel top and are 80 pixels apart, so the fourth row
            // sits at top + 256.
            p.place(getLeft(), getTop() + 16 + i * 80, 20);
            p.draw(g);
         }
      }

      /**
       * Release this component
       */
      public void release(int px, int py) {
         // A claim needs both the pressed state set in press and a release inside the same button,
         // so sliding off a button cancels it.
         if (plusArrow.onNormalClick() && plusArrow.isInside(px, py)) {
            plusArrow.onClaim();
         }
         else if (minusArrow.onNormalClick() && minusArrow.isInside(px, py)) {
            minusArrow.onClaim();
         }
         else if (toggleLong.onNormalClick() && toggleLong.isInside(px, py)) {
            toggleLong.onClaim();
         }
         else if (toggleQuick.onNormalClick() && toggleQuick.isInside(px, py)) {
            toggleQuick.onClaim();
         }
         else {
            // The confirm panel and the selectors do their own hit tests and deselect their own
            // buttons.
            framePanel.release(px, py);
            for (int i = 0; i < selectors.size(); ++i) {
               SelectorPanel p = (SelectorPanel)selectors.elementAt(i);
               if (p.isInside(px, py))
                  p.release(px, py);
            }
         }
         // All four are cleared after every release, whichever branch ran.
         plusArrow.setSelected(false);
         minusArrow.setSelected(false);
         toggleLong.setSelected(false);
         toggleQuick.setSelected(false);
      }

      /**
       * Draws the character into an off-screen image and scales that image onto a nine-patch
       * background 200 pixels wide and as tall as the main panel.
       */
      private class AvatarView extends Sprite {
         private float scale;
         private ImageLayer sprite;
         private Matrix scaleMatrix;
         private RoleShadowSprite frame;
         private Image shadow;
         private Graphics drawable;
         public AvatarView() {
            // Zoom starts at 2x and moves in steps of 0.5 between 1x and 4x.
            scale = 2.0F;
            // Uses MainPanel's height, which is already set because this view is created after
            // MainPanel's setRect.
            super.setRect(super.posX, super.posY, 200, MainPanel.this.getHeight(), alignment);
            Image bg = new NinePatch(loadImage("block.png", 5), getWidth(), getHeight()).getImage();
            sprite = new ImageLayer(bg);
            scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale);
            //初始化头像角色
            frame = new RoleShadowSprite(modelTable[styleIndex][defaultModelIndex]
                  ,colorTable[styleIndex][defaultColorIndex]
                  ,patternTable[styleIndex][modelIndex]);
            // The buffer leaves 60 pixels of margin on every side of the initial frame; its size
            // is fixed here and setFrame does not change it.
            shadow = GameMain.createImage(frame.getWidth() + 120, frame.getHeight() + 120);
            drawable = shadow.getGraphics();
         }

         private void drawFrame(Graphics g) {
            if (frame != null) {
               // Centers the frame in the buffer; shifting right by one halves each dimension.
               frame.place(shadow.getWidth() >> 1, shadow.getHeight() >> 1, 3);
               frame.draw(g);
               frame.refresh();
            }
         }

         public void setFrame(RoleShadowSprite frame) {
            this.frame = frame;
         }

         public RoleShadowSprite getFrame() {
            return frame;
         }

         /**
          * Adds 0.5 only while below 4.0, so the largest value reached is exactly 4.0; the matrix
          * is rebuilt either way.
          */
         public void zoomIn() {
            if (scale < 4.0F)
               scale += 0.5F;
            scaleMatrix.setScale(scale, scale);
         }

         /**
          * Mirror of zoomIn with a floor of 1.0: from 2.0 two presses reach 1.0 and further
          * presses change nothing.
          */
         public void zoomOut() {
            if (scale > 1.0F)
               scale -= 0.5F;
            scaleMatrix.setScale(scale, scale);
         }

         public void draw(Graphics g) {
            sprite.place(super.getLeft(), super.getTop(), 20);
            sprite.draw(g);
            // Centers the scaled buffer: with a 200-pixel view and a 180-pixel buffer at 2x the
            // scaled width is 360, so the offset is (200 - 360) >> 1 = -80 and the image overhangs
            // both sides.
            int __x = super.getLeft() + ((getWidth() - (int)((float)shadow.getWidth() * scale)) >> 1);
            // Same centering vertically, plus 16 pixels downward.
            int __y = super.getTop() + 16 + ((getHeight() - (int)((float)shadow.getHeight() * scale)) >> 1);
            // The matrix only scales, so position comes from translate, which is undone after the
            // draw to leave the origin unchanged for later drawing.
            g.translate(__x, __y);
            // Clearing first removes the previous frame's pixels from the reused buffer.
            drawable.clear();
            drawFrame(drawable);
            g.drawImageMatrix(shadow, scaleMatrix);
            g.translate(-__x, -__y);
         }
      }

      private class PlusButton extends ButtonBase {
         private Image image;
         public PlusButton() {
            image = Image.scaledOf(loadImage("amount_plus.png", 5), 32, 32);
            super.setRect(super.posX, super.posY, image.getWidth(), image.getHeight(),
                  alignment);
         }

         public void draw(Graphics g) {
            // While onNormalClick() is true the icon is drawn one pixel right and down.
            if (super.onNormalClick())
               g.drawImageAligned(image, super.getPosX() + 1, super.getPosY() + 1, 3);
            else
               g.drawImageAligned(image, super.getPosX(), super.getPosY(), 3);
         }

         /**
          * Plays sound 4 and enlarges the preview one step.
          */
         public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            MainPanel.this.avatar.zoomIn();
         }
      }

      private class MinusButton extends ButtonBase {
         private Image image;
         public MinusButton() {
            image = Image.scaledOf(loadImage("amount_minus.png", 5), 32, 32);
            super.setRect(super.posX, super.posY, image.getWidth(), image.getHeight(), alignment);
         }

         public void draw(Graphics g) {
            if (super.onNormalClick())
               g.drawImageAligned(image, super.getPosX() + 1, super.getPosY() + 1, 3);
            else
               g.drawImageAligned(image, super.getPosX(), super.getPosY(), 3);
         }

         /**
          * Same sound; shrinks the preview one step.
          */
         public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            MainPanel.this.avatar.zoomOut();
         }
      }

      /**
       * A 320 by 240 panel with a framed text prompt and the confirm button that carries the
       * loaded value.
       */
      private class FramePanel extends Sprite {
         private int frameIndex;
         private ImageLayer frameImage;
         private ConfirmButton frameTitle;
         private TextLabel frameText;
         public FramePanel() {
            super.setRect(super.posX, super.posY, 320, 240, alignment);
            frameImage = new ImageLayer(loadImage("frame1.png", 5));
            frameTitle = new ConfirmButton();
            // The two sentences are joined with a '$' character, as in the popup title.
            StringBuffer s = new StringBuffer()
                  .append("对自己的形象不满意吗？").append('$')
                  .append("那就赶快在这里改头换面一下吧！");
            frameText = new TextLabel(Fonts.fontSize14,
                  s.toString(), frameImage.getWidth() - 48, 4);
            frameText.setBaseColor(0x00FFFFFF);
         }

         /**
          * Stores the value for the popup and rebuilds the button's gem label with it.
          */
         public void setFrame(int index) {
            frameIndex = index;
            frameTitle.setGemValue(index);
         }

         public void press(int px, int py) {
            if (frameTitle.isInside(px, py))
               frameTitle.setSelected(true);
         }

         public void draw(Graphics g) {
            // The frame image is top-centered on the panel's position, the text 16 pixels below
            // its top, and the button on the panel's bottom edge.
            frameImage.place(super.getPosX(), getTop(), 17);
            frameImage.draw(g);
            frameText.place(frameImage.getPosX(),
                  frameImage.getTop() + 16, 0x11);
            frameText.draw(g);
            frameTitle.place(super.getPosX(), getBottom(), 33);
            frameTitle.draw(g);
         }

         /**
          * Reached from the main panel's release even when the point is outside this panel, so the
          * button is always deselected; a claim still needs a release inside it.
          */
         public void release(int px, int py) {
            if (frameTitle.onNormalClick() && frameTitle.isInside(px, py))
               frameTitle.onClaim();
            frameTitle.setSelected(false);
         }

         private class ConfirmButton extends ButtonBase {
            private GemLabel gem;
            private ImageLayer frameImage;
            private Image lightImage;
            private ImageLayer confirmImage;
            public ConfirmButton() {
               frameImage = new ImageLayer(loadImage("frame_button2.png", 5));
               lightImage = loadImage("frame_button2_light.png", 5);
               confirmImage = new ImageLayer(loadImage("word_confirm.png", 7));
               // The hit area is 8 pixels narrower than the frame image.
               super.setRect(super.posX, super.posY, frameImage.getWidth() - 8,
                     frameImage.getHeight(), alignment);
            }

            /**
             * Each call replaces the label; until the first call gem is null and no value is
             * drawn.
             */
            public void setGemValue(int value) {
               gem = new GemLabel(value);
            }

            public void draw(Graphics g) {
               // The light image is drawn underneath only while pressed.
               if (super.onNormalClick()) {
                  g.drawImageAligned(lightImage, super.getPosX(),
                        getPosY(), 3);
               }
               frameImage.place(super.getPosX(), getPosY(), 3);
               frameImage.draw(g);
               confirmImage.place(getLeft() + 32, getPosY(), 6);
               confirmImage.draw(g);
               if (gem != null) {
                  gem.place(confirmImage.getRight() + 8, confirmImage.getPosY(), 6);
                  gem.draw(g);
               }
            }

            /**
             * Opens the popup with the value stored by setFrame, which is 0 if no load result has
             * been applied.
             */
            public void onClaim() {
               SoundEffects.playSound((byte) 4, 1);
               GameMain.pushScreen(new ConfirmPopup(frameIndex));
            }

            private class ConfirmPopup extends BaseQuestScreen {
               private int selectedFrame;
               public ConfirmPopup(int index) {
                  selectedFrame = index;
                  super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
               }

               @Override
               protected String getTitle() {
                  // The stored value sits between the two sentences, followed by '$' and a fixed
                  // string before the question.
                  StringBuffer buffer = new StringBuffer()
                        .append("为人物更改形象需")
                        .append("")
                        .append(selectedFrame + "")
                        .append('$')
                        .append("¤ffffff")
                        .append("确定继续操作吗？");
                  return buffer.toString();
               }

               @Override
               protected void getRight() {
                  // Removes itself first and shows the default popup while waiting; the reply
                  // handler hides it.
                  GameMain.removeScreen(this);
                  Fonts.showDefaultPopup();
                  try {
                     // The handler is registered before sending so it is in place for the reply;
                     // its key 159 equals the command byte -97 read as unsigned (256 - 97).
                     GameMain.screenFont.registerHandler(new ConfirmBackButton());
                     ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     ExtendedDataOutput edo = new ExtendedDataOutput(baos);
                     // Leading byte 1, where the load query sends 0, followed by the preview's
                     // current hair and cloth ids, each converted by Fonts before writing.
                     edo.writeByte(1);
                     // These ids are the ones the color and pattern selectors put into the
                     // preview's layers from colorTable and modelTable.
                     edo.writeInt(Fonts.mapHairId0(avatar.getFrame().getLayers().getHairId()));
                     edo.writeInt(Fonts.mapClothId0(avatar.getFrame().getLayers().getClothId()));
                     byte[] data = baos.toByteArray();
                     baos.close();
                     edo.close();
                     GameMain.screenFont.sendCommandWithData((byte) -97, data);
                  }
                  catch (Exception ex) {
                     ex.printStackTrace();
                  }
               }

               @Override
               protected void onDetach() {
                  // On detach the popup only removes itself; nothing is sent from this path.
                  GameMain.removeScreen(this);
               }

               /**
                * Handles the reply to the change request under the same key as LoadState's
                * handler; each handler unregisters itself as soon as its reply arrives.
                */
               private class ConfirmBackButton implements MessageHandler {
                  public String prepare() {
                     return String.valueOf(159);
                  }

                  private class ConfirmScreen extends Component {
                     private ConfirmDialog dialog;
                     public ConfirmScreen() {
                        int n = GameCanvas.screenWidth >> 1;
                        int m = GameCanvas.screenHeight >> 1;
                        // The dialog is centered on the screen.
                        this.dialog = new ConfirmDialog(n, m, 3);
                     }

                     public void press(int px, int py) {
                        // Only presses inside the dialog reach it, while releases are always
                        // forwarded.
                        if (dialog.isInside(px, py)) {
                           this.dialog.press(px, py);
                        }
                     }

                     public void draw(Graphics g) {
                        this.dialog.draw(g);
                     }

                     public void release(int px, int py) {
                        this.dialog.release(px, py);
                     }

                     private class ConfirmDialog extends TitledPanel {
                        public ConfirmDialog(int x, int y, int alignment) {
                           super("", x, y, alignment);
                        }

                        /**
                         * Resets state through app.game2.GameManager, then passes
                         * GameMain.replaceAll a new instance of the imported app.game.GameManager;
                         * the two are different classes with the same simple name.
                         */
                        @Override
                        public void finish() {
                           app.game2.GameManager.resetGame();
                           GameMain.replaceAll(new GameManager());
                        }
                     }
                  }

                  public void handle(ByteArrayInputStream bis) {
                     // Unregisters before parsing, so a read failure still leaves no stale
                     // handler, and hides the popup shown by getRight.
                     GameMain.screenFont.unregisterHandler(prepare());
                     Fonts.hidePopup();
                     try {
                        ExtendedDataInput edi = new ExtendedDataInput(bis);
                        int response = edi.readByte();
                        // Only a response byte of 1 is acted on; any other value reads nothing
                        // more and shows nothing.
                        switch (response) {
                        case 1: {
                           int failedCause = edi.readByte();
                           // 0 opens the dialog that resets the game, 2 opens RechargeScreen, and
                           // 1 or any other value broadcasts a message.
                           switch (failedCause) {
                           case 0: {
                              GameMain.pushScreen(new ConfirmScreen());
                              break;
                           }
                           case 1: {
                              Fonts.broadcastMessage("", 2);
                              break;
                           }
                           case 2: {
                              GameMain.pushScreen(new RechargeScreen(1));
                              break;
                           }
                           default: {
                              Fonts.broadcastMessage("", 2);
                           }
                           }
                        }
                        }
                        edi.close();
                     }
                     catch (Exception ex) {
                        ex.printStackTrace();
                     }
                  }
               }
            }
         }
      }

      /**
       * Cycles detailIndex through the detail list chosen by the current style and the pattern
       * value at modelIndex; with the shown tables that list has one entry, so both directions
       * stay at index 0.
       */
      private class DetailSelector extends SelectorPanel {
         public DetailSelector() {
            super("");
            getConfirmImage();
         }

         /**
          * Previous: steps down, wrapping from 0 to the last entry, then writes the detail value
          * as the fifth appearance argument while copying the other four from the current layers.
          */
         protected void finish() {
            if (detailIndex > 0)
               --detailIndex;
            else
               detailIndex = detailTable[styleIndex][patternTable[0][modelIndex]].length - 1;
            getConfirmImage();
            AnimatedSprite layers = avatar.getFrame().getLayers();
            avatar.getFrame().setAppearance(layers.getClothId(),
                  layers.getHairId(), layers.getWeaponId(), layers.getBodyId(), detailTable[styleIndex][patternTable[0][modelIndex]][detailIndex]);
         }

         /**
          * Next: steps up, wrapping from the last entry to 0.
          */
         protected void getNormalImage() {
            if (detailIndex < detailTable[styleIndex][patternTable[0][modelIndex]].length - 1)
               ++detailIndex;
            else
               detailIndex = 0;
            getConfirmImage();
            AnimatedSprite layers = avatar.getFrame().getLayers();
          avatar.getFrame().setAppearance(layers.getClothId(),
                  layers.getHairId(), layers.getWeaponId(), layers.getBodyId(), detailTable[styleIndex][patternTable[0][modelIndex]][detailIndex]);
         }

         /**
          * Labels are one-based: index 0 shows 1.
          */
         public void getConfirmImage() {
            setTitle(String.valueOf(detailIndex + 1));
         }
      }

      /**
       * Cycles defaultColorIndex over the 8 ids in colorTable for the current style and puts the
       * id into the hair slot.
       */
      private class ColorSelector extends SelectorPanel {
         public ColorSelector() {
            super("");
            getConfirmImage();
         }

         /**
          * From position 0, previous wraps to 7 and the label then reads 8.
          */
         protected void finish() {
            if (defaultColorIndex > 0)
               --defaultColorIndex;
            else
               defaultColorIndex = colorTable[styleIndex].length - 1;
            colorIndex = colorOffset = modelOffset = 0;
            refreshSelectors();
            getConfirmImage();
            // The other slots are copied from the current layers, with getKind as the fifth
            // argument, so only the hair slot changes.
            AnimatedSprite layers = avatar.getFrame().getLayers();
            avatar.getFrame().setAppearance(
                  layers.getClothId(), colorTable[styleIndex][defaultColorIndex],
                  layers.getWeaponId(), layers.getBodyId(),layers.getKind());
         }

         /**
          * Next wraps from 7 back to 0.
          */
         protected void getNormalImage() {
            if (defaultColorIndex < colorTable[styleIndex].length - 1)
               ++defaultColorIndex;
            else
               defaultColorIndex = 0;
            colorIndex = colorOffset = modelOffset = 0;
            refreshSelectors();
            getConfirmImage();
            AnimatedSprite layers = avatar.getFrame().getLayers();
            avatar.getFrame().setAppearance(
                  layers.getClothId(), colorTable[styleIndex][defaultColorIndex],
                  layers.getWeaponId(), layers.getBodyId(),layers.getKind());
         }

         public void getConfirmImage() {
            setTitle(String.valueOf(defaultColorIndex + 1));
         }
      }

      /**
       * Cycles defaultModelIndex over modelTable for the current style and puts the id into the
       * cloth slot, the id later sent by the confirm request.
       */
      private class PatternSelector extends SelectorPanel {
         public PatternSelector() {
            super("");
            getConfirmImage();
         }

         protected void finish() {
            if (defaultModelIndex > 0)
               --defaultModelIndex;
            else
               defaultModelIndex = modelTable[styleIndex].length - 1;
            patternOffset = patternOffsetY = detailOffset = 0;
            refreshSelectors();
            getConfirmImage();
            AnimatedSprite layers = avatar.getFrame().getLayers();
            avatar.getFrame().setAppearance(modelTable[styleIndex][defaultModelIndex],
                  layers.getHairId(), layers.getWeaponId(), layers.getBodyId(),layers.getKind());
         }

         protected void getNormalImage() {
            if (defaultModelIndex < modelTable[styleIndex].length - 1)
               ++defaultModelIndex;
            else
               defaultModelIndex = 0;
            patternOffset = patternOffsetY = detailOffset = 0;
            refreshSelectors();
            getConfirmImage();
            AnimatedSprite layers = avatar.getFrame().getLayers();
           avatar.getFrame().setAppearance(modelTable[styleIndex][defaultModelIndex],
                  layers.getHairId(), layers.getWeaponId(), layers.getBodyId(),layers.getKind());
         }

         public void getConfirmImage() {
            setTitle(String.valueOf(defaultModelIndex + 1));
         }
      }

      /**
       * Cycles modelIndex over patternTable for the current style and writes that value into the
       * weapon slot.
       */
      private class ModelSelector extends SelectorPanel {
         public ModelSelector() {
            super("");
            getConfirmImage();
         }

         protected void finish() {
            if (modelIndex > 0)
               --modelIndex;
            else
               modelIndex = patternTable[styleIndex].length - 1;
            // The detail list is chosen by the pattern value at modelIndex and may be shorter than
            // the old position, so resetting detailIndex to 0 keeps the lookup below in range.
            detailIndex = 0;
            refreshSelectors();
            getConfirmImage();
            AnimatedSprite layers = avatar.getFrame().getLayers();
            avatar.getFrame().setAppearance(layers.getClothId(),
                  layers.getHairId(), patternTable[styleIndex][modelIndex], layers.getBodyId(),detailTable[styleIndex][patternTable[0][modelIndex]][detailIndex]);
         }

         protected void getNormalImage() {
            if (modelIndex < patternTable[styleIndex].length - 1)
               ++modelIndex;
            else
               modelIndex = 0;
            detailIndex = 0;
            refreshSelectors();
            getConfirmImage();
            AnimatedSprite layers = avatar.getFrame().getLayers();
            avatar.getFrame().setAppearance(layers.getClothId(),
                  layers.getHairId(), patternTable[styleIndex][modelIndex], layers.getBodyId(),detailTable[styleIndex][patternTable[0][modelIndex]][detailIndex]);
         }

         public void getConfirmImage() {
            setTitle(String.valueOf(modelIndex + 1));
         }
      }
   }

   /**
    * One 296 by 48 row: a title, a digit label of the current position, and previous/next buttons;
    * subclasses supply finish for previous, getNormalImage for next and getConfirmImage to refresh
    * the label.
    */
   private abstract class SelectorPanel extends Sprite {
      private DecimalDigits label;
      private TextLabel titleText;
      private LongPressButton prevButton;
      private QuickButton nextButton;

      public SelectorPanel(String title) {
         super.setRect(super.posX, super.posY, 296, 48, alignment);
         titleText = new TextLabel(Fonts.fontSize24BoldItalic, title);
         titleText.setBaseColor(0x00FFFFFF);
         // Previous uses the long-press button, repeating after 1000 ms held; next uses the quick
         // button, repeating after 500 ms; both draw the shared frameImage.
         prevButton = new LongPressButton(frameImage, new Callback() {
            public void onAction() {
               finish();
            }
         });

         nextButton = new QuickButton(frameImage, new Callback() {
            public void onAction() {
               getNormalImage();
            }
         });
      }

      public void press(int px, int py) {
         if (prevButton.isInside(px, py))
            prevButton.setSelected(true);
         else if (nextButton.isInside(px, py))
            nextButton.setSelected(true);
      }

      protected abstract void finish();

      protected abstract void getNormalImage();

      /**
       * Builds a new DecimalDigits for each value; label stays null until the first call, which
       * each subclass constructor makes.
       */
      protected void setTitle(String title) {
         label = new DecimalDigits(title);
      }

      public abstract void getConfirmImage();

      public void draw(Graphics g) {
         titleText.place(getLeft(), getPosY(), 6);
         titleText.draw(g);
         if (label != null) {
            // Layout runs from the right edge: previous button 192 pixels in, digits 96 pixels in,
            // next button at the edge, title at the left.
            label.place(getRight() - 96, getPosY(), 3);
            label.draw(g);
         }
         prevButton.place(getRight() - 192,	getPosY(), 6);
         prevButton.draw(g);
         nextButton.place(getRight(), getPosY(), 10);
         nextButton.draw(g);
      }

      /**
       * A button fires on release only if it was pressed and the release is inside it; this one
       * call comes in addition to any repeats fired while it was held.
       */
      public void release(int px, int py) {
         if (prevButton.onNormalClick() && prevButton.isInside(px, py))
            prevButton.onClaim();
         else if (nextButton.onNormalClick() && nextButton.isInside(px, py))
            nextButton.onClaim();
         prevButton.setSelected(false);
         nextButton.setSelected(false);
      }
   }

   /**
    * 加载载体
    */
   private class LoadState {
      /**
       * Stays 0 when the response byte is not 0 or the reply cannot be read.
       */
      public int value;
      /**
       * Set by the reply handler and read by applyLoadStateOnce during draw.
       */
      public boolean loaded;
      public LoadState() {
         // Registration precedes sending so the handler is in place when the reply arrives;
         // failures are only printed, and loaded then stays false.
         try {
            GameMain.screenFont.registerHandler(new LoadListener());
            GameMain.screenFont.sendCommandWithValue((byte) -97, (byte) 0);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      private class LoadListener implements MessageHandler {
         /**
          * Key 159 matches the command byte -97 read as unsigned.
          */
         public String prepare() {
            return String.valueOf(159);
         }

         public void handle(ByteArrayInputStream bis) {
            // Removes itself on its reply so the confirm popup's handler can later use the same
            // key.
            GameMain.screenFont.unregisterHandler((prepare()));
            try {
               ExtendedDataInput edi = new ExtendedDataInput(bis);
               int response = edi.readByte();
               // Only response 0 carries the int value.
               if (response == 0)
                  value = edi.readInt();
               edi.close();
            } catch (Exception ex) {
               ex.printStackTrace();
            }
            // Set even after a read failure, so the screen still applies value as it stands.
            loaded = true;
         }
      }
   }

   /**
    * 镜像绘制的按钮，按住超过500毫秒后每帧重复触发
    */
   private class QuickButton extends ButtonBase {
      /**
       * Time of the latest press; repeats begin once more than 500 ms have passed since it.
       */
      private long pressTime;
      private Callback callback;
      private Image image;

      public QuickButton(Image image, Callback callback) {
         this.callback = callback;
         this.image = image;
         super.setRect(super.posX, super.posY, image.getWidth(), image.getHeight(), alignment);
      }

      @Override
      public void draw(Graphics g) {
         // Transform argument 2 selects the mirrored drawing; the pressed state shifts it one
         // pixel right and down.
         if (super.onNormalClick())
            g.drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, super.getPosX() + 1, super.getPosY() + 1, 3);
         else
            g.drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, super.getPosX(), super.getPosY(), 3);
         // Checked on every draw, so a held button fires once per frame after the delay: a
         // 2-second hold at 30 frames per second gives about 45 repeats.
         if (super.onNormalClick() && System.currentTimeMillis() - pressTime > 500L)
            repeatAction();
      }

      @Override
      public void setSelected(boolean selected) {
         super.setSelected(selected);
         // Only a press restarts the timer; deselecting stops repeats because the draw check also
         // needs the pressed state.
         if (selected)
            pressTime = System.currentTimeMillis();
      }

      @Override
      public void onClaim() {
         SoundEffects.playSound((byte) 4, 1);
         // Sound plays only on release; repeats from draw are silent.
         if (callback != null)
            callback.onAction();
      }

      protected void repeatAction() {
         if (callback != null)
            callback.onAction();
      }
   }

   /**
    * 按住超过1000毫秒后每帧重复触发的按钮
    */
   private class LongPressButton extends ButtonBase {
      private long pressTime;
      private Callback callback;
      private Image image;

      public LongPressButton(Image image, Callback callback) {
         this.callback = callback;
         this.image = image;
         super.setRect(super.posX, super.posY, image.getWidth(), image.getHeight(), alignment);
      }

      @Override
      public void draw(Graphics g) {
         if (super.onNormalClick())
            g.drawImageAligned(image, super.getPosX() + 1, super.getPosY() + 1, 3);
         else
            g.drawImageAligned(image, super.getPosX(), super.getPosY(), 3);
         // Same per-frame repeat as the quick button but after 1000 ms: a 2-second hold at 30
         // frames per second gives about 30 repeats.
         if (super.onNormalClick() && System.currentTimeMillis() - pressTime > 1000L)
            repeatAction();
      }

      @Override
      public void setSelected(boolean selected) {
         super.setSelected(selected);
         if (selected)
            pressTime = System.currentTimeMillis();
      }

      @Override
      public void onClaim() {
         SoundEffects.playSound((byte) 4, 1);
         if (callback != null)
            callback.onAction();
      }

      protected void repeatAction() {
         if (callback != null)
            callback.onAction();
      }
   }

   /**
    * Becomes true once the loaded value has been handed to the main panel and is never reset.
    */
   private boolean started;

   /**
    * 外观的定义数组
    */
   private int styleIndex;
   private int colorIndex;
   /**
    * Indexed as [style][pattern value][detailIndex]; each style has one pattern value 0 with the
    * single detail 5, so the detail index stays at 0.
    */
   private final byte[][][] detailTable = {{{5}}, {{5}}};

   /**
    * Per-style value passed as the fourth argument when a toggle rebuilds the preview; the initial
    * preview is built without it.
    */
   private final byte[] sizeTable = new byte[]{2,3};
   //color
   private int colorOffset;
   /**
    * Hair ids per style; both rows are identical, so toggling the style keeps the same id at the
    * same position.
    */
   private final byte[][] colorTable = {{11, 13, 15, 17, 9, 19, 21, 23}, {11, 13, 15, 17, 9, 19, 21, 23}};
   private int modelOffset;
   /**
    * Cloth ids per style; same as colorTable except that 15 and 17 trade places.
    */
   private final byte[][] modelTable = {{11, 13, 17, 15, 9, 19, 21, 23}, {11, 13, 17, 15, 9, 19, 21, 23}};
   private int patternOffset;
   //pattern
   private final byte[][] patternTable = {{0}, {0}};

   /**
    * 主界面
    */
   private MainPanel mainPanel;
   private Image backgroundImage;
   /**
    * Shared by the toggles and every selector's buttons, so it is loaded before MainPanel is
    * built.
    */
   private Image frameImage;
   /**
    * Current position in colorTable, not a fixed default: the color selector moves it and the
    * toggles read it.
    */
   private int defaultColorIndex;
   /**
    * Current position in modelTable, moved by the pattern selector.
    */
   private int defaultModelIndex;
   private Refreshable screenHost;
   private LoadState loadState;
   private int detailOffset;
   private int patternOffsetY;
   /**
    * Position in the detail list, reset by the model selector.
    */
   private int detailIndex;
   /**
    * Position in patternTable, moved by the model selector; its value in row 0 of patternTable
    * also selects the detail list.
    */
   private int modelIndex;
}
