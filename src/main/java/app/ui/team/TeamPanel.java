/*
 * Shows the player's header panel, a mode bar that switches between a list of member avatars and a
 * world-map footer, and an arrow that collapses the panel, all sharing the static collapsed and
 * teamMode flags. Pointer input arrives as press, then onReleased for each move while held, then
 * release. press picks the arrow, header, mode bar, footer or a member avatar; onReleased moves
 * whatever DragState holds. release either finishes a drag or completes a click. Dropping a member
 * below the panel opens a confirm dialog that sends command 81 with a payload from buildPacket;
 * dropping it elsewhere hands the member to the SelectionListener.
 */
package app.ui.team;

import app.data.RoleData;
import game.effect.WordFireEffect;
import app.ui.listener3.Callback;
import app.ui.listener3.SelectionListener;
import app.quest.BaseQuestScreen;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import game.ui.hud.PlayerPanel;
import game.ui.hud.PlayerView;
import game.ui.hud.ScaledAvatar;
import app.ui.listener2.PointerListener;
import app.ui.widget.button.ButtonBase;
import game.battle.RoomUser;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.map.BattleScene;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TeamPanel extends Sprite implements PointerListener {
   /**
    * Static, so every TeamPanel shares it and it survives rebuilding the panel.
    * CollapseArrow.onClaim flips it, and draw and isInside both branch on it.
    */
   public static boolean collapsed;
   /**
    * Static mode choice that a new ModeBar reads for its initial toggle states. true means the
    * member list is shown; false means the footer is shown.
    */
   public static boolean teamMode;
   private final byte style = 2;
   private PlayerPanel header;
   /**
    * Holds at most one dragged view at a time. It is active while its member is non-null.
    */
   private DragState drag;
   private WordFireEffect background;
   private Vector members;
   private Vector invites;
   private ModeBar modeBar;
   private CollapseArrow arrow;
   private WorldMapPanel footer;
   /**
    * Sum of each member avatar's height plus a 2-pixel gap. It is added to the header height to
    * give this panel's bounds.
    */
   private int contentHeight;
   /**
    * Receives a member dropped inside the panel. When null, such a drop only returns the view to
    * its start.
    */
   private SelectionListener listener;

   public TeamPanel(RoleData profile, int x, int y, int alignment) {
      // The header is first built at this sprite's default position, because the bounds are not
      // set yet. It is re-placed once setRect has taken its size.
      this.header = new PlayerPanel(profile, this.getLeft(), this.getPosY(), 6);
      this.drag = new DragState();
      this.background = new WordFireEffect(profile.getMaxLevel() - 1);
      this.background.setVisible(false);
      this.members = new Vector();
      this.invites = new Vector();
      this.modeBar = new ModeBar();
      this.arrow = new CollapseArrow();
      // Initial bounds equal the header alone, since contentHeight is still 0.
      this.setRect(x, y, this.header.getWidth(), this.header.getHeight(), alignment);
      this.header.place(this.getLeft(), this.getTop(), 20);
      // The footer is positioned 52 pixels below the header's bottom.
      this.footer = new WorldMapPanel(12, this.header.getBottom() + 52, 20);
   }

   // action byte followed by the target id
   private byte[] buildPacket(int targetId, byte actionType) {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      ExtendedDataOutput output = new ExtendedDataOutput(buffer);

      // A write failure is swallowed, so the array returned may then hold fewer than the five
      // bytes of a full action-plus-id payload.
      try {
         output.writeByte(actionType);
         output.writeInt(targetId);
      } catch (Exception ignored) {
      }

      return buffer.toByteArray();
   }

   @Override
   public void press(int x, int y) {
      // The branch order sets priority: arrow, then header, then mode bar. With the task toggle
      // on, only the footer can take the remaining presses. Otherwise the first avatar under the
      // point, in list order, starts a drag.
      if(this.arrow.isInside(x, y)) {
         this.arrow.setSelected(true);
      } else if(this.header.isInside(x, y)) {
         // A press on the header's head area calls Fonts.showVipExpiry instead of dragging.
         // Anywhere else on the header, the header itself becomes the dragged view.
         if(this.header.hitsHeadPanel(x, y)) {
            Fonts.showVipExpiry();
         } else {
            this.drag.start(this.header);
            // The press point becomes the reference that DragState.drag subtracts from the next
            // move.
            this.drag.setOffset(x, y);
         }
      } else if(this.modeBar.isInside(x, y)) {
         this.modeBar.press(x, y);
      } else if(this.modeBar.taskToggle.on) {
         if(this.footer.isInside(x, y)) {
            this.footer.press(x, y);
         }
      } else {
         for(int i = 0; i < this.members.size(); ++i) {
            ScaledAvatar member = (ScaledAvatar)this.members.elementAt(i);
            if(member.isInside(x, y)) {
               this.drag.start(member);
               this.drag.setOffset(x, y);
               return;
            }
         }
      }

   }

   public void addMember(RoleData profile) {
      ScaledAvatar member = new ScaledAvatar(profile);
      this.members.addElement(member);
      // Each avatar adds its height plus a 2-pixel gap. For example, two 56-pixel avatars give
      // 116, and removeMember takes back the same amount per avatar.
      this.contentHeight = member.getHeight() + 2 + this.contentHeight;
      // The bounds grow downward so that isInside and the below-the-panel drop test in release see
      // the new bottom.
      this.setRect(this.posX, this.posY, this.header.getWidth(), this.contentHeight + this.header.getHeight(), this.alignment);
   }

   public void setListener(SelectionListener listener) {
      this.listener = listener;
   }

   @Override
   public void draw(Graphics g) {
      this.header.draw(g);
      // The background and mode bar are re-placed on every frame. The mode bar goes to a fixed
      // point rather than one relative to the header.
      this.background.place(this.header.getLeft() - 28, this.header.getBottom(), 36);
      this.background.draw(g);
      this.modeBar.place(108, 88, 17);
      // When collapsed, only the header, the background and the arrow beside the mode bar are
      // drawn. Members and footer are hidden.
      if(collapsed) {
         this.arrow.place(this.modeBar.getLeft() - 4, this.modeBar.getPosY(), 10);
         this.arrow.draw(g);
      } else {
         if(this.modeBar.teamToggle.on) {
            for(int i = 0; i < this.members.size(); ++i) {
               ScaledAvatar member = (ScaledAvatar)this.members.elementAt(i);
               // While any drag is active, every avatar keeps its current spot, so the dragged one
               // follows the pointer. Otherwise each is laid out on a 58-pixel stride below the
               // mode bar; for example, index 2 sits at the mode bar's bottom + 128.
               if(!this.drag.isActive()) {
                  member.place(this.header.getLeft() - 4, this.modeBar.getBottom() + 12 + i * 58, 20);
               }

               member.draw(g);
            }
         } else {
            this.footer.draw(g);
         }

         // The mode bar and arrow appear only when there is something to switch between: at least
         // one member, or a footer level above 0.
         if(this.members.size() > 0 || this.footer.getLevel() > 0) {
            this.modeBar.draw(g);
            this.arrow.place(this.modeBar.getLeft() - 4, this.modeBar.getPosY(), 10);
            this.arrow.draw(g);
         }
      }

   }

   @Override
   public void release(int x, int y) {
      if(this.drag.isActive()) {
         // dropped below the panel: leave or kick
         if(this.drag.getMember().getTop() > this.getBottom()) {
            // Outside a room group no dialog opens, and the view is simply returned to its start.
            if(BattleScene.player.roomGroup != null) {
               String name = "";
               int id = 0;
               // With hasGroupA, the dragged avatar's mp is used as a string key into the room
               // group to get a name and user id for the kick dialog. If no member matches, the
               // dialog gets an empty name and id 0.
               if(BattleScene.player.hasGroupA()) {
                  RoomUser roomUser = BattleScene.player.roomGroup.getMember(String.valueOf(this.drag.getMember().getPlayer().getMp()));
                  if(roomUser != null) {
                     name = roomUser.name;
                     id = roomUser.userId;
                  }

                  // Dragging your own avatar out asks to leave; dragging anyone else's asks to
                  // kick them.
                  if(this.drag.getMember().getPlayer().getMp() == BattleScene.player.getMp()) {
                     GameMain.pushScreen(new TeamPanel.LeaveTeamDialog());
                  } else {
                     GameMain.pushScreen(new TeamPanel.KickMemberDialog(name, id));
                  }
               } else if(this.drag.getMember().getPlayer().getMp() == BattleScene.player.getMp()) {
                  // Without hasGroupA, only your own avatar dragged out opens a dialog, the leave
                  // one.
                  GameMain.pushScreen(new TeamPanel.LeaveTeamDialog());
               }
            }
         } else if(this.listener != null) {
            // A drop that stays inside the panel's bottom edge counts as selecting that member.
            this.listener.onSelected(this.drag.getMember());
         }

         // drop always follows, putting the view back at its start, even after a dialog has been
         // pushed.
         this.drag.drop();
      } else {
         this.modeBar.release(x, y);
         // The arrow fires only when onNormalClick reports true and the release also lands inside
         // it.
         if(this.arrow.onNormalClick() && this.arrow.isInside(x, y)) {
            this.arrow.onClaim();
         }
      }

      // Cleared on every release so the arrow's pressed offset never sticks. The footer sees every
      // release whatever branch ran.
      this.arrow.setSelected(false);
      this.footer.release(x, y);
   }

   @Override
   public void onReleased(int x, int y) {
      // The dragged view moves by the pointer delta since the last point. The footer only receives
      // moves while the task toggle is on.
      if(this.drag.isActive()) {
         this.drag.drag(x, y);
      }

      if(this.modeBar.taskToggle.on) {
         this.footer.onReleased(x, y);
      }

   }

   public PlayerPanel getHeader() {
      return this.header;
   }

   @Override
   public boolean isInside(int x, int y) {
      // Mirrors draw. When collapsed, only the arrow and header count. When expanded, the mode bar
      // counts only while it is drawn, then either the member avatars or the footer depending on
      // teamToggle. TeamScreen.press only forwards a press when this returns true.
      boolean result = false;
      if(collapsed) {
         if(this.arrow.isInside(x, y)) {
            result = true;
         } else if(this.header.isInside(x, y)) {
            result = true;
         }
      } else if(this.arrow.isInside(x, y)) {
         result = true;
      } else if(this.header.isInside(x, y)) {
         result = true;
      } else if(this.modeBar.isInside(x, y) && (this.members.size() > 0 || this.footer.getLevel() > 0)) {
         result = true;
      } else if(this.modeBar.teamToggle.on) {
         for(int i = 0; i < this.members.size(); ++i) {
            PlayerView member = (PlayerView)this.members.elementAt(i);
            if(member.isInside(x, y)) {
               return true;
            }
         }
      } else {
         result = this.footer.isInside(x, y);
      }

      return result;
   }

   public void reset() {
      // Empties both lists and shrinks the bounds back to the header alone.
      this.contentHeight = 0;
      this.members.removeAllElements();
      this.invites.removeAllElements();
      this.setRect(this.posX, this.posY, this.header.getWidth(), this.contentHeight + this.header.getHeight(), this.alignment);
   }

   public void removeMember(int roleId) {
      // Only the first avatar whose mp matches is removed. The loop stops right after the removal,
      // so the indices never shift under it. An unknown id leaves contentHeight as it was, but the
      // bounds are still recomputed.
      for(int i = 0; i < this.members.size(); ++i) {
         ScaledAvatar member = (ScaledAvatar)this.members.elementAt(i);
         if(member.getPlayer().getMp() == roleId) {
            this.members.removeElement(member);
            this.contentHeight -= member.getHeight() + 2;
            break;
         }
      }

      this.setRect(this.posX, this.posY, this.header.getWidth(), this.contentHeight + this.header.getHeight(), this.alignment);
   }

   /**
    * Button beside the mode bar. Its image switches with TeamPanel.collapsed and shifts 2 pixels
    * while pressed; a completed click flips collapsed.
    */
   private class CollapseArrow extends ButtonBase {
      private ImageLayer expandedImage;
      private ImageLayer collapsedImage;

      public CollapseArrow() {
         Image regular = ImageLoader.acquireImage("arrow.png", 53);
         // flipped copy of the arrow, drawn when collapsed
         Image flip = GameMain.createImage(regular.getWidth(), regular.getHeight());
         // The blank image matches the regular one's size, so both layers share one hit box.
         flip.getGraphics().drawImageRegion(regular, 0, 0, regular.getWidth(), regular.getHeight(), 2, 0, 0, 20);
         this.expandedImage = new ImageLayer(regular);
         this.collapsedImage = new ImageLayer(flip);
         // The width is the image width plus 4, while draw shifts the image 2 pixels when pressed.
         this.setRect(this.posX, this.posY, this.expandedImage.getWidth() + 4, this.expandedImage.getHeight(), this.alignment);
      }

      @Override
      public void draw(Graphics g) {
         if(TeamPanel.collapsed) {
            // While pressed, the collapsed image moves 2 pixels right and the expanded image 2
            // pixels left.
            if(this.onNormalClick()) {
               this.collapsedImage.place(this.getPosX() + 2, this.getPosY(), 3);
            } else {
               this.collapsedImage.place(this.getPosX(), this.getPosY(), 3);
            }

            this.collapsedImage.draw(g);
         } else {
            if(this.onNormalClick()) {
               this.expandedImage.place(this.getPosX() - 2, this.getPosY(), 3);
            } else {
               this.expandedImage.place(this.getPosX(), this.getPosY(), 3);
            }

            this.expandedImage.draw(g);
         }

      }

      @Override
      public void onClaim() {
         TeamPanel.collapsed = !TeamPanel.collapsed;
      }
   }

   /**
    * Two toggle buttons over one shared background. Each action writes TeamPanel.teamMode first
    * and then sets both buttons from it, so after either click exactly one of them is on.
    */
   private class ModeBar extends Sprite {
      private ImageLayer teamButtonLabel = new ImageLayer(this.loadImage("ui_button_back.png", 5));
      private TeamPanel.ModeBar.ToggleButton teamToggle;
      private TeamPanel.ModeBar.ToggleButton taskToggle;

      public ModeBar() {
         this.teamToggle = new TeamPanel.ModeBar.ToggleButton(this.loadImage("ui_word_team_on.png", 5), this.loadImage("ui_word_team_off.png", 5));
         // Initial states come from the static teamMode, so a rebuilt panel keeps the last chosen
         // mode.
         this.teamToggle.on = TeamPanel.teamMode;
         this.teamToggle.setAction(new Callback() {
            @Override
            public void onAction() {
               TeamPanel.teamMode = true;
               TeamPanel.ModeBar.this.teamToggle.on = TeamPanel.teamMode;
               TeamPanel.ModeBar.this.taskToggle.on = !TeamPanel.teamMode;
            }
         });
         this.taskToggle = new TeamPanel.ModeBar.ToggleButton(this.loadImage("ui_word_task_on.png", 5), this.loadImage("ui_word_task_off.png", 5));
         this.taskToggle.on = !TeamPanel.teamMode;
         this.taskToggle.setAction(new Callback() {
            @Override
            public void onAction() {
               TeamPanel.teamMode = false;
               TeamPanel.ModeBar.this.teamToggle.on = TeamPanel.teamMode;
               TeamPanel.ModeBar.this.taskToggle.on = !TeamPanel.teamMode;
            }
         });
         this.setRect(this.posX, this.posY, this.teamButtonLabel.getWidth(), this.teamButtonLabel.getHeight(), this.alignment);
      }

      @Override
      public void press(int x, int y) {
         if(this.teamToggle.isInside(x, y)) {
            this.teamToggle.setSelected(true);
         } else if(this.taskToggle.isInside(x, y)) {
            this.taskToggle.setSelected(true);
         }

      }

      @Override
      public void draw(Graphics g) {
         this.teamButtonLabel.place(this.getPosX(), this.getPosY(), 3);
         this.teamButtonLabel.draw(g);
         // Both toggles are placed on the background's position and differ only in their alignment
         // argument.
         this.teamToggle.place(this.teamButtonLabel.getPosX(), this.teamButtonLabel.getPosY(), 10);
         this.teamToggle.draw(g);
         this.taskToggle.place(this.teamButtonLabel.getPosX(), this.teamButtonLabel.getPosY(), 6);
         this.taskToggle.draw(g);
      }

      @Override
      public void release(int x, int y) {
         // At most one toggle fires per release, because the second test is an else branch.
         if(this.teamToggle.onNormalClick() && this.teamToggle.isInside(x, y)) {
            this.teamToggle.onClaim();
         } else if(this.taskToggle.onNormalClick() && this.taskToggle.isInside(x, y)) {
            this.taskToggle.onClaim();
         }

         // Both are deselected whatever happened, which ends any press on either.
         this.taskToggle.setSelected(false);
         this.teamToggle.setSelected(false);
      }

      /**
       * Draws the on or off background with its word image 2 pixels lower. The button's size comes
       * from the on background.
       */
      private class ToggleButton extends ButtonBase {
         private boolean on;
         private Callback action;
         private ImageLayer onLabel = new ImageLayer(this.loadImage("ui_button_on.png", 5));
         private ImageLayer offLabel = new ImageLayer(this.loadImage("ui_button_off.png", 5));
         private ImageLayer onImage;
         private ImageLayer offImage;

         public ToggleButton(Image onImage, Image offImage) {
            this.onImage = new ImageLayer(onImage);
            this.offImage = new ImageLayer(offImage);
            this.setRect(this.posX, this.posY, this.onLabel.getWidth(), this.onLabel.getHeight(), this.alignment);
         }

         public void setAction(Callback callback) {
            this.action = callback;
         }

         @Override
         public void draw(Graphics g) {
            if(this.on) {
               this.onLabel.place(this.getPosX(), this.getPosY(), 3);
               this.onLabel.draw(g);
               this.onImage.place(this.getPosX(), this.getPosY() + 2, 3);
               this.onImage.draw(g);
            } else {
               this.offLabel.place(this.getPosX(), this.getPosY(), 3);
               this.offLabel.draw(g);
               this.offImage.place(this.getPosX(), this.getPosY() + 2, 3);
               this.offImage.draw(g);
            }

         }

         @Override
         public void onClaim() {
            // Without an action set, a click changes nothing.
            if(this.action != null) {
               this.action.onAction();
            }

         }
      }
   }

   /**
    * Tracks the one dragged view, the top-left corner it started from, and the last pointer point.
    */
   private class DragState {
      private PlayerView member;
      private int startX;
      private int startY;
      private int speed;
      private int lastX;
      private int lastY;

      private DragState() {
      }

      public void setOffset(int x, int y) {
         this.lastX = x;
         this.lastY = y;
      }

      /**
       * Records the view's top-left so that drop can put it back. start must come before drag,
       * drop or getMember, which all use the member it stores.
       */
      public void start(PlayerView member) {
         this.member = member;
         this.startX = member.getLeft();
         this.startY = member.getTop();
         this.speed = 20;
      }

      public boolean isActive() {
         return this.member != null;
      }

      /**
       * Requires an active drag. After it returns, isActive reports false.
       */
      public void drop() {
         this.member.place(this.startX, this.startY, this.speed);
         this.member = null;
      }

      public void drag(int x, int y) {
         // Moves the view by the pointer delta. For example, with last point (100,50) and new
         // point (110,45), a view at (20,30) moves to (30,25).
         this.member.place(this.member.getLeft() + x - this.lastX, this.member.getTop() + y - this.lastY, 20);
         this.lastX = x;
         this.lastY = y;
      }

      public PlayerView getMember() {
         return this.member;
      }
   }

   private class KickMemberDialog extends BaseQuestScreen {
      private String memberName = "";
      private int memberId;

      public KickMemberDialog(String memberName, int memberId) {
         this.memberName = memberName;
         this.memberId = memberId;
         // Centred on screen through the half screen width and height.
         this.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      protected String getTitle() {
         // An empty name selects the generic title rather than embedding an empty name.
         return this.memberName.length() == 0?"\u662f\u5426\u8BA9\u6B64\u961F\u5458\u79BB\u5F00\u961F\u4F0D\uFF1F":"\u662F\u5426\u8BA9 " + this.memberName + " \u79BB\u5F00\u961F\u4F0D\uFF1F";
      }

      @Override
      protected void getRight() {
         // The dialog removes itself before sending, so it is gone even if sending throws.
         GameMain.removeScreen(this);

         try {
            // Sends action byte 1 with the member's user id as command 81.
            GameMain.screenFont.sendCommandWithData((byte)81, TeamPanel.this.buildPacket(this.memberId, (byte)1));
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      @Override
      protected void onDetach() {
         GameMain.removeScreen(this);
      }
   }

   private class LeaveTeamDialog extends BaseQuestScreen {
      public LeaveTeamDialog() {
         // Centred on screen the same way as the kick dialog, but through the base constructor.
         super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      protected String getTitle() {
         return "\u662F\u5426\u9000\u51FA\u961F\u4F0D\uFF1F";
      }

      @Override
      protected void getRight() {
         // Closes by pushing a null screen rather than by removeScreen.
         GameMain.pushScreen((Component)null);

         try {
            // Sends action byte 0 with the player's own mp as command 81. Any exception is only
            // printed.
            GameMain.screenFont.sendCommandWithData((byte)81, TeamPanel.this.buildPacket(BattleScene.player.getMp(), (byte)0));
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      protected void onDetach() {
         GameMain.pushScreen((Component)null);
      }
   }
}
