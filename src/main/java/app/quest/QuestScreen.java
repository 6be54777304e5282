/*
 * Lists the quests the server offers for acceptance and opens the chosen one in a TaskScreen, all
 * over message key 82. The constructor registers QuestPacketHandler and sends command 82 with
 * value 1. A reply of subtype 1 carries the list, which sortQuests orders before QuestListView
 * turns each entry into a QuestEntryWidget row. Releasing on a row sends subtype 2 with its target
 * string, and the subtype 2 reply is parsed into a Guide, marks this screen inactive and pushes
 * the TaskScreen. active and loadingDialog gate input and drawing, and selectedName carries the
 * submitted target from request to reply.
 */
package app.quest;

import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.ui.listener3.Callback;
import app.ui3.ListItem;
import app.loading.LoadingAnimation;
import app.model.Guide;
import app.model.Session;
import game.stats.BaseStats;
import app.quest.ui.TaskScreen;
import app.ui.ItemPanel;
import app.ui.frame.ProgressBar;
import app.audio.SoundEffects;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.game2.TimedBar;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.map.MapNames;
import net.prinono.MessageHandler;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import java.io.ByteArrayInputStream;
import java.util.Vector;

public class QuestScreen extends Component {
	   /**
	    * False while a TaskScreen is on top, and draw and every input handler check it. It is
	    * cleared by the subtype 2 reply and set again by the TaskScreen callback.
	    */
	   private boolean active;
	    /**
	     * Created in the constructor and cleared only after a reply is parsed without an
	     * exception; while it is set, input is ignored and the animation is drawn over the list.
	     */
	    private LoadingAnimation loadingDialog;
	    /**
	     * Holds the target string passed to submitQuest so that the subtype 2 reply, which does
	     * not carry it, can use it as the Guide title.
	     */
	    private String selectedName;
	    private QuestListPanel listPanel;

	    public QuestScreen() {
	        this.active = true;
	        this.listPanel = new QuestListPanel();
	        this.loadingDialog = new LoadingAnimation();
	        this.registerPacketHandlers();
	    }

	    private void showQuests(final Vector vector) {
	        this.listPanel.setQuests(vector);
	    }

	    // sorts the entries by level, then moves the main quests to the front
	    private Vector sortQuests(final Vector vector) {
	        // Binary insertion sort: each entry from index 1 on is placed after every
	        // already-sorted entry of equal level, so equal levels keep their received order; an
	        // empty input gives an empty vector.
	        final Vector<QuestEntry> sorted = new Vector<QuestEntry>();
	        if (!vector.isEmpty()) {
	            sorted.addElement((QuestEntry)vector.firstElement());
	        }
	        for (int i = 1; i < vector.size(); ++i) {
	            final QuestEntry entry = (QuestEntry)vector.elementAt(i);
	            int low = 0;
	            int high = sorted.size() - 1;
	            int mid = 0;
	            boolean insertBefore = false;
	            while (low <= high) {
	                // + binds tighter than >>, so this is (low + high) / 2 for these non-negative
	                // bounds.
	                mid = low + high >> 1;
	                if (entry.level < sorted.elementAt(mid).level) {
	                    high = mid - 1;
	                    insertBefore = true;
	                }
	                else {
	                    low = mid + 1;
	                    insertBefore = false;
	                }
	            }
	            // Both branches insert at the final value of low. Example: sorted levels 3,5,5,7
	            // and a new 5 give mid 1 (5 is not < 5, low 2), mid 2 (low 3), mid 3 (5 < 7, high
	            // 2, insertBefore), so it goes in at index 3, after both 5s.
	            if (insertBefore) {
	                sorted.insertElementAt((QuestEntry)vector.elementAt(i), mid);
	            }
	            else {
	                sorted.insertElementAt((QuestEntry)vector.elementAt(i), mid + 1);
	            }
	        }
	        // Main quests are kind 1. They are removed from the level order by identity, since
	        // QuestEntry keeps Object's equals.
	        final Vector<QuestEntry> mainQuests = new Vector<QuestEntry>();
	        for (int j = 0; j < vector.size(); ++j) {
	            final QuestEntry candidate = (QuestEntry)vector.elementAt(j);
	            if (candidate.kind == 1) {
	                mainQuests.add(candidate);
	                sorted.remove(candidate);
	            }
	        }
	        // Each main quest is inserted at index 0 in received order, so the front ends up
	        // reversed: received mains A then B give B, A, followed by the other quests by level.
	        for (int k = 0; k < mainQuests.size(); ++k) {
	            sorted.insertElementAt(mainQuests.elementAt(k), 0);
	        }
	        return sorted;
	    }

