/*
 * Full-screen HUD layer that owns an ordered list of pointer children (paged menu, toolbar button,
 * team panel, game overlay, status bar, buff list) and a list of transient Visual effects. press
 * reaches only the children under the point. release, onReleased, draw and refresh reach every
 * child in list order. Effects draw after the children and are removed once isReady is true. An
 * optional Joystick popup follows Fonts.showTips, draws last and is registered with the
 * SceneController while shown. Several children are static and are reused and re-placed when a new
 * screen is built.
 */
package app.ui.team;

import app.data.RoleData;
import app.dialog.Dialog;
import app.ui.listener3.SelectionListener;
import app.career.ui.RunePanel;
import app.battle6.Fonts;
import app.ui2.BuffList;
import app.chat.ChatPanel2;
import app.joystick.Joystick;
import game.ui.hud.PlayerView;
import app.ui.listener2.PointerListener;
import app.ui.listener2.Visual;
import game.ui.menu.PagedMenu;
import app.topmenu.TopMenu;
import game.battle.SceneController;
import game.battle.Squad;
import app.engine.GameCanvas;
import app.game4.GameMain;
import javax.graphics.Graphics;
import app.game3.GameScreen;
import app.map.BattleScene;
import app.sprite.Sprite;
import java.util.Enumeration;
import java.util.Vector;
import ysj.main.Scale;

public class TeamScreen extends Sprite {
   /**
    * Static children are shared by every TeamScreen. The constructor creates each one only when it
    * is null and otherwise re-places it.
    */
   public static ChatPanel2 toolbarButton;
   /**
    * Unlike the other statics, this one is disposed and replaced on every construction.
    */
   public static GameScreen overlay;
   public static BuffList buffList;
   public static TopMenu statusBar;
   /**
    * Static gate for draw. While false, nothing is drawn and the popup is not shown or hidden.
    */
   private static boolean updating = true;
   private Joystick popup;
   /** A menu dialog open over the HUD; while it is open, taps on the map do not walk. */
   private Dialog menu;
   private Vector children;
   /**
    * Visual effects added through addEffect. refresh resets and removes each one once it reports
    * ready.
    */
   private Vector effects;
   private Squad squad;
   private SceneController controller;
   public PagedMenu header;
   public TeamPanel teamPanel;

   public TeamScreen(Squad squad, SceneController controller) {
      this.setRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 20);
      this.squad = squad;
      this.controller = controller;
      this.header = new PagedMenu(GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 12, 40);
      if(statusBar == null) {
         statusBar = new TopMenu(BattleScene.miniMap.getLeft() - 32, 16, 24);
      }

      if(toolbarButton == null) {
         toolbarButton = new ChatPanel2(this.getLeft() + 8, GameCanvas.screenHeight - 44, 36);
      } else {
         toolbarButton.place(this.getLeft() + 8, GameCanvas.screenHeight - 44, 36);
         toolbarButton.rebuildLayout();
      }

      if(this.teamPanel == null) {
         // The squad is passed as the panel's profile. The listener reacts when a member is
         // dropped inside the panel.
         this.teamPanel = new TeamPanel(squad, this.getLeft() + 20, this.getTop() + 4, 20);
         this.teamPanel.setListener(new TeamScreen.MemberSelectListener());
      } else {
         this.teamPanel.place(this.getLeft() + 20, this.getTop() + 12, 20);
      }

      if(buffList == null) {
         buffList = new BuffList();
      }

      // Pins the buff list relative to the header's right and top edges. draw repeats this every
      // frame so it tracks the header.
      buffList.place(this.header.getRight() - 8, this.header.getTop() - 4, 40);
      // The previous overlay is disposed and dropped, and a garbage collection is requested before
      // the new one is created.
      if(overlay != null) {
         overlay.dispose();
         overlay = null;
         System.gc();
      }

