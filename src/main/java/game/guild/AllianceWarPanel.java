/*
 * Shows a paged list of applicants, each with accept and refuse buttons. Building the panel
 * constructs ApplyListLoader, which sends command -77 with value 5. Its reply handler fills
 * entries and sets loaded. draw polls finishLoad every frame; once loaded is set, it drops the
 * loading overlay and hands the entries to ApplyRowList, which wraps each one in an ApplyRow.
 * Accept or refuse calls sendDecision, which sends command -77 with sub-command 6. ApplyResponse
 * then removes that row on success. Both replies share key 179 and are told apart by their first
 * byte.
 */
package game.guild;

import app.loading.LoadingAnimation;
import app.data2.ClassPalette;
import app.ui.FrameButton;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.ui.menu2.Stepper;
import app.ui.widget.button.ButtonBase;
import app.ui.frame.ProgressBar;
import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.graphics.Image;

public class AllianceWarPanel extends Component {

  @Override
  public void press(int posX, int posY) {
    applyList.press(posX, posY);
  }

  @Override
  public void draw(javax.graphics.Graphics g) {
    // The panel is re-centred every frame, so it follows the current screen size.
    applyList.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    applyList.draw(g);
    // Polled every frame because the loader only sets a flag. The list is filled on the first draw
    // after that flag turns true.
    finishLoad();
    if (overlay != null) {
      overlay.draw(g);
    }
  }

  @Override
  public void release(int posX, int posY) {
    applyList.release(posX, posY);
  }

  @Override
  public void onReleased(int posX, int posY) {
    applyList.onReleased(posX, posY);
  }

  /**
   * Field initializers run in textual order, so applyList exists before applyLoader sends the
   * request, and the overlay shows from the first frame.
   */
  private AllianceWarPanel.ApplyListPanel applyList = new AllianceWarPanel.ApplyListPanel();
  private LoadingAnimation overlay = new LoadingAnimation();
  private AllianceWarPanel.ApplyListLoader applyLoader = new AllianceWarPanel.ApplyListLoader();
  /**
   * X offsets from the left edge of the header or row. The first four place the header icons and
   * all five place the row labels; for example, the gold label sits at left + 522.
   */
  private final int[] columnOffsets = {86, 206, 294, 406, 522};

  // drops the loading overlay once the list response has arrived
  private void finishLoad() {
    // This runs only once, because clearing overlay makes later calls skip it. If entries is null
    // after an error code, nothing is added and the row list shows its empty label.
    if (overlay != null && applyLoader.loaded) {
      overlay = null;
      if (applyLoader.entries != null) {
        applyList.applyPage.setEntries(applyLoader.entries);
      }
    }
  }

  private class ApplyListLoader {
    public ApplyListLoader() {
      try {
        GameMain.screenFont.registerHandler(new ApplyListResponse());
        // Requests the list with command -77 and value 5. The handler registered just above
        // receives the reply.
        GameMain.screenFont.sendCommandWithValue((byte) -77, (byte) 5);
      } catch (IOException exception) {
        exception.printStackTrace();
      }
    }

    private class ApplyListResponse implements MessageHandler {
      @Override
      public String prepare() {
        // ApplyResponse uses the same key. The first byte of the reply (5 for the list, 6 for a
        // decision) tells the two apart.
        return String.valueOf(179);
      }

      @Override
      public void handle(ByteArrayInputStream stream) {
        GameMain.screenFont.unregisterHandler(prepare());
        try {
          ExtendedDataInput dataInput = new ExtendedDataInput(stream);
          switch (dataInput.readByte()) {
            case 5:
              switch (dataInput.readByte()) {
                case 0:
                  // A count-prefixed array. Each entry's fields arrive in the order name, gold,
                  // level, title, transfers, status, which differs from the order the fields are
                  // declared in.
                  entries = new AllianceWarPanel.ApplyEntry[dataInput.readInt()];
                  for (int i = 0; i < entries.length; ++i) {
                    AllianceWarPanel.ApplyEntry entry = new AllianceWarPanel.ApplyEntry();
                    entry.name = dataInput.readUTF();
                    entry.gold = dataInput.readUTF();
                    entry.level = dataInput.readUTF();
                    entry.title = dataInput.readUTF();
                    entry.transfers = dataInput.readUTF();
                    entry.status = dataInput.readUTF();
                    entries[i] = entry;
                  }
                  break;
                case 1:
                  Fonts.broadcastMessage("获取列表失败", 2);
                  break;
                case 2:
                  Fonts.broadcastMessage("公会不存在", 2);
              }
          }

          dataInput.close();
        } catch (Exception exception) {
          exception.printStackTrace();
        }

        // Set after any reply, including error codes and parse exceptions, so finishLoad drops the
        // overlay on the next frame.
        loaded = true;
      }
    }

