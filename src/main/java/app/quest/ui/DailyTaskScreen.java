/*
 * Shows the daily task list and carries its whole server exchange over one command. Every request
 * is sent as byte -73, which is 183 unsigned and matches the id ServerPacketHandler registers. A
 * sub-command byte picks the action, and the first byte of each reply picks the branch.
 * Sub-command 3 loads the list, and 4 with a task name fetches that task's details into a
 * RewardPanel whose SaveCallback sends 5 to accept it. The reset flow chains 0, 1 and 2 through
 * ResetButton and ResetDialog. Input reaches TaskPanel only after draw has dropped the loading
 * view, which happens once the list has arrived.
 */
package app.quest.ui;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.model.Guide;
import app.model.Session;
import app.ui.listener3.Callback;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.frame.ProgressBar;
import game.stats.BaseStats;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class DailyTaskScreen extends Component {

	/**
	 * Set when a row is chosen and read by SaveCallback, so accepting applies to the last task
	 * whose details were requested.
	 */
	private TaskInfo selectedTask;

	/**
	 * Written by the reply handler after the list is loaded; draw reads it to drop the loading
	 * view.
	 */
	private boolean listLoaded;

	private ResetButton resetButton = new ResetButton();

	private TaskPanel taskPanel = new TaskPanel();

	private ResetDialog resetDialog = new ResetDialog();

	private LoadingAnimation loadingView = new LoadingAnimation();

	public DailyTaskScreen() {
		// The handler is registered before the list request is sent, so the first reply is caught.
		GameMain.screenFont.registerHandler(new ServerPacketHandler());
		try {
			GameMain.screenFont.sendCommandWithValue((byte) -73, (byte) 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once the loading view is null it is never recreated, so later list reloads show no animation
	 * and input stays enabled.
	 */
	private void releaseLoadingView() {
		if (loadingView != null && listLoaded) {
			loadingView = null;
		}
	}

	private void closeScreen() {
		GameMain.removeScreen(this);
	}

	@Override
	public void onRemoved() {
		if (taskPanel != null) {
			taskPanel.dispose();
		}
	}

	@Override
	public void press(int x, int y) {
		// Input is ignored while loading, and presses outside the panel are ignored too.
		if (loadingView == null && taskPanel.isInside(x, y)) {
			taskPanel.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
		// The panel is drawn first so the animation overlays it.
		taskPanel.draw(g);
		releaseLoadingView();
		if (loadingView != null) {
			loadingView.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if (loadingView == null) {
			taskPanel.release(x, y);
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (loadingView == null) {
			taskPanel.onReleased(x, y);
		}
	}

	private class SaveCallback implements Callback {

		@Override
		public void onAction() {
			// Nothing is sent until a task has been selected.
			if (selectedTask != null) {
				try {
					Fonts.showWaitScreen();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ExtendedDataOutput dos = new ExtendedDataOutput(bos);
					// The payload is sub-command 5 followed by the task name, and the result comes
					// back in branch 5.
					dos.writeByte(5);
					dos.writeUTF(selectedTask.getName());
					byte[] buf = bos.toByteArray();
					bos.close();
					dos.close();
					GameMain.screenFont.sendCommandWithData((byte) -73, buf);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Handles the daily task messages from the server.
	 *
	 */
	private class ServerPacketHandler implements MessageHandler {

		/**
		 *
		 * Gets the packet id
		 *
		 * @return String
		 */
		@Override
		public String prepare() {
			// 183 equals (byte) -73 read as unsigned (-73 + 256), which is the id every request
			// here uses.
			return String.valueOf(183);
		}

		/**
		 *
		 * Handles incoming data from the server.
		 *
		 * @param bis an instance of <code>ByteArrayInputStream</code> class
		 */
		@Override
		public void handle(ByteArrayInputStream bis) {
			// Every reply clears the wait screen that the requests show.
			Fonts.hideWaitScreen();
			try {
				ExtendedDataInput dis = new ExtendedDataInput(bis);
				switch (dis.readByte()) {
				case 0:
					// Reset step one stores the cost from reply 0, then sends sub-command 1 to ask
					// for the remaining count.
					int gemCost = dis.readInt();
					resetDialog.setGemCost(gemCost);
					Fonts.hideWaitScreen();
					// A second request (sub-command 1) fetches the remaining resets; its reply
					// shows the dialog.
					GameMain.screenFont.sendCommandWithValue((byte) -73, (byte) 1);
					break;
				case 1:
					byte remainingResets = dis.readByte();
					resetDialog.setRemainingResets(remainingResets);
					// Reset step two centres the dialog at half the screen width and height, with
					// the remaining count set, and pushes it. Confirming the dialog sends
					// sub-command 2.
					resetDialog.place(GameCanvas.screenWidth >> 1,
							GameCanvas.screenHeight >> 1, 3);
					GameMain.pushScreen(resetDialog);
					break;
				case 2:
					// In the reset result, code 0 reloads the list with sub-command 3 and code 2
					// opens a recharge screen. Code 1 and any other code only show a message.
					switch (dis.readByte()) {
					case 0:
						Fonts.hideWaitScreen();
						GameMain.screenFont.sendCommandWithValue((byte) -73, (byte) 3);
						break;
					case 1:
						Fonts.broadcastMessage("当日重置次数已耗尽", 2);
						break;
					case 2:
						GameMain.pushScreen(new RechargeScreen(1));
						break;
					default:
						Fonts.broadcastMessage("未知错误", 2);
						break;
					}
					break;
				case 3:
					Vector kinds = new Vector();
					// The task count is a full int, while each level is an unsigned byte in
					// 0..255.
					int count = dis.readInt();
					for (int i = 0; i < count; i++) {
						TaskInfo task = new TaskInfo();
						task.setName(dis.readUTF());
						task.setDescription(dis.readUTF());
						task.setLevel(dis.readByte() & 0xff);
						kinds.addElement(task);
					}
					taskPanel.loadTasks(kinds);
					// Set after loadTasks, so the loading view drops only once the grid has
					// received the list.
					listLoaded = true;
					break;
				case 4:
					// A leading status of 0 means the details follow. Any other value shows an
					// error message and nothing more is read.
					if (dis.readByte() == 0) {
						Guide guide = new Guide();
						// The fields below use the same order and record layouts as the reply
						// parsed in DailyTaskLoader, with the revision fixed at 1 here.
						guide.setRevision((byte) 1);
						guide.setKind(dis.readByte());
						guide.setFlags(dis.readByte());
						guide.setTotal(dis.readInt());
						guide.setSubtitle(dis.readUTF());
						guide.setAuthor(dis.readUTF());
						guide.setUrl(dis.readUTF());
						guide.setIconUrl(dis.readUTF());
						guide.setMaxItems((int) dis.readByte());
						guide.setLocked(dis.readBoolean());
						guide.setHidden(dis.readBoolean());

						guide.setStartIndex(dis.readInt());
						guide.setEndIndex(dis.readInt());
						guide.setCurrentIndex(dis.readInt());
						guide.setSelectedIndex(dis.readInt());
						guide.setNote(dis.readUTF());

						guide.secondaryItems = new BaseStats[dis.readByte()];
						for (int i = 0; i < guide.secondaryItems.length; i++) {
							BaseStats def = new BaseStats();
							def.setMp(dis.readInt());
							def.setSex(dis.readByte());
							def.setText(dis.readUTF());
							def.setMaxExp(dis.readInt());
							def.setStar(dis.readByte());
							def.setIconId(dis.readByte() & 0xff);
							def.setBaseDef(dis.readByte() & 0xff);
							def.loadFont();
							guide.secondaryItems[i] = def;
						}
						guide.primaryItems = new BaseStats[dis.readByte()];
						for (int i = 0; i < guide.primaryItems.length; i++) {
							BaseStats def = new BaseStats();
							def.setMp(dis.readInt());
							def.setSex(dis.readByte());
							def.setText(dis.readUTF());
							def.setMaxExp(dis.readInt());
							def.setStar(dis.readByte());
							def.setIconId(dis.readByte() & 0xff);
							def.setBaseDef(dis.readByte() & 0xff);
							def.loadFont();
							guide.primaryItems[i] = def;
						}

						switch (guide.getFlags()) {
						case 1:
							Session session = new Session();
							session.setToken(dis.readUTF());
							session.setActive(true);
							session.setTotal(1);
							if (dis.readBoolean()) {
								session.setElapsed(session.getTotal());
							}
							guide.records.addElement(session);
							break;
						case 2:
							session = new Session();
							session.setToken(dis.readUTF());
							session.setTotal(1);
							session.setElapsed(dis.readBoolean() ? session.getTotal() : 0);
							session.setActive(true);
							guide.records.addElement(session);
							break;
						case 3:
							int k = dis.readByte();
							for (int m = 0; m < k; m++) {
								session = new Session();
								StringBuffer buf = new StringBuffer();
								buf.append(dis.readUTF());
								buf.append(dis.readUTF());
								session.setToken(buf.toString());
								session.setTotal(dis.readByte() & 0xff);
								session.setElapsed(dis.readByte() & 0xff);
								session.setActive(true);
								guide.records.addElement(session);
							}
							break;
						case 4:
							k = dis.readByte();
							for (int m = 0; m < k; m++) {
								session = new Session();
								session.setToken(dis.readUTF());
								dis.readInt();
								session.setTotal(dis.readInt());
								session.setElapsed(dis.readInt());
								guide.records.addElement(session);
							}
							break;
						case 5:
							session = new Session();
							session.setToken(dis.readUTF());
							session.setElapsed(dis.readByte() & 0xff);
							session.setTotal(dis.readByte() & 0xff);
							if (dis.readBoolean()) {
								session.setElapsed(session.getTotal());
							}
							guide.records.addElement(session);
							break;
						}

						RewardPanel rewardPanel = new RewardPanel(guide);
						// The callback makes the panel's accept action send sub-command 5 for
						// selectedTask.
						rewardPanel.setCallback(new SaveCallback());
						GameMain.pushScreen(rewardPanel);
					} else {
						Fonts.broadcastMessage("任务信息错误", 2);
					}
					break;
				case 5:
					switch (dis.readByte()) {
					case 0:
						Fonts.hideWaitScreen();
						// On success the list is requested again, so it reflects the accepted
						// task.
						GameMain.screenFont.sendCommandWithValue((byte) -73, (byte) 3);
						Fonts.broadcastMessage("接受成功！", 2);
						break;
					default:
						Fonts.broadcastMessage("接受失败！", 2);
						break;
					}
					break;
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * Panel that lists the daily tasks.
	 *
	 */
	private class TaskPanel extends ItemPanel {

		private TaskListView taskList;

		public TaskPanel() {
			// The panel is placed at x 8 and half the screen height, 480 wide, with a height
			// argument of screenHeight - 72; on a 480-pixel-high screen that is 408.
			super(8,
					GameCanvas.screenHeight >> 1,
					480,
					GameCanvas.screenHeight - 72,
					6);
			// The list is 64 narrower and 92 shorter than the panel.
			this.taskList = new TaskListView(
					super.getWidth() - 64,
					super.getHeight() - 92);
			Image background = loadImage("rect13.png", 5);
			super.rebuildFrame(background);
			super.setRightPanel(taskList);
			TextLabel panelTitle = new TextLabel(Fonts.fontSize24, "● 每日任务");
			panelTitle.setBaseColor(0xffffff);
			super.setLeftPanel(panelTitle);
			super.addItem(new CloseButton());
			super.addItem(resetButton);
		}

		/**
		 * Sets the tasks in the task list.
		 * @param tasks the tasks to add to the task list
		 */
		public void loadTasks(Vector tasks) {
			// resetScroll runs before the new items are added, each time a list reply arrives.
			this.taskList.resetScroll();
			this.taskList.addTaskItems(tasks);
		}

		private class TaskListView extends Sprite {

			private Image background;

			private TaskGrid taskGrid;

			public TaskListView(int width, int height) {
				super.setRect(super.posX,
						super.posY,
						width,
						height,
						super.alignment);
				// One background image, sized to the view's width, is shared by every TaskItem.
				ProgressBar container = new ProgressBar(loadImage("rect3.png", 5),
						super.getWidth());
				this.background = container.getImage();
				this.taskGrid = new TaskGrid(width, height);
			}

			@Override
			public void press(int x, int y) {
				if (taskGrid.isInside(x, y)) {
					taskGrid.press(x, y);
				}
			}

			public void addTaskItems(Vector tasks) {
				for (int i = 0; i < tasks.size(); i++) {
					TaskInfo task = (TaskInfo) tasks.elementAt(i);
					// Each TaskInfo is wrapped in a TaskItem and passed to the overload of the
					// grid's draw that takes an item.
					this.taskGrid.draw(new TaskItem(background, task));
				}
			}

			@Override
			public void draw(Graphics g) {
				// The grid is re-placed on every draw, so it follows the view if the view moves.
				taskGrid.place(super.getPosX(), super.getPosY(), 3);
				taskGrid.draw(g);
			}

			@Override
			public void release(int x, int y) {
				taskGrid.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				taskGrid.onReleased(x, y);
			}

			public void resetScroll() {
				this.taskGrid.invalidateAll();
			}

			@Override
			protected void onDetach() {
				if (taskGrid != null) {
					taskGrid.dispose();
				}
			}

			private class TaskGrid extends ListSprite {

				private TaskItem selectedItem;

				private TimedBar scrollBar;

				public TaskGrid(int width, int height) {
					super(width, height);
					// The scroll bar is 24 shorter than the grid.
					this.scrollBar = new TimedBar(super.getHeight() - 24);
				}

				private void selectTask(TaskInfo task) {
					// The task is stored for SaveCallback before sub-command 4 is sent with its
					// name; the details come back in branch 4.
					selectedTask = task;
					try {
						Fonts.showWaitScreen();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ExtendedDataOutput dos = new ExtendedDataOutput(bos);
						dos.writeByte(4);
						dos.writeUTF(task.getName());
						byte[] buf = bos.toByteArray();
						bos.close();
						dos.close();
						GameMain.screenFont.sendCommandWithData((byte) -73, buf);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void press(int x, int y) {
					super.press(x, y);
					// The item that setCount returns for the point is marked pressed and kept for
					// the release only when isScrolling() holds after the base press.
					if (super.isScrolling()) {
						TaskItem item = (TaskItem) super.setCount(x, y);
						if (item != null) {
							item.setPressed(true);
							this.selectedItem = item;
						}
					}
				}

				@Override
				public void draw(Graphics g) {
					super.draw(g);
					// The scroll bar sits 8 to the right of the grid and is drawn only when
					// getScrollOffset() is false.
					if (!super.getScrollOffset()) {
						this.scrollBar.place(super.getRight() + 8, super.getPosY(), 6);
						this.scrollBar.adjust(super.getTop(),
								super.getHeadItem().getTop(),
								super.getOffset(),
								super.getHeight(),
								super.getContentHeight());
						this.scrollBar.draw(g);
					}
				}

				@Override
				public void release(int x, int y) {
					super.release(x, y);
					// A row is selected only when setHGap(y) is false, the item is in its
					// getNormalImage() state and the point is still inside it. The pressed mark is
					// cleared in either case.
					if (!super.setHGap(y) && this.selectedItem != null) {
						if (this.selectedItem.getNormalImage() && this.selectedItem.isInside(x, y)) {
							SoundEffects.playSound((byte) 4, 1);
							if (this.selectedItem.getInfo() != null) {
								selectTask(this.selectedItem.getInfo());
							}
						}
						this.selectedItem.setPressed(false);
					}
				}

				@Override
				public void onReleased(int x, int y) {
					super.onReleased(x, y);
					// This path clears the pressed mark in the opposite setHGap case, and
					// isScrolling() starts the scroll bar timer.
					if (super.setHGap(y) && this.selectedItem != null) {
						this.selectedItem.setPressed(false);
					}
					if (super.isScrolling()) {
						this.scrollBar.start();
					}
				}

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
				// Closing only removes the screen; onRemoved then disposes the panel.
				closeScreen();
			}

		}

	}

	private class TaskItem extends ListItem {

		private TaskInfo info;

		private ImageLayer view;

		private TextLabel titleLabel;

		private TextLabel levelLabel;

		public TaskItem(Image image, TaskInfo info) {
			this.info = info;
			this.view = new ImageLayer(image);
			// Both labels take their colour from getRight(), the raw level. The level label shows
			// five levels either side of the task level, clamped at 1; for example, level 3 gives
			// Lv.1 - Lv.8 and level 20 gives Lv.15 - Lv.25.
			this.titleLabel = new TextLabel(Fonts.fontSize18,
					new StringBuffer()
							.append('¤')
							.append(Fonts.getLevelColor(info.getRight()))
							.append(info.getDescription())
							.toString());
			this.titleLabel.setBaseColor(0xffffff);
			this.levelLabel = new TextLabel(Fonts.fontSize18,
					new StringBuffer()
							.append('¤')
							.append(Fonts.getLevelColor(info.getRight()))
							.append("Lv.")
							.append(info.getMinLevel())
							.append(" - Lv.")
							.append(info.getMaxLevel())
							.toString());
			this.levelLabel.setBaseColor(0xffffff);
			// Each row is 8 wider and 3 taller than the background image.
			super.setRect(super.posX,
					super.posY,
					image.getWidth() + 8,
					image.getHeight() + 3,
					super.alignment);
		}

		@Override
		public void draw(Graphics g) {
			// When getNormalImage() is true the image shifts one pixel right and down, and the
			// labels follow because they are placed relative to the image.
			if (super.getNormalImage()) {
				this.view.place(getPosX() + 1, getPosY() + 1, 3);
			} else {
				this.view.place(getPosX(), getPosY(), 3);
			}
			this.view.draw(g);
			this.titleLabel.place(view.getLeft() + 16, view.getPosY() - 2, 6);
			this.titleLabel.draw(g);
			this.levelLabel.place(titleLabel.getRight() + 24, titleLabel.getBottom(), 36);
			this.levelLabel.draw(g);
		}

		public TaskInfo getInfo() {
			return this.info;
		}

	}

	private class ResetButton extends FrameButton {

		@Override
		public Image loadIcon() {
			return loadImage("word_reset.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			try {
				// Starts the reset flow: sub-command 0 asks for the gem cost, which comes back in
				// branch 0.
				GameMain.screenFont.sendCommandWithValue((byte) -73, (byte) 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 *
	 * Asks whether the daily tasks should be reset for gems.
	 *
	 * @see BaseQuestScreen
	 */
	private class ResetDialog extends BaseQuestScreen {

		private int gemCost;

		private int remainingResets;

		public void setGemCost(int gemCost) {
			this.gemCost = gemCost;
		}

		@Override
		protected String getTitle() {
			// The text joins the cost part and the remaining-resets part with '$'. Both values
			// come from the most recent replies 0 and 1.
			return new StringBuffer()
					.append("重置需")
					.append("¤6666cc")
					.append(gemCost + "宝石")
					.append("¤ffffff")
					.append("，需要重置吗？")
					.append('$')
					.append("今日还可重置")
					.append("¤ffff00")
					.append(remainingResets)
					.append("¤ffffff")
					.append("次！")
					.toString();
		}

		public void setRemainingResets(int remainingResets) {
			this.remainingResets = remainingResets;
		}

		@Override
		protected void getRight() {
			// Confirming closes the dialog first and then sends sub-command 2; the result comes
			// back in branch 2.
			GameMain.removeScreen(this);
			Fonts.showWaitScreen();
			try {
				GameMain.screenFont.sendCommandWithValue((byte) -73, (byte) 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onDetach() {
			GameMain.removeScreen(this);
		}

	}

	private class TaskInfo {

		private String name;

		private String description;

		/**
		 * The raw unsigned level, 0..255, taken from the list reply.
		 */
		private int level;

		public TaskInfo() {

		}

		public String getDescription() {
			return this.description;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getMinLevel() {
			// Clamped so the level band never starts below 1.
			return Math.max(1, level - 5);
		}

		public int getMaxLevel() {
			return (level + 5);
		}

		public int getRight() {
			return this.level;
		}

	}

}