	    private void registerPacketHandlers() {
	        // Any exception here is only printed, and the screen then stays behind loadingDialog,
	        // which only a parsed reply clears.
	        try {
	            GameMain.screenFont.registerHandler(new QuestPacketHandler());
	            GameMain.screenFont.sendCommandWithValue((byte)82, (byte)1);
	        }
	        catch (Exception ex) {
	            ex.printStackTrace();
	        }
	    }

	    /**
	     * Called by the panel's listener; it only removes this screen from GameMain.
	     */
	    private void refreshQuests() {
	        GameMain.removeScreen(this);
	    }

	    @Override
	    public void onRemoved() {
	        // String.valueOf((byte)82) is "82", the same key QuestPacketHandler.prepare returns.
	        GameMain.screenFont.unregisterHandler(String.valueOf((byte)82));
	    }

	    @Override
	    public void press(final int x, final int y) {
	        // Presses are dropped while a reply is pending or a TaskScreen is on top.
	        if (this.active && this.loadingDialog == null && this.listPanel.isInside(x, y)) {
	            this.listPanel.press(x, y);
	        }
	    }

	    @Override
	    public void draw(final Graphics graphics) {
	        if (this.active) {
	            this.listPanel.draw(graphics);
	            if (this.loadingDialog != null) {
	                this.loadingDialog.draw(graphics);
	            }
	        }
	    }

	    @Override
	    public void release(final int x, final int y) {
	        if (this.active && this.loadingDialog == null) {
	            this.listPanel.release(x, y);
	        }
	    }

	    @Override
	    public void onReleased(final int x, final int y) {
	        if (this.active && this.loadingDialog == null) {
	            this.listPanel.onReleased(x, y);
	        }
	    }

	    private class QuestListPanel extends ItemPanel
	    {
	        private QuestListView list;
	        
		  public QuestListPanel()
		  {
		        super(8, GameCanvas.screenHeight >> 1, 480, GameCanvas.screenHeight - 72, 6);
		        this.list = new QuestListView(this.getWidth() - 64, this.getHeight() - 92);
	            this.setBackground(this.loadImage("rect13.png", 5));
	            this.setRightPanel(this.list);
	            //任务一览列表
	            final TextLabel titleLbl = new TextLabel(Fonts.fontSize24, "· 可接任务一览表");
	            titleLbl.setBaseColor(0xFFFFFF);
	            this.setLeftPanel(titleLbl);
	            // The panel's listener closes the whole screen through refreshQuests.
	            this.setListener(new Callback() {
	            	@Override
	            	public void onAction() {
	            		refreshQuests();
	            	}
	            });  	  
		  }

	        public void setQuests(final Vector vector) {
	            // Rows are appended, so a second subtype 1 reply adds to the rows already there
	            // rather than replacing them.
	            this.list.addEntries(vector);
	        }

	        private class QuestListView extends Sprite
	        {
	        	
	        	private Image image;
                private TextLabel emptyLabel;
                private QuestSelectList selectList;

	            public QuestListView(final int width, final int height) {
	                super();
	                this.setRect(this.posX, this.posY, width, height, this.alignment);
	                // One bar image, built from rect3.png at the view's width, is shared as the
	                // background of every row widget.
	                this.image = new ProgressBar(this.loadImage("rect3.png", 5), this.getWidth()).getImage();
	                this.selectList = new QuestSelectList(width, height);
	                this.emptyLabel = new TextLabel(Fonts.fontSize18, "暂无可接任务");
	                this.emptyLabel.setBaseColor(12632256);
	            }

	            @Override
	            public void press(final int x, final int y) {
	                if (this.selectList.isInside(x, y)) {
	                    this.selectList.press(x, y);
	                }
	            }