      overlay = new GameScreen(1, this.getTop() + 98, 20);
      // Called after every child exists, so the list holds the final objects.
      this.initChildren();
      this.initEffects();
   }

   private void addChild(PointerListener listener) {
      this.children.addElement(listener);
   }

   public static void setUpdating(boolean flag) {
      updating = flag;
   }

   private void initChildren() {
      // This order is the drawing order, so later children draw over earlier ones, and it is also
      // the order events are delivered in.
      this.children = new Vector();
      this.addChild(this.header);
      this.addChild(toolbarButton);
      this.addChild(this.teamPanel);
      this.addChild(overlay);
      this.addChild(statusBar);
      this.addChild(buffList);
   }

   private void initEffects() {
      this.effects = new Vector();
   }

   @Override
   public void press(int x, int y) {
      Enumeration e = this.children.elements();

      while(e.hasMoreElements()) {
         PointerListener child = (PointerListener)e.nextElement();
         // Every child whose area holds the point is pressed, not just the first, so overlapping
         // children can all react.
         if(child.isInside(x, y)) {
            child.press(x, y);
         }
      }

   }

   public void addMember(RoleData profile) {
      if(this.teamPanel != null) {
         this.teamPanel.addMember(profile);
      }

   }

   public void addEffect(Visual effect) {
      this.effects.addElement(effect);
   }

   @Override
   public void draw(Graphics g) {
      if(updating) {
         // Popup visibility follows Fonts.showTips, checked on every drawn frame. showPopup and
         // hidePopup also rebuild the header menu and move the toolbar button.
         if(Fonts.showTips && this.popup == null) {
            this.showPopup();
         } else if(!Fonts.showTips && this.popup != null) {
            this.hidePopup();
         }

         if(buffList != null) {
            buffList.place(this.header.getRight() - 8, this.header.getTop() - 4, 40);
         }

         Enumeration children = this.children.elements();

         while(children.hasMoreElements()) {
            ((PointerListener)children.nextElement()).draw(g);
         }

         Enumeration effects = this.effects.elements();

         while(effects.hasMoreElements()) {
            Visual effect = (Visual)effects.nextElement();
            effect.draw(g);
         }

         if(this.popup != null) {
            this.popup.draw(g);
         }

         // The popup's range is recomputed after each drawn frame.
         this.updatePopup();
      }
   }

   @Override
   public void release(int x, int y) {
      Enumeration children = this.children.elements();

      while(children.hasMoreElements()) {
         ((PointerListener)children.nextElement()).release(x, y);
      }

   }

   @Override
   public void onReleased(int x, int y) {
      Enumeration children = this.children.elements();

      while(children.hasMoreElements()) {
         ((PointerListener)children.nextElement()).onReleased(x, y);
      }

   }

   public void showPopup() {
      // The popup's y is 18 × Scale.factor / 640 above the screen bottom. For example, a factor of
      // 1280 puts it 36 pixels up.
      this.popup = new Joystick(this.controller, 18, (int)(GameCanvas.screenHeight - 18.0F * Scale.factor / 640.0F), 36);
      // The controller drives input through the popup until hidePopup passes null.
      this.controller.setBattleController(this.popup);
      toolbarButton.place((GameCanvas.screenWidth >> 1) - 64, GameCanvas.screenHeight - 44, 33);
      this.header.buildCompactMenu();
   }

   @Override
   public boolean isInside(int x, int y) {
      Enumeration children = this.children.elements();

      boolean result;
      // Returns true at the first child that reports the point, or false if none does.
      do {
         if(!children.hasMoreElements()) {
            return false;
         }

         result = ((PointerListener)children.nextElement()).isInside(x, y);
      } while(!result);

      return true;
   }

   public boolean popupContains(int x, int y) {
      return this.popup != null?this.popup.isInside(x, y):false;
   }

   public void popupPress(int x, int y) {
      if(this.popup != null) {
         if(this.popup.isInside(x, y)) {
            this.popup.press(x, y);
         }
      }

   }

   public void hidePopup() {
      // Clearing the field makes every popup* helper below a no-op until showPopup runs again.
      this.popup = null;
      this.controller.setBattleController((Joystick)null);
      this.header.buildDefaultMenu();
      toolbarButton.place(this.getLeft() + 8, GameCanvas.screenHeight - 44, 36);
   }

   public void popupRelease(int x, int y) {
      if(this.popup != null) {
         this.popup.release(x, y);
      }

   }

   public void initBuffer() {
      if(this.teamPanel != null) {
         this.teamPanel.reset();
      }

   }

   public void popupDrag(int x, int y) {
      if(this.popup != null) {
         this.popup.onReleased(x, y);
      }

   }

   public void onIdleMove(int mx, int my) {
   }

   public boolean isPopupVisible() {
      return this.popup != null?this.popup.isActive():false;
   }

   public Dialog getMenu() {
      return this.menu;
   }

   public Joystick getPopup() {
      return this.popup;
   }

   public void removeTeamMember(int roleId) {
      if(this.teamPanel != null) {
         this.teamPanel.removeMember(roleId);
      }

   }

   public boolean popupClicked(int x, int y) {
      // Requires a visible popup, because getPopup returns null while it is hidden.
      return this.getPopup().isVertical(x, y);
   }

   public TeamPanel getTeamPanel() {
      return this.teamPanel;
   }

   public void setPopupState(int state) {
      if(this.popup != null) {
         this.popup.press(state);
      }

   }

   private class MemberSelectListener implements SelectionListener {
      private MemberSelectListener() {
      }

      @Override
      public void onSelected(PlayerView member) {
         // Only the player's own avatar opens RunePanel. Other members dropped inside the panel do
         // nothing here.
         if(member.getPlayer().getMp() == TeamScreen.this.squad.getMp()) {
            GameMain.pushScreen(new RunePanel());
         }

      }
   }

   public void updatePopup() {
      if(this.popup != null) {
         // The range is the popup's top, capped at 30. For example, a top of 12 gives 12 and a top
         // of 80 gives 30.
         int top = this.popup.getTop();
         if(top >= 30) {
            this.popup.setRange(30);
         } else {
            this.popup.setRange(top);
         }
      }

   }

   public void setPopupValue(int value) {
      if(this.popup != null) {
         this.popup.release(value);
      }

   }

   @Override
   public void refresh() {
      // Children refresh before effects. A ready effect is reset instead of refreshed (for
      // FadingBanner that disposes its images) and is then removed.
      Enumeration children = this.children.elements();

      while(children.hasMoreElements()) {
         ((PointerListener)children.nextElement()).refresh();
      }

      Enumeration effects = this.effects.elements();

      while(effects.hasMoreElements()) {
         Visual effect = (Visual)effects.nextElement();
         if(effect.isReady()) {
            effect.reset();
            this.effects.removeElement(effect);
         } else {
            effect.refresh();
         }
      }

   }
}
