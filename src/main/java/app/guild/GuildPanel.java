/*
 * Shows a guild screen where the user steps through guild members and sends a request to grant the
 * selected member authority. The constructor builds the view and then creates MemberList, which
 * registers a reply handler and requests the member list. The reply fills and sorts the list,
 * points the editor at the first member and sets the loaded flag, which draw then checks to drop
 * the loading animation. PositionEditor shows one member at a time, with a check or dash for each
 * of six titles taken from a bitmask. ConfirmButton closes the panel, registers AuthorizeHandler
 * and sends the selected name, and that handler reports the server's answer.
 */
package app.guild;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game.panel.Counter;
import app.game.panel.MemberCallback;
import app.game.panel.MemberInfo;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.widget.button.ButtonBase;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

/**
 * Touch input is routed through view, which passes it on to the editor and the buttons; press is
 * forwarded only when it falls inside the view, while release and onReleased are always forwarded.
 */
public class GuildPanel extends Component {
  /**
   * Centred list panel that holds a header item and the back and confirm buttons, with the member
   * editor set as its right panel.
   */
  private class PositionListView extends ItemPanel {
    /**
     * Shows the member at selectedIndex together with that member's granted titles, and moves the
     * selection with two arrow buttons.
     */
    private class PositionEditor extends Sprite {
      private class NextButton extends ButtonBase {
        private Image arrowImage;

        public NextButton() {
          super();
          arrowImage = loadImage("arrowbtn.png", 5);
          setRect(posX, posY, arrowImage.getWidth(), arrowImage.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
          // While the button is held, the arrow is drawn one pixel down and to the right to look
          // pressed.
          if (onNormalClick()) {
            GameCanvas.inputState.drawTransformed(g, arrowImage, getLeft() + 1, getTop() + 1, 1);
          } else {
            GameCanvas.inputState.drawTransformed(g, arrowImage, getLeft(), getTop(), 1);
          }
        }

        @Override
        public void onClaim() {
          SoundEffects.playSound((byte) 4, 1);
          // Clamped to the last index. On an empty list this gives -1, which refreshSelected
          // ignores and for which currentMember returns null.
          selectedIndex = Math.min(GuildPanel.this.members.items.size() - 1, selectedIndex + 1);
          PositionEditor.this.refreshSelected();
        }
      }

      private class PrevButton extends ButtonBase {
        private Image arrowImage;

        public PrevButton() {
          super();
          arrowImage = loadImage("arrowbtn.png", 5);
          setRect(posX, posY, arrowImage.getWidth(), arrowImage.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
          if (onNormalClick()) {
            g.drawImageAligned(arrowImage, getPosX() + 1, getPosY() + 1, 3);
          } else {
            g.drawImageAligned(arrowImage, getPosX(), getPosY(), 3);
          }
        }

        @Override
        public void onClaim() {
          SoundEffects.playSound((byte) 4, 1);
          // Clamped at 0, so repeated presses on the first member leave the selection there.
          selectedIndex = Math.max(0, selectedIndex - 1);
          PositionEditor.this.refreshSelected();
        }
      }

      private ImageLayer lineImage;
      private ImageLayer nameImage;
      private ImageLayer titleImages[];
      private ImageLayer checkIcons[];
      private TextLabel titleLabel;
      private PrevButton prevButton;
      private NextButton nextButton;
      /**
       * Starts at 0, so the first sorted member is shown as soon as the list handler calls
       * refreshSelected.
       */
      private int selectedIndex;

      public PositionEditor() {
        super();
        setRect(posX, posY, 600, 96, alignment);
        lineImage = new ImageLayer(ImageLoader.acquireImage("line11.png", 5));
        nameImage = new ImageLayer(ImageLoader.acquireImage("word_title_name.png", 7));
        titleImages = new ImageLayer[6];
        titleImages[0] = new ImageLayer(ImageLoader.acquireImage("word_title_invite.png", 7));
        titleImages[1] = new ImageLayer(ImageLoader.acquireImage("word_title_kick.png", 7));
        titleImages[2] = new ImageLayer(ImageLoader.acquireImage("word_title_announcement.png", 7));
        titleImages[3] = new ImageLayer(ImageLoader.acquireImage("word_title_introduction.png", 7));
        titleImages[4] = new ImageLayer(ImageLoader.acquireImage("word_title_position.png", 7));
        titleImages[5] = new ImageLayer(ImageLoader.acquireImage("word_title_authorize.png", 7));
        // Same length as titleImages, so check icon i belongs to title i. A null entry means the
        // title is not granted, and draw shows a dash for it.
        checkIcons = new ImageLayer[titleImages.length];
        prevButton = new PrevButton();
        nextButton = new NextButton();
      }

