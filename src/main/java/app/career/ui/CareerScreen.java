/*
 * Shows a job screen that fetches three data sets from the server: the job list, talent stats and
 * assignable job points. Each data class registers a MessageHandler and sends its request in its
 * own constructor, and reset creates all three at once. The handlers only fill fields and raise a
 * loaded or ready flag, so draw calls tryInitialize every frame until all three flags are set, and
 * only then are the panels filled. The left slot shows the job list, or the point-assignment panel
 * in its place while assignPanel is non-null. The right slot always shows the selected job's
 * information, and touches go to the panel under them. Changing, deleting and assigning each go
 * through a dialog and a server command, and the success branch calls reset.
 */
package app.career.ui;

import app.data2.ClassPalette;
import app.model.Channel;
import app.model.DisplayOptions;
import app.ui3.Carousel;
import app.ui3.GridPanel;
import app.ui3.ListItem;
import app.notice.NoticeBanner;
import game.state.ProfessionData;
import app.battle6.Fonts;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import app.ui.FrameButton;
import app.ui.skill.JobPanel;
import app.ui.skill.NumberLabel;
import app.ui.listener.ViewListener;
import game.ui.panel2.RechargeScreen;
import app.level.Level3Badge;
import app.ui.widget.button.ButtonBase;
import app.digits.NumberLabelC;
import app.ui.frame.NinePatch;
import app.ui.frame.ProgressBar;
import app.audio.SoundEffects;
import app.game2.TimedBar;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import net.prinono.MessageHandler;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

//职业主面板
public class CareerScreen extends Sprite implements ViewListener {
   //职业列表面板
   private JobListPanel jobListPanel;
   //分配职业点面板
   private AssignPanel assignPanel;
   //职业信息面板
   private JobInfoPanel infoPanel;
   //状态栏
   private StatusBar statusBar;
   //守护/博识/声望
   private TalentData talentData;
   //职业列表数据
   private JobListData jobListData;
   //可分配职业点数据
   private PointData pointData;
   /**
    * Set by tryInitialize once the three data sets have been pushed into the panels, and cleared
    * by reset. It stops later draws from filling the panels again, and isModal reports it.
    */
   private boolean loaded;
   /**
    * While this is non-null, press, release and onReleased return at once, and draw shows only the
    * background plus this banner centred on the screen's position.
    */
   private NoticeBanner popup;
   //持有引用
   private RunePanel context;
   private Image background;

   private final byte stateNone = (byte) 0;
   private final byte stateAssign = (byte) 1;
   private final byte stateInfo = (byte) 2;

   /**
    * Calls reset last, so constructing the screen already registers the three reply handlers and
    * sends their requests.
    */
   public CareerScreen(RunePanel owner, int x, int y, int w, int h, int anchor) {
      setRect(x, y, w, h, anchor);
      context = owner;
      background = loadImage("screen_title_career_larger.png", 5);
      reset();
   }

   /**
    * Copies the talent reply into the status bar. The two tier bytes and the level/cap pair become
    * "a/b" strings, and the talent points become a plain number.
    */
   private void updateStatus(TalentData data) {
      statusBar.setGuardRatio(data.firstTier, data.secondTier);
      statusBar.setPluralismRatio(data.talentLevel, data.talentCap);
      statusBar.setPoints(data.talentPoints);
   }

   private void showJobInfo(JobData job) {//职业信息
      infoPanel.setJob(job);
   }

   /**
    * Opens the assignment panel only when none is open, so a repeated call while one is showing
    * does nothing. The level is passed through, and AssignPanel adds a confirm button only for
    * level 1.
    */
   private void showAssign(JobData job, int level) {//分配职业点
      //显示面板
      if (assignPanel == null) {
         assignPanel = new AssignPanel(job, level);
      }
   }

   /**
    * Jobs must be loaded into the grid before getSelectedJob is called, because JobGrid selects
    * the first job it receives. Only then can the info panel be filled for that selection.
    */
   private void applyState() {
      updateStatus(talentData);
      //显示职业列表
      jobListPanel.loadJobs(jobListData);
      //显示职业信息
      showJobInfo(jobListPanel.getSelectedJob());
   }

   //三份数据都到齐后才初始化界面
   private void tryInitialize() {
      // Returns until each data object exists and its handler has flagged completion. After one
      // successful pass, loaded blocks further passes until reset clears it. If a handler throws
      // while parsing, its flag stays false and the panels are never filled.
      if (loaded || jobListData == null || !jobListData.loaded ||
              talentData == null || !talentData.ready ||
              pointData == null || !pointData.loaded) {
         return;
      }
      // Runs inside the first frame that sees all three flags set. Until then the panels show
      // placeholder rows and the status bar shows its default text.
      applyState();
      loaded = true;

   }

   /**
    * Hit-tests in a fixed order, with the assignment panel first, so one press reaches at most one
    * panel. With the assignment panel open, a touch outside it still falls through to the job list
    * bounds and then to the info panel.
    */
   @Override
   public void press(int x, int y) {
      if (popup != null) {
         return;
      }
      //分配点数
      if (assignPanel != null && assignPanel.isInside(x, y)) {
         assignPanel.press(x, y);
      }
      //职业
      else if (jobListPanel.isInside(x, y)) {
         jobListPanel.press(x, y);
      }
      //职业信息
      else if (infoPanel.isInside(x, y)) {
         infoPanel.press(x, y);
      }
   }

   @Override
   public void draw(Graphics g) {
      //背景
      g.drawImageAligned(background, getLeft() + 128, getTop() + 54, Graphics.VCENTER | Graphics.HCENTER);
      // The popup replaces all panel drawing for the frame, and tryInitialize is skipped as well
      // while it is shown.
      if (popup != null) {
         popup.place(getPosX(), getPosY(), Graphics.VCENTER | Graphics.HCENTER);
         popup.draw(g);
         return;
      }
      //分配点数面板
      if (assignPanel == null) {
         // The job list sits at top+98, while the assignment panel takes the same left slot 8 px
         // lower, at top+106.
         jobListPanel.place(getLeft() + 32, getTop() + 98, Graphics.TOP | Graphics.LEFT);
         jobListPanel.draw(g);
      } else {
         assignPanel.place(getLeft() + 32, getTop() + 106, Graphics.TOP | Graphics.LEFT);
         assignPanel.draw(g);
      }
      //职业信息
      infoPanel.place(getRight() - 32, getTop() + 106, Graphics.TOP | Graphics.RIGHT);
      infoPanel.draw(g);
      //状态栏
      statusBar.place(getLeft() + 288, getTop() + 92, Graphics.BOTTOM | Graphics.LEFT);
      statusBar.draw(g);

      // Called after drawing on every frame, so the screen notices when the last of the
      // asynchronous replies arrives.
      tryInitialize();
   }

   @Override
   public void release(int x, int y) {
      // With no popup, the release is forwarded without hit-testing: to the assignment panel if it
      // is open, otherwise to the job list, and always to the info panel. This lets each panel
      // clear the pressed state it set earlier.
      if (popup != null) {
         return;
      }
      if (assignPanel != null) {
         assignPanel.release(x, y);
      } else {
         jobListPanel.release(x, y);
      }
      infoPanel.release(x, y);
   }

   @Override
   public void onReleased(int x, int y) {
      // Follows the same routing as release. The job list and info panel use this call to start
      // their scroll indicators.
      if (popup != null) {
         return;
      }
      if (assignPanel != null) {
         assignPanel.onReleased(x, y);
      } else {
         jobListPanel.onReleased(x, y);
      }
      infoPanel.onReleased(x, y);
   }

   @Override
   public boolean isModal() {
      // Reports modal only once the fetched data has been applied to the panels.
      return loaded;
   }

   /**
    * Drops the assignment panel and rebuilds every panel and data object, so any selection, talent
    * progress and unconfirmed spending is lost. Because each data constructor sends its own
    * request, a reset is also a full refetch, and loaded=false makes draw wait for the new
    * replies.
    */
   public void reset() {
      assignPanel = null;
      //职业列表-显示
      jobListPanel = new JobListPanel();
      //职业信息
      infoPanel = new JobInfoPanel();
      //状态栏
      statusBar = new StatusBar();
      //守护/博识/声望 -获取
      talentData = new TalentData();
      //职业列表-获取
      jobListData = new JobListData();
      //可分配点数 -获取
      pointData = new PointData();
      loaded = false;
   }

   //可分配职业点数 -获取
   private class PointData {
      /**
       * Stays 0 when the reply's status byte is not 0.
       */
      public int points;
      public boolean loaded;

