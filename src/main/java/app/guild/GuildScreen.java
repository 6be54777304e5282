/*
 * Hosts a guild screen with a header, a tab menu and one current tab view, which switches between
 * a backpack view and two depot views; a fourth menu action leaves the screen. The menu calls into
 * TabListener, which disposes the old view and builds the new one over the header's bounds. While
 * a LoadingAnimation popup is set, all touch input is ignored; refresh creates the popup and
 * prepare clears it once the current view reports isModal. For selectedTab 0 to 2, the constructor
 * opens that tab before any draw or input.
 */
package app.guild;

import app.audio.SoundEffects;
import app.engine.Component;
import app.game.panel.MenuListener;
import app.game.panel.MenuPanel;
import app.game4.GameMain;
import app.hud.HeaderPanel;
import app.loading.LoadingAnimation;
import app.ui.dialog.footer.Footer;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import java.io.IOException;
import javax.graphics.Graphics;

public class GuildScreen extends Component implements Refreshable {
   private HeaderPanel header;
   private Footer tabBar;
   private LoadingAnimation popup;
   private ViewListener currentTab;
   private GuildScreen.TabListener tabListener;
   /**
    * Stored as given and only returned by getCount; the opening tab comes from selectedTab, not
    * from this value.
    */
   private int tabIndex;

   public GuildScreen(int tabIndex) {
      this(tabIndex, 0);
   }

   public GuildScreen(int tabIndex, int selectedTab) {
      this.tabIndex = tabIndex;
      this.header = new HeaderPanel();
      this.tabListener = new GuildScreen.TabListener();
      MenuPanel menu = new MenuPanel();
      this.tabBar = new Footer(menu);
      menu.setListener(this.tabListener);
      menu.select(selectedTab);
      // Opens the matching tab directly after selecting it in the menu; values outside 0 to 2
      // leave currentTab null.
      switch(selectedTab) {
      case 0:
         this.tabListener.openFirst();
         break;
      case 1:
         this.tabListener.openSecond();
         break;
      case 2:
         this.tabListener.openThird();
      }

      // Assigned last, so the screen always starts with the popup shown, even if opening a tab
      // already created one. Input stays blocked until prepare clears it.
      this.popup = new LoadingAnimation();
   }

   /**
    * Each field is nulled after dispose, so a second call skips it.
    */
   private void releaseResources() {
      if (this.header != null) {
         this.header.dispose();
         this.header = null;
      }

      if (this.tabBar != null) {
         this.tabBar.dispose();
         this.tabBar = null;
      }

      if (this.currentTab != null) {
         this.currentTab.dispose();
         this.currentTab = null;
      }

   }

   public void prepare() {
      // The popup is cleared only when the current view reports isModal; until then press, release
      // and onReleased do nothing.
      if (this.popup != null && this.currentTab.isModal()) {
         this.popup = null;
      }
   }

   public void press(int x, int y) {
      if (this.popup == null) {
         if (this.tabBar.isInside(x, y)) {
            this.tabBar.press(x, y);
         } else {
            this.currentTab.press(x, y);
         }
      }
   }

   public void draw(Graphics g) {
      this.header.draw(g);
      // Places the tab bar again every frame, at the header's x and 14 pixels above the header's
      // bottom.
      this.tabBar.place(this.header.getPosX(), this.header.getBottom() - 14, 33);
      this.tabBar.draw(g);
      this.currentTab.draw(g);
      // Drawn last, so the popup covers the header, the tab bar and the view.
      if (this.popup != null) {
         this.popup.refresh();
         this.popup.draw(g);
      }

   }

   public void release(int x, int y) {
      if (this.popup == null) {
         this.currentTab.release(x, y);
         // Both get the release, the view first, whereas press sends to only one of them, chosen
         // by isInside.
         this.tabBar.release(x, y);
      }
   }

   public void onReleased(int x, int y) {
      if (this.popup == null) {
         this.currentTab.onReleased(x, y);
      }
   }

   public void refresh() {
      // A popup is created only if none is showing, so repeated calls keep the same animation.
      if (this.popup == null) {
         this.popup = new LoadingAnimation();
      }

   }

   public int getCount() {
      return this.tabIndex;
   }

   private class TabListener implements MenuListener {
      /**
       * False until the first openFirst call, which is the constructor's when selectedTab is 0.
       */
      private boolean switched;

      /**
       * The first call is silent; later calls play sound 4.
       */
      public void openFirst() {
         if (!this.switched) {
            this.switched = true;
         } else {
            SoundEffects.playSound((byte)4, 1);
         }

         // Reopening the tab already shown does nothing beyond the sound. Otherwise request -84 is
         // sent, the popup is raised, the old view is disposed and a BackpackScreen is built over
         // the header's bounds.
         if (!(GuildScreen.this.currentTab instanceof BackpackScreen)) {
            try {
               GameMain.screenFont.sendCommand((byte)-84);
            } catch (IOException ioExc) {
               ioExc.printStackTrace();
            }

            GuildScreen.this.refresh();
            if (GuildScreen.this.currentTab != null) {
               GuildScreen.this.currentTab.dispose();
               GuildScreen.this.currentTab = null;
            }

            GuildScreen.this.currentTab = new BackpackScreen(GuildScreen.this, GuildScreen.this.header.getLeft(), GuildScreen.this.header.getTop(), GuildScreen.this.header.getWidth(), GuildScreen.this.header.getHeight(), 20);
         }

      }

      /**
       * Follows the same switching steps as openFirst, but always plays the sound and sends no
       * request before building GuildDepotScreen.
       */
      public void openSecond() {
         SoundEffects.playSound((byte)4, 1);
         if (!(GuildScreen.this.currentTab instanceof GuildDepotScreen)) {
            GuildScreen.this.refresh();
            if (GuildScreen.this.currentTab != null) {
               GuildScreen.this.currentTab.dispose();
               GuildScreen.this.currentTab = null;
            }

            GuildScreen.this.currentTab = new GuildDepotScreen(GuildScreen.this, GuildScreen.this.header.getLeft(), GuildScreen.this.header.getTop(), GuildScreen.this.header.getWidth(), GuildScreen.this.header.getHeight(), 20);
         }

      }

      /**
       * Same as openSecond, building GuildDepotScreen2 instead.
       */
      public void openThird() {
         SoundEffects.playSound((byte)4, 1);
         if (!(GuildScreen.this.currentTab instanceof GuildDepotScreen2)) {
            GuildScreen.this.refresh();
            if (GuildScreen.this.currentTab != null) {
               GuildScreen.this.currentTab.dispose();
               GuildScreen.this.currentTab = null;
            }

            GuildScreen.this.currentTab = new GuildDepotScreen2(GuildScreen.this, GuildScreen.this.header.getLeft(), GuildScreen.this.header.getTop(), GuildScreen.this.header.getWidth(), GuildScreen.this.header.getHeight(), 20);
         }

      }

      /**
       * Removes this screen, sends request -84, then releases the header, tab bar and current tab.
       */
      public void openFourth() {
         // A failure in any step skips the rest, so if removal or the send throws,
         // releaseResources is not reached.
         try {
            SoundEffects.playSound((byte)3, 1);
            GameMain.removeScreen(GuildScreen.this);
            GameMain.screenFont.sendCommand((byte)-84);
            GuildScreen.this.releaseResources();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