      private void refreshSelected() {
        // Out-of-range indexes leave the previous label and icons unchanged.
        if (selectedIndex >= 0 && selectedIndex < GuildPanel.this.members.items.size()) {
          Counter member = (Counter) GuildPanel.this.members.items.elementAt(selectedIndex);
          titleLabel = new TextLabel(Fonts.fontSize24, member.label);
          titleLabel.setBaseColor(16777215);
          // Bit i of the member's mask tells whether the i-th title is granted
          for (int i = 0; i < checkIcons.length; i++) {
            // For example, a count of 5 (binary 101) checks titles 0 and 2 and clears the other
            // four. An icon that already exists is kept and not loaded again.
            if ((member.count & 1 << i) != 0) {
              if (checkIcons[i] == null) {
                checkIcons[i] = new ImageLayer(loadImage("icon_right.png", 6));
              }
            } else {
              checkIcons[i] = null;
            }
          }
        }
      }

      @Override
      public void press(int x, int y) {
        if (prevButton.isInside(x, y)) {
          prevButton.setSelected(true);
        } else if (nextButton.isInside(x, y)) {
          nextButton.setSelected(true);
        }
      }

      @Override
      public void draw(Graphics g) {
        lineImage.place(getPosX(), getPosY(), 3);
        lineImage.draw(g);
        nameImage.place(lineImage.getLeft() + 16, lineImage.getPosY() - 8, 36);
        nameImage.draw(g);
        if (titleLabel != null) {
          titleLabel.place(nameImage.getRight() + 8, nameImage.getBottom(), 36);
          titleLabel.draw(g);
        }
        // Titles are laid out from the right edge leftward, 72 pixels apart. Index 5 sits at the
        // line's right minus 16, and index 0 sits a further 5 × 72 = 360 pixels to the left.
        for (int i = titleImages.length - 1; i >= 0; i--) {
          titleImages[i].place(lineImage.getRight() - 16 - (titleImages.length - i - 1) * 72,
                           lineImage.getPosY() + 8, 24);
          titleImages[i].draw(g);
          if (checkIcons[i] != null) {
            checkIcons[i].place(titleImages[i].getLeft() - 4, titleImages[i].getPosY(), 10);
            checkIcons[i].draw(g);
          } else {
            // The dash uses its own font, so the default font is restored afterwards to keep it
            // from affecting later text.
            g.setFont(Fonts.fontSize18);
            g.setRgb(16777215);
            g.drawText("-", titleImages[i].getLeft() - 8, titleImages[i].getPosY(), 10);
            g.setFont(GameCanvas.defaultFont);
          }
        }
        // The arrows are placed on every frame at the editor's left and right edges, so their hit
        // areas follow the editor's position.
        prevButton.place(getLeft(), getPosY(), 6);
        prevButton.draw(g);
        nextButton.place(getRight(), getPosY(), 10);
        nextButton.draw(g);
      }

      @Override
      public void release(int x, int y) {
        // A click counts only when the button is still in its pressed state and the release lands
        // inside it. Both buttons are then cleared whatever happened.
        if (prevButton.onNormalClick() && prevButton.isInside(x, y)) {
          prevButton.onClaim();
        } else if (nextButton.onNormalClick() && nextButton.isInside(x, y)) {
          nextButton.onClaim();
        }
        prevButton.setSelected(false);
        nextButton.setSelected(false);
      }

      /**
       * Returns null when the list is empty or the index is out of range. ConfirmButton checks for
       * this before sending anything.
       */
      public Counter currentMember() {
        return (selectedIndex < 0 || selectedIndex >= GuildPanel.this.members.items.size()) ? null
            : (Counter) GuildPanel.this.members.items.elementAt(selectedIndex);
      }
    }

    private class TitleLabel extends Sprite {
      private TextLabel title;

      public TitleLabel() {
        super();
        title = new TextLabel(Fonts.fontSize18, " \u25CF \u59D4\u4EFB\u516C\u4F1A\u804C\u4F4D");
        title.setBaseColor(16777215);
        setRect(posX, posY, 240, 32, alignment);
      }

