/*
 * Builds the dungeon-selection screen: it fetches the copy list from the server, splits it into
 * two tabs, pages it four rows at a time, and lets the player preview reward boxes and request
 * entry into the chosen copy. DungeonScreen wraps a DungeonPanel and blocks input behind a loading
 * overlay until the panel reports it is loaded. Each server exchange follows the same order:
 * register a MessageHandler keyed by the command number, send the command, and let the handler
 * unregister itself once the reply arrives. Entering a copy takes two round trips on command 65: a
 * query that picks which confirmation dialog to show, then the move request that dialog sends.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.hud.StatusBar;
import app.loading.LoadingAnimation;
import app.map.MapNames;
import app.notice.FeatureUnlock;
import app.notice.NoticeBanner;
import app.proto.NameplateSprite;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.FadeButton;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.MenuButton;
import app.ui.dialog.card.LevelCard;
import app.ui.frame.ProgressBar;
import app.ui3.ListItem;
import app.ui.menu2.Stepper;
import app.ui.widget.button.ButtonBase;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntPairCommand8;

/**
 * Outer component that gates touch input: while lockOverlay is non-null, press, release and
 * onReleased are not passed on to the panel.
 */
public class DungeonScreen extends Component{
	private DungeonPanel panel = new DungeonPanel();
	/**
	 * Cleared to null once the panel is loaded and never recreated, so input stays unlocked from
	 * then on.
	 */
	private LoadingAnimation lockOverlay = new LoadingAnimation();
	public DungeonScreen(){
	}
	
	/**
	 * Runs after each draw, so the overlay is still drawn on the frame in which loading finishes
	 * and disappears on the next one.
	 */
	private void updateOverlay(){
		if (lockOverlay != null){
			if (panel.isLoaded()){
				lockOverlay = null;
			}
		}
	}
	/**
	 * Hands disposal to the inner panel when this component is removed.
	 */
	public void onRemoved(){
		panel.dispose();
	}

	/**
	 * Presses are passed on only when unlocked and inside the panel's bounds; release and
	 * onReleased have no bounds check.
	 */
	public void press(int x, int y) {
		if (lockOverlay == null && panel.isInside(x, y)){
			panel.press(x, y);
		}
	}
	
	/**
	 * The panel is drawn first so the loading animation sits on top of it.
	 */
	public void draw(Graphics g) {
		panel.draw(g);
		if (lockOverlay != null){
			lockOverlay.refresh();
			lockOverlay.draw(g);
		}
		updateOverlay();
	}

	public void release(int x, int y) {
		if (lockOverlay == null)
			panel.release(x, y);
	}
	
	public void onReleased(int x, int y){
		if (lockOverlay == null)
			panel.onReleased(x, y);
	}
	
	/**
	 * Holds the tab state, the paged copy list and the buttons. When feature 10 cannot be
	 * unlocked, only the exit button, title, tip and a notice banner are built, and every
	 * list-related field stays null.
	 */
	private class DungeonPanel extends StatusBar{
		/**
		 * Starts at -1 so the first selectTab(0) is not skipped by its same-tab check.
		 */
		private int currentTab;
		private Vector easyCopies; // 类型为 0 的副本，固定副本页
		private Vector otherCopies; // 其余副本，随机副本页
		private ImageLayer titleImage;
		private ExitButton exitButton;
		private TextLabel tipLabel;
		
		private CopyListPanel copyList; 
		private MoveButton moveButton;
		private ScrollBar scrollBar;
		
		private ButtonBase fixedButton;
		private ButtonBase randomButton;
		
		private NoticeBanner lockedNotice;
		
		/**
		 * Set either at once for the locked case or by the list handler after the copies are
		 * parsed; DungeonScreen polls it to drop its overlay.
		 */
		private boolean loaded;

		public DungeonPanel(){
			this.currentTab = -1;
			this.easyCopies = new Vector();
			this.otherCopies = new Vector();
			
			this.titleImage = new ImageLayer(loadImage("screen_title_dungeon_larger.png", 5));
			this.exitButton = new ExitButton();
			
			this.tipLabel = new TextLabel(Fonts.fontSize18, "小提示：随机副本首领等级大于40级才有几率招募哦~");
			this.tipLabel.setBaseColor(0x77FF00);
			
			// The list widgets exist only in this branch, so every later use of them is guarded by
			// lockedNotice == null.
			if (FeatureUnlock.canUnlock(10)){
				this.copyList = new CopyListPanel(getPosX(), getTop() + 98, 840, 362, 17);
				this.moveButton = new MoveButton();
				this.scrollBar = new ScrollBar(copyList);
				this.fixedButton = new FixedButton();
				this.randomButton = new RandomButton();
				// Constructing the loader sends the list request; the result arrives later through
				// its handler, which fills this panel.
				new CopyListLoader();
			}else{
				this.lockedNotice = new NoticeBanner("该功能尚未开启！", FeatureUnlock.describeUnlock(10));
				this.loaded = true;
			}
		}
		/**
		 * 按副本类型拆分到两个分页，并显示第一页
		 * **/
		private void populateCopies(CopyListLoader loader){
			// One progress-bar image sized to the list width is shared as the frame of every row.
			Image iProgress = new ProgressBar(loadImage("rect7.png", 5), copyList.getWidth()).getImage();
			// Walks the loaded list from its last element, so each tab vector holds copies in the
			// reverse of the loader's sorted order.
			for (int i = loader.copies.size() - 1; i >= 0; i--){
				CopyItem copy = new CopyItem(iProgress);
				copy.bind((CopyInfo)loader.copies.elementAt(i));
				// Kind 0 goes to the first tab; every other kind, including kind 2 with its
				// collapse timer, goes to the second.
				if (copy.copy.kind == 0) this.easyCopies.addElement(copy);
				else this.otherCopies.addElement(copy);
			}
			// Shows the first tab once both vectors are filled.
			selectTab(0);
		}
		