	            public void addEntries(final Vector vector) {
	               for (int i = 0; i < vector.size(); ++i) {
	                   // Each entry becomes a QuestEntryWidget handed to selectList.draw(...),
	                   // which here receives a widget rather than a Graphics.
	                   this.selectList.draw(new QuestEntryWidget(this.image, (QuestEntry)vector.elementAt(i)));
		             }
		        	
	            }

	            @Override
	            public void draw(final Graphics graphics) {
	                // When getScrollOffset() is true, only the empty-state text is drawn, at the
	                // position the list would otherwise use.
	                if (this.selectList.getScrollOffset()) {
	                    this.emptyLabel.place(this.getPosX(), this.getPosY(), 3);
	                    this.emptyLabel.draw(graphics);
	                }
	                else {
	                    this.selectList.place(this.getPosX(), this.getPosY(), 3);
	                    this.selectList.draw(graphics);
	                }
	            }

	            @Override
	            public void release(final int x, final int y) {
	                this.selectList.release(x, y);
	            }

	            @Override
	            public void onReleased(final int x, final int y) {
	                this.selectList.onReleased(x, y);
	            }

	            @Override
	            protected void onDetach() {
	                if (this.selectList != null) {
	                    this.selectList.dispose();
	                }
	            }

	            private class QuestSelectList extends ListSprite
	            {
	                private TimedBar scroller;
	                private QuestEntryWidget selected;

	                public QuestSelectList(final int width, final int height) {
	                    super(width, height);
	                    this.scroller = new TimedBar(this.getHeight() - 24);
	                }

	                /**
	                 * selectedName is written before sending so the reply handler can title the
	                 * Guide. The request body is subtype byte 2 followed by the target as UTF,
	                 * under command 82. The wait screen shown here is hidden by
	                 * QuestPacketHandler.handle whatever the outcome of parsing.
	                 */
	                private void submitQuest(final String s) {
	                    QuestScreen.this.selectedName = s;
	                    try {
	                        Fonts.showWaitScreen();
	                        final PacketBuilder packetMaker = new PacketBuilder();
	                        final ExtendedDataOutput o = packetMaker.getWriter();
	                        o.writeByte(2);
	                        o.writeUTF(s);
	                        packetMaker.send((byte)82);
	                    }
	                    catch (Exception ex) {
	                        ex.printStackTrace();
	                    }
	                }

	                @Override
	                public void press(final int x, final int y) {
	                    super.press(x, y);
	                    // A press picks a row only while isScrolling() is true: the item that
	                    // setCount(x, y) returns is shown pressed and kept for release.
	                    if (this.isScrolling()) {
	                        final QuestEntryWidget selected = (QuestEntryWidget)this.setCount(x, y);
	                        if (selected != null) {
	                            selected.setPressed(true);
	                            this.selected = selected;
	                        }
	                    }
	                }

	                @Override
	                public void draw(final Graphics graphics) {
	                    super.draw(graphics);
	                    if (!this.getScrollOffset()) {
	                        // The scroll bar sits 8 pixels right of the list and is drawn only
	                        // when getScrollOffset() is false, the same case in which
	                        // QuestListView draws the list.
	                        this.scroller.place(this.getRight() + 8, this.getPosY(), 6);
	                        this.scroller.adjust(this.getTop(), this.getHeadItem().getTop(), this.getOffset(), this.getHeight(), this.getContentHeight());
	                        this.scroller.draw(graphics);
	                    }
	                }

	                @Override
	                public void release(final int x, final int y) {
	                    super.release(x, y);
	                    // A row submits only when setHGap(y) is false, the row still reports
	                    // getNormalImage() and the release lands inside it. A row with a null
	                    // entry plays the sound but sends nothing, and the pressed look is cleared
	                    // on this path in every case.
	                    if (!this.setHGap(y) && this.selected != null) {
	                        if (this.selected.getNormalImage() && this.selected.isInside(x, y)) {
	                            SoundEffects.playSound((byte)4, 1);
	                            if (this.selected.getEntry() != null) {
	                                this.submitQuest(this.selected.getEntry().target);
	                            }
	                        }
	                        this.selected.setPressed(false);
	                    }
	                }