    public AllianceWarPanel.ApplyEntry[] entries;
    public boolean loaded;
  }

  /**
   * Every value is kept as the received string. ApplyRow.setEntry later parses transfers, level
   * and gold as numbers.
   */
  private class ApplyEntry {
    public String name;
    public String title;
    public String transfers;
    public String level;
    public String status;
    public String gold;
  }

  /**
   * Handles the reply to one accept or refuse. It keeps the row it was created for so that exactly
   * that row can be removed.
   */
  private class ApplyResponse implements MessageHandler {
    public ApplyResponse(AllianceWarPanel.ApplyRow target) {
      row = target;
    }

    @Override
    public String prepare() {
      return String.valueOf(179);
    }

    @Override
    public void handle(ByteArrayInputStream stream) {
      GameMain.screenFont.unregisterHandler(prepare());
      try {
        ExtendedDataInput dataInput = new ExtendedDataInput(stream);
        // Only sub-reply 6 is acted on, and only code 0 removes the row. hideWaitScreen runs after
        // the try, so the wait screen closes even if parsing fails.
        switch (dataInput.readByte()) {
          case 6:
            switch (dataInput.readByte()) {
              case 0:
                applyList.applyPage.removeRow(row);
                break;
              case 1:
                Fonts.broadcastMessage("获取列表失败", 2);
                break;
              case 2:
                Fonts.broadcastMessage("公会不存在", 2);
                break;
              case 3:
                Fonts.broadcastMessage("你的权限不足", 2);
                break;
              case 4:
                Fonts.broadcastMessage("公会成员已满", 2);
            }
        }

        dataInput.close();
      } catch (Exception exception) {
        exception.printStackTrace();
      }

      Fonts.hideWaitScreen();
    }

    private AllianceWarPanel.ApplyRow row;
  }

  private class ApplyListPanel extends app.ui.ItemPanel {
    public ApplyListPanel() {
      super(828, 480);

      TextLabel nameLabel = new TextLabel(Fonts.fontSize24, " ● 申请列表");
      nameLabel.setBaseColor(0xFFFFFF);
      addItem(nameLabel);
      addItem(new ApplyListPanel.CloseButton());

      applyPage = new ApplyListPanel.ApplyPage();
      setRightPanel(applyPage);
    }

    private ApplyListPanel.ApplyPage applyPage;

    private class ApplyPage extends Sprite {
      public ApplyPage() {
        // The page is 800 by 392. The row list gets 48 less width and 96 less height (752 by 296),
        // which fits six 48-pixel rows (288).
        setRect(posX, posY, 800, 392, alignment);

        background = new ProgressBar(loadImage("rect9.png", 5), getWidth());

        divider = new ImageLayer(loadImage("line9.png", 5));
        // One header marker per icon name, four in all, positioned by the first four column
        // offsets.
        rankMarkers = new ImageLayer[rankIcons.length];
        for (int idx = 0; idx < rankMarkers.length; ++idx) {
          rankMarkers[idx] = new ImageLayer(loadImage(rankIcons[idx], 7));
        }

        rowList = new ApplyRowList(getWidth() - 48, getHeight() - 96);
        scroller = new ApplyListPanel.ApplyPage.PageScroller(rowList);
      }

      @Override
      public void press(int posX, int posY) {
        rowList.press(posX, posY);
        scroller.press(posX, posY);
      }

      public void removeRow(AllianceWarPanel.ApplyRow row) {
        rowList.removeRow(row);
      }

      private final String[] rankIcons = { "word_rank_2.png",
                                           "word_rank_7.png",
                                           "word_rank_3.png",
                                           "word_rank_6.png" };
      private ProgressBar background;
      private ImageLayer divider;
      private ImageLayer[] rankMarkers;
      private ApplyListPanel.ApplyPage.ApplyRowList rowList;
      private ApplyListPanel.ApplyPage.PageScroller scroller;