      @Override
      public void draw(Graphics g) {
        title.place(getLeft(), getPosY(), 6);
        title.draw(g);
      }
    }

    private PositionEditor editor;

    public PositionListView() {
      // Centred on the screen by halving its width and height.
      super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 192, 3);
      editor = new PositionEditor();
      setRightPanel(editor);
      addItem(new TitleLabel());
    }
  }

  private class AuthorizeHandler implements MessageHandler {
    /**
     * The name of the member being authorized, copied into the session's note when the request
     * succeeds.
     */
    private String memberName;

    public AuthorizeHandler(String memberName) {
      this.memberName = memberName;
    }

    @Override
    public String prepare() {
      return String.valueOf(181);
    }

    @Override
    public void handle(ByteArrayInputStream packet) {
      // The handler removes itself before parsing, so it handles only one reply.
      GameMain.screenFont.unregisterHandler(prepare());
      try {
        ExtendedDataInput input = new ExtendedDataInput(packet);
        byte messageType = input.readByte();
        byte eventType = input.readByte();
        switch (messageType) {
        case 2:
          switch (eventType) {
          case 0:
            // On success the session is updated and handed to the callback only if one was set.
            // The sound and message still play without a callback.
            if (listener != null) {
              session.setNote(memberName);
              listener.handleMember(session);
            }
            SoundEffects.playSound((byte) 6, 1);
            Fonts.broadcastMessage("\u6388\u6743\u6210\u529F\uFF01", 2);
            break;

          case 1:
            Fonts.broadcastMessage("\u4F60\u8FD8\u6CA1\u6709\u516C\u4F1A", 2);
            break;

          case 2:
            Fonts.broadcastMessage("\u4F60\u7684\u6743\u9650\u4E0D\u8DB3", 2);
            break;

          case 3:
            Fonts.broadcastMessage("\u8BE5\u804C\u4F4D\u4E0D\u5B58\u5728", 2);
            break;

          case 4:
            Fonts.broadcastMessage("\u6CA1\u6709\u8BE5\u4F1A\u5458", 2);
            break;

          default:
            break;
          }
          break;
        }
        // hideWaitScreen is called after the try block, so the wait screen is cleared even when
        // parsing throws.
        input.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      Fonts.hideWaitScreen();
    }
  }

  private class BackButton extends FrameButton {
    @Override
    public Image loadIcon() {
      return loadImage("word_return.png", 7);
    }

    @Override
    public void onClaim() {
      SoundEffects.playSound((byte) 3, 1);
      // Closing removes this panel from the screen stack and sends nothing.
      GuildPanel.this.close();
    }
  }

  private class ConfirmButton extends FrameButton {
    @Override
    public Image loadIcon() {
      return loadImage("word_confirm.png", 7);
    }