		/**
		 * Re-selecting the current tab does nothing, which keeps the list's page and contents. A
		 * new tab clears the list and queues its items; the list shows them lazily on its next
		 * draw.
		 */
		private void selectTab(int tab){
			if (this.currentTab == tab) return;
			this.currentTab = tab;
			this.copyList.invalidateAll();
			Vector tmpCopies = this.currentTab == 0 ? this.easyCopies : this.otherCopies;
			for (int i = 0; i < tmpCopies.size(); i++){
				this.copyList.addItem((CopyItem)tmpCopies.elementAt(i));
			}
		}
		
		/**
		 * The exit button is checked on its own; the remaining controls form an else-if chain, so
		 * a single press reaches at most one of them, with the move button taking priority.
		 */
		public void press(int x, int y){
			if (exitButton.isInside(x, y)) exitButton.setSelected(true);
			if (lockedNotice == null){
				if (moveButton.isInside(x, y)) moveButton.setSelected(true);
				else if (copyList.isInside(x, y)) copyList.press(x, y);
				else if (scrollBar.isInside(x, y)) scrollBar.press(x, y);
				else if (fixedButton.isInside(x, y)) fixedButton.setSelected(true);
				else if (randomButton.isInside(x, y)) randomButton.setSelected(true);
			}
		}
		/**
		 * A button fires only when it was armed by press and the release is still inside it. When
		 * no button fires, the release goes to both the list and the page stepper, then all button
		 * selections are cleared.
		 */
		public void release(int x, int y){
			if (exitButton.onNormalClick() && exitButton.isInside(x, y)){
				exitButton.onClaim();
			}
			exitButton.setSelected(false);
			
			if (lockedNotice == null){
				if (moveButton.onNormalClick() && moveButton.isInside(x, y)){
					moveButton.onClaim();
				}else if (fixedButton.onNormalClick() && fixedButton.isInside(x, y)){
					fixedButton.onClaim();
				}else if (randomButton.onNormalClick() && randomButton.isInside(x, y)){
					randomButton.onClaim();
				}else{
					copyList.release(x, y);
					scrollBar.release(x, y);
				}
				fixedButton.setSelected(false);
				randomButton.setSelected(false);
				moveButton.setSelected(false);
			}
		}
		/**
		 * Passes the end of a drag to the list only when the list exists.
		 */
		public void onReleased(int x, int y){
			if (lockedNotice == null){
				copyList.onReleased(x, y);
			}
		}
		
		public boolean isLoaded(){
			return this.loaded;
		}
		
		/**
		 * Positions are computed on every draw from the bar geometry, so controls follow any
		 * change in the panel's bounds.
		 */
		public void draw(Graphics g){
			super.draw(g);
			
			this.titleImage.place(getLeft() + 128, getBarBottom() - 44, 3);
			this.titleImage.draw(g);
			
			this.exitButton.place(getBarRight() - 16, getBarPosY(), 10);
			this.exitButton.draw(g);
			
			this.tipLabel.place(this.titleImage.getRight(), this.titleImage.getBottom() - 6, 36);
			this.tipLabel.draw(g);
			
			// The move button sits at the exit button's left edge, and the scroll stepper sits at
			// the list's right edge on the row of the tab buttons.
			if (lockedNotice == null){
				this.moveButton.place(exitButton.getLeft(), exitButton.getPosY(), 10); 
				this.moveButton.draw(g);
				
				this.copyList.draw(g);
				
				this.fixedButton.place(copyList.getLeft(), getBottom() - 24, 36);
				this.fixedButton.draw(g);
				
				this.randomButton.place(fixedButton.getRight() + 24, fixedButton.getBottom(), 36);
				this.randomButton.draw(g);
				
				this.scrollBar.place(copyList.getRight(), fixedButton.getPosY(), 10);
				this.scrollBar.draw(g);
			}else{
				this.lockedNotice.place(getPosX(), getPosY(), 3);
				this.lockedNotice.draw(g);
			}
		}
		
		/**
		 * Each field is null-checked because the locked branch never creates moveButton or
		 * copyList.
		 */
		public void onDetach(){
			if (titleImage != null) titleImage.dispose();
			if (moveButton != null) moveButton.dispose();
			if (exitButton != null) exitButton.dispose();
			if (copyList != null) copyList.dispose();
		}
		