      @Override
      public void draw(javax.graphics.Graphics g) {
        // The layout stacks downward: background at the top, the divider under it, the row list 8
        // pixels below the divider, and the scroller anchored 8 pixels above the page bottom.
        background.place(getPosX(), getTop(), 17);
        background.draw(g);
        divider.place(background.getPosX(), background.getBottom(), 33);
        divider.draw(g);
        for (int idx = 0; idx < rankMarkers.length; ++idx) {
          rankMarkers[idx].place(background.getLeft() + columnOffsets[idx], background.getPosY(), 3);
          rankMarkers[idx].draw(g);
        }

        rowList.place(getPosX(), divider.getBottom() + 8, 17);
        rowList.draw(g);
        scroller.place(rowList.getPosX(), getBottom() - 8, 33);
        scroller.draw(g);
      }

      public void setEntries(AllianceWarPanel.ApplyEntry[] newEntries) {
        // Rows are only appended here. The visible page is built on the row list's next draw.
        rowList.addRows(newEntries);
      }

      @Override
      public void release(int posX, int posY) {
        rowList.release(posX, posY);
        scroller.release(posX, posY);
      }

      @Override
      public void onReleased(int posX, int posY) {
        rowList.onReleased(posX, posY);
      }

      private class ApplyRowList extends Sprite {
        public ApplyRowList(int width, int height) {
          rowsPerPage = 6;
          setRect(posX, posY, width, height, alignment);
          // entries holds every ApplyRow. visibleRows holds the slice for pageIndex and is rebuilt
          // by refreshPage, prevPage and nextPage.
          entries = new Vector();
          visibleRows = new Vector();
          emptyLabel = new TextLabel(Fonts.fontSize18, "暂时无人申请入会");
          emptyLabel.setBaseColor(0xC0C0C0);
        }

        private void refreshPage() {
          visibleRows.removeAllElements();
          // Takes the slice starting at pageIndex * 6. For example, with 14 entries and page 2,
          // the test 12 < 14 passes and end = 12 + min(6, 2) = 14, so rows 12 and 13 are shown.
          if (pageIndex * rowsPerPage < entries.size()) {
            int end = pageIndex * rowsPerPage + Math.min(rowsPerPage, entries.size() - pageIndex * rowsPerPage);

            for (int idx = pageIndex * rowsPerPage; idx < end; ++idx) {
              Sprite row = (Sprite) entries.elementAt(idx);
              visibleRows.addElement(row);
            }
          }
        }

        @Override
        public void press(int posX, int posY) {
          Enumeration rows = visibleRows.elements();
          while (rows.hasMoreElements()) {
            Sprite row = (Sprite) rows.nextElement();
            // The scan stops at the first row that contains the point, so at most one row receives
            // the press.
            if (row.isInside(posX, posY)) {
              row.press(posX, posY);
              break;
            }
          }
        }

        public void removeRow(AllianceWarPanel.ApplyRow row) {
          // The row is removed from both vectors. On the next frame, draw refills the gap from
          // entries.
          entries.remove(row);
          visibleRows.remove(row);
        }

        @Override
        public void draw(javax.graphics.Graphics g) {
          // refill the current page after rows were removed
          if (pageIndex * rowsPerPage < entries.size() &&
            visibleRows.size() < rowsPerPage) {
            // This also builds page 0 on the first draw after addRows, because visibleRows starts
            // empty. For example, with 8 entries on page 0, removing one leaves 7 entries and 5
            // visible rows, so this shows 6 again.
            refreshPage();
          }
          // The empty label depends on all entries, not just the current page.
          if (entries.isEmpty()) {
            emptyLabel.place(getPosX(), getPosY(), 3);
            emptyLabel.draw(g);
          }
          for (int i = 0; i < visibleRows.size(); ++i) {
            AllianceWarPanel.ApplyRow row =
              (AllianceWarPanel.ApplyRow) visibleRows.elementAt(i);
            // Row i is placed i * 48 below the list top, so the sixth row sits at top + 240.
            row.place(getPosX(), getTop() + i * 48, 17);
            row.draw(g);
          }
        }

        public void addRows(AllianceWarPanel.ApplyEntry[] newEntries) {
          for (int i = 0; i < newEntries.length; ++i) {
            AllianceWarPanel.ApplyRow row =
              new AllianceWarPanel.ApplyRow();
            row.setEntry(newEntries[i]);
            entries.addElement(row);
          }
        }

        @Override
        public void release(int posX, int posY) {
          // Every visible row receives the release. Each row then checks its own buttons against
          // the point.
          for (Enumeration rowEnum = visibleRows.elements(); rowEnum.hasMoreElements(); ) {
            Sprite row = (Sprite) rowEnum.nextElement();
            row.release(posX, posY);
          }
        }