    @Override
    public void onClaim() {
      SoundEffects.playSound((byte) 4, 1);
      // The panel closes first. If no member is selected, the confirm press only closes it.
      GuildPanel.this.close();
      if (view.editor.currentMember() != null) {
        try {
          // The handler is registered before the request is sent so that the reply is caught. It
          // keeps the member's label for reporting the result.
          GameMain.screenFont.registerHandler(new AuthorizeHandler(view.editor.currentMember().label));
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          ExtendedDataOutput output = new ExtendedDataOutput(buffer);
          // The payload is a sub-command byte, then the user's own name, then the target member's
          // name, in that order.
          output.writeByte(2);
          output.writeUTF(session.getName());
          output.writeUTF(view.editor.currentMember().label);
          byte packet[] = buffer.toByteArray();
          buffer.close();
          output.close();
          GameMain.screenFont.sendCommandWithData((byte) -75, packet);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private class MemberList {
    /**
     * Holds Counter entries whose label is the name, multiplier is the sort key and count is the
     * title bitmask.
     */
    public Vector items;
    /**
     * Set once a reply has been handled; GuildPanel polls it on each frame.
     */
    public boolean loaded;

    private class MemberListHandler implements MessageHandler {
      @Override
      public String prepare() {
        return String.valueOf(181);
      }

      @Override
      public void handle(ByteArrayInputStream contents) {
        GameMain.screenFont.unregisterHandler(prepare());
        try {
          ExtendedDataInput input = new ExtendedDataInput(contents);
          byte messageType = input.readByte();
          byte eventType = input.readByte();
          switch (messageType) {
          case 6:
            switch (eventType) {
            case 0:
              int length = input.readInt();
              for (int i = 0; i < length; i++) {
                Counter p = new Counter();
                p.label = input.readUTF();
                p.multiplier = input.readInt();
                p.count = input.readInt();
                // Entries with a multiplier of 0 are left out of the list.
                if (p.multiplier != 0) {
                  MemberList.this.items.addElement(p);
                }
              }
              // The list is replaced by a new sorted Vector rather than being sorted in place.
              MemberList.this.items = sortMembers(MemberList.this.items);
              break;

            case 1:
              Fonts.broadcastMessage("\u4F60\u8FD8\u6CA1\u6709\u516C\u4F1A", 2);
              break;

            case 2:
              Fonts.broadcastMessage("\u4F60\u7684\u6743\u9650\u4E0D\u8DB3", 2);
              break;
            }
            break;
          }
          input.close();
          // The editor is refreshed only when members exist; otherwise it keeps its empty label.
          if (!MemberList.this.items.isEmpty()) {
            GuildPanel.this.view.editor.refreshSelected();
          }
          // Set even for error replies, so the loading animation goes away. An exception skips
          // this line, and the flag then stays false.
          MemberList.this.loaded = true;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    public MemberList() {
      items = new Vector();
      try {
        GameMain.screenFont.registerHandler(new MemberListHandler());
        // Sent right after the handler is registered; the reply arrives later through
        // MemberListHandler.
        GameMain.screenFont.sendCommandWithValue((byte) -75, (byte) 6);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Binary insertion sort, ascending by multiplier; equal entries keep their order
    private Vector sortMembers(Vector unsorted) {
      Vector sorted = new Vector();
      if (!unsorted.isEmpty()) {
        sorted.addElement(unsorted.firstElement());
      }
      for (int i = 1; i < unsorted.size(); i++) {
        Counter p = (Counter) unsorted.elementAt(i);
        int left = 0;
        int right = sorted.size() - 1;
        int mid = 0;
        boolean shift = false;
        // For example, inserting 3 into [5] sets shift and goes at index 0, giving [3, 5].
        // Inserting a second 5 moves left past both items and goes at mid + 1 = 2, after the first
        // 5.
        while (left <= right) {
          mid = (left + right) >> 1;
          Counter q = (Counter) sorted.elementAt(mid);
          if (p.multiplier < q.multiplier) {
            right = mid - 1;
            shift = true;
          } else {
            left = mid + 1;
            shift = false;
          }
        }
        // shift records the last comparison: less means insert at mid, otherwise insert just after
        // mid.
        if (shift) {
          sorted.insertElementAt(unsorted.elementAt(i), mid);
        } else {
          sorted.insertElementAt(unsorted.elementAt(i), mid + 1);
        }
      }
      return sorted;
    }
  }

  /**
   * Optional; it is null until setCallback is called, and AuthorizeHandler checks for that.
   */
  private MemberCallback listener;
  private MemberInfo session;
  private PositionListView view;
  private MemberList members;
  private LoadingAnimation popup;

  public GuildPanel(MemberInfo session) {
    super();
    this.session = session;
    // The view is built before members because the member-list reply calls
    // view.editor.refreshSelected.
    view = new PositionListView();
    view.addItem(new BackButton());
    view.addItem(new ConfirmButton());
    members = new MemberList();
    popup = new LoadingAnimation();
  }

  // Drops the loading animation once the member list has arrived
  private void releaseIfReady() {
    // The loading animation stays until the member list has been handled, and it is released only
    // once.
    if (popup != null && members != null && members.loaded) {
      popup = null;
    }
  }

  private void close() {
    GameMain.removeScreen(this);
  }

  @Override
  public void press(int x, int y) {
    if (view.isInside(x, y)) {
      view.press(x, y);
    }
  }

  public void setCallback(MemberCallback callback) {
    listener = callback;
  }

  @Override
  public void draw(Graphics g) {
    view.draw(g);
    // Called each frame after drawing, so the popup goes away on the first frame after the reply
    // is handled.
    releaseIfReady();
  }

  @Override
  public void release(int x, int y) {
    view.release(x, y);
  }

  @Override
  public void onReleased(int x, int y) {
    view.onReleased(x, y);
  }
}
