/*
 * Hosts a tabbed fusion screen with a header panel as frame, a footer tab bar driven by a
 * FusionMenu, and one content view that is swapped as tabs are chosen. TabListener receives the
 * tab actions, disposes the current content and builds a SacrificeWindow, EvolveScreen or
 * FusionScreen2 sized to the header panel. The overlay field gates the screen: while it is set,
 * input is ignored and a loading animation is drawn over the content. refresh() sets the overlay
 * and prepare() clears it once the content reports isModal().
 */
package app.mercenary.fusion;

import game.fusion.FusionActions;
import game.fusion.FusionMenu;
import app.ui.dialog.footer.Footer;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.engine.Component;
import app.loading.LoadingAnimation;
import app.hud.HeaderPanel;
import javax.graphics.Graphics;
import app.game4.GameMain;
import app.audio.SoundEffects;

public class ReforgeMenu extends Component implements Refreshable {
   /**
    * The view shown under the tabs, replaced by TabListener; null before the first tab action and
    * after disposal.
    */
   private ViewListener content;
   private HeaderPanel background;
   private TabListener handler;
   private Footer tabs;
   /**
    * Stored from the constructor and returned unchanged by getCount().
    */
   private int level;
   /**
    * Non-null means loading: press, release and onReleased are skipped and draw adds the animation
    * on top.
    */
   private LoadingAnimation overlay;

   /**
    * Opens on tab 0, the SacrificeWindow tab.
    */
   public ReforgeMenu(int level) {
      this(level, 0);
   }

   /**
    * flag picks the first tab: the bar marks it selected and the matching TabListener action is
    * called directly, so content exists before the first draw. Flags 0 and 1 play no sound on this
    * first call, flag 2 does, and any other flag builds no content.
    */
   public ReforgeMenu(int level, int flag) {
      this.level = level;
      this.background = new HeaderPanel();
      this.handler = new TabListener();
      FusionMenu navigatebar = new FusionMenu();
      this.tabs = new Footer(navigatebar);
      navigatebar.setActions(this.handler);
      navigatebar.select(flag);
      switch(flag) {
      case 0:
         this.handler.immolate();
         break;
      case 1:
         this.handler.evolve();
         break;
      case 2:
         this.handler.fuse();
      }

      // The TabListener action above already called refresh(), so this replaces that overlay with
      // a fresh one.
      this.overlay = new LoadingAnimation();
   }

   /**
    * Disposes and nulls frame, tabs and content, so a second call does nothing; the overlay is
    * left as is.
    */
   private void disposeAll() {
      if (this.background != null) {
         this.background.dispose();
         this.background = null;
      }

      if (this.tabs != null) {
         this.tabs.dispose();
         this.tabs = null;
      }

      if (this.content != null) {
         this.content.dispose();
         this.content = null;
      }

   }

   @Override
   public void prepare() {
      // Ends loading once the current content reports isModal(); content must be non-null here.
      if (this.overlay != null && this.content.isModal()) {
         this.overlay = null;
      }

   }

   @Override
   public void press(int px, int py) {
      if (this.overlay == null) {
         // The tab bar gets the press first; only presses outside it reach the content.
         if (this.tabs.isInside(px, py)) {
            this.tabs.press(px, py);
         } else {
            this.content.press(px, py);
         }
      }

   }

   @Override
   public void draw(Graphics dg) {
      this.background.draw(dg);
      // Re-anchored every frame, 14 pixels above the header panel's bottom, so the tabs follow the
      // panel.
      this.tabs.place(this.background.getPosX(), this.background.getBottom() - 14, 33);
      this.tabs.draw(dg);
      this.content.draw(dg);
      if (this.overlay != null) {
         this.overlay.refresh();
         this.overlay.draw(dg);
      }

   }

   @Override
   public void release(int px, int py) {
      // Sent to content and then tabs with no position check; onReleased below goes only to the
      // content.
      if (this.overlay == null) {
         this.content.release(px, py);
         this.tabs.release(px, py);
      }

   }

   @Override
   public void onReleased(int gx, int gy) {
      if (this.overlay == null) {
         this.content.onReleased(gx, gy);
      }

   }

   @Override
   public void refresh() {
      // Starts loading; an existing overlay is kept, not restarted.
      if (this.overlay == null) {
         this.overlay = new LoadingAnimation();
      }

   }

   @Override
   public int getCount() {
      return this.level;
   }

   /**
    * Each content action does nothing if that view type is already shown; otherwise it calls
    * refresh() to block input, disposes the old view and builds the new one from the header
    * panel's left, top, width and height.
    */
   private class TabListener implements FusionActions {
      /**
       * False until the first immolate or evolve call, which the constructor makes; that call
       * stays silent, later ones play the click sound.
       */
      private boolean started;

      @Override
      public void immolate() {
         if (!this.started) {
            this.started = true;
         } else {
            SoundEffects.playSound((byte)4, 1);
         }

         if (!(ReforgeMenu.this.content instanceof SacrificeWindow)) {
            ReforgeMenu.this.refresh();
            if (ReforgeMenu.this.content != null) {
               ReforgeMenu.this.content.dispose();
               ReforgeMenu.this.content = null;
            }

            ReforgeMenu.this.content = new SacrificeWindow(ReforgeMenu.this, ReforgeMenu.this.background.getLeft(), ReforgeMenu.this.background.getTop(), ReforgeMenu.this.background.getWidth(), ReforgeMenu.this.background.getHeight(), 20);
         }

      }

      @Override
      public void evolve() {
         if (!this.started) {
            this.started = true;
         } else {
            SoundEffects.playSound((byte)4, 1);
         }

         if (!(ReforgeMenu.this.content instanceof EvolveScreen)) {
            ReforgeMenu.this.refresh();
            if (ReforgeMenu.this.content != null) {
               ReforgeMenu.this.content.dispose();
               ReforgeMenu.this.content = null;
            }

            ReforgeMenu.this.content = new EvolveScreen(ReforgeMenu.this, ReforgeMenu.this.background.getLeft(), ReforgeMenu.this.background.getTop(), ReforgeMenu.this.background.getWidth(), ReforgeMenu.this.background.getHeight(), 20);
         }

      }

      @Override
      public void fuse() {
         SoundEffects.playSound((byte)4, 1);
         if (!(ReforgeMenu.this.content instanceof FusionScreen2)) {
            ReforgeMenu.this.refresh();
            if (ReforgeMenu.this.content != null) {
               ReforgeMenu.this.content.dispose();
               ReforgeMenu.this.content = null;
            }

            ReforgeMenu.this.content = new FusionScreen2(ReforgeMenu.this, ReforgeMenu.this.background.getLeft(), ReforgeMenu.this.background.getTop(), ReforgeMenu.this.background.getWidth(), ReforgeMenu.this.background.getHeight(), 20);
         }

      }

      /**
       * Plays sound 3, removes this menu from GameMain, then disposes its parts; any exception is
       * printed and swallowed.
       */
      @Override
      public void exit() {
         try {
            SoundEffects.playSound((byte)3, 1);
            GameMain.removeScreen(ReforgeMenu.this);
            ReforgeMenu.this.disposeAll();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