	                @Override
	                public void onReleased(final int x, final int y) {
	                    super.onReleased(x, y);
	                    // The other release path: when setHGap(y) is true, the row loses its
	                    // pressed look without submitting. The scroller is started whenever
	                    // isScrolling() is true.
	                    if (this.setHGap(y) && this.selected != null) {
	                        this.selected.setPressed(false);
	                    }
	                    if (this.isScrolling()) {
	                        this.scroller.start();
	                    }
	                }
	            }
	        }
	    }

	    /**
	     * The wire order differs from the declaration order: title, kind, level, target, location,
	     * posX, posY. kind 1 marks a main quest, and target is the string submitQuest sends.
	     */
	    private class QuestEntry {
	        public byte kind;
	        public String title;
	        public short level;
	        public String target;
	        public int location;
	        public short posX;
	        public short posY;
	    }
	    
	    private class QuestEntryWidget extends ListItem {
	        private QuestEntry entry;
	        private ImageLayer body;
             private TextLabel titleLabel, levelLabel, locationLabel;
	        
	        public QuestEntryWidget(final Image image, final QuestEntry entry) {
	            this.entry = entry;
	            this.body = new ImageLayer(image);
	            // Kind 1 gets the "<主线>" prefix and colour 16776960 (0xFFFF00); every other kind
	            // gets "<支线>" and 16777215 (0xFFFFFF).
	            if (entry.kind == 1) {
	                (this.titleLabel = new TextLabel(Fonts.fontSize20, "<主线> " + entry.title)).setBaseColor(16776960);
	            }
	            else {
	                (this.titleLabel = new TextLabel(Fonts.fontSize20, "<支线> " + entry.title)).setBaseColor(16777215);
	            }
	            (this.levelLabel = new TextLabel(Fonts.fontSize18, "[等级." + entry.level + "]")).setBaseColor(16777215);
	            (this.locationLabel = new TextLabel(Fonts.fontSize18, MapNames.placeName(entry.location) + " (x:" + entry.posX + ",y:" + entry.posY + ")")).setBaseColor(16777215);
	            // The row is the shared background image plus 8 pixels in width and 3 in height.
	            setRect(posX,posY,image.getWidth()+8,image.getHeight()+3,alignment);
	        }

	        @Override
	        public void draw(final Graphics graphics) {
	            // When getNormalImage() is true, the background moves one pixel right and down,
	            // and the labels move with it because they are placed relative to the body.
	            if (this.getNormalImage()) {
	                this.body.place(this.getPosX() + 1, this.getPosY() + 1, 3);
	            }
	            else {
	                this.body.place(this.getPosX(), this.getPosY(), 3);
	            }
	            this.body.draw(graphics);
	            this.titleLabel.place(this.body.getLeft() + 16, this.body.getPosY() - 2, 6);
	            this.titleLabel.draw(graphics);
	            // The labels form a chain: the title sits 16 pixels in from the body's left edge,
	            // then level and location each sit 8 pixels right of the label before and align on
	            // its bottom.
	            this.levelLabel.place(this.titleLabel.getRight() + 8, this.titleLabel.getBottom(), 36);
	            this.levelLabel.draw(graphics);
	            this.locationLabel.place(this.levelLabel.getRight() + 8, this.levelLabel.getBottom(), 36);
	            this.locationLabel.draw(graphics);
	        }

	        public QuestEntry getEntry() {
	            return this.entry;
	        }
	    }

	    private class QuestPacketHandler implements MessageHandler
	    {
	        @Override
	        public String prepare() {
	            return String.valueOf((byte)82);
	        }