        /**
         * Steps back one page and wraps from the first page to the last. With 14 entries, page 0
         * becomes 13 / 6 = 2. With no entries, -1 / 6 truncates to 0 and the slice is empty.
         */
        public void prevPage() {
          if (pageIndex > 0)
            --pageIndex;
          else {
            pageIndex = ((entries.size() - 1) / rowsPerPage);
          }

          visibleRows.removeAllElements();
          int end = pageIndex * rowsPerPage + Math.min(rowsPerPage, entries.size() - pageIndex * rowsPerPage);

          for (int idx = pageIndex * rowsPerPage; idx < end; ++idx) {
            Sprite row = (Sprite) entries.elementAt(idx);
            visibleRows.addElement(row);
          }
        }

        /**
         * Advances while another page exists and otherwise wraps to 0. With 14 entries on page 2,
         * the test 18 < 14 fails, so it returns to page 0.
         */
        public void nextPage() {
          if (rowsPerPage * (pageIndex + 1) < entries.size())
            ++pageIndex;
          else {
            pageIndex = 0;
          }

          visibleRows.removeAllElements();
          int end = pageIndex * rowsPerPage + Math.min(rowsPerPage, entries.size() - pageIndex * rowsPerPage);

          for (int idx = pageIndex * rowsPerPage; idx < end; ++idx) {
            Sprite row = (Sprite) entries.elementAt(idx);
            visibleRows.addElement(row);
          }
        }

        public int getPageIndex() {
          return pageIndex;
        }

        public int getPageCount() {
          // Ceiling division: 14 entries give 2 + 1 = 3 pages, 12 give 2, and an empty list gives
          // 0.
          int pageCount = entries.size() / rowsPerPage + (entries.size() % rowsPerPage == 0 ? 0 : 1);

          return pageCount;
        }

        private int pageIndex;
        private final int rowsPerPage;
        private Vector entries;
        private Vector visibleRows;
        private TextLabel emptyLabel;
      }

      private class PageScroller extends Stepper {
        public PageScroller(AllianceWarPanel.ApplyListPanel.ApplyPage.ApplyRowList list) {
          super(400);
          rowList = list;
        }

        @Override
        protected void onDecrement() {
          if (rowList != null) {
            rowList.prevPage();
          }
        }

        @Override
        protected void onIncrement() {
          if (rowList != null) {
            rowList.nextPage();
          }
        }

        @Override
        protected int getCurrentIndex() {
          // Without a list, the scroller reports page 0 of 1.
          return (rowList == null ? 0 : rowList.getPageIndex());
        }

        @Override
        protected int getTotal() {
          return (rowList == null ? 1 : rowList.getPageCount());
        }

        private AllianceWarPanel.ApplyListPanel.ApplyPage.ApplyRowList rowList;
      }
    }

    private class CloseButton extends FrameButton {
      @Override
      public Image loadIcon() {
        return loadImage("word_close.png", 7);
      }

      @Override
      public void onClaim() {
        SoundEffects.playSound((byte) 3, 1);
        // Removes the whole outer AllianceWarPanel, not just this inner panel.
        GameMain.removeScreen(AllianceWarPanel.this);
      }
    }
  }

  private class ApplyRow extends Sprite {
    public ApplyRow() {
      // Each row is 48 tall, matching the 48-pixel step the row list uses when it places rows.
      setRect(posX, posY, 800, 48, alignment);

      nameLabel = new TextLabel(Fonts.fontSize20, "");
      nameLabel.setBaseColor(0xFFFFFF);

      titleLabel = new TextLabel(Fonts.fontSize20, "");
      titleLabel.setBaseColor(0xFFFFFF);

      levelLabel = new TextLabel(Fonts.fontSize20, "");
      levelLabel.setBaseColor(0xFFFFFF);

      statusLabel = new TextLabel(Fonts.fontSize20, "");
      statusLabel.setBaseColor(0xFFFFFF);

      goldLabel = new TextLabel(Fonts.fontSize20, "");
      goldLabel.setBaseColor(0xFFFFFF);

      agreeButton = new AllianceWarPanel.ApplyRow.AgreeButton();
      refuseButton = new AllianceWarPanel.ApplyRow.RefuseButton();
    }

    private class RefuseButton extends FrameButton {
      @Override
      public Image loadIcon() {
        return loadImage("word_refuse.png", 7);
      }