      /**
       * Registers the reply handler, then sends command -89 with the single value 0. Any exception
       * is only printed, and loaded then stays false.
       */
      public PointData() {
         try {
            GameMain.screenFont.registerHandler(new PointsHandler());//设置回调
            GameMain.screenFont.sendCommandWithValue((byte) -89, (byte) 0);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      private class PointsHandler implements MessageHandler {
         @Override
         public String prepare() {
            // 167 is the byte -89 read as unsigned (256 - 89), the same value as the command sent.
            // The same key is passed to unregisterHandler.
            return String.valueOf(167);
         }

         @Override
         public void handle(ByteArrayInputStream input) {
            // Unregisters before reading, so this handler processes one reply only.
            GameMain.screenFont.unregisterHandler(prepare());
            try {
               ExtendedDataInput dataIn = new ExtendedDataInput(input);
               int result = dataIn.readByte();
               if (result == 0) {
                  //获取可分配职业点
                  points = dataIn.readInt();
               }
               // Set after any reply that parses, even one with a nonzero status, so
               // initialisation goes ahead with points left at 0.
               loaded = true;
               dataIn.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   //分配职业点
   private class AssignPanel extends Sprite {
      /**
       * The job's DisplayOptions. getColumnCount serves as the job id sent to the server.
       * getRowCount sizes the talent column and is the base of the number in skillView.
       */
      private DisplayOptions job;
      /**
       * The points still unspent in this panel. It starts at pointData.points and drops by one per
       * accepted tap in the talent grid, so pointData.points - points is the amount spent. Nothing
       * is sent to the server until the player confirms.
       */
      private int points;
      private ImageLayer backgroundImage;
      private ImageLayer lineImage;
      private JobPanel statsView;
      private NumberLabel skillView;
      private TalentColumn talentColumn;
      private PointsBar pointsBar;
      private Vector assignItems;

      public AssignPanel(JobData data, int level) {
         // The panel is fixed at 400x344. The nine-patch background is 24 px shorter, and the
         // points bar is anchored by its bottom just above the background's top.
         setRect(posX, posY, 400, 344, alignment);
         job = data.jobInfo;
         points = pointData.points;

         Image f_ = new NinePatch(loadImage("rect5.png", 5), getWidth(), getHeight() - 24).getImage();//背景图
         backgroundImage = new ImageLayer(f_);
         lineImage = new ImageLayer(loadImage("line13.png", 5));
         statsView = new JobPanel(job.getColumnCount());
         skillView = new NumberLabel(job.getRowCount());
         // The column is 48 px narrower and 96 px shorter than the background, for example 352x224
         // for the 400x320 background. The job's row count is passed in as the value that the
         // talent thresholds are compared with.
         talentColumn = new TalentColumn(data, data.jobInfo.getRowCount(), getWidth() - 48, backgroundImage.getHeight() - 96);
         pointsBar = new PointsBar();

         assignItems = new Vector();
         assignItems.addElement(new BackButton());
         // Only level 1 jobs get a confirm button. Other levels get just the back button, and
         // TalentColumn also makes their grid read-only.
         if (level == 1) {
            assignItems.addElement(new ConfirmButton());
         }
      }

      @Override
      public void press(int x, int y) {
         // The talent column receives the press first. After that, only the first button under the
         // touch is marked selected, and release decides whether that button fires.
         if (talentColumn.isInside(x, y)) {
            talentColumn.press(x, y);
         }
         for (int i = 0; i < assignItems.size(); i++) {
            ButtonBase btn = (ButtonBase) assignItems.elementAt(i);
            if (btn.isInside(x, y)) {
               btn.setSelected(true);
               break;
            }
         }
      }

      @Override
      public void draw(Graphics g) {
         // Every other child is placed relative to backgroundImage, so the background must be
         // placed first on each frame.
         backgroundImage.place(getPosX(), getBottom(), Graphics.HCENTER | Graphics.BOTTOM);
         backgroundImage.draw(g);

         pointsBar.place(backgroundImage.getRight() - 128, backgroundImage.getTop() + 2, Graphics.HCENTER | Graphics.BOTTOM);
         pointsBar.draw(g);

         statsView.place(backgroundImage.getLeft() + 8, backgroundImage.getTop() + 10, Graphics.BOTTOM | Graphics.LEFT);
         statsView.draw(g);

         skillView.place(backgroundImage.getLeft() + 32, backgroundImage.getTop() + 40, Graphics.VCENTER | Graphics.LEFT);
         skillView.draw(g);

         lineImage.place(backgroundImage.getPosX(), skillView.getBottom() + 16, Graphics.TOP | Graphics.HCENTER);
         lineImage.draw(g);

         talentColumn.place(backgroundImage.getPosX(), backgroundImage.getBottom() - 16, Graphics.HCENTER | Graphics.BOTTOM);
         talentColumn.draw(g);

         for (int i = 0; i < assignItems.size(); i++) {
            ButtonBase assignItem = (ButtonBase) assignItems.elementAt(i);
            // Buttons run from right to left, 96 px apart: index 0 (back) at right-16 and index 1
            // (confirm) at right-112.
            assignItem.place(backgroundImage.getRight() - 16 - i * 96, backgroundImage.getTop() + 8, Graphics.TOP | Graphics.RIGHT);
            assignItem.draw(g);
         }
      }

      @Override
      public void release(int x, int y) {
         talentColumn.release(x, y);
         for (int i = 0; i < assignItems.size(); i++) {
            ButtonBase btn = (ButtonBase) assignItems.elementAt(i);
            // A button fires only when onNormalClick is true and the release is still inside it.
            // Afterwards every button is deselected, whether or not it fired.
            if (btn.onNormalClick() && btn.isInside(x, y)) {
               btn.onClaim();
            }
            btn.setSelected(false);
         }
      }

      @Override
      public void onReleased(int x, int y) {
         talentColumn.onReleased(x, y);
      }

      private class ConfirmButton extends FrameButton {
         @Override
         public Image loadIcon() {
            return loadImage("word_confirm.png", 7);
         }

         @Override
         public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);
            // If nothing was spent (points still equals the copied total), the panel simply
            // closes. Otherwise a dialog asks before any request is sent.
            if (points < pointData.points) {
               GameMain.pushScreen(new ConfirmAssignDialog());
            } else {
               assignPanel = null;
            }
         }

         //确定职业分配弹窗界面
         private class ConfirmAssignDialog extends BaseQuestScreen {
            public ConfirmAssignDialog() {
               // Centred on the canvas; >> 1 halves the screen width and height.
               super.place((GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
            }

            @Override
            protected String getTitle() {
               return "\u662f\u5426\u786e\u8ba4\u5206\u914d\u4e4b\u524d\u7684\u6240\u6709\u70b9\u6570\uff1f";
            }

            @Override
            protected void getRight() {
               // Removes the dialog and registers the result handler, then sends command -89 with
               // subcommand byte 1, the job id byte and the spent points as an int. For example, a
               // copied total of 5 with 2 left sends 3.
               GameMain.removeScreen(this);
               try {
                  //确定职业分配结果回调
                  GameMain.screenFont.registerHandler(new AssignResultHandler());

                  ByteArrayOutputStream output = new ByteArrayOutputStream();
                  ExtendedDataOutput dataOut = new ExtendedDataOutput(output);
                  dataOut.writeByte(1);
                  dataOut.writeByte(job.getColumnCount());//职业id
                  dataOut.writeInt(pointData.points - points);//消耗职业点

                  byte[] data = output.toByteArray();
                  output.close();
                  dataOut.close();
                  //请求职业分配结果
                  GameMain.screenFont.sendCommandWithData((byte) -89, data);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            @Override
            protected void onDetach() {
               GameMain.removeScreen(this);
            }

            //确定职业分配结果回调
            private class AssignResultHandler implements MessageHandler {
               @Override
               public String prepare() {
                  // Uses the same key as the points request, because both go out as command -89.
                  return String.valueOf(167);
               }

               @Override
               public void handle(ByteArrayInputStream input) {
                  GameMain.screenFont.unregisterHandler(prepare());
                  try {
                     ExtendedDataInput dataIn = new ExtendedDataInput(input);
                     // The first byte echoes the subcommand, and only 1 is read further, so any
                     // other reply is consumed and ignored. The second byte is the outcome: 0
                     // calls reset and broadcasts, while 1, 2, 3 and any other value each
                     // broadcast their own message.
                     int result = dataIn.readByte();
                     if (result == 1) {
                        int output = dataIn.readByte();
                        switch (output) {
                           case 0:
                              reset();
                              Fonts.broadcastMessage("\u64cd\u4f5c\u6210\u529f\uff01", 2);
                              break;
                           case 1:
                              Fonts.broadcastMessage("\u6ca1\u6709\u8be5\u804c\u4e1a", 2);
                              break;
                           case 2:
                              Fonts.broadcastMessage("\u70b9\u6570\u4e0d\u8db3", 2);
                              break;
                           case 3:
                              Fonts.broadcastMessage("\u8d85\u8fc7\u6700\u5927\u7b49\u7ea7", 2);
                              break;
                           default:
                              Fonts.broadcastMessage("\u5206\u914d\u804c\u4e1a\u70b9\u53d1\u751f\u672a\u77e5\u9519\u8bef", 2);
                              break;
                        }
                     }
                     dataIn.close();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  // Runs after any reply, including one that failed to parse.
                  Fonts.hideWaitScreen();
               }
            }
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
            // Uses the same test as confirm: spent points trigger a question, otherwise the panel
            // closes at once.
            if (points < pointData.points) {
               GameMain.pushScreen(new BackConfirmDialog());
            } else {
               assignPanel = null;
            }
         }

         private class BackConfirmDialog extends BaseQuestScreen {
            public BackConfirmDialog() {
               super.place((GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
            }

            @Override
            protected String getTitle() {
               return "\u662f\u5426\u53d6\u6d88\u4e4b\u524d\u6240\u5206\u914d\u7684\u70b9\u6570\uff1f";
            }

            @Override
            protected void getRight() {
               GameMain.removeScreen(this);
               // Discarding needs no request, because the spending lived only in points and the
               // talent items, and both go away with the panel.
               assignPanel = null;
            }

            @Override
            protected void onDetach() {
               GameMain.removeScreen(this);
            }
         }
      }

      private class PointsBar extends Sprite {
         private ImageLayer pointsIcon;
         private ImageLayer arrowIcon;
         private NumberLabelC pointsCounter;

         public PointsBar() {
            pointsIcon = new ImageLayer(loadImage("strip5.png", 5));
            arrowIcon = new ImageLayer(loadImage("word_jobpoint.png", 7));
            pointsCounter = new NumberLabelC();
            // The bar takes its size from the strip image, and the word image and counter are
            // placed within it.
            setRect(posX, posY, pointsIcon.getWidth(), pointsIcon.getHeight(), alignment);
         }

         @Override
         public void draw(Graphics g) {
            pointsIcon.place(getPosX(), getPosY(), Graphics.VCENTER | Graphics.HCENTER);
            pointsIcon.draw(g);

            arrowIcon.place(getLeft() + 80, getPosY(), Graphics.VCENTER | Graphics.LEFT);
            arrowIcon.draw(g);

            // Laid out from points on every frame, so the counter follows each tap. It is
            // right-aligned 80 px inside the bar's right edge.
            pointsCounter.layout(String.valueOf(points), getRight() - 80, getPosY(), Graphics.VCENTER | Graphics.RIGHT);
            pointsCounter.draw(g);
         }
      }

      private class TalentColumn extends Sprite {
         private TalentItem selectedItem;
         /**
          * Set for jobs that are not level 1. TalentGrid then ignores taps for spending and only
          * clears the pressed look.
          */
         private boolean fullLevel;
         /**
          * The job's row count. Each talent threshold is compared with it to work out how much of
          * that talent is already covered.
          */
         private int grid;
         private TalentGrid gridHost;
         private Vector itemList;

         public TalentColumn(JobData data, int grid, int w, int h) {
            setRect(posX, posY, w, h, alignment);
            this.grid = grid;
            // The grid host is 8 px shorter than the column, and draw anchors it 8 px above the
            // column's bottom.
            gridHost = new TalentGrid(getWidth(), getHeight() - 8);
            gridHost.setSpacing(16);
            itemList = new Vector();
            buildTalents(data);
         }

         private void buildTalents(JobData data) {
            // The profession table is looked up by job id. Each Channel's getHeight is used as a
            // cumulative threshold, and an empty table leaves the column with no items.
            ProfessionData protoData = new ProfessionData(data.jobInfo.getColumnCount());
            Vector talentInfoList = protoData.getProfessionLevels();
            if (talentInfoList.isEmpty()) {
               return;
            }
            Channel lastTalentInfo = null;
            for (int i = 0; i < talentInfoList.size(); ++i) {
               Channel talentInfo = (Channel) talentInfoList.elementAt(i);
               TalentItem talentItem = new TalentItem(talentInfo);
               itemList.addElement(talentItem);
               int progress;
               int maxProgress;
               // First entry: it needs its whole threshold. Progress is the current total capped
               // at the threshold.
               if (lastTalentInfo == null) {
                  lastTalentInfo = (Channel) talentInfoList.firstElement();
                  int firstLevel = lastTalentInfo.getHeight();
                  progress = Math.min(firstLevel, grid);
                  // The first entry is selected only if grid has not yet reached its threshold.
                  if (lastTalentInfo.getHeight() > grid) {
                     setSelectedItem(talentItem);
                  }
                  maxProgress = firstLevel;
               } else {
                  // A later entry needs only the gap from the previous threshold, and its progress
                  // is whatever part of that gap grid covers, never negative. For example, with
                  // thresholds 3, 7 and 12 and grid 5: first 3 of 3, second min(4, 2) = 2 of 4,
                  // third min(5, 0) = 0 of 5.
                  int num = talentInfo.getHeight() - lastTalentInfo.getHeight();
                  progress = Math.min(num, Math.max(0, grid - lastTalentInfo.getHeight()));
                  maxProgress = num;
                  // An entry is selected when its threshold passes grid while the previous one
                  // does not. In the example that is the second entry, since 7 > 5 >= 3. If grid
                  // reaches the last threshold, nothing is selected.
                  if (talentInfo.getHeight() > grid && lastTalentInfo.getHeight() <= grid) {
                     setSelectedItem(talentItem);
                  }
                  lastTalentInfo = talentInfo;
               }
               // Selection is set before this branch because setProgress reads it. The selected
               // entry shows "2/4", the unselected third shows the red "Lv.7" (12 - 5), and full
               // entries show the activated label.
               if (data.level != 1) {
                  //展示等级
                  talentItem.setLevel(maxProgress);
                  fullLevel = true;
               }
               else if (progress < maxProgress) {
                  //处于激活中
                  talentItem.setProgress(progress, maxProgress);
               } else {
                  //已激活
                  talentItem.markActivated();
               }

               // Items go into itemList in table order, and TalentGrid relies on that order to
               // pick the next item once one activates.
               addTalentToGrid(talentItem);
            }
         }

         /**
          * The first page is created when there are none. The item is then added to any page in
          * the scan that is not full, and when the scan finds none, a new page is created holding
          * the item.
          */
         private void addTalentToGrid(TalentItem item) {
            Vector cells = gridHost.getItems();
            //二维列表
            if (cells.isEmpty()) {
               GridPanel gridCell = new GridPanel(gridHost.getWidth(), gridHost.getHeight(), 4, 2, 104, 88);
               gridHost.addGrid(gridCell);
            }
            boolean flag = true;
            for (int i = 0; i < cells.size(); ++i) {
               GridPanel gridCell = (GridPanel) cells.elementAt(i);
               if (!gridCell.isFull()) {
                  gridCell.addCell(item);
                  flag = false;
               }
            }
            if (flag) {
               GridPanel gridCell = new GridPanel(gridHost.getWidth(), gridHost.getHeight(), 4, 2, 104, 88);
               gridCell.addCell(item);
               gridHost.addGrid(gridCell);
            }
         }

         @Override
         public void press(int x, int y) {
            if (gridHost.isInside(x, y)) {
               gridHost.press(x, y);
            }
         }

         public void setSelectedItem(TalentItem item) {
            selectedItem = item;
         }

         @Override
         public void draw(Graphics g) {
            gridHost.place(getPosX(), getBottom() - 8, Graphics.BOTTOM | Graphics.HCENTER);
            gridHost.draw(g);
         }

         @Override
         public void release(int x, int y) {
            gridHost.release(x, y);
         }

         @Override
         public void onReleased(int x, int y) {
            gridHost.onReleased(x, y);
         }

         public TalentItem getSelectedItem() {
            return selectedItem;
         }

         private class TalentLabel extends Sprite {
            private Font font;
            private int color;
            private int lineGap;
            private Vector lines;

            public TalentLabel(String text, int w) {
               font = Fonts.fontSize18;
               color = 0xffffff;
               lineGap = 2;
               lines = new Vector();
               // A '+' splits the text into exactly two lines, with the '+' starting the second.
               // Width is not checked on this path.
               if (text.indexOf('+') != -1) {
                  int index = text.indexOf('+');
                  lines.addElement(text.substring(0, index));
                  lines.addElement(text.substring(index));
               } else {
                  String current = "";
                  int currentWidth = 0;
                  char[] chrs = text.toCharArray();
                  for (int i = 0; i < chrs.length; ++i) {
                     int charWidth = font.charWidth(chrs[i]);
                     // Greedy wrap: a character is added while the running width stays strictly
                     // below w. The first character that does not fit is still appended and closes
                     // the line. With w = 40 and 18 px characters, a line takes three characters
                     // (54 px).
                     if (currentWidth + charWidth < w) {
                        current += chrs[i];
                        currentWidth += charWidth;
                        // The last character flushes the line when it fits. When it overflows, the
                        // else branch has already flushed it.
                        if (i == chrs.length - 1) {
                           lines.addElement(current);
                        }
                     } else {
                        current += chrs[i];
                        lines.addElement(current);
                        current = "";
                        currentWidth = 0;
                     }
                  }
               }

               // Height is lines × (line height + gap) minus one gap, so empty text gives no lines
               // and a height of -2.
               setRect(posX, posY, w, lines.size() * (font.getLineHeight() + lineGap) - lineGap, alignment);
            }

            public void setColor(int c) {
               this.color = c;
            }

            @Override
            public void draw(Graphics g) {
               g.setRgb(color);
               g.setFont(font);
               for (int i = 0; i < lines.size(); ++i) {
                  // Rows are spaced by a literal 2, the same as lineGap. The default font is
                  // restored afterwards so later text is unaffected.
                  g.drawText((String) lines.elementAt(i), getPosX(), getTop() + (font.getLineHeight() + 2) * i, Graphics.TOP | Graphics.HCENTER);
               }
               g.setFont(GameCanvas.defaultFont);
            }
         }

         private class TalentItem extends ListItem {
            private TextLabel levelText;
            private boolean activated;
            private int progress;
            private int maxProgress;
            private Channel talentInfo;
            private ImageLayer onImage;
            private ImageLayer offImage;
            private TalentLabel label;

            public TalentItem(Channel info) {
               // A fixed 76x96 cell, with the talent name wrapped to 40 px.
               setRect(posX, posY, 76, 96, alignment);
               talentInfo = info;
               onImage = new ImageLayer(loadImage("talent_bg_on.png", 5));
               offImage = new ImageLayer(loadImage("talent_bg_off.png", 5));
               label = new TalentLabel(info.getName(), 40);
            }

            //展示等级
            public void setLevel(int level) {
               // Shows the threshold minus the given value as "Lv.N". When buildTalents passes the
               // first entry's own threshold, the difference is 0 and "--/--" is shown instead.
               if (talentInfo.getHeight() - level > 0) {
                  levelText = new TextLabel(Fonts.fontSize20, "Lv." + (talentInfo.getHeight() - level));
               } else {
                  levelText = new TextLabel(Fonts.fontSize20, "--/--");
               }
               levelText.setBaseColor(0xff0000);
            }

            @Override
            public void draw(Graphics g) {
               //是否已激活
               if (activated) {
                  // When getNormalImage is true, the background is shifted one pixel right and
                  // down, the pressed offset that JobItem also uses. The label follows the image.
                  if (getNormalImage()) {
                     onImage.place(getPosX() + 1, getTop() + 1, Graphics.TOP | Graphics.HCENTER);
                  } else {
                     onImage.place(getPosX(), getTop(), Graphics.TOP | Graphics.HCENTER);
                  }
                  onImage.draw(g);

                  label.setColor(0xffff00);
                  label.place(onImage.getPosX(), onImage.getPosY(), Graphics.VCENTER | Graphics.HCENTER);
                  label.draw(g);
               } else {
                  if (getNormalImage()) {
                     offImage.place(getPosX() + 1, getTop() + 1, Graphics.TOP | Graphics.HCENTER);
                  } else {
                     offImage.place(getPosX(), getTop(), Graphics.TOP | Graphics.HCENTER);
                  }
                  offImage.draw(g);

                  label.setColor(0xcccccc);
                  label.place(offImage.getPosX(), offImage.getPosY(), Graphics.VCENTER | Graphics.HCENTER);
                  label.draw(g);
               }
               if (levelText != null) {
                  levelText.place(getPosX(), getBottom(), Graphics.BOTTOM | Graphics.HCENTER);
                  levelText.draw(g);
               }
            }

            public void advance() {
               // Adds one step of progress. Reaching max switches to the activated label,
               // otherwise the counter is refreshed. A call at max does nothing, so an item cannot
               // be over-filled.
               if (progress < maxProgress) {
                  ++progress;
                  if (progress == maxProgress) {
                     markActivated();
                  } else {
                     setProgress(progress, maxProgress);
                  }
               }
            }

            @Override
            public boolean isInside(int x, int y) {
               return onImage.isInside(x, y) || offImage.isInside(x, y);
            }

            public void setProgress(int progress, int maxProgress) {
               this.progress = progress;
               this.maxProgress = maxProgress;
               // An unselected item with no progress shows the threshold it starts from, in red.
               // Any progress, or being the selected item, shows the white "p/max" counter
               // instead.
               if (progress == 0 && this != getSelectedItem()) {
                  levelText = new TextLabel(Fonts.fontSize20, "Lv." + (talentInfo.getHeight() - maxProgress));
                  levelText.setBaseColor(0xff0000);
               } else {
                  showProgress(progress, maxProgress);
               }
            }

            public void showProgress(int progress, int maxProgress) {
               levelText = new TextLabel(Fonts.fontSize20, progress + "/" + maxProgress);
               levelText.setBaseColor(0xffffff);
            }

            public int getProgress() {
               return progress;
            }

            public int getMaxProgress() {
               return maxProgress;
            }

            public void markActivated() {
               // Sets the flag that draw uses to choose the on-image and the yellow label, and
               // replaces any counter with the green activated text.
               activated = true;
               levelText = new TextLabel(Fonts.fontSize20, "\u5df2\u6fc0\u6d3b");
               levelText.setBaseColor(0x00ff00);
            }

            public boolean isActivated() {
               return activated;
            }
         }

         private class TalentGrid extends Carousel {
            public TalentGrid(int w, int h) {
               super(w, h);
            }

            @Override
            protected void selectAt(int x, int y) {
               // Read-only jobs only clear the pressed look of the item under the touch.
               if (fullLevel) {
                  TalentItem talentItemTemp = (TalentItem) itemAt(x, y);
                  if (talentItemTemp != null) {
                     talentItemTemp.setPressed(false);
                  }
               }
               else {
                  TalentItem talentItemTemp2 = getSelectedItem();
                  //选择中
                  if (talentItemTemp2 != null) {
                     TalentItem talentItemTemp = (TalentItem) itemAt(x, y);
                     //当前是选中态  未激活  有点
                     if (talentItemTemp2 == talentItemTemp && !talentItemTemp2.isActivated() && points > 0) {
                        //点数消耗-1
                        --points;
                        talentItemTemp2.advance();
                        //已激活则选中下一项
                        if (talentItemTemp2.isActivated()) {
                           // On activation the selection moves to the next item in build order,
                           // and that item's white counter replaces its red level label. After the
                           // last item the selection stays on an activated item, so further taps
                           // spend nothing.
                           int idx = itemList.indexOf(talentItemTemp2);
                           if (idx > -1 && idx + 1 < itemList.size()) {
                              TalentItem item = (TalentItem) itemList.elementAt(idx + 1);
                              setSelectedItem(item);
                              item.showProgress(item.getProgress(), item.getMaxProgress());
                           }
                        }
                        // Shows the row count plus the points spent, for example 7 for a row count
                        // of 5 after two taps.
                        skillView.setValue(job.getRowCount() + pointData.points - points);
                     }
                     if (talentItemTemp != null) {
                        talentItemTemp.setPressed(false);
                     }
                  }
               }
            }
         }
      }
   }

   //转职弹窗界面
   private class ChangeJobDialog extends BaseQuestScreen {
      private int jobId;

      public ChangeJobDialog(int jobId) {
         this.jobId = jobId;
         super.place((GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
      }

      @Override
      protected String getTitle() {
         return new StringBuffer()
                 .append("\u8f6c\u804c\u6210\u4e3a\u3010")
                 .append('\u00a4')
                 .append(ClassPalette.getColorHexById(jobId))
                 .append(ClassPalette.getNameById(jobId))
                 .append('\u00a4')
                 .append("ffffff")
                 .append("\u3011\uff0c\u786e\u5b9a\u5417\uff1f")
                 .toString();
      }

      @Override
      protected void getRight() {
         // Removes the dialog, shows the wait screen, registers the handler and sends command 78
         // with the job id. The handler hides the wait screen.
         GameMain.removeScreen(this);
         try {
            //转职操作完成回调
            Fonts.showWaitScreen();
            GameMain.screenFont.registerHandler(new ChangeJobHandler());
            //转职操作
            GameMain.screenFont.sendCommandWithValue((byte) 78, (byte) jobId);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      @Override
      protected void onDetach() {
         GameMain.removeScreen(this);
      }

      //转职确定回调
      private class ChangeJobHandler implements MessageHandler {
         @Override
         public String prepare() {
            return String.valueOf(78);
         }

         @Override
         public void handle(ByteArrayInputStream input) {
            GameMain.screenFont.unregisterHandler(prepare());
            try {
               ExtendedDataInput dataIn = new ExtendedDataInput(input);
               int result = dataIn.readByte();
               // Status 0 plays a sound, stores the new job in BattleScene.player.job, broadcasts
               // and calls reset. Statuses 1 and 2 broadcast their messages, and any other value
               // is ignored.
               switch (result) {
                  case 0:
                     SoundEffects.playSound((byte) 6, 1);
                     BattleScene.player.job = (byte) jobId;
                     Fonts.broadcastMessage("\u8f6c\u804c\u6210\u529f", 2);
                     reset();
                     break;
                  case 1:
                     //不能转职该职业
                     Fonts.broadcastMessage("\u4e0d\u80fd\u8f6c\u804c\u8be5\u804c\u4e1a", 2);
                     break;
                  case 2:
                     //激活职业数量已达上限
                     Fonts.broadcastMessage("\u6fc0\u6d3b\u804c\u4e1a\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650", 2);
                     break;
                  default:
                     break;
               }
               dataIn.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
            // Also runs after a parse failure.
            Fonts.hideWaitScreen();
         }
      }
   }

   //职业信息
   private class JobInfoPanel extends Sprite {
      /**
       * The shown job's id (its column count) held as a byte. It is compared with the player's job
       * and sent with delete requests.
       */
      private byte selectedState;
      private ImageLayer background;
      private TextLabel titleText;
      private ImageLayer dividerImage;
      private ScrollPanel jobScroll;
      private TimedBar jobEffect;
      private Vector jobItems;

      public JobInfoPanel() {
         // A 480x344 panel. The scroll area is 48 px narrower and 88 px shorter, which makes it
         // 432x256.
         setRect(posX, posY, 480, 344, alignment);
         Image image = new NinePatch(loadImage("rect5.png", 5), getWidth(), getHeight()).getImage();
         background = new ImageLayer(image);

         titleText = new TextLabel(Fonts.fontSize24, " \u25cf \u804c\u4e1a\u4fe1\u606f");
         titleText.setBaseColor(0xffffff);
         dividerImage = new ImageLayer(loadImage("line5.png", 5));

         jobScroll = new ScrollPanel(getWidth() - 48, getHeight() - 88);
         jobScroll.setVGap(8);
         // The scroll indicator spans six sevenths of the scroll height: 256 × 6 / 7 = 219 in
         // integer division.
         jobEffect = new TimedBar(jobScroll.getHeight() * 6 / 7);
         jobItems = new Vector();
      }

      @Override
      public void press(int x, int y) {
         // The scroll area takes presses first. Buttons are hit-tested only while no assignment
         // panel is open, matching draw and release, which hide and skip them then.
         if (jobScroll.isInside(x, y)) {
            jobScroll.press(x, y);
         } else if (assignPanel == null) {
            for (int i = 0; i < jobItems.size(); ++i) {
               ButtonBase btn = (ButtonBase) jobItems.elementAt(i);
               if (btn.isInside(x, y)) {
                  btn.setSelected(true);
                  break;
               }
            }
         }
      }

      //设置职业
      public void setJob(JobData data) {
         // The buttons are rebuilt after the try block, so they are present even if reading
         // jobinfo.dat throws.
         jobItems.removeAllElements();
         selectedState = (byte) data.jobInfo.getColumnCount();
         try {
            jobScroll.clear();
            String name = ClassPalette.getNameById(selectedState);
            // Each "[name]" block is found by the class name plus a fixed suffix; its line breaks
            // become '$', the label's line separator.
            ScriptReader reader = new ScriptReader(GameMain.openFileStream("jobinfo.dat"));
            String description = reader.extractBracketed(name + "\u804c\u4e1a\u8bf4\u660e");
            TextLabel descLabel = new TextLabel(Fonts.fontSize20, reader.replaceLineBreaks(description, String.valueOf('$')), jobScroll.getWidth(), 4);
            descLabel.setBaseColor(0xffffff);
            jobScroll.addItem(descLabel);

            String growth = reader.extractBracketed(name + "\u804c\u4e1a\u7279\u6027");
            jobScroll.addItem(new InfoRow("\u804c\u4e1a\u7279\u6027", reader.replaceLineBreaks(growth, String.valueOf('$')), jobScroll.getWidth()));

            String trainingGrowth = reader.extractBracketed(name + "\u804c\u4e1a\u6210\u957f");
            jobScroll.addItem(new InfoRow("\u804c\u4e1a\u6210\u957f", reader.replaceLineBreaks(trainingGrowth, String.valueOf('$')), jobScroll.getWidth()));
         } catch (Exception e) {
            e.printStackTrace();
         }
         // Action buttons appear only for a job other than the player's current one, and delete
         // only for level 1. The order they are added sets their position, with change-job
         // rightmost.
         if (selectedState != BattleScene.player.job) {
            //转职按钮
            jobItems.addElement(new ChangeJobButton());
            if (data.level == 1) {
               //删除按钮
               jobItems.addElement(new DeleteButton());
            }
         }
      }

      @Override
      public void draw(Graphics g) {
         background.place(getPosX(), getPosY(), Graphics.VCENTER | Graphics.HCENTER);
         background.draw(g);
         titleText.place(background.getLeft() + 16, background.getTop() + 24, Graphics.TOP | Graphics.LEFT);
         titleText.draw(g);

         dividerImage.place(titleText.getLeft(), titleText.getBottom() + 4, Graphics.TOP | Graphics.LEFT);
         dividerImage.draw(g);

         jobScroll.place(background.getPosX(), background.getBottom() - 24, Graphics.HCENTER | Graphics.BOTTOM);
         jobScroll.draw(g);

         // The indicator is drawn only when the scroll has content.
         if (!jobScroll.isEmpty()) {
            jobEffect.place(jobScroll.getRight() + 8, jobScroll.getPosY(), Graphics.VCENTER | Graphics.HCENTER);
            jobEffect.adjust(jobScroll.getTop(), jobScroll.onNormalClick().getTop(), jobScroll.getContentHeight(), jobScroll.getHeight(), jobScroll.getScrollOffset());
            jobEffect.draw(g);
         }
         if (assignPanel == null) {
            for (int i = 0; i < jobItems.size(); ++i) {
               ButtonBase btn = (ButtonBase) jobItems.elementAt(i);
               // Placed right to left, 96 px apart, starting 16 px inside the background's right
               // edge.
               btn.place(background.getRight() - 16 - i * 96, background.getTop() + 4, Graphics.RIGHT | Graphics.TOP);
               btn.draw(g);
            }
         }
      }

      @Override
      public void release(int x, int y) {
         jobScroll.release(x, y);
         if (assignPanel == null) {
            for (int i = 0; i < jobItems.size(); ++i) {
               ButtonBase btn = (ButtonBase) jobItems.elementAt(i);
               if (btn.onNormalClick() && btn.isInside(x, y)) {
                  btn.onClaim();
               }
               btn.setSelected(false);
            }
         }
      }

      @Override
      public void onReleased(int x, int y) {
         jobScroll.onReleased(x, y);
         // The indicator's timer restarts only when the scroll is still moving after the release.
         if (jobScroll.isScrolling()) {
            jobEffect.start();
         }
      }

      @Override
      protected void onDetach() {
         if (jobScroll != null) {
            jobScroll.dispose();
         }
      }

      //删除按钮
      private class DeleteButton extends FrameButton {
         @Override
         public Image loadIcon() {
            return loadImage("word_delete.png", 7);
         }

         @Override
         public void onClaim() {
            // Delete takes two steps. This request (subcommand 2) asks the server, a status 0
            // reply carries a gem cost and opens DeleteConfirmDialog, and its confirmation sends
            // subcommand 3. The wait screen shown here is hidden by the handler.
            SoundEffects.playSound((byte) 4, 1);
            Fonts.showWaitScreen();
            //删除结果回调
            GameMain.screenFont.registerHandler(new DeleteResultHandler());
            try {
               ByteArrayOutputStream output = new ByteArrayOutputStream();
               ExtendedDataOutput dataOut = new ExtendedDataOutput(output);
               dataOut.writeByte(2);//删除职业
               dataOut.writeByte(selectedState);//职业id

               byte[] data = output.toByteArray();
               output.close();
               dataOut.close();
               //请求删除
               GameMain.screenFont.sendCommandWithData((byte) -89, data);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         //删除确定弹窗界面
         private class DeleteConfirmDialog extends BaseQuestScreen {
            private int gemCost;

            public DeleteConfirmDialog(int gemCost) {
               this.gemCost = gemCost;
               super.place((GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
            }

            @Override
            protected String getTitle() {
               // The cost is shown in 66cc00, followed by '$', the label line separator, and then
               // the question in ffffff.
               return new StringBuffer()
                       .append("\u5220\u9664\u8be5\u804c\u4e1a\u9700\u8981")
                       .append('\u00a4')
                       .append("66cc00")
                       .append(gemCost + "\u5b9d\u77f3")
                       .append('$')
                       .append('\u00a4')
                       .append("ffffff")
                       .append("\u786e\u5b9a\u8fd9\u6837\u505a\u5417\uff1f")
                       .toString();
            }

            @Override
            protected void getRight() {
               // Removes the dialog, shows the wait screen and sends subcommand 3 with the same
               // job id, using the same -89 command as the first step.
               GameMain.removeScreen(this);
               try {
                  Fonts.showWaitScreen();
                  //删除确定回调
                  GameMain.screenFont.registerHandler(new DeleteConfirmResultHandler());

                  ByteArrayOutputStream output = new ByteArrayOutputStream();
                  ExtendedDataOutput dataOut = new ExtendedDataOutput(output);
                  dataOut.writeByte(3);//确定删除职业
                  dataOut.writeByte(selectedState);//职业id

                  byte[] buffer = output.toByteArray();
                  output.close();
                  dataOut.close();
                  //请求删除
                  GameMain.screenFont.sendCommandWithData((byte) -89, buffer);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            @Override
            protected void onDetach() {
               GameMain.removeScreen(this);
            }

            //删除确定回调
            private class DeleteConfirmResultHandler implements MessageHandler {
               @Override
               public String prepare() {
                  return String.valueOf(167);
               }

               @Override
               public void handle(ByteArrayInputStream stream) {
                  GameMain.screenFont.unregisterHandler(prepare());
                  try {
                     ExtendedDataInput dataIn = new ExtendedDataInput(stream);
                     int result = dataIn.readByte();
                     // Only replies echoing subcommand 3 are read. Outcome 0 calls reset and
                     // broadcasts, 1 broadcasts, 2 opens RechargeScreen with 1, and any other
                     // value is ignored.
                     if (result == 3) {
                        int output = dataIn.readByte();
                        switch (output) {
                           case 0:
                              reset();
                              Fonts.broadcastMessage("\u5220\u9664\u804c\u4e1a\u6210\u529f", 2);
                              break;
                           case 1:
                              Fonts.broadcastMessage("\u8be5\u804c\u4e1a\u4e0d\u53ef\u5220\u9664", 2);
                              break;
                           case 2: //充值
                              GameMain.pushScreen(new RechargeScreen(1));
                              break;
                           default:
                              break;
                        }
                     }
                     dataIn.close();

                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  Fonts.hideWaitScreen();
               }
            }
         }

         //删除结果回调
         private class DeleteResultHandler implements MessageHandler {
            @Override
            public String prepare() {
               return String.valueOf(167);
            }

            @Override
            public void handle(ByteArrayInputStream input) {
               GameMain.screenFont.unregisterHandler(prepare());
               try {
                  ExtendedDataInput dataIn = new ExtendedDataInput(input);
                  int result = dataIn.readByte();
                  // Only replies echoing subcommand 2 are read. Outcome 0 must be followed by the
                  // int cost, and every other outcome broadcasts a single message.
                  if (result == 2) {
                     int output = dataIn.readByte();
                     switch (output) {
                        case 0:
                           int gemCost = dataIn.readInt();
                           GameMain.pushScreen(new DeleteConfirmDialog(gemCost));
                           break;
                        default:
                           Fonts.broadcastMessage("\u8be5\u804c\u4e1a\u4e0d\u53ef\u5220\u9664", 2);
                           break;
                     }
                  }
                  dataIn.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }
               Fonts.hideWaitScreen();
            }
         }
      }

      //转职按钮
      private class ChangeJobButton extends FrameButton {
         @Override
         public Image loadIcon() {
            return loadImage("word_changejob.png", 7);
         }

         @Override
         public void onClaim() {
            // Passes the byte id to the dialog, where it widens to int; it is narrowed back to a
            // byte when sent.
            SoundEffects.playSound((byte) 4, 1);
            GameMain.pushScreen(new ChangeJobDialog(selectedState));
         }
      }

      private class InfoRow extends Sprite {
         private ImageLayer strip;
         private TextLabel nameText;
         private TextLabel valueText;

         public InfoRow(String label, String value, int w) {
            strip = new ImageLayer(loadImage("name_strip.png", 5));
            nameText = new TextLabel(Fonts.fontSize20, label);
            nameText.setBaseColor(0xfafff0);
            valueText = new TextLabel(Fonts.fontSize20, value, w, 4);
            valueText.setBaseColor(0xffffff);

            // Height is the strip height, an 8 px gap and the wrapped value height. The name is
            // centred on the strip, and the value is anchored to the row's bottom.
            setRect(posX, posY, w, strip.getHeight() + 8 + valueText.getHeight(), alignment);
         }

         @Override
         public void draw(Graphics g) {
            strip.place(getLeft(), getTop(), Graphics.TOP | Graphics.LEFT);
            strip.draw(g);

            nameText.place(strip.getLeft(), strip.getPosY(), Graphics.VCENTER | Graphics.LEFT);
            nameText.draw(g);

            valueText.place(getPosX(), getBottom(), Graphics.BOTTOM | Graphics.HCENTER);
            valueText.draw(g);
         }
      }
   }

   //职业列表 -显示
   private class JobListPanel extends Sprite {
      private JobGrid jobGrid;
      private TimedBar scrollEffect;
      private JobListData jobData;

      public JobListPanel() {
         setRect(posX, posY, 400, 356, alignment);
         jobGrid = new JobGrid(getWidth(), getHeight());
         // The scroll indicator is 24 px shorter than the grid.
         scrollEffect = new TimedBar(jobGrid.getHeight() - 24);
         jobData = new JobListData();
      }

      /**
       * Adds jobs in reply order. The grid's empty placeholder rows are filled first, and further
       * jobs are appended.
       */
      public void loadJobs(JobListData data) {
         int numJobs = data.jobs.size();
         for (int i = 0; i < numJobs; i++) {
            jobGrid.addJob((JobData) data.jobs.elementAt(i));
         }
      }

      @Override
      public void press(int x, int y) {
         if (jobGrid.isInside(x, y)) {
            jobGrid.press(x, y);
         }
      }

      @Override
      public void draw(Graphics g) {
         // Nothing is drawn, not even the indicator, while the grid has no items.
         if (!jobGrid.isEmpty()) {
            jobGrid.place(getPosX(), getTop(), Graphics.TOP | Graphics.HCENTER);
            jobGrid.draw(g);
            scrollEffect.place(jobGrid.getRight() - 4, jobGrid.getPosY(), Graphics.VCENTER | Graphics.LEFT);
            scrollEffect.adjust(jobGrid.getTop(), jobGrid.onNormalClick().getTop(), jobGrid.getContentHeight(), jobGrid.getHeight(), jobGrid.getScrollOffset());
            scrollEffect.draw(g);
         }
      }

      @Override
      public void release(int x, int y) {
         jobGrid.release(x, y);
      }

      @Override
      public void onReleased(int x, int y) {
         jobGrid.onReleased(x, y);
         if (jobGrid.isScrolling()) {
            scrollEffect.start();
         }
      }

      /**
       * Returns null when nothing is selected or the selected row is still an empty placeholder.
       */
      public JobData getSelectedJob() {
         JobListPanel.JobItem jobItem = jobGrid.getSelectedItem();
         return jobItem == null || jobItem.getJob() == null ? null : jobItem.getJob();
      }

      @Override
      protected void onDetach() {
         if (jobGrid != null) {
            jobGrid.dispose();
         }
         if (scrollEffect != null) {
            scrollEffect.dispose();
         }
      }

      private class JobItem extends ListItem {
         private JobData job;
         private JobItemRow content;
         private TextLabel nameText;
         private boolean hovered;
         /**
          * The direction of the prompt's alpha pulse: false while fading in, true while fading
          * out.
          */
         private boolean fadeUp;
         private int fadeAlpha = 30;//透明度
         private ImageLayer background;

         public JobItem(Image image) {
            background = new ImageLayer(image);
            // The row is 24 px wider and 8 px taller than its background image.
            setRect(posX, posY, image.getWidth() + 24, image.getHeight() + 8, alignment);
         }

         private JobItemRow createContent(JobData data) {
            LevelLabel levelLabel = null;
            Sprite badge = null;

            // Level 0 gets a lock badge plus a label built from x (a class id) and y (a level).
            // Level 1 gets a badge showing the row count. Level 2 gets a word image and no detail
            // label. Any other value leaves both null.
            switch (data.level) {
               //初始态
               case 0: {
                  badge = new LockedLabel();
                  levelLabel = new LevelLabel(data.x, data.y);
               }
               break;
               //进行中
               case 1: {
                  Level3Badge levelBadge = new Level3Badge();
                  badge = levelBadge;
                  levelBadge.setText(String.valueOf(data.jobInfo.getRowCount()));
               }
               break;
               case 2: {
                  badge = new ImageLayer(loadImage("j_word_part.png", 7));
               }
               break;
            }
            return new JobItemRow(ClassPalette.getNameById(data.jobInfo.getColumnCount()), badge, levelLabel);
         }

         //渲染职业Item
         public void setJob(JobData data) {
            job = data;
            content = createContent(data);
            nameText = new TextLabel(Fonts.fontSize20, "\u25cf " + data.jobInfo.getLabel());
            nameText.setBaseColor(0xffffff);
            // Level 0 rows are greyed. dimText also changes the colour that setHighlight falls
            // back to, so the row stays grey after losing the highlight.
            if (data.level == 0) {
               content.dimText();
               nameText.setBaseColor(0x858585);
            }
         }

         //每个Item绘制内容
         @Override
         public void draw(Graphics g) {
            //按压态偏移一像素
            if (getNormalImage()) {
               background.place(getPosX() + 1, getBottom() + 1, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
               background.place(getPosX(), getBottom(), Graphics.HCENTER | Graphics.BOTTOM);
            }
            background.draw(g);
            if (content != null) {
               // Set on every frame from hovered, so the name colour follows the selection without
               // a separate update.
               content.setHighlight(hovered);
               content.place(background.getLeft() + 152, background.getTop() + 24, Graphics.VCENTER | Graphics.HCENTER);
               content.draw(g);
            }
            //文本描述“职业”
            if (nameText != null) {
               nameText.place(background.getLeft() + 24, background.getBottom() - 10, Graphics.BOTTOM | Graphics.LEFT);
               nameText.draw(g);
            }
            //选中态 提示文字闪烁
            if (isHighlighted()) {
               // The alpha goes in the top byte of the colour. The prompt text differs for level 1
               // jobs and is right-aligned near the content's vertical centre.
               g.setColor(0xfafff0 | (fadeAlpha << 24));
               g.setFont(Fonts.fontSize18);
               //进行中
               if (job.level == 1) {
                  g.drawText("\u70b9\u51fb\u8fdb\u884c\u804c\u4e1a\u70b9\u5206\u914d", background.getRight() - 16, content.getPosY() - (Fonts.fontSize18.getLineHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
               } else {
                  g.drawText("\u70b9\u51fb\u8fdb\u884c\u804c\u4e1a\u9884\u89c8", background.getRight() - 16, content.getPosY() - (Fonts.fontSize18.getLineHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
               }
               // Restores the default colour and font so later drawing is unaffected.
               g.setColor(-1);
               g.setFont(GameCanvas.defaultFont);

               // Pulses alpha between 30 and 255 in steps of 15, advancing once per draw while
               // highlighted: 15 frames up (30 + 15 × 15 = 255), then 15 frames down.
               if (!fadeUp && fadeAlpha < 255) {
                  fadeAlpha = Math.min(255, fadeAlpha + 15);
                  if (fadeAlpha == 255) {
                     fadeUp = true;
                  }
               } else if (fadeUp) {
                  fadeAlpha = Math.max(30, fadeAlpha - 15);
                  if (fadeAlpha == 30) {
                     fadeUp = false;
                  }
               }
            }
         }

         @Override
         public void setHighlighted(boolean flag) {
            // hovered is the only selection state, read by isHighlighted and by draw for both the
            // name colour and the prompt.
            hovered = flag;
         }

         public JobData getJob() {
            return job;
         }

         @Override
         public void onDetach() {
            if (background != null) {
               background.dispose();
            }
            if (content != null) {
               content.dispose();
            }
         }

         @Override
         public boolean isHighlighted() {
            return hovered;
         }

         private class JobItemRow extends Sprite {
            private int textColor = 0xffffff;
            private Sprite nameLabel;
            private Sprite detailLabel;
            private ImageLayer stripImage;
            private TextLabel nameText;

            /**
             * nameLabel is the badge sprite from createContent, and detailLabel is the optional
             * level label. The row takes the strip image's size.
             */
            public JobItemRow(String name, Sprite nameLabel, Sprite detailLabel) {
               this.nameLabel = nameLabel;
               this.detailLabel = detailLabel;
               stripImage = new ImageLayer(loadImage("strip5.png", 5));
               nameText = new TextLabel(Font.createFont(0, 2, 24), name);
               nameText.setBaseColor(0xffffff);
               setRect(posX, posY, stripImage.getWidth(), stripImage.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
               stripImage.place(getPosX(), getPosY(), Graphics.VCENTER | Graphics.HCENTER);
               stripImage.draw(g);
               nameText.place(stripImage.getLeft() + 112, stripImage.getPosY(), Graphics.VCENTER | Graphics.LEFT);
               nameText.draw(g);

               // The badge is placed 16 px from the left, and the detail label 112 px right of the
               // job name's left edge.
               nameLabel.place(getLeft() + 16, nameText.getPosY(), Graphics.VCENTER | Graphics.LEFT);
               nameLabel.draw(g);
               if (detailLabel != null) {
                  detailLabel.place(nameText.getLeft() + 112, nameText.getPosY(), Graphics.VCENTER | Graphics.LEFT);
                  detailLabel.draw(g);
               }
            }

            public void setHighlight(boolean flag) {
               // Unhighlighting returns to textColor rather than white, so dimmed rows go back to
               // grey.
               nameText.setBaseColor(flag ? 0xffcc33 : textColor);
            }

            public void dimText() {
               if (nameText != null) {
                  textColor = 0x858585;
                  nameText.setBaseColor(textColor);
               }
            }

            @Override
            public void onDetach() {
               if (stripImage != null) {
                  stripImage.dispose();
               }
               if (nameLabel != null) {
                  nameLabel.dispose();
               }
               if (detailLabel != null) {
                  detailLabel.dispose();
               }
            }
         }

         private class LevelLabel extends Sprite {
            private TextLabel label;

            public LevelLabel(int classId, int level) {
               // The text is built from the class name for classId, the level number and a fixed
               // suffix, all in red parentheses.
               label = new TextLabel(GameCanvas.defaultFont, "(" + ClassPalette.getNameById(classId) + level + "\u7ea7)");
               label.setBaseColor(0xf11a1a);
               setRect(posX, posY, label.getWidth(), label.getHeight(), alignment);
            }

            @Override
            public void draw(Graphics g) {
               label.place(getPosX(), getBottom(), Graphics.BOTTOM | Graphics.HCENTER);
               label.draw(g);
            }
         }

         //初始态
         private class LockedLabel extends Sprite {
            private Image lockIcon;
            private ImageLayer lockWord;

            public LockedLabel() {
               lockIcon = loadImage("lock.png", 5);
               lockWord = new ImageLayer(loadImage("j_word_lock.png", 7));
               // The width fits the word, the icon and a 4 px gap, and the height is fixed at 24.
               // The word is right-aligned, and the icon is drawn at the left edge, centred on the
               // word.
               setRect(posX, posY, lockWord.getWidth() + lockIcon.getWidth() + 4, 24, alignment);
            }

            @Override
            public void draw(Graphics g) {
               lockWord.place(getRight(), getBottom(), Graphics.BOTTOM | Graphics.RIGHT);
               lockWord.draw(g);
               g.drawImageAligned(lockIcon, getLeft(), lockWord.getPosY(), Graphics.VCENTER | Graphics.LEFT);
            }

            @Override
            public void onDetach() {
               if (lockWord != null) {
                  lockWord.dispose();
               }
            }
         }
      }

      //职业滚动列表
      private class JobGrid extends ScrollPanel {
         private JobListPanel.JobItem selectedItem;
         private Image itemBackground;

         /**
          * Starts with five empty placeholder rows, which addJob fills before appending new ones.
          */
         public JobGrid(int w, int h) {
            super(w, h);
            itemBackground = (new ProgressBar(loadImage("rect5.png", 5), 384)).getImage();

            for (int i = 0; i < 5; ++i) {
               addItem(new JobListPanel.JobItem(itemBackground));
            }
         }

         @Override
         public void press(int x, int y) {
            // After the base class handles the press, the row under the touch is marked pressed
            // only when isScrolling reports true.
            super.press(x, y);
            if (isScrolling()) {
               JobListPanel.JobItem jobItem = (JobListPanel.JobItem) this.itemAt(x, y);
               if (jobItem != null) {
                  jobItem.setPressed(true);
               }
            }
         }

         public void addJob(JobData data) {
            // onCloseClick gives the count of rows scanned for a placeholder without a job.
            int count = onCloseClick();
            //优先填充空的职业Item
            for (int i = 0; i < count; i++) {
               JobListPanel.JobItem jobItem = (JobListPanel.JobItem) jobGrid.getItem(i);
               if (jobItem.getJob() == null) {
                  jobItem.setJob(data);
                  //初始选中
                  if (selectedItem == null) {
                     // The first job to reach the grid becomes the initial selection and is
                     // highlighted.
                     selectedItem = jobItem;
                     selectedItem.setHighlighted(true);
                  }
                  return;
               }
            }
            //渲染职业List
            JobListPanel.JobItem jobItem = new JobListPanel.JobItem(itemBackground);
            jobItem.setJob(data);
            addItem(jobItem);
            //初始选中
            if (selectedItem == null && ((JobListPanel.JobItem) this.onNormalClick()).getJob() != null) {
               selectedItem = (JobListPanel.JobItem) this.onNormalClick();
               selectedItem.setHighlighted(true);
            }
         }

         @Override
         public void release(int x, int y) {
            super.release(x, y);
            // A tap counts only when isDragBeyond is false, the row holds a job and getNormalImage
            // is true. Tapping another row moves the highlight and shows that job's info, and
            // tapping the selected row again opens assignment for it.
            if (!jobGrid.isDragBeyond(y)) {
               JobListPanel.JobItem jobItem = (JobListPanel.JobItem) this.itemAt(x, y);
               if (jobItem != null && jobItem.getJob() != null && jobItem.getNormalImage()) {
                  SoundEffects.playSound((byte) 4, 1);
                  if (selectedItem != jobItem) {
                     selectedItem.setPressed(false);
                     selectedItem.setHighlighted(false);
                     jobItem.setHighlighted(true);
                     selectedItem = jobItem;
                     showJobInfo(selectedItem.getJob());
                  } else {
                     showAssign(selectedItem.getJob(), selectedItem.getJob().level);
                  }
               }
            }
            // Every row's pressed state is cleared after each release, whether or not it was a
            // tap.
            int count = items.size();

            for (int i = 0; i < count; ++i) {
               JobListPanel.JobItem jobItem = (JobListPanel.JobItem) items.elementAt(i);
               jobItem.setPressed(false);
            }
         }

         @Override
         public void onReleased(int x, int y) {
            super.onReleased(x, y);
            // When the release turns out to be a drag, the selected row's pressed look is cleared.
            if (isDragBeyond(y) && selectedItem != null) {
               selectedItem.setPressed(false);
            }
         }

         @Override
         protected void onDetach() {
            if (items != null) {
               for (int i = 0; i < items.size(); i++) {
                  JobListPanel.JobItem jobItem = (JobListPanel.JobItem) items.elementAt(i);
                  if (jobItem != null) {
                     jobItem.dispose();
                  }
               }
               items.removeAllElements();
            }
            if (selectedItem != null) {
               selectedItem.dispose();
            }
         }

         public JobItem getSelectedItem() {
            return selectedItem;
         }
      }
   }

   private class JobData {
      /**
       * Filled only for level 0 jobs: LevelLabel looks up x as a class id and shows y as a level.
       */
      public int x;
      public int y;
      /**
       * 0, 1 or 2, depending on which section of the list reply the job came from. It chooses the
       * badge, the dimming and which actions are offered.
       */
      public byte level;
      public DisplayOptions jobInfo = new DisplayOptions();

      public JobData() {
      }
   }

   //可分配职业点数 -获取结果
   //职业列表 -获取
   private class JobListData {
      public boolean loaded;
      public Vector jobs = new Vector();

      public JobListData() {
         try {
            // Registers the handler, then sends command 69 with no payload. The reply handler is
            // keyed by the same 69.
            GameMain.screenFont.registerHandler(new JobListHandler());
            GameMain.screenFont.sendCommand((byte) 69);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      private class JobListHandler implements MessageHandler {
         @Override
         public String prepare() {
            return String.valueOf(69);
         }

         @Override
         public void handle(ByteArrayInputStream input) {
            try {
               ExtendedDataInput dataInput = new ExtendedDataInput(input);
               // Counts are signed bytes, so a count above 127 reads as negative and its loop is
               // skipped.
               byte count = dataInput.readByte();
               // First section: level 1 jobs with full records, in this field order.
               for (int i = 0; i < count; ++i) {
                  JobData data = new JobData();
                  data.jobInfo.setColumnCount(dataInput.readByte());
                  data.jobInfo.setRowCount(dataInput.readByte());
                  data.jobInfo.setLabel(dataInput.readUTF());
                  data.jobInfo.setSpacing(dataInput.readInt());
                  data.jobInfo.setPadding(dataInput.readInt());
                  data.jobInfo.setMinWidth(dataInput.readShort());
                  data.jobInfo.setMaxWidth(dataInput.readShort());
                  data.jobInfo.setMinHeight(dataInput.readShort());
                  data.jobInfo.setMaxHeight(dataInput.readShort());
                  data.level = 1;
                  jobs.addElement(data);
               }

               // Second section: level 2 jobs with only id, label and the two max sizes.
               byte i = dataInput.readByte();
               for (int idx = 0; idx < i; ++idx) {
                  JobData data = new JobData();
                  data.jobInfo.setColumnCount(dataInput.readByte());
                  data.jobInfo.setLabel(dataInput.readUTF());
                  data.jobInfo.setMaxWidth(dataInput.readShort());
                  data.jobInfo.setMaxHeight(dataInput.readShort());
                  data.level = 2;
                  jobs.addElement(data);
               }

               // Third section: level 0 jobs, whose x and y are read between the label and the
               // sizes.
               byte j = dataInput.readByte();
               for (int idx = 0; idx < j; ++idx) {
                  JobData data = new JobData();
                  data.jobInfo.setColumnCount(dataInput.readByte());
                  data.jobInfo.setLabel(dataInput.readUTF());
                  data.x = dataInput.readByte();
                  data.y = dataInput.readByte();
                  data.jobInfo.setMaxWidth(dataInput.readShort());
                  data.jobInfo.setMaxHeight(dataInput.readShort());
                  data.level = 0;
                  jobs.addElement(data);
               }

               // A final full record is inserted at index 0 as level 1, so it becomes the first
               // row and therefore the initial selection.
               JobData data = new JobData();
               data.jobInfo.setColumnCount(dataInput.readByte());
               data.jobInfo.setRowCount(dataInput.readByte());
               data.jobInfo.setLabel(dataInput.readUTF());
               data.jobInfo.setSpacing(dataInput.readInt());
               data.jobInfo.setPadding(dataInput.readInt());
               data.jobInfo.setMinWidth(dataInput.readShort());
               data.jobInfo.setMaxWidth(dataInput.readShort());
               data.jobInfo.setMinHeight(dataInput.readShort());
               data.jobInfo.setMaxHeight(dataInput.readShort());
               data.level = 1;
               jobs.insertElementAt(data, 0);

               dataInput.close();
               // Set only after the whole reply has parsed. On an exception it stays false and the
               // screen is never initialised.
               loaded = true;
            } catch (Exception e) {
               e.printStackTrace();
            }
            // Unregisters after parsing, and also after a failure.
            GameMain.screenFont.unregisterHandler(prepare());
         }
      }
   }

   //守护/博识/声望 -获取
   private class TalentData {
      public boolean ready;
      public int talentPoints;
      public int talentLevel;
      public int talentCap;
      public int firstTier;
      public int secondTier;

      public TalentData() {
         try {
            GameMain.screenFont.registerHandler(new TalentHandler());
            // Sends command -35 with no payload. 221 in prepare is -35 read as an unsigned byte
            // (256 - 35).
            GameMain.screenFont.sendCommand((byte) -35);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      private class TalentHandler implements MessageHandler {
         @Override
         public String prepare() {
            return String.valueOf(221);
         }

         @Override
         public void handle(ByteArrayInputStream input) {
            try {
               ExtendedDataInput dataIn = new ExtendedDataInput(input);
               // Reads four signed bytes, then an int, in the order updateStatus consumes them.
               firstTier = dataIn.readByte();
               secondTier = dataIn.readByte();
               talentLevel = dataIn.readByte();
               talentCap = dataIn.readByte();

               int points = dataIn.readInt();
               talentPoints = points;

               dataIn.close();
               // Set last, so tryInitialize never sees a partly filled object.
               ready = true;
            } catch (Exception e) {
               e.printStackTrace();
            }
            GameMain.screenFont.unregisterHandler(prepare());
         }
      }
   }

   private class StatusBar extends Sprite {
      private ImageLayer pluralismIcon;//icon
      private ImageLayer guardIcon;
      private ImageLayer prestigeIcon;
      private ImageLayer pluralismWord;//文字
      private ImageLayer guardWord;
      private ImageLayer prestigeWord;
      private NumberLabelC guardCount;
      private NumberLabelC pluralismCount;
      private NumberLabelC pointsText;

      public StatusBar() {
         // A fixed 432x24 bar. Its children are centred on its vertical middle.
         setRect(posX, posY, 432, 24, alignment);
         pluralismIcon = new ImageLayer(loadImage("icon_state_pluralism.png", 6));
         guardIcon = new ImageLayer(loadImage("icon_state_guard.png", 6));
         prestigeIcon = new ImageLayer(loadImage("prestige.png", 9));
         pluralismWord = new ImageLayer(loadImage("word_state_pluralism.png", 7));
         guardWord = new ImageLayer(loadImage("word_state_guard.png", 7));
         prestigeWord = new ImageLayer(loadImage("word_state_prestige.png", 7));
         // Placeholder text shown until updateStatus runs.
         guardCount = new NumberLabelC("--/--");
         pluralismCount = new NumberLabelC("--/--");
         pointsText = new NumberLabelC("0");
      }

      public void setPoints(int value) {
         pointsText.setText(String.valueOf(value));
      }

      @Override
      public void draw(Graphics g) {
         pluralismIcon.place(getLeft(), getPosY(), Graphics.VCENTER | Graphics.LEFT);
         pluralismIcon.draw(g);
         pluralismWord.place(pluralismIcon.getRight() + 4, pluralismIcon.getPosY(), Graphics.VCENTER | Graphics.LEFT);
         pluralismWord.draw(g);
         guardCount.place(pluralismWord.getRight() + 8, pluralismWord.getPosY(), Graphics.VCENTER | Graphics.LEFT);
         guardCount.draw(g);

         // The three icon, word and number groups start 144 px apart from the bar's left edge.
         guardIcon.place(pluralismIcon.getLeft() + 144, getPosY(), Graphics.VCENTER | Graphics.LEFT);
         guardIcon.draw(g);
         guardWord.place(guardIcon.getRight() + 4, guardIcon.getPosY(), Graphics.VCENTER | Graphics.LEFT);
         guardWord.draw(g);
         pluralismCount.place(guardWord.getRight() + 8, guardWord.getPosY(), Graphics.VCENTER | Graphics.LEFT);
         pluralismCount.draw(g);

         prestigeIcon.place(guardIcon.getLeft() + 144, getPosY(), Graphics.VCENTER | Graphics.LEFT);
         prestigeIcon.draw(g);
         prestigeWord.place(prestigeIcon.getRight() + 4, prestigeIcon.getPosY(), Graphics.VCENTER | Graphics.LEFT);
         prestigeWord.draw(g);
         pointsText.place(prestigeWord.getRight() + 8, prestigeWord.getPosY(), Graphics.VCENTER | Graphics.LEFT);
         pointsText.draw(g);
      }

      public void setGuardRatio(int first, int second) {
         guardCount.setText(first + "/" + second);
      }

      public void setPluralismRatio(int level, int levelCap) {
         pluralismCount.setText(level + "/" + levelCap);
      }
   }
}