	        @Override
	        public void handle(final ByteArrayInputStream inputStream) {
	            try {
	                final ExtendedDataInput extendedDataInput = new ExtendedDataInput(inputStream);
	                // The first byte picks the reply type; other values skip straight to the
	                // cleanup after the switch.
	                switch (extendedDataInput.readByte()) {
	                    case 1: {
	                        // count is a signed int, so zero or a negative value yields an empty
	                        // list.
	                        final int count = extendedDataInput.readInt();
	                        final Vector<QuestEntry> vector = new Vector<QuestEntry>();
	                        for (int i = 0; i < count; ++i) {
	                            final QuestEntry representation = new QuestEntry();
	                            representation.title = extendedDataInput.readUTF();
	                            representation.kind = extendedDataInput.readByte();
	                            representation.level = extendedDataInput.readShort();
	                            representation.target = extendedDataInput.readUTF();
	                            representation.location = extendedDataInput.readInt();
	                            representation.posX = extendedDataInput.readShort();
	                            representation.posY = extendedDataInput.readShort();
	                            vector.addElement(representation);
	                        }
	                        final Vector sortQuests = QuestScreen.this.sortQuests(vector);
	                        QuestScreen.this.showQuests(sortQuests);
	                        break;
	                    }
	                    case 2: {
	                        // A subtype 2 reply describes the submitted quest. The title comes
	                        // from selectedName, and the remaining fields are read in exactly this
	                        // order, so any change must match the sender byte for byte.
	                        final Guide subTaskInfo = new Guide();
	                        subTaskInfo.setTitle(QuestScreen.this.selectedName);
	                        subTaskInfo.setKind(extendedDataInput.readByte());
	                        subTaskInfo.setFlags(extendedDataInput.readByte());
	                        subTaskInfo.setTotal(extendedDataInput.readInt());
	                        subTaskInfo.setSubtitle(extendedDataInput.readUTF());
	                        subTaskInfo.setAuthor(extendedDataInput.readUTF());
	                        subTaskInfo.setUrl(extendedDataInput.readUTF());
	                        subTaskInfo.setIconUrl(extendedDataInput.readUTF());
	                        subTaskInfo.setMaxItems(extendedDataInput.readByte());
	                        subTaskInfo.setLocked(extendedDataInput.readBoolean());
	                        subTaskInfo.setHidden(extendedDataInput.readBoolean());
	                        subTaskInfo.setStartIndex(extendedDataInput.readInt());
	                        subTaskInfo.setEndIndex(extendedDataInput.readInt());
	                        subTaskInfo.setCurrentIndex(extendedDataInput.readInt());
	                        subTaskInfo.setSelectedIndex(extendedDataInput.readInt());
	                        subTaskInfo.setNote(extendedDataInput.readUTF());
	                        // Both item arrays are sized by a signed byte, so a length byte of
	                        // 0x80 or more reads as negative and the array allocation throws; the
	                        // catch below prints it and leaves loadingDialog set.
	                        subTaskInfo.secondaryItems = new BaseStats[extendedDataInput.readByte()];
	                        for (int j = 0; j < subTaskInfo.secondaryItems.length; ++j) {
	                            final BaseStats itemCardInfo = new BaseStats();
	                            itemCardInfo.setMp(extendedDataInput.readInt());
	                            itemCardInfo.setSex(extendedDataInput.readByte());
	                            itemCardInfo.setText(extendedDataInput.readUTF());
	                            itemCardInfo.setMaxExp(extendedDataInput.readInt());
	                            itemCardInfo.setStar(extendedDataInput.readByte());
	                            // Icon id and base def are masked to 0..255, unlike the signed sex
	                            // and star bytes.
	                            itemCardInfo.setIconId(extendedDataInput.readByte() & 0xFF);
	                            itemCardInfo.setBaseDef(extendedDataInput.readByte() & 0xFF);
	                            itemCardInfo.loadFont();
	                            subTaskInfo.secondaryItems[j] = itemCardInfo;
	                        }
	                        // Primary items follow the secondary ones in the stream with the same
	                        // record layout.
	                        subTaskInfo.primaryItems = new BaseStats[extendedDataInput.readByte()];
	                        for (int k = 0; k < subTaskInfo.primaryItems.length; ++k) {
	                            final BaseStats itemCardInfo2 = new BaseStats();
	                            itemCardInfo2.setMp(extendedDataInput.readInt());
	                            itemCardInfo2.setSex(extendedDataInput.readByte());
	                            itemCardInfo2.setText(extendedDataInput.readUTF());
	                            itemCardInfo2.setMaxExp(extendedDataInput.readInt());
	                            itemCardInfo2.setStar(extendedDataInput.readByte());
	                            itemCardInfo2.setIconId(extendedDataInput.readByte() & 0xFF);
	                            itemCardInfo2.setBaseDef(extendedDataInput.readByte() & 0xFF);
	                            itemCardInfo2.loadFont();
	                            subTaskInfo.primaryItems[k] = itemCardInfo2;
	                        }
	                        // The flag byte read earlier decides which progress records follow;
	                        // any other value reads nothing more and adds no record.
	                        switch (subTaskInfo.getFlags()) {
	                            // Flag 1 gives one record with total 1, filled only if the boolean
	                            // is true; otherwise elapsed keeps whatever a new Session holds.
	                            case 1: {
	                                final Session progress = new Session();
	                                progress.setToken(extendedDataInput.readUTF());
	                                progress.setActive(true);
	                                progress.setTotal(1);
	                                if (extendedDataInput.readBoolean()) {
	                                    progress.setElapsed(progress.getTotal());
	                                }
	                                subTaskInfo.records.addElement(progress);
	                                break;
	                            }
	                            // Flag 2 reads the same bytes as flag 1 but sets elapsed to 0
	                            // explicitly when the boolean is false.
	                            case 2: {
	                                final Session progress2 = new Session();
	                                progress2.setToken(extendedDataInput.readUTF());
	                                progress2.setTotal(1);
	                                progress2.setElapsed(extendedDataInput.readBoolean() ? progress2.getTotal() : 0);
	                                progress2.setActive(true);
	                                subTaskInfo.records.addElement(progress2);
	                                break;
	                            }
	                            case 3: {
	                                // Flag 3 sends a signed count, then per record two strings
	                                // joined into one token and unsigned byte total and elapsed; a
	                                // total byte of 0xC8, for example, gives 200.
	                                for (int count = extendedDataInput.readByte(), l = 0; l < count; ++l) {
	                                    final Session progress3 = new Session();
	                                    progress3.setToken(extendedDataInput.readUTF() + extendedDataInput.readUTF());
	                                    progress3.setTotal(extendedDataInput.readByte() & 0xFF);
	                                    progress3.setElapsed(extendedDataInput.readByte() & 0xFF);
	                                    progress3.setActive(true);
	                                    subTaskInfo.records.addElement(progress3);
	                                }
	                                break;
	                            }
	                            case 4: {
	                                for (int count = extendedDataInput.readByte(), index = 0; index < count; ++index) {
	                                    final Session progress4 = new Session();
	                                    progress4.setToken(extendedDataInput.readUTF());
	                                    // Flag 4: this int is read only to keep the stream aligned
	                                    // and is then discarded. Total and elapsed are full ints,
	                                    // and these records are not passed to setActive.
	                                    extendedDataInput.readInt();
	                                    progress4.setTotal(extendedDataInput.readInt());
	                                    progress4.setElapsed(extendedDataInput.readInt());
	                                    subTaskInfo.records.addElement(progress4);
	                                }
	                                break;
	                            }
	                            case 5: {
	                                final Session progress5 = new Session();
	                                progress5.setToken(extendedDataInput.readUTF());
	                                // Flag 5 sends elapsed before total, the reverse of flag 3,
	                                // and a true boolean then overrides elapsed with total.
	                                progress5.setElapsed(extendedDataInput.readByte() & 0xFF);
	                                progress5.setTotal(extendedDataInput.readByte() & 0xFF);
	                                if (extendedDataInput.readBoolean()) {
	                                    progress5.setElapsed(progress5.getTotal());
	                                }
	                                subTaskInfo.records.addElement(progress5);
	                                break;
	                            }
	                        }
	                        // Deactivating first stops this screen from drawing or taking input
	                        // under the TaskScreen. When the TaskScreen invokes its callback, the
	                        // screen is reactivated and a fresh QuestPacketHandler is registered.
	                        QuestScreen.this.active = false;
	                        GameMain.pushScreen(new TaskScreen(subTaskInfo, new Callback() {
	                        	@Override
	                        	public void onAction() {
	                                QuestScreen.this.active = true;
	                                GameMain.screenFont.registerHandler(new QuestPacketHandler());
	                            }
	                        }));
	                        break;
	                    }
	                }
	                // Reached only when parsing succeeded, so loadingDialog is cleared only then.
	                extendedDataInput.close();
	                QuestScreen.this.loadingDialog = null;
	            }
	            catch (Exception ex) {
	                ex.printStackTrace();
	            }
	            // Outside the try, so the wait screen shown by submitQuest is hidden even when
	            // parsing fails.
	            Fonts.hideWaitScreen();
	        }
	    }
}