      @Override
      public void onClaim() {
        SoundEffects.playSound((byte) 3, 1);
        if (entry != null) {
          Fonts.showWaitScreen();
          // Decision 1 refuses. The button does nothing until setEntry has given the row an entry.
          sendDecision(ApplyRow.this, 1);
        }
      }
    }

    private class AgreeButton extends FrameButton {
      @Override
      public Image loadIcon() {
        return loadImage("word_agree.png", 7);
      }

      @Override
      public void onClaim() {
        SoundEffects.playSound((byte) 3, 1);
        if (entry != null) {
          Fonts.showWaitScreen();
          sendDecision(ApplyRow.this, 0);
        }
      }
    }

    @Override
    public void press(int posX, int posY) {
      // A press only selects the button under the point. The action itself fires in release.
      if (agreeButton.isInside(posX, posY))
        agreeButton.setSelected(true);
      else if (refuseButton.isInside(posX, posY)) {
        refuseButton.setSelected(true);
      }
    }

    // decision: 0 accepts the applicant, 1 refuses
    private void sendDecision(ApplyRow row, int decision) {
      // Registers a reply handler bound to this row, then sends the byte 6, the applicant name and
      // the decision byte under command -77. The wait screen stays up until ApplyResponse hides
      // it.
      try {
        Fonts.showWaitScreen();

        GameMain.screenFont.registerHandler(new ApplyResponse(row));

        PacketBuilder builder = new PacketBuilder();
        ExtendedDataOutput output = builder.getWriter();
        output.writeByte(6);
        output.writeUTF(row.entry.name);
        output.writeByte((byte) decision);
        builder.send((byte) -77);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }

    public void setEntry(AllianceWarPanel.ApplyEntry newEntry) {
      entry = newEntry;
      nameLabel.setText(newEntry.name);
      // transfers, level and gold must be numeric strings, or parsing throws. A positive transfer
      // count is appended in brackets: title "A" with transfers "2" shows A[2转], while "0" shows
      // just A.
      titleLabel.setText(new StringBuilder().append(newEntry.title).append(Integer.parseInt(newEntry.transfers) > 0 ? '[' + newEntry.transfers + "转]" : "").toString());
      // The level number is turned into a display name through ClassPalette.getNameById, and gold
      // is formatted as a long.
      levelLabel.setText(ClassPalette.getNameById(Integer.parseInt(newEntry.level)));
      statusLabel.setText(newEntry.status);
      goldLabel.setText(Interpolator.format(Long.parseLong(newEntry.gold)));
    }

    @Override
    public void draw(javax.graphics.Graphics g) {
      nameLabel.place(getLeft() + columnOffsets[0], getPosY(), 3);
      nameLabel.draw(g);
      titleLabel.place(getLeft() + columnOffsets[1], getPosY(), 3);
      titleLabel.draw(g);
      levelLabel.place(getLeft() + columnOffsets[2], getPosY(), 3);
      levelLabel.draw(g);
      statusLabel.place(getLeft() + columnOffsets[3], getPosY(), 3);
      statusLabel.draw(g);
      goldLabel.place(getLeft() + columnOffsets[4], getPosY(), 3);
      goldLabel.draw(g);
      // The buttons are placed from the right edge, refuse 64 and agree 148 pixels in, independent
      // of the column offsets.
      refuseButton.place(getRight() - 64, getPosY(), 3);
      refuseButton.draw(g);
      agreeButton.place(getRight() - 148, getPosY(), 3);
      agreeButton.draw(g);
    }

    @Override
    public void release(int posX, int posY) {
      // An action fires only when the button reports a normal click and the release point is
      // inside it. Agree is checked first.
      if ((agreeButton.onNormalClick()) && (agreeButton.isInside(posX, posY)))
        agreeButton.onClaim();
      else if ((refuseButton.onNormalClick()) && (refuseButton.isInside(posX, posY))) {
        refuseButton.onClaim();
      }

      // Selection is cleared on every release, so a press that ends elsewhere leaves neither
      // button selected.
      agreeButton.setSelected(false);
      refuseButton.setSelected(false);
    }

    /**
     * Read by sendDecision for the applicant name. It stays null until setEntry, which keeps both
     * buttons from acting.
     */
    public AllianceWarPanel.ApplyEntry entry;
    private TextLabel nameLabel;
    private TextLabel titleLabel;
    private TextLabel levelLabel;
    private TextLabel statusLabel;
    private TextLabel goldLabel;
    private ButtonBase agreeButton;
    private ButtonBase refuseButton;
  }
}