		/**
		 * Plays a sound and calls pushScreen with null to leave the dungeon screen.
		 */
		private class ExitButton extends FadeButton implements Callback{
			public ExitButton(){
				super.setIcon(loadImage("function_icon_exit.png", 5));
				super.setClickListener(this);
			}
			public void onAction() {
				SoundEffects.playSound((byte)3, 1);
				GameMain.pushScreen((Component) null);
			}
		}
		/**
		 * 传送至所选副本的按钮
		 * **/
		private class MoveButton extends FadeButton implements Callback{
			/**
			 * Uses itself as its own click listener, so a click runs onAction.
			 */
			public MoveButton(){
				super.setIcon(loadImage("function_icon_move.png", 5));
				super.setClickListener(this);
			}
			/**
			 * Sends the actual move request: sub-command byte 1 followed by the copy id on command
			 * 65. MoveResponseHandler is registered before the send so the reply has a receiver.
			 */
			private void enterCopy(int copyId){
				try{
					GameMain.screenFont.registerHandler(new MoveResponseHandler());
					ByteArrayOutputStream boutput = new ByteArrayOutputStream();
					ExtendedDataOutput output = new ExtendedDataOutput(boutput);
					// 请求移动到副本
					output.writeByte(1);
					output.writeInt(copyId);

					byte[] data = boutput.toByteArray();
					boutput.close();
					output.close();
					// The bytes are taken from the buffer before the streams are closed, so
					// closing does not affect the payload.
					GameMain.screenFont.sendCommandWithData((byte) 65, data);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			/**
			 * Does nothing beyond the sound unless a row is selected and bound to a copy. It shows
			 * the wait screen and asks the server, with sub-command 0, how this copy may be
			 * entered; EnterResponseHandler hides the wait screen and picks the dialog.
			 */
			public void onAction(){
				SoundEffects.playSound((byte)4, 1);
				if (DungeonPanel.this.copyList.getSelectedCopy() != null){
					CopyInfo copy = DungeonPanel.this.copyList.getSelectedCopy().getCopy();
					if (copy != null){
						try{
							Fonts.showWaitScreen();
							GameMain.screenFont.registerHandler(new EnterResponseHandler(copy));
							ByteArrayOutputStream boutput = new ByteArrayOutputStream();
							ExtendedDataOutput output = new ExtendedDataOutput(boutput);
							// 请求进入副本
							output.writeByte(0);
							output.writeInt(copy.copyId);
							
							byte[] data = boutput.toByteArray();
							boutput.close();
							output.close();
							GameMain.screenFont.sendCommandWithData((byte) 65, data);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			}
			/**
			 * Confirmation shown when entry costs a crystal item; its text inserts the copy name
			 * between colour codes.
			 */
			private class TimedCopyConfirm extends Component{
				private NameplateSprite dialog;
				private CopyInfo copy;
				public TimedCopyConfirm(CopyInfo copy){
					this.copy = copy;
					StringBuffer sb = new StringBuffer();
					sb.append("传送至副本『").append("\u00a4ffcc33").append(copy.name).append("\u00a4ffffff』需消耗『");
					sb.append("\u00a4ba55d8").append("时空水晶").append("\u00a4ffffff』").append("，确定这样做吗？");
					this.dialog = new NameplateSprite(sb.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3){
						// Clears the screen stack the same way the exit button does, then shows
						// the wait screen before sending the move request, which
						// MoveResponseHandler later hides.
						public void onConfirm() {
							GameMain.pushScreen((Component) null);
							Fonts.showWaitScreen();
							enterCopy(TimedCopyConfirm.this.copy.copyId);
						}
						public void onCancel() {
							GameMain.pushScreen((Component) null);
						}
					};
				}
				public void press(int x, int y) {
					if (this.dialog.isInside(x, y)) {
						this.dialog.press(x, y);
					}
				}
				public void draw(Graphics g) {
					this.dialog.draw(g);
				}
				public void release(int x, int y) {
					this.dialog.release(x, y);
				}
			}
			/**
			 * Plain confirmation for entry at no cost; it removes only itself from the screen
			 * stack instead of clearing it.
			 */
			private class ConfirmCopyDialog extends Component{
				private NameplateSprite dialog;
				private int copyId;
				public ConfirmCopyDialog(String copyName, int copyId){
					this.copyId = copyId;
					StringBuffer sb = new StringBuffer();
					sb.append("传送至『").append("\u00a400ffff" + copyName).append("\u00a4ffffff』，确定这样做吗？");
					this.dialog = new NameplateSprite(sb.toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3){
						public void onConfirm() {
							GameMain.removeScreen(ConfirmCopyDialog.this);
							enterCopy(ConfirmCopyDialog.this.copyId);
						}
						public void onCancel() {
							GameMain.removeScreen(ConfirmCopyDialog.this);
						}
					};
				}
				public void press(int x, int y) {
					if (dialog.isInside(x, y)){
						dialog.press(x, y);
					}
				}
				public void draw(Graphics g) {
					this.dialog.draw(g);
				}
				public void release(int x, int y) {
					this.dialog.release(x, y);
				}
			}
			/**
			 * 传送至副本请求的响应
			 * **/
			private class MoveResponseHandler implements MessageHandler{
				/**
				 * The registration key is the command number as text, so this handler and
				 * EnterResponseHandler share the key "65".
				 */
				public String prepare() {
					return String.valueOf(65);
				}
				/**
				 * Hides the wait screen before parsing, so it goes away even if reading fails. The
				 * first byte (the echoed sub-command) is skipped; result 0 clears the screen
				 * stack, 1 reports the copy as collapsed, 2 reports too few crystals, and any
				 * other value shows nothing.
				 */
				public void handle(ByteArrayInputStream input){
					Fonts.hideWaitScreen();
					try{
						ExtendedDataInput dinput = new ExtendedDataInput(input);
						dinput.readByte();
						byte res = dinput.readByte();
						switch (res){
						case 0:
							GameMain.pushScreen((Component) null);
							break;
						case 1:
							Fonts.broadcastMessage("该副本已经崩塌", 2);
							break;
						case 2:
							Fonts.broadcastMessage(new StringBuffer().append("『").append("\u00a4ba55d8").append("时空水晶").append("\u00a4ffffff』不足").toString(), 2);
							break;
						}
						dinput.close();
					}catch (Exception e){
						e.printStackTrace();
					}
					// Unregistration runs after the try block, so it happens whether or not
					// parsing threw.
					GameMain.screenFont.unregisterHandler(prepare());
				}
			}
			/**
			 * 进入副本请求的响应
			 * **/
			private class EnterResponseHandler implements MessageHandler{
				/**
				 * Kept so the chosen dialog can show the copy's name and send its id.
				 */
				private CopyInfo copy;
				public EnterResponseHandler(CopyInfo copy){
					this.copy = copy;
				}
				public String prepare() {
					return String.valueOf(65);
				}
				/**
				 * After skipping the echoed sub-command byte, it reads a full int result: 0 opens
				 * the free confirmation, and any other value opens the crystal-cost confirmation.
				 */
				public void handle(ByteArrayInputStream input){
					Fonts.hideWaitScreen();
					try{
						ExtendedDataInput dinput = new ExtendedDataInput(input);
						dinput.readByte();
						int res = dinput.readInt();
						if (res == 0){
							GameMain.pushScreen(new ConfirmCopyDialog(copy.name, copy.copyId));
						}else{
							GameMain.pushScreen(new TimedCopyConfirm(copy));
						}
						dinput.close();
					}catch (Exception e){
						e.printStackTrace();
					}
					GameMain.screenFont.unregisterHandler(prepare());
				}	
			}
		}
		/**
		 * 随机副本
		 * **/
		private class RandomButton extends MenuButton{
			/**
			 * Switches to the second tab, which holds every copy whose kind is not 0.
			 */
			public void onClaim() {
				SoundEffects.playSound((byte)4, 1);
				DungeonPanel.this.selectTab(1);
			}
			public Image createIcon() {
				return loadImage("function_icon_random.png", 5);
			}
		}
		/**
		 * 固定副本
		 * **/
		private class FixedButton extends MenuButton{
			/**
			 * Switches to the first tab, the kind-0 copies.
			 */
			public void onClaim() {
				SoundEffects.playSound((byte)4, 1);
				DungeonPanel.this.selectTab(0);
			}
			public Image createIcon() {
				return loadImage("function_icon_fixed.png", 5);
			}
		}
		/**
		 * 副本列表的翻页控件
		 * **/
		private class ScrollBar extends Stepper{
			/**
			 * Null-checked in every callback, in which case it reports page 0 of 1.
			 */
			private CopyListPanel copyList;
			public ScrollBar(CopyListPanel copyList){
				// The constructor argument is passed to Stepper unchanged; its meaning is defined
				// there.
				super(400);
				this.copyList = copyList;
			}
			protected void onDecrement() {
				if (this.copyList != null) this.copyList.previousPage();
			}
			protected void onIncrement() {
				if (this.copyList != null) this.copyList.nextPage();
			}
			protected int getCurrentIndex() {
				return this.copyList == null ? 0 : this.copyList.getPage();
			}
			protected int getTotal() {
				return this.copyList == null ? 1 : this.copyList.getPageCount();
			}
		}
		/**
		 * 副本选择列表 CopyItem 列表
		 * **/
		private class CopyListPanel extends ListSprite{
			/**
			 * Survives page and tab changes, so the move button can still act on a row that is no
			 * longer visible.
			 */
			private CopyItem selectedCopy;
			private int page;
			private final int pageSize = 4;
			/**
			 * Holds every row of the current tab; the base list only holds the rows of the visible
			 * page.
			 */
			private Vector pageItems;
			
			/**
			 * Scroll indicator whose position is set from the list geometry on each draw and
			 * started after a drag.
			 */
			private TimedBar listScroll;
			private TextLabel emptyLabel;
			
			public CopyListPanel(int leftX, int topY, int width, int height, int alignment){
				super(leftX, topY, width, height, alignment);
				
				this.pageItems = new Vector();
				this.listScroll = new TimedBar(getHeight());
				this.emptyLabel = new TextLabel(Fonts.fontSize20, "该区域没有副本");
				this.emptyLabel.setBaseColor(0xC0C0C0);
			}
			/**
			 * Rebuilds the visible rows for the current page when that page start is within range.
			 * Example with 9 items on page 2: the start is 8 and count is 8 + min(4, 1) = 9, so
			 * only the item at index 8 is added.
			 */
			private void showCurrentPage(){
				super.invalidateAll();
				if ((page * pageSize) < pageItems.size()){
					int count = page * pageSize + Math.min(pageSize, pageItems.size() - page * pageSize);
					for (int i = page * pageSize; i < count; i++){
						super.draw((ListItem)pageItems.elementAt(i));
					}
				}
			}
			/**
			 * Resets to page 0 and empties both the base list and the queued items, so a tab
			 * switch always starts on its first page.
			 */
			public void invalidateAll(){
				page = 0;
				super.invalidateAll();
				pageItems.removeAllElements();
			}
			/**
			 * While scrolling, the row returned by setCount for the point is marked pressed for
			 * visual feedback.
			 */
			public void press(int x, int y){
				super.press(x, y);
				if (isScrolling()){
					CopyItem copyItem = (CopyItem)setCount(x, y);
					if (copyItem != null) copyItem.setPressed(true);
				}
			}
			public void addItem(Sprite item){
				pageItems.addElement(item);
			}
			/**
			 * Shows the empty label when getScrollOffset() is true, otherwise the scroll
			 * indicator.
			 */
			public void draw(Graphics g){
				super.draw(g);
				if (getScrollOffset()){
					this.emptyLabel.place(getPosX(), getPosY(), 3);
					this.emptyLabel.draw(g);
				}else{
					listScroll.place(getRight() + 4, getPosY(), 6);
					listScroll.adjust(getTop(), getHeadItem().getTop(), getOffset(), getHeight(), getContentHeight());
					listScroll.draw(g);
				}
				// Fills the visible list lazily once a tab has queued its items: the list is empty
				// and the current page holds items.
				if (((page * pageSize) < pageItems.size()) && isScrollable() == 0){
					this.showCurrentPage();
				}
			}
			/**
			 * When setHGap(y) is false, the row under the point becomes the selection if it is
			 * selectable. The previous selection loses its pressed and highlighted state first, so
			 * at most one row is highlighted.
			 */
			public void release(int x, int y){
				super.release(x, y);
				
				if (!setHGap(y)){
					CopyItem copyItem = (CopyItem)setCount(x, y);
					if (copyItem != null){
						if (copyItem.isSelectable()){
							SoundEffects.playSound((byte)4, 1);
							if (selectedCopy != null){
								selectedCopy.setPressed(false);
								selectedCopy.setHighlighted(false);
							}
							copyItem.setHighlighted(true);
							selectedCopy = copyItem;
						}
					}
				}

				// Every row returned by clear() has its pressed flag reset, so no row stays
				// pressed after any release.
				Vector items = this.clear();
				int size = items.size();
				for (int i = 0; i < size; i++){
					((CopyItem)items.elementAt(i)).setPressed(false);
				}
			}
			/**
			 * When setHGap(y) holds, the selected row loses its pressed look; a drag that ends
			 * while scrolling starts the indicator.
			 */
			public void onReleased(int x, int y){
				super.onReleased(x, y);
				if (setHGap(y)){
					if (selectedCopy != null){
						selectedCopy.setPressed(false);
					}
				}
				if (isScrolling()){
					listScroll.start();
				}
			}

			public CopyItem getSelectedCopy(){
				return this.selectedCopy;
			}
			/**
			 * Wraps from the first page to the last. With 9 items that is (9 - 1) / 4 = 2. With no
			 * items, (0 - 1) / 4 is 0 under Java's truncating division, and the loop below adds
			 * nothing.
			 */
			public void previousPage(){
				if (page > 0){
					page--;
				}else{
					page = (pageItems.size() - 1) / pageSize;
				}
				super.invalidateAll();
				int count = page * pageSize + Math.min(pageSize, pageItems.size() - page * pageSize);
				for (int i = page * pageSize; i < count; i++){
					super.draw((ListItem)pageItems.elementAt(i));
				}
			}
			/**
			 * Advances only when the next page has at least one item, otherwise wraps to page 0.
			 * With 9 items, page 1 moves to 2 because 8 < 9, and page 2 wraps to 0 because 12 is
			 * not below 9.
			 */
			public void nextPage(){
				if ((page + 1) * pageSize < pageItems.size()){
					page++;
				}else{
					page = 0;
				}
				super.invalidateAll();
				int count = page * pageSize + Math.min(pageSize, pageItems.size() - page * pageSize);
				for (int i = page * pageSize; i < count; i++){
					super.draw((ListItem)pageItems.elementAt(i));
				}
			}
			public int getPage(){
				return this.page;
			}
			public int getPageCount(){
				// Ceiling division without floating point: 9 items give 9 / 4 + 1 = 3 pages, 8
				// give 2, and 0 give 0.
				return (pageItems.size() / pageSize) + (pageItems.size() % pageSize == 0 ? 0 : 1);
			}
		}
		/**
		 * Fetches the copy list once, when constructed; its handler fills copies and then
		 * populates the enclosing panel.
		 */
		private class CopyListLoader{
			public Vector copies;
			
			public CopyListLoader(){
				try{
					// The handler is registered before the request is sent so the reply has a
					// receiver.
					GameMain.screenFont.registerHandler(new CopyListHandler());
					GameMain.screenFont.sendCommandWithValue((byte) 49, (byte) 0);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			private class CopyListHandler implements MessageHandler{
				/**
				 * 难度较低的副本排列在前列
				 * **/
				private Vector sortByDifficulty(Vector copies){
					// Binary insertion sort by ascending difficulty. Equal values take the else
					// branch and land after existing equals, so copies of the same difficulty keep
					// their server order.
					Vector sortedCopies = new Vector();
					if (!copies.isEmpty())
						sortedCopies.addElement(copies.firstElement());
					for (int i = 1; i < copies.size(); i++){
						CopyInfo copy = (CopyInfo)copies.elementAt(i);
						int left = 0, right = sortedCopies.size() - 1,
							mid = 0;
						boolean insertBefore = false;
						// After the loop, insertBefore records the last comparison. Example
						// inserting difficulty 1 into [0, 2]: mid 0 moves left to 1, then mid 1
						// sets right to 0 with insertBefore true, so the copy goes in at index 1,
						// giving [0, 1, 2].
						while (left <= right){
							mid = (left + right) >> 1;
							CopyInfo midCopy = (CopyInfo)sortedCopies.elementAt(mid);
							if (copy.difficulty < midCopy.difficulty){
								right = mid - 1;
								insertBefore = true;
							}else{
								left = mid + 1;
								insertBefore = false;
							}
						}
						if (insertBefore){
							sortedCopies.insertElementAt(copies.elementAt(i), mid);
						}else{
							sortedCopies.insertElementAt(copies.elementAt(i), mid + 1);
						}
					}
					return sortedCopies;
				}
				
				public String prepare() {
					return String.valueOf(49);
				}
				public void handle(ByteArrayInputStream input){
					// Unregistered before parsing, so a malformed reply still removes the handler.
					GameMain.screenFont.unregisterHandler(prepare());
					
					ExtendedDataInput dinput = new ExtendedDataInput(input);
					try{
						byte type = dinput.readByte();
						// Only reply type 0 carries a list. Any other type leaves copies null and
						// loaded false, so the screen overlay stays up.
						if (type == 0){
							copies = new Vector();
							// The entry count is a signed short on the wire.
							int count = dinput.readShort();
							for (int i = 0; i < count; i++){
								CopyInfo copy = new CopyInfo(dinput);
								copies.addElement(copy);
							}
							// Sorting happens before populateCopies, and loaded is set last, so
							// the overlay lifts only after both tabs hold their rows.
							copies = sortByDifficulty(copies);
							populateCopies(CopyListLoader.this);
							loaded = true;
						}
						dinput.close();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		/**
		 * One copy entry parsed straight from the list reply, in the exact field order the server
		 * writes.
		 */
		private class CopyInfo{
			public byte kind;
			public byte flags;
			public int copyId;
			public String name;
			public byte level;
			public String region;
			public short entryX;
			public short entryY;
			public short extra;
			public byte difficulty;
			/**
			 * Used only for kind 2 rows, which show a collapse countdown.
			 */
			public int minutesLeft; // 距坍塌的剩余分钟数
			
			public CopyInfo(ExtendedDataInput dinput){
				try{
					this.kind = dinput.readByte();
					this.flags = dinput.readByte();
					this.copyId = dinput.readInt();
					this.name = dinput.readUTF();
					this.level = dinput.readByte();
					// The region byte is turned into a display name through MapNames.
					this.region = MapNames.lookupName(dinput.readByte());
					this.entryX = dinput.readShort();
					this.entryY = dinput.readShort();
					this.extra = dinput.readShort();
					this.difficulty = dinput.readByte();
					// Each reward record is read in full so the stream stays aligned with the
					// fields after it; the stats objects built here are not kept anywhere.
					byte tropiesCount = dinput.readByte();
					for (int i = 0; i < tropiesCount; i++){
						byte type = dinput.readByte();
						String name = dinput.readUTF();
						int mp = dinput.readInt();
						byte iceResist = dinput.readByte(); // 仅在类型为 7 时使用
						byte sex = dinput.readByte();
						int sp = dinput.readInt();
						BaseStats stats = null;
						if (type == 7){
							stats = new CharacterStats();
							((CharacterStats)stats).setIceResist(iceResist);
						}
						if (stats == null) stats = new BaseStats();
						stats.setMp(sp);
						stats.setName(name);
						stats.setSp(mp);
						stats.setSex(sex);
						stats.setType(type);
						stats.loadFont();
					}
					// The remaining time is read last, after every reward record.
					this.minutesLeft = toMinutes(dinput.readLong()); // 服务端给出的是毫秒数
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			/**
			 * Integer division drops partial minutes: 90000 ms gives 90 s and then 1 minute.
			 */
			private int toMinutes(long millis){
				return (int)(millis / 1000L / 60L);
			}
		}
		/**
		 * 副本选择列表项
		 * **/
		private class CopyItem extends ListItem{
			private TextLabel nameLabel;
			private TextLabel timeLabel;
			private TextLabel difficultyLabel;
			private TextLabel levelLabel;
			private TextLabel regionLabel;
			private TextLabel entryLabel;
			private CopyInfo copy;
			private ImageLayer frame;
			private ImageLayer divider;
			
			private RewardBoxes rewardBoxes;
			
			/**
			 * The row height is the frame image height plus 7 pixels of spacing.
			 */
			public CopyItem(Image iFrame){
				this.frame = new ImageLayer(iFrame);
				this.divider = new ImageLayer(loadImage("line6.png", 5));
				this.rewardBoxes = new RewardBoxes();
				setRect(posX, posY, iFrame.getWidth(), iFrame.getHeight() + 7, alignment);
			}
			/**
			 * Builds the suggested level range from difficulty and base level. Example: difficulty
			 * 0 at level 10 gives "LV.2 ~ LV.13", and at level 5 the lower bound is clamped to 1,
			 * giving "LV.1 ~ LV.8". Unknown difficulties show only the base level.
			 */
			private String levelText(int difficulty, int level){
				String text = "";
				switch (difficulty){
				case 0: // 简单
					text = "LV." + Math.max(1, level - 8) + " ~ LV." + (level + 3);
					break;
				case 1: // 普通
					text = "LV." + Math.max(1, level - 2) + " ~ LV." + (level + 6);
					break;
				case 2: // 噩梦
					text = "LV." + level + " ~ LV." + (level + 10);
					break;
				case 3: // 地狱
					text = "LV." + level + " ~ LV." + (level + 12);
					break;
				default:
					text = "LV." + level;
				}
				return text;
			}
			/**
			 * Any difficulty outside 0 to 3 yields an empty label.
			 */
			private String difficultyText(int difficulty){
				String text = "";
				switch (difficulty){
				case 0:
					text = "简单";
					break;
				case 1:
					text = "普通";
					break;
				case 2:
					text = "噩梦";
					break;
				case 3:
					text = "地狱";
					break;
				}
				return text;
			}
			/**
			 * Only presses inside the reward boxes are handled by a row.
			 */
			public void press(int x, int y){
				if (rewardBoxes.isInside(x, y)){
					rewardBoxes.press(x, y);
				}
			}
			/**
			 * Builds all labels from the copy; only kind 2 gets a time label, which draw uses to
			 * pick a two-line name layout.
			 */
			public void bind(CopyInfo copy){
				this.copy = copy;
				this.nameLabel = new TextLabel(Font.createFont(0, 2, 24), copy.name);
				this.nameLabel.setBaseColor(0xFFFFFF);
				if (copy.kind == 2){
					this.timeLabel = new TextLabel(Fonts.fontSize18, "(" + copy.minutesLeft + "分钟后坍塌)");
					this.timeLabel.setBaseColor(0xFFFFFF);
				}
				this.difficultyLabel = new TextLabel(Fonts.fontSize18, difficultyText(copy.difficulty));
				this.difficultyLabel.setBaseColor(0xFFFFFF);
				this.levelLabel = new TextLabel(Font.createFont(0, 2, 18), levelText(copy.difficulty, copy.level));
				this.levelLabel.setBaseColor(0xFFFFFF);
				this.regionLabel = new TextLabel(Fonts.fontSize18, "所在区域：" + copy.region);
				this.regionLabel.setBaseColor(0xFFFFFF);
				this.entryLabel = new TextLabel(Fonts.fontSize18, "入口坐标：" + copy.entryX + "," + copy.entryY);
				this.entryLabel.setBaseColor(0xFFFFFF);
			}
			public void draw(Graphics g){
				// Selectable rows are drawn one pixel down and right of their unselectable
				// position.
				if (isSelectable()){
					frame.place(getPosX() + 1, getPosY() + 1, 3);
				}else{
					frame.place(getPosX(), getPosY(), 3);
				}
				frame.draw(g);
				
				if (nameLabel != null){
					// With a countdown, the name is raised above the centre line and the time is
					// drawn below it; without one, the name is centred.
					if (timeLabel != null){
						this.nameLabel.place(frame.getLeft() + 112, frame.getPosY() - 2, 33);
						this.nameLabel.draw(g);
						this.timeLabel.place(nameLabel.getPosX(), frame.getPosY() + 2, 17);
						this.timeLabel.draw(g);
					}else{
						this.nameLabel.place(frame.getLeft() + 112, frame.getPosY(), 3);
						this.nameLabel.draw(g);
					}
					
					this.regionLabel.place(frame.getLeft() + 440, frame.getPosY() - 6, 36);
					this.regionLabel.draw(g);
					this.entryLabel.place(frame.getLeft() + 440, frame.getPosY() + 6, 20);
					this.entryLabel.draw(g);
					
					this.divider.place(frame.getLeft() + 308, frame.getPosY(), 3);
					this.divider.draw(g);
					this.difficultyLabel.place(divider.getPosX(), divider.getPosY() - 6, 33);
					this.difficultyLabel.draw(g);
					this.levelLabel.place(divider.getPosX(), divider.getPosY() + 6, 17);
					this.levelLabel.draw(g);
					
					this.rewardBoxes.place(frame.getRight() - 112, frame.getTop(), 17);
					this.rewardBoxes.draw(g);
				}
			}
			/**
			 * Assumes bind has run, since nameLabel is created there.
			 */
			public void setHighlighted(boolean highlighted){
				this.nameLabel.setBaseColor(highlighted ? 0xFFCC33 : 0xFFFFFF);
			}
			public void release(int x, int y){
				rewardBoxes.release(x, y);
			}
			
			public CopyInfo getCopy(){
				return this.copy;
			}
			protected void onDetach(){
				if (rewardBoxes != null) rewardBoxes.dispose();
			}
			/**
			 * Three reward boxes, ranks 1 to 3, laid out in a row under a title image; a press
			 * arms one box and the matching release opens its preview.
			 */
			private class RewardBoxes extends Sprite{
				private RewardBox selectedBox;
				private final byte boxSpacing = 60;
				private Image titleImage;
				private RewardBox[] boxes;
				
				public RewardBoxes(){
					this.titleImage = loadImage("word_reward.png", 7);
					this.boxes = new RewardBox[3];
					for (int i = 0; i < boxes.length; i++){
						boxes[i] = new RewardBox(i + 1);
					}
					// The width uses the literal 60, the same value as boxSpacing, so the bounds
					// match the spacing used in draw.
					setRect(posX, posY, boxes.length * 60, 74, alignment);
				}

				/**
				 * Only the first box under the point is armed.
				 */
				public void press(int x, int y) {
					for (int i = 0; i < this.boxes.length; i++){
						if (boxes[i].isInside(x, y)){
							this.boxes[i].setSelected(true);
							this.selectedBox = this.boxes[i];
							break;
						}
					}
				}
				
				public void draw(Graphics g){
					g.drawImageAligned(this.titleImage, getPosX(), getTop() + 4, 3);
					for (int i = this.boxes.length - 1; i >= 0; i--){
						// Centres the row on posX, placing index 0 rightmost. With spacing 60 the
						// x offsets are 60 for index 0, 0 for index 1 and -60 for index 2.
						this.boxes[i].place(getPosX() - (boxes.length * boxSpacing >> 1) + boxSpacing / 2 + (boxes.length - 1 - i) * boxSpacing, getBottom(), 33);
						this.boxes[i].draw(g);
					}
				}
				/**
				 * The armed box fires only if the release lands inside it; it is disarmed either
				 * way.
				 */
				public void release(int x, int y) {
					if (this.selectedBox != null){
						if (this.selectedBox.onNormalClick() && this.selectedBox.isInside(x, y)){
							this.selectedBox.onClaim();
						}
						this.selectedBox.setSelected(false);
						this.selectedBox = null;
					}
				}
				private class RewardBox extends ButtonBase{
					private int rank;
					private ImageLayer background;
					private ImageLayer rankIcon;
					/**
					 * The rank picks the icon and is sent with the preview request.
					 */
					public RewardBox(int rank){
						this.rank = rank;
						this.background = new ImageLayer(loadImage("rect6.png", 5));
						this.rankIcon = new ImageLayer(rankImage(rank));
						setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
					}
					/**
					 * Ranks outside 1 to 3 leave the icon image null.
					 */
					private Image rankImage(int rank){
						Image res = null;
						switch (rank){
						case 1:// 金
							res = loadImage("box_gold.png", 6);
							break;
						case 2: // 银
							res = loadImage("box_silver.png", 6);
							break;
						case 3: // 铜
							res = loadImage("box_copper.png", 6);
							break;
						}
						return res;
					}
					public void draw(Graphics g) {
						this.background.place(getPosX(), getPosY(), 3);
						this.background.draw(g);
						
						this.rankIcon.place(background.getPosX(), background.getPosY(), 3);
						this.rankIcon.draw(g);
					}
					/**
					 * Each click opens a new preview dialog, which sends its own request.
					 */
					public void onClaim() {
						SoundEffects.playSound((byte)4, 1);
						GameMain.pushScreen(new PreviewDialog(rank));
					}
					/**
					 * Modal preview of a box's loot: its constructor sends the request on command
					 * 49, and PreviewHandler fills the panel when the reply arrives.
					 */
					private class PreviewDialog extends Component{
						private PreviewPanel previewPanel;
						
						public PreviewDialog(int rank){
							this.previewPanel = new PreviewPanel();
							// Registered before the request is written, so the reply has a
							// receiver even if it comes back quickly.
							GameMain.screenFont.registerHandler(new PreviewHandler());
							try{
								ByteArrayOutputStream boutput = new ByteArrayOutputStream();
								ExtendedDataOutput output = new ExtendedDataOutput(boutput);
								// 请求战利品预览
								output.writeByte(1);
								output.writeInt(copy.copyId);	
								// The payload is sub-command 1, then the id of the copy bound to
								// this row, then the box rank.
								output.writeByte(rank);
								byte[] data = boutput.toByteArray();
								boutput.close();
								output.close();
								GameMain.screenFont.sendCommandWithData((byte) 49, data);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						public void press(int x, int y) {
							if (previewPanel.isInside(x, y)){
								previewPanel.press(x, y);
							}
						}
						public void draw(Graphics g) {
							this.previewPanel.draw(g);
						}
						public void release(int x, int y) {
							this.previewPanel.release(x, y);
						}
						public void onReleased(int x, int y){
							this.previewPanel.onReleased(x, y);
						}	
						/**
						 * Centred panel with a close button, a title and a scrollable card list
						 * that starts empty until showItems runs.
						 */
						private class PreviewPanel extends ItemPanel{
							private PreviewItemList itemList;
							public PreviewPanel(){
								super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 224, 3);
								super.setBackground(loadImage("rect12.png", 5));
								super.addItem(new CloseButton());
								
								TextLabel title = new TextLabel(Fonts.fontSize24, " ● 战利品一览表");
								title.setBaseColor(0xFFFFFF);
								super.addItem(title);
								
								this.itemList = new PreviewItemList(getWidth() - 48, getHeight() - 96);
								super.setRightPanel(this.itemList);
							}
							/**
							 * Each stats object is wrapped in a LevelCard before it goes into the
							 * list.
							 */
							public void showItems(Vector items){
								for (int i = 0; i < items.size(); i++){
									LevelCard card = new LevelCard();
									card.bind((BaseStats)items.elementAt(i));
									this.itemList.draw((Sprite)card);
								}
							}
							private class CloseButton extends FrameButton{
								public Image loadIcon(){
									return loadImage("word_close.png", 7);
								}
								public void onClaim() {
									SoundEffects.playSound((byte)3, 1);
									GameMain.removeScreen(PreviewDialog.this);
								}
							}
							/**
							 * A tap on a card opens an item-info screen built from the copy id and
							 * the card stats' getMp() value.
							 */
							private class PreviewItemList extends ItemSelectPanel{
								public PreviewItemList(int width, int height){
									super(width, height);
									super.setHGap(10);
									super.setVGap(24);
								}
								protected void rebuildFrame(Clickable item){
									SoundEffects.playSound((byte)4, 1);
									BaseStats stats = item.getSelectedItem();
									ItemInfoScreen iis = new ItemInfoScreen(new IntPairCommand8(copy.copyId, stats.getMp()));
									iis.setLayout(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
									GameMain.pushScreen(iis);
								}
							}
						}
						/**
						 * Shares the key "49" with CopyListHandler, so the two cannot receive
						 * replies at the same time.
						 */
						private class PreviewHandler implements MessageHandler{
							public String prepare() {
								return String.valueOf(49);
							}
							/**
							 * Unregisters before parsing and checks the sub-command byte, so only
							 * a preview reply (1) is parsed. Result 0 carries the item list; 1 and
							 * 2 report a missing copy or a missing reward box.
							 */
							public void handle(ByteArrayInputStream input){
								GameMain.screenFont.unregisterHandler(prepare());
								ExtendedDataInput dinput = new ExtendedDataInput(input);
								try{
									byte subCommand = dinput.readByte();
									if (subCommand == 1){
										byte res = dinput.readByte();
										switch (res){
										case 0:
											Vector items = new Vector();
											int count = dinput.readInt();
											for (int i = 0; i < count; i++){
												int id = dinput.readInt();
												String name = dinput.readUTF();
												String path = dinput.readUTF();
												byte type = dinput.readByte();
												// Masking with 0xFF reads these bytes as unsigned 0
												// to 255 instead of signed -128 to 127.
												int rank = dinput.readByte() & 0xFF;
												int mp = dinput.readInt();
												int star = dinput.readByte() & 0xFF;
												int sp = dinput.readInt();
												byte baseAtk = dinput.readByte();
												byte sex = dinput.readByte();
												short maxSp = dinput.readShort();
												int baseDef = dinput.readByte() & 0xFF;
												byte element = dinput.readByte();
												String descp = dinput.readUTF();
												byte massive = dinput.readByte();
												BaseStats stats = null;
												// Type 7 entries carry a further block of stats that
												// must be read right after the common fields to keep
												// the stream aligned.
												if (type == 7){
													stats = new CharacterStats();
													CharacterStats cstats = (CharacterStats)stats;
													cstats.setIceResist(dinput.readByte());
													cstats.setStars(dinput.readByte());
													cstats.setMoveSpeed(dinput.readShort());
													cstats.setAttackSpeed(dinput.readShort());
													cstats.setHitRate(dinput.readShort());
													cstats.setDodgeRate(dinput.readShort());
													cstats.setMinAttack(dinput.readShort());
													cstats.setMaxAttack(dinput.readShort());
													cstats.setDefense(dinput.readShort());
													cstats.setAccuracy(dinput.readShort());
													cstats.setEvasion(dinput.readShort());
													cstats.setCritRate(dinput.readShort());
													cstats.setCritDamage(dinput.readShort());
													cstats.setSpeed(dinput.readShort());
													cstats.setLuck(dinput.readShort());
													cstats.setResistance(dinput.readShort());
													cstats.setFireResist(dinput.readByte());
													cstats.setMagicAttack(dinput.readShort());
													cstats.setMagicDefense(dinput.readShort());
												}
												// Non-type-7 entries get plain BaseStats; both kinds
												// then receive the common fields read above.
												if (stats == null) stats = new BaseStats();
												stats.setWidth(id);
												stats.setName(name);
												stats.setText(path);
												stats.setType(type);
												stats.setRank((byte) rank);
												stats.setMp(mp);
												stats.setStar((byte) star);
												stats.setSp(sp);
												stats.setBaseAtk(baseAtk);
												stats.setSex(sex);
												stats.setMaxSp(maxSp);
												stats.setBaseDef(baseDef);
												stats.setElement(element);
												stats.setDescription(descp);
												stats.setLocked(massive);
												stats.loadFont();
												items.addElement(stats);
											}
											// The cards are added only after every entry is
											// parsed, so a read failure partway through shows none
											// of them.
											PreviewDialog.this.previewPanel.showItems(items);
											break;
										case 1:
											Fonts.broadcastMessage("副本不存在", 2);
											break;
										case 2:
											Fonts.broadcastMessage("奖励宝箱不存在", 2);
											break;
										}
									}
									dinput.close();
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	}
}
