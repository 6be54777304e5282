/*
 * Shows a seven-day event panel with a tab per day, a paged list of task rows for the selected
 * day, and buttons that claim rewards, list reward items, show help text or jump to other game
 * screens. Every server exchange follows one pattern: register a MessageHandler keyed by the
 * decimal string of 0xCC, send a packet on 0xCC whose first byte is a sub-command (0 day list, 2
 * goto task, 3 task reward, 4 daily reward, 5 seven-day reward), and have the handler unregister
 * itself on the first reply. The reply's first byte echoes the sub-command. TaskListLoader turns a
 * day reply into DayTask objects and passes them to TaskView.showTasks, which rebuilds the rows.
 * Fighter forwards press only to a panel under the point, but forwards release and onReleased to
 * every child.
 */
package app.renlevel;

import app.audio.SoundEffects;
import app.battle.deploy.ExpeditionScreen;
import app.boss.BossScreen;
import app.career.ui.RunePanel;
import app.battle6.EffectTable;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.Interpolator;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.data2.ClassPalette;
import app.engine.Component;
import app.engine.GameCanvas;
import app.extra.notice.ui.NoticeScreen;
import app.forge.scene.ForgeScreen2;
import app.game4.GameMain;
import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import app.map.BattleScene;
import app.model.Channel;
import app.model.ExtendedConfig;
import app.recharge.RechargeScreen2;
import app.shop.tournament.MainScene;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.LabelButton;
import app.ui.dialog.card.LevelCard;
import app.ui.frame.ProgressBar;
import app.ui.functionmenu.battle.BattlePanel;
import app.ui.menu2.Stepper;
import app.ui.widget.button.ButtonBase;
import app.ui2.DraggableWindow;
import game.shop.ShopScreen;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import game.ui.panel2.BossCodexView;
import game.ui.panel2.DungeonScreen;
import game.ui.panel2.FriendScreen;
import game.ui.panel2.MercenaryInfoPage;
import game.ui.panel2.MercenaryListPanel;
import d.l.management.ManagementPanel;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.BytePairCommand27;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class Fighter extends Component {
	/**
	 * Indexed by task id in TaskRow.bind. An unfinished task whose entry is 1 gets a GotoButton
	 * instead of an "in progress" label. The table holds 84 entries, for ids 0 through 83.
	 */
	private final byte[] flags = {0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 
			1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 0, 1, 1, 0, 0,
			0, 0, 0, 0, 0, 1, 1,
			0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1, 1,
			0, 1, 0, 0, 1, 0, 1,
			1, 0, 1, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1};

	/**
	 * Lets a DayTask replace the default per-task reward request. DailyClaimHandler and
	 * SevenDayClaimHandler implement it, and each receives the row so it can switch the row to
	 * "achieved" on success.
	 */
	private interface ClaimHandler{
		void onClaim(TaskView.TaskRowList.TaskRow taskRow);
	}
	
	/**
	 * Holds one row's data as parsed by TaskListLoader. current and total drive the progress text.
	 * items holds BaseStats records shown in the reward list. config is set only on the seven-day
	 * summary task.
	 */
	private class DayTask{
		public int id;
		public int current;
		public int total;
		/**
		 * Counted by TaskListLoader to fill in the progress of the synthetic daily task.
		 */
		public boolean completed;
		/**
		 * Read in bind. Once progress is complete, false shows a claim button and true shows the
		 * achieved label.
		 */
		public boolean claimable;
		/**
		 * A non-null config makes bind pick a JumpButton instead of a ClaimButton for the row.
		 */
		public ExtendedConfig config;
		/**
		 * When set, GetRewardButton delegates to this handler instead of sending the per-task
		 * reward request.
		 */
		public ClaimHandler handler;
		public String title = "";
		public Vector items = new Vector();
		
		public DayTask() {
		}
	}
	
//*************主容器**************//
	private class RenleVelPanel extends ItemPanel {
		private TaskView view;
		
		/**
		 * Builds a 904 by 480 frame with a close button, the title on the left and the task view
		 * on the right. The view field is reached later by TaskListLoader to show the parsed
		 * tasks.
		 */
		public RenleVelPanel() {
			super(904, 480);
			this.setBackground(loadImage("line8.png", 5));
			this.addItem(new CloseButton());
			view = new TaskView();
			this.setLeftPanel(new TitleSprite());
			this.setRightPanel(view);
		}
	}
	
	private class TitleSprite extends Sprite {
		private TextLabel label;

		public TitleSprite() {
			label = new TextLabel(Fonts.fontSize24, "●  七日嘉年华");
			label.setBaseColor(0xFAFFF0);
			setRect(posX, posY, label.getWidth(), label.getHeight(), alignment);
		}

		@Override
		public void draw(Graphics g) {
			label.place(getPosX(), getPosY(), 3);
			label.draw(g);
		}
		
	}
	
	/**
	 * Arranges the day tabs on the left, the task rows on the right, and a pager under the tabs.
	 * It routes presses to the one child that contains the point.
	 */
	private class TaskView extends Sprite {
		private TextLabel timeLabel;
		private DayTabs dayTabs;
		private TaskRowList rowList;
		private TaskPager pager;
		
		public TaskView() {
			super();
			setRect(posX, posY, 880, 376, alignment);
			// The tabs are 64 pixels shorter than the view, which leaves room for the pager placed
			// near the bottom.
			dayTabs = new DayTabs(240, getHeight() - 64);
			rowList = new TaskRowList();
			pager = new TaskPager();
		}
		
		@Override
		public void press(int vx, int vy) {
			if (dayTabs.isInside(vx, vy)) {
				dayTabs.press(vx, vy);
			} else if (rowList.isInside(vx, vy)) {
				rowList.press(vx, vy);
			} else if (pager.isInside(vx, vy)) {
				pager.press(vx, vy);
			}
		}
		
		/**
		 * Only the difference endTime minus startTime is shown, clamped at zero so a reversed pair
		 * displays a zero duration. Passing the tasks resets the list to its first page.
		 */
		public void showTasks(long startTime, long endTime, Vector tasks) {
			timeLabel = new TextLabel(Fonts.fontSize20, "引导任务剩余时间：" + Interpolator.formatDuration(Math.max(0, endTime - startTime)));
			timeLabel.setBaseColor(0xFFFFFF);
			rowList.setRows(tasks);
		}
		
		@Override
		public void draw(Graphics g) {
			dayTabs.place(getLeft(), getTop(), 20);
			dayTabs.draw(g);
			rowList.place(getRight(), getTop(), 24);
			rowList.draw(g);
			pager.place(dayTabs.getPosX(), getBottom() - 16, 33);
			pager.draw(g);
			// The time label exists only after the first day reply arrives, so nothing is drawn
			// before then.
			if (timeLabel != null) {
				timeLabel.place(getPosX() - 128, getTop() - 24, 36);
				timeLabel.draw(g);
			}
		}
		
		@Override
		public void release(int vx, int vy) {
			// Release goes to every child, not just the one under the point, so a child pressed
			// earlier can clear its selected state even if the pointer moved away.
			dayTabs.release(vx, vy);
			rowList.release(vx, vy);
			pager.release(vx, vy);
		}
		
		@Override
		public void onReleased(int vx, int vy) {
			dayTabs.onReleased(vx, vy);
			rowList.onReleased(vx, vy);
			pager.onReleased(vx, vy);
		}
		
		/**
		 * Shows the current day's tasks five at a time, starting from row 0 whenever setRows is
		 * called. rows must be set by setRows before any paging call, since rebuildPage and the
		 * page methods read rows.size().
		 */
		private class TaskRowList extends Sprite {
			private Vector rows;
			private int page;
			private final byte pageSize = 5;
			private Vector rowViews;
			
			public TaskRowList() {
				super();
				setRect(posX, posY, 624, 376, alignment);
				rowViews = new Vector();
			}
			
			/**
			 * Rebuilds the row views for the current page from scratch. With 12 rows and page 2,
			 * the start index is 10 and the end is 10 + min(5, 12 - 10) = 12, so two rows are
			 * built. Every row shares the image held in the outer background field.
			 */
			private void rebuildPage() {
				rowViews.removeAllElements();
				int endIndex = page * pageSize + Math.min(pageSize, rows.size() - page * pageSize);
				for (int i = page * pageSize; i < endIndex; i++) {
					TaskRow taskRow = new TaskRow(Fighter.this.background);
					taskRow.bind((DayTask)rows.elementAt(i));
					rowViews.addElement(taskRow);
				}
			}
			
			@Override
			public void press(int vx, int vy) {
				for (int i = 0; i < rowViews.size(); i++) {
					TaskRow taskRow = (TaskRow) rowViews.elementAt(i);
					if (taskRow.isInside(vx, vy)) {
						taskRow.press(vx, vy);
					}
				}
			}
			
			public void setRows(Vector rows) {
				this.rows = rows;
				this.page = 0;
				rebuildPage();
			}
			
			@Override
			public void draw(Graphics g) {
				for (int i = 0; i < rowViews.size(); i++) {
					TaskRow taskRow = (TaskRow) rowViews.elementAt(i);
					// Rows are stacked 76 pixels apart, starting at the top of the list.
					taskRow.place(getPosX(), getTop() + i * 76, 17);
					taskRow.draw(g);
				}
			}
			
			@Override
			public void release(int vx, int vy) {
				for (int i = 0; i < rowViews.size(); i++) {
					TaskRow taskRow = (TaskRow) rowViews.elementAt(i);
					taskRow.release(vx, vy);
				}
			}
			
			/**
			 * One task line, showing its title, its progress, an action button (reward list or
			 * jump), an introduction button, and a status that is either a text label or a
			 * clickable button. bind must run before draw or press, because actionButton is
			 * created only in bind.
			 */
			private class TaskRow extends ListItem {
				private ImageLayer background;
				private TextLabel summaryLabel;
				private TextLabel progressLabel;
				private Sprite statusSprite;
				private Sprite actionButton;
				private ButtonBase introButton;
				private DayTask task;
				
				public TaskRow(Image bg) {
					super();
					this.background = new ImageLayer(bg);

					introButton = new IntroButton();
					
					setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
				}
				
				/**
				 * Called from the reward reply handlers on a success code. It turns the status
				 * into the green achieved label, which also stops the status from reacting as a
				 * button in press and release.
				 */
				private void showAchieved() {
					statusSprite = new TextLabel(Fonts.fontSize20, "已达成");
					((TextLabel) statusSprite).setBaseColor(0x00FF00);
				}
				
				@Override
				public void press(int vx, int vy) {
					// Only the two status button types take a press. Plain text labels are
					// ignored.
					if (statusSprite != null && statusSprite instanceof GetRewardButton 
							|| statusSprite instanceof GotoButton) {
						ButtonBase button = (ButtonBase)statusSprite;
						if (button.isInside(vx, vy)) {
							button.setSelected(true);
						}
					}
					if (actionButton.isInside(vx, vy) && actionButton instanceof ClaimButton) {
						((ClaimButton) actionButton).setSelected(true);
					} else if (actionButton.isInside(vx, vy) && actionButton instanceof JumpButton) {
						((JumpButton) actionButton).setSelected(true);
					} else if (introButton.isInside(vx, vy)) {
						introButton.setSelected(true);
					}
				}
				
				/**
				 * Picks every widget from the task's numbers. For example, current 3 and total 5
				 * builds the first color mark, then "3", then a white mark and "/5". Once current
				 * reaches total, the first mark switches to the second color.
				 */
				public void bind(DayTask task) {
					this.task = task;
					// a color mark followed by six hex digits sets the text color
					StringBuffer buf = new StringBuffer();
					if (task.current < task.total) {
						buf.append('\u00a4').append("cccccc");
					} else {
						buf.append('\u00a4').append("ffff00");
					}
					buf.append(task.current).append('\u00a4')
					.append("ffffff").append("/").append(task.total);
					progressLabel = new TextLabel(Fonts.fontSize20, buf.toString());
					progressLabel.setBaseColor(0xFFFFFF);
					summaryLabel = new TextLabel(Fonts.fontSize18, "· " + task.title);
					summaryLabel.setBaseColor(0xFAFFF0);
					
					if (task.config == null) {
						actionButton = new ClaimButton();
					} else {
						actionButton = new JumpButton();
					}
					
					// A total of 0 never counts as complete, so such a task falls through to the
					// in-progress branch. The seven-day task has id -1 and skips the flags lookup.
					if ((task.total > 0 && task.current >= task.total)) {
						if (!task.claimable) {
							statusSprite = new GetRewardButton();
						} else {
							statusSprite = new TextLabel(Fonts.fontSize20, "已达成");
							((TextLabel) statusSprite).setBaseColor(0x00FF00);
						}
					} else {
						if (task.id >= 0 && flags[task.id] == 1) {
							statusSprite = new GotoButton();
						} else {
							statusSprite = new TextLabel(Fonts.fontSize20, "进行中");
							((TextLabel) statusSprite).setBaseColor(0xFFFF00);
						}
					}
				}
				
				@Override
				public void draw(Graphics g) {
					// Every child is placed relative to the row or its background on each frame,
					// so rows can be moved freely by the list.
					background.place(getPosX(), getPosY(), 3);
					background.draw(g);

					if (progressLabel != null) {
						progressLabel.place(getRight() - 276, getBottom() - 16, 40);
						progressLabel.draw(g);
					}
					if (summaryLabel != null) {
						summaryLabel.place(getLeft() + 24, getTop() + 14, 20);
						summaryLabel.draw(g);
					}

					actionButton.place(background.getRight() - 200, background.getPosY() - 2, 10);
					actionButton.draw(g);
					introButton.place(getRight() - 152, getPosY() - 2, 3);
					introButton.draw(g);
					if (statusSprite != null) {
						statusSprite.place(getRight() - 64, getPosY() - 2, 3);
						statusSprite.draw(g);
					}
				}
				
				@Override
				public void release(int vx, int vy) {
					// The status button fires only if onNormalClick() is true and the release
					// lands inside it. Its selected state is cleared either way, so a press that
					// drifts away leaves no stuck highlight.
					if (statusSprite != null && statusSprite instanceof GetRewardButton 
							|| statusSprite instanceof GotoButton) {
						ButtonBase db = (ButtonBase)statusSprite;
						if (db.onNormalClick() && db.isInside(vx, vy)) {
							db.onClaim();
						}
						db.setSelected(false);
					}

					if (actionButton instanceof ClaimButton) {
						ClaimButton ab = (ClaimButton) actionButton;
						if (ab.onNormalClick() && ab.isInside(vx, vy)) {
							ab.onClaim();
						}
						ab.setSelected(false);
					} else if (actionButton instanceof JumpButton) {
						JumpButton ab = (JumpButton) actionButton;
						if (ab.onNormalClick() && ab.isInside(vx, vy)) {
							ab.onClaim();
						}
						ab.setSelected(false);
					}
					if (introButton.onNormalClick() && introButton.isInside(vx, vy)) {
						introButton.onClaim();
					}
					introButton.setSelected(false);
				}
				
				/**
				 * Claims a reward for the row. If the task carries its own handler, that handler
				 * sends the request. Otherwise a sub-command 3 packet with the task id as a short
				 * is sent, with id 0 used when no task is bound.
				 */
				private class GetRewardButton extends FrameButton {
					public GetRewardButton() {
					}

					@Override
					public Image loadIcon() {
						return loadImage("word_getreward.png", 7);
					}

					@Override
					public void onClaim() {
						SoundEffects.playSound((byte) 4, 1);
						if (task != null && task.handler != null) {
							task.handler.onClaim(TaskRow.this);
						} else {
							try {
								Fonts.showWaitScreen();
								// The handler is registered before the packet is sent, so a reply
								// that arrives quickly still finds it.
								GameMain.screenFont.registerHandler(new RewardResultHandler());
								PacketBuilder pb = new PacketBuilder();
								ExtendedDataOutput out = pb.getWriter();
								out.writeByte((byte) 3);
								if (task != null)
									out.writeShort((short) task.id);
								else
									out.writeShort((short) 0);
								pb.send((byte) 0xCC);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}

					/**
					 * Reads the sub-command 3 reply. Status 0 switches the row to achieved, and
					 * statuses 1 to 5 each show their own message. Any other first byte is
					 * ignored. The wait screen is hidden whether parsing succeeds or throws.
					 */
					private class RewardResultHandler implements MessageHandler {
						@Override
						public String prepare() {
							return "" + (0xCC);
						}

						@Override
						public void handle(ByteArrayInputStream stream) {
							GameMain.screenFont.unregisterHandler(this.prepare());
							try {
								ExtendedDataInput in = new ExtendedDataInput(
										stream);
								switch (in.readByte()) {
								case 3:
									switch (in.readByte()) {
									case 0:
										showAchieved();
										Fonts.broadcastMessage("领取成功，奖励已发送至邮箱！", 2);
										break;
									case 1:
										Fonts.broadcastMessage("已超过任务期限", 2);
										break;
									case 2:
										Fonts.broadcastMessage("任务编号错误", 2);
										break;
									case 3:
										Fonts.broadcastMessage("任务尚未完成", 2);
										break;
									case 4:
										Fonts.broadcastMessage("已经领取过奖励了", 2);
										break;
									case 5:
										Fonts.broadcastMessage("该奖励还不能领取", 2);
										break;
									default:
										Fonts.broadcastMessage("领取失败！", 2);
										break;
									}
									break;

								default:
									break;
								}

								in.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							Fonts.hideWaitScreen();

						}

					};
				}
				
				/**
				 * Shown for tasks without a config. Clicking it opens a RewardScreen that lists
				 * the task's items.
				 */
				private class ClaimButton extends ButtonBase {
					private ImageLayer background;
					private ImageLayer icon;
					
					public ClaimButton() {
						background = new ImageLayer(loadImage("block.png", 5));
						icon = new ImageLayer(loadImage("box_gold.png", 6));
						setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
					}
					
					@Override
					public void draw(Graphics g) {
						// Both background and icon shift one pixel right and down while
						// onNormalClick() returns true.
						if (onNormalClick()) {
							background.place(getPosX() + 1, getPosY() + 1, 3);
						} else {
							background.place(getPosX(), getPosY(), 3);
						}
						background.draw(g);
						icon.place(background.getPosX(), background.getPosY(), 3);
						icon.draw(g);
					}

					@Override
					public void onClaim() {
						SoundEffects.playSound((byte) 4, 1);
						if (task != null) {
							GameMain.pushScreen(new RewardScreen(task.items));
						}
					}
					
				}
				/**
				 * Shown for tasks with a config, which only the seven-day task has. Clicking it
				 * opens a MercenaryInfoPage built from that config.
				 */
				private class JumpButton extends ButtonBase {
					private ImageLayer background;
					private ImageLayer icon;
					
					public JumpButton() {
						background = new ImageLayer(loadImage("block.png", 5));
						Image img = null;
						try {
							// Loaded directly from assets rather than through loadImage. If
							// loading fails, the stack trace is printed and the ImageLayer is
							// built with null.
							img = Image.fromAsset("/res/r.png");
						} catch (Exception e) {
							e.printStackTrace();
						}
						icon = new ImageLayer(img);
						setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
					}
					
					@Override
					public void draw(Graphics g) {
						if (onNormalClick()) {
							background.place(getPosX() + 1, getPosY() + 1, 3);
						} else {
							background.place(getPosX(), getPosY(), 3);
						}
						background.draw(g);
						icon.place(background.getPosX() - 3, background.getPosY(), 3);
						icon.draw(g);
					}

					@Override
					public void onClaim() {
						SoundEffects.playSound((byte) 4, 1);
						if (task != null && task.config != null) {
							GameMain.pushScreen(new MercenaryInfoPage(task.config));
						}
					}
					
				}
				/**
				 * Opens a draggable window, two fifths of the screen in each direction, with the
				 * text stored under the task id's string. Nothing opens when the text map has no
				 * entry for that id.
				 */
				private class IntroButton extends FrameButton {
					public IntroButton() {}

					@Override
					public Image loadIcon() {
						return loadImage("word_introduction.png", 7);
					}

					@Override
					public void onClaim() {
						SoundEffects.playSound((byte) 4, 1);
						if (task != null) {
							String desc = texts
									.get(String.valueOf(task.id));
							if (desc != null) {
								GameMain.pushScreen(new DraggableWindow(desc,
										GameCanvas.screenWidth * 2 / 5, GameCanvas.screenHeight * 2 / 5));
							}
						}
					}
				}
				
				/**
				 * Appears only for unfinished tasks whose flags entry is 1. It hands the task id
				 * to openScreen, which either opens a screen or sends a goto request.
				 */
				private class GotoButton extends FrameButton {
					
					public GotoButton() {
					}

					@Override
					public Image loadIcon() {
						return loadImage("word_goto.png", 7);
					}

					@Override
					public void onClaim() {
						SoundEffects.playSound((byte) 4, 1);
						if (task != null) {
							openScreen(task.id);
						}
					}
				}
			}
			
			public int getPage() {
				return this.page;
			}
			
			/**
			 * Rounds up, so 12 rows give 3 pages and 10 rows give 2. With no rows set it reports
			 * 1.
			 */
			public int getPageCount() {
				return rows == null ? 1 : (rows.size() % pageSize == 0 ? rows.size() / pageSize : rows.size() / pageSize + 1);
			}
			
			public void prevPage() {
				if (this.page > 0) {
					this.page--;
				} else {
					// Wraps backward from the first page to the last page. With 12 rows, (12 - 1)
					// / 5 gives page 2.
					this.page = (rows.size() - 1) / pageSize;
				}
				rebuildPage();
			}
			
			public void nextPage() {
				// Wraps forward to page 0 when the next page would start at or past the end. From
				// page 2 of 12 rows, 3 * 5 = 15 is not below 12, so the page resets to 0.
				if ((page + 1) * pageSize < rows.size()) {
					this.page++;
				} else {
					this.page = 0;
				}
				rebuildPage();
			}
			
		}
		
		
//***************左侧标签页**************//
		private class DayTabs extends ListSprite {
			/**
			 * The tab currently chosen. Only one tab is selected at a time, and picking a
			 * different tab requests that day's tasks.
			 */
			private DayTab selected;
			
			public DayTabs(int w, int h) {
				super(w, h);
				buildTabs();
			}
			
			/**
			 * Adds seven tabs labeled with day numbers 1 to 7, selects the head item when nothing
			 * is selected, and sends the request for day 1. This runs from the constructor, so
			 * building the panel already starts the first server request.
			 */
			private void buildTabs() {
				for (int i = 0; i < 7; i++) {
					String text = "第" + DayTabs.this.dayName(i + 1) + "天";
					DayTab tab = new DayTab(text);
					this.draw(tab);
				}
				if (selected == null && !getScrollOffset()) {
					this.selected = (DayTab) this.getHeadItem();
					this.selected.setSelected(true);
				}
				requestDay(1);
			}
			
			/**
			 * Maps 1 to 7 to their Chinese numerals. Any other value yields an empty string.
			 */
			private String dayName(int day) {
				String s = null;
				switch (day) {
				case 1:
					s = "一";
					break;
				case 2:
					s = "二";
					break;
				case 3:
					s = "三";
					break;
				case 4:
					s = "四";
					break;
				case 5:
					s = "五";
					break;
				case 6:
					s = "六";
					break;
				case 7:
					s = "七";
					break;
				default:
					s = "";
					break;
				}
				return s;
			}
			
			@Override
			public void press(int vx, int vy) {
				super.press(vx, vy);
				// While isScrolling() is true, the tab under the point found by setCount is only
				// highlighted, not selected.
				if (this.isScrolling()) {
					DayTab tab = (DayTab) setCount(vx, vy);
					if (tab != null) {
						tab.setHighlighted(true);
					}
				}
			}
			
			@Override
			public void release(int vx, int vy) {
				super.release(vx, vy);
				// A new selection is made only when setHGap(vy) returns false and the tab under
				// the point is selectable and differs from the current one. The old tab is
				// deselected first. The day requested is the value setRightPanel returns for the
				// new tab, plus one.
				if (!setHGap(vy)) {
					DayTab tab = (DayTab) setCount(vx, vy);
					if (tab != null && tab.isSelectable() && selected != tab) {
						if (selected != null) {
							selected.setHighlighted(false);
							selected.setSelected(false);
						}
						tab.setSelected(true);
						selected = tab;
						requestDay(setRightPanel(selected) + 1);
					}
				}
				// Every tab's highlight is cleared after each release, whether or not the
				// selection changed.
				Vector tabs = clear();
				int size = tabs.size();
				for (int i = 0; i < size; i++) {
					DayTab tab = (DayTab) tabs.elementAt(i);
					tab.setHighlighted(false);
				}
			}
			
			@Override
			public void onReleased(int vx, int vy) {
				super.onReleased(vx, vy);
				if (setHGap(vy) && selected != null) {
					selected.setHighlighted(false);
				}
			}
			
			private class DayTab extends LabelButton {
				public DayTab(String text) {
					super(Fonts.fontSize20, text);
				}
			}
		}
	/**
	 * A stepper 208 wide whose buttons page the task list, with both directions wrapping around.
	 * It reads the current page and the page count straight from rowList.
	 */
	private class TaskPager extends Stepper {
		public TaskPager() {
			super(208);
		}
		
		@Override
		protected void onDecrement() {
			rowList.prevPage();
		}
		
		@Override
		protected void onIncrement() {
			rowList.nextPage();
		}
		
		@Override
		protected int getCurrentIndex() {
			return rowList.getPage();
		}
		
		@Override
		protected int getTotal() {
			return rowList.getPageCount();
		}
	}
	}

	/**
	 * Removes the whole event screen from the screen stack.
	 */
	private class CloseButton extends FrameButton {
		public CloseButton() {
		}

		@Override
		public Image loadIcon() {
			return loadImage("word_close.png", 7);
		}
	
		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			GameMain.removeScreen(Fighter.this);
		}
	}

//***********当日任务的领取奖励*****************//
	private class DailyClaimHandler implements ClaimHandler {
		/**
		 * The day number from the reply that built the daily task. It is sent back with the
		 * sub-command 4 claim.
		 */
		private byte day;

		public DailyClaimHandler(byte day) {
			this.day = day;
		}

		@Override
		public void onClaim(final TaskView.TaskRowList.TaskRow taskRow) {
			GameMain.screenFont.registerHandler(new MessageHandler() {
				@Override
				public String prepare() {
					return "" + (0xCC);
				}

				@Override
				public void handle(ByteArrayInputStream stream) {
					GameMain.screenFont.unregisterHandler(this.prepare());
					try {
						ExtendedDataInput in = new ExtendedDataInput(stream);
						switch (in.readByte()) {
						case 4:
							switch (in.readByte()) {
							case 0:
								taskRow.showAchieved();
								Fonts.broadcastMessage("领取成功，奖励已发送至邮箱！", 2);
								break;
							case 1:
								Fonts.broadcastMessage("已超过任务期限", 2);
								break;
							case 2:
								Fonts.broadcastMessage("日期错误", 2);
								break;
							case 3:
								Fonts.broadcastMessage("尚未完成当日任务", 2);
								break;
							case 4:
								Fonts.broadcastMessage("该奖励已领取", 2);
								break;
							case 5:
								Fonts.broadcastMessage("该奖励还不能领取", 2);
								break;
							default:
								Fonts.broadcastMessage("操作失败！", 2);
								break;
							}
							break;

						default:
							break;
						}

						in.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Fonts.hideWaitScreen();

				}

			});

			try {
				PacketBuilder pb = new PacketBuilder();
				ExtendedDataOutput out = pb.getWriter();
				out.writeByte((byte) 4);
				out.writeByte(day);
				pb.send((byte) 0xCC);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	private class SevenDayClaimHandler implements ClaimHandler {
		@Override
		public void onClaim(final TaskView.TaskRowList.TaskRow taskRow) {
			GameMain.screenFont.registerHandler(new MessageHandler() {
				@Override
				public String prepare() {
					return "" + (0xCC);
				}

				@Override
				public void handle(ByteArrayInputStream stream) {
					GameMain.screenFont.unregisterHandler(this.prepare());
					try {
						ExtendedDataInput in = new ExtendedDataInput(stream);
						switch (in.readByte()) {
						case 5:
							switch (in.readByte()) {
							case 0:
								taskRow.showAchieved();
								Fonts.broadcastMessage("领取成功，奖励已发送至邮箱！", 2);
								break;
							case 1:
								Fonts.broadcastMessage("已超过任务期限", 2);
								break;
							case 2:
								Fonts.broadcastMessage("任务类型错误", 2);
								break;
							case 3:
								Fonts.broadcastMessage("尚未完成七日任务", 2);
								break;
							case 4:
								Fonts.broadcastMessage("该奖励已领取", 2);
								break;
							case 5:
								Fonts.broadcastMessage("该奖励还不能领取", 2);
								break;
							default:
								Fonts.broadcastMessage("操作失败！", 2);
								break;
							}
							break;
						default:
							break;
						}
						in.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Fonts.hideWaitScreen();

				}

			});

			try {
				PacketBuilder pb = new PacketBuilder();
				ExtendedDataOutput out = pb.getWriter();
				out.writeByte((byte) 5);
				out.writeByte(1);
				pb.send((byte) 0xCC);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
//************请求当日任务列表*****************//
	private class TaskListLoader implements MessageHandler {
		@Override
		public String prepare() {
			return "" + (0xCC);
		}

		/**
		 * Parses a sub-command 0 reply in a fixed order that must match the sender byte for byte:
		 * the day, the start and end times, the task count, and then each task with its fields and
		 * item records. A type 7 item carries an extra stats block before the next item. Next
		 * comes the daily task's claimable flag and its items, and on day 7 a seven-day task
		 * block. A read failure anywhere drops the whole reply and shows nothing, and the wait
		 * screen is hidden either way.
		 */
		@Override
		public void handle(ByteArrayInputStream stream) {
			GameMain.screenFont.unregisterHandler(this.prepare());
			try {
				ExtendedDataInput in = new ExtendedDataInput(stream);
				switch (in.readByte()) {
				case 0:
					byte day = in.readByte();
					long startTime = in.readLong();
					long endTime = in.readLong();
					Vector tasks = new Vector();
					int count = in.readInt();
					for (int i = 0; i < count; i++) {
						DayTask task = new DayTask();
						task.id = in.readShort();
						task.title = in.readUTF();
						task.total = in.readInt();
						task.current = in.readInt();
						task.completed = in.readBoolean();
						task.claimable = in.readBoolean();

						int subCount = in.readInt();
						for (int j = 0; j < subCount; j++) {
							// load item and add to task's items vector
							int id = in.readInt();
							String text = in.readUTF();
							String name = in.readUTF();
							byte type = in.readByte();
							int sex = in.readByte() & 0xFF;
							int hp = in.readInt();
							int sp = in.readByte() & 0xFF;
							int att = in.readInt();
							byte def = in.readByte();
							byte mdf = in.readByte();
							short index = in.readShort();
							int level = in.readByte() & 0xFF;
							byte star = in.readByte();
							String info = in.readUTF();
							byte dmgType = in.readByte();

							BaseStats bs = null;
							if (type == 7) {
								CharacterStats s = new CharacterStats();
								s.setIceResist(in.readByte());
								s.setStars(in.readByte());
								s.setMoveSpeed(in.readShort());
								s.setAttackSpeed(in.readShort());
								s.setHitRate(in.readShort());
								s.setDodgeRate(in.readShort());
								s.setMinAttack(in.readShort());
								s.setMaxAttack(in.readShort());
								s.setDefense(in.readShort());
								s.setAccuracy(in.readShort());
								s.setEvasion(in.readShort());
								s.setCritRate(in.readShort());
								s.setCritDamage(in.readShort());
								s.setSpeed(in.readShort());
								s.setLuck(in.readShort());
								s.setResistance(in.readShort());
								s.setFireResist(in.readByte());
								s.setMagicAttack(in.readShort());
								s.setMagicDefense(in.readShort());

								bs = s;
							}

							if (bs == null)
								bs = new BaseStats();
							bs.setIconId(id);
							bs.setText(text);
							bs.setName(name);
							bs.setRank(type);
							bs.setSex((byte) sex);
							bs.setHp(hp);
							bs.setMaxHp(sp);
							bs.setMp(att);
							bs.setStar(def);
							bs.setSp(mdf);
							bs.setMaxSp(index);
							bs.setBaseAtk(level);
							bs.setMaxExp(star);
							bs.setDescription(info);
							bs.setBaseDef(dmgType);

							bs.loadFont();
							task.items.add(bs);
						}

						tasks.add(task);
					}

					// Counts completed tasks for the synthetic daily task. With 4 tasks of which 3
					// are completed, it shows progress 3/4.
					int completed = 0;
					for (int i = 0; i < tasks.size(); i++) {
						completed = ((DayTask) tasks.elementAt(i)).completed ? (completed + 1) : completed;
					}
					// create the daily task
					DayTask daliyTask = new DayTask();
					daliyTask.id = 0;
					daliyTask.title = "完成今日所有任务";
					daliyTask.total = tasks.size();
					daliyTask.current = completed;
					daliyTask.claimable = in.readBoolean();

					int itemCount = in.readInt();
					for (int j = 0; j < itemCount; j++) {
						// load items
						int id = in.readInt();
						String text = in.readUTF();
						String name = in.readUTF();
						byte type = in.readByte();
						int sex = in.readByte() & 0xFF;
						int hp = in.readInt();
						int rank = in.readByte() & 0xFF;
						int maxHp = in.readInt();
						byte star = in.readByte();
						byte element = in.readByte();
						short width = in.readShort();
						int maxLevel = in.readByte() & 0xFF;
						byte status = in.readByte();
						String description = in.readUTF();
						byte locked = in.readByte();

						BaseStats bs = null;
						if (type == 7) {
							CharacterStats s = new CharacterStats();
							s.setIceResist(in.readByte());
							s.setStars(in.readByte());
							s.setMoveSpeed(in.readShort());
							s.setAttackSpeed(in.readShort());
							s.setHitRate(in.readShort());
							s.setDodgeRate(in.readShort());
							s.setMinAttack(in.readShort());
							s.setMaxAttack(in.readShort());
							s.setDefense(in.readShort());
							s.setAccuracy(in.readShort());
							s.setEvasion(in.readShort());
							s.setCritRate(in.readShort());
							s.setCritDamage(in.readShort());
							s.setSpeed(in.readShort());
							s.setLuck(in.readShort());
							s.setResistance(in.readShort());
							s.setFireResist(in.readByte());
							s.setMagicAttack(in.readShort());
							s.setMagicDefense(in.readShort());
							
							bs = s;
						}
						if (bs == null)
							bs = new BaseStats();
						bs.setIconId(id);
						bs.setText(text);
						bs.setName(name);
						bs.setRank(type);
						bs.setSex((byte) sex);
						bs.setHp(hp);
						bs.setMaxHp(rank);
						bs.setMp(maxHp);
						bs.setStar(star);
						bs.setSp(element);
						bs.setMaxSp(width);
						bs.setBaseAtk(maxLevel);
						bs.setMaxExp(status);
						bs.setDescription(description);
						bs.setBaseDef(locked);

						bs.loadFont();
						daliyTask.items.add(bs);
					}
					daliyTask.handler = new DailyClaimHandler(day);
					tasks.add(daliyTask);
					
					// Only the day 7 reply carries the seven-day task. Its id of -1 selects the
					// fixed "-1" help text and skips the flags lookup.
					if (day == 7) {
						DayTask taskSeven = new DayTask();
						taskSeven.id = -1;
						taskSeven.title = "完成七日所有任务";
						taskSeven.total = in.readInt();
						taskSeven.current = in.readInt();
						taskSeven.claimable = in.readBoolean();
						ExtendedConfig missionCfg = new ExtendedConfig();
						missionCfg.setQuality(in.readInt());
						missionCfg.setFlags(in.readInt());
						missionCfg.setName(in.readUTF());
						// The array length comes from a signed byte, so a count above 127 would
						// arrive as a negative length.
						int[] eqs = new int[in.readByte()];
						for (int i = 0; i < eqs.length; i++) {
							eqs[i] = in.readInt();
						}
						missionCfg.setEqualizer(eqs);
						missionCfg.setContrast(in.readInt());
						missionCfg.setSaturation(in.readInt());
						missionCfg.setSharpness(in.readInt());
						missionCfg.setGamma(in.readInt());
						missionCfg.setHue(in.readInt());
						missionCfg.setVolume(in.readInt());
						missionCfg.setLanguage(in.readUTF());
						missionCfg.setFormat(ClassPalette.getIdByName(in.readUTF()));
						missionCfg.setAudioMode(in.readByte());
						missionCfg.setLineCount((int) in.readByte());
						missionCfg.setMaxConnections(in.readInt());
						missionCfg.setMinBufferMs(in.readInt());
						missionCfg.setCodecLevel(in.readInt());

						missionCfg.setPortNumber(in.readInt());
						missionCfg.setPollInterval(in.readInt());
						missionCfg.setRetryInterval(in.readInt());

						missionCfg.setGainLevel(in.readShort());
						missionCfg.setSliceWidth(in.readShort());
						missionCfg.setSliceCount(in.readShort());
						missionCfg.setSliceHeight(in.readShort());
						missionCfg.setTileOffset(in.readShort());
						missionCfg.setTileSpacing(in.readShort());
						missionCfg.setBrightness(in.readShort());
						missionCfg.setTileMargin((short)in.readInt());
						missionCfg.setBass((short)in.readInt());
						missionCfg.setTreble((short)in.readInt());
						missionCfg.setBalance((short)in.readInt());
						missionCfg.setFade((short)in.readInt());
						missionCfg.setReverb((short)in.readInt());
						missionCfg.setEcho((short)in.readInt());
						missionCfg.setChorus((short)in.readInt());
						missionCfg.setPitch((short)in.readInt());
						
						// Collects every Channel read below by its id's string, so the later
						// adjustment loop can find channels from any of the three lists.
						Hashtable channels = new Hashtable();
						byte channelCount = in.readByte();
						for (int i = 0; i < channelCount; i++) {
							short channelId = in.readShort();
							Channel channel = EffectTable.getSkill(channelId);
							channel.setEnabled(true);
							channels.put(String.valueOf(channelId), channel);
						}
						channelCount = in.readByte();
						for (int i = 0; i < channelCount; i++) {
							short channelId = in.readShort();
							Channel channel = EffectTable.getSkill(channelId);
							channel.setType(in.readByte());
							channel.setSize(in.readInt());
							channel.setCount(in.readInt());
							channel.setDepth((short) (in.readByte() & 0xFF));
							missionCfg.addChannel(channel);
							channels.put(String.valueOf(channelId), channel);
						}
						// Channels in this third list all get type 1 and go into the table. Those
						// with priority 7, 8 or 9 are left out of the config's channel list.
						short channelTotal = in.readShort();
						for (int i = 0; i < channelTotal; i++) {
							short channelId = in.readShort();
							Channel channel = EffectTable.getSkill(channelId);
							channel.setType((byte) 1);
							if (channel.getPriority() != 7
									&& channel.getPriority() != 8
									&& channel.getPriority() != 9) {
								missionCfg.addChannel(channel);
							}
							channels.put(String.valueOf(channelId), channel);
						}
						// Each entry adds a delta to a channel's type and sets its depth from an
						// unsigned byte. For example, type 1 plus delta 2 becomes 3. A channel not
						// seen before is fetched and stored, and it is added to the config only if
						// the config's list does not already hold it.
						byte strength = in.readByte();
						for (int i = 0; i < strength; i++) {
							short id = in.readShort();
							byte type = in.readByte();
							byte depth = in.readByte();
							Channel channel = (Channel) channels.get(String.valueOf(id));
							if (channel == null) {
								channel = EffectTable.getSkill(id);
								channels.put(String.valueOf(id), channel);
							}
							channel.setType((byte) (channel.getType() + type));
							channel.setDepth((short) (depth & 0xFF));
							if (missionCfg.getChannels().indexOf(channel) == -1) {
								missionCfg.addChannel(channel);
							}
						}

						missionCfg.setOffsetX(in.readShort());
						missionCfg.setOffsetY(in.readShort());
						missionCfg.setWidth(in.readShort());
						missionCfg.setHeight(in.readShort());
						missionCfg.setMarginLeft(in.readShort());
						missionCfg.setMarginTop(in.readShort());
						missionCfg.setLevel(in.readByte());
						missionCfg.setTempo(in.readInt());
						missionCfg.setBufferSize(in.readInt());
						missionCfg.setCacheSize(in.readInt());
						missionCfg.setDelay(in.readInt());
				        missionCfg.setKind(in.readByte());
						taskSeven.config = missionCfg;
						taskSeven.handler = new SevenDayClaimHandler();
						tasks.add(taskSeven);
					}
					// Replaces the rows shown and returns the list to page 0. A reply with any
					// first byte other than 0 leaves the view unchanged.
					mainPanel.view.showTasks(startTime, endTime, tasks);
					break;
				}
				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Fonts.hideWaitScreen();
		}

	}
//****流程函数**************************************//

	private Hashtable<String, String> texts = new Hashtable<String, String>();
	
	/**
	 * Row background image of width 608, created once and shared by every TaskRow built later.
	 */
	private Image background;
	
	private RenleVelPanel mainPanel;

	/**
	 * The help texts and the row background are prepared before the panel, because building the
	 * panel already sends the day 1 request whose reply creates rows.
	 */
	public Fighter() {
		loadTexts();
		background = new ProgressBar(ImageLoader.acquireImage("rect5.png", 5), 608).getImage();
		mainPanel = new RenleVelPanel();
	}
	
	/**
	 * Closes the event screen before pushing the target, so the target is not opened on top of it.
	 */
	private void open(Component c) {
		GameMain.removeScreen(this);
		GameMain.pushScreen(c);
	}
	
	/**
	 * Maps a task id to a destination screen. Some ids send a goto request instead of opening a
	 * screen, id 22 opens only for VIP players, and an unlisted id does nothing.
	 */
	private void openScreen(int type) {
		switch (type) {
		case 1:
			open(new ExpeditionScreen());
			break;
		case 2:
		case 3:
		case 14:
		case 15:
		case 33:
		case 34:
		case 40:
		case 42:
		case 50:
		case 66:
		case 70:
		case 75:
		case 76:
		case 77:
			requestTask(type);
			break;
		case 11:
		case 56:
			open(new BattlePanel(2));
			break;
		case 18:
		case 61:
		case 83:
			open(new BossScreen());
			break;
		case 19:
			open(new NoticeScreen());
			break;
		case 20:
			open(new BattlePanel(3));
			break;
		case 21:
		case 46:
			open(new BattlePanel(0));
			break;
		case 22:
			if (BattleScene.player.isVip()) {
				open(new ManagementPanel());
				break;
			}
			Fonts.broadcastMessage("您还不是VIP玩家，只有VIP玩家可以使用随身仓库", 2);
			break;
		case 24:
		case 25:
			open(new DungeonScreen());
			break;
		case 39:
			open(new RunePanel(3));
			break;
		case 41:
			open(new FriendScreen());
			break;
		case 43:
			open(new ForgeScreen2());
			break;
		case 55:
			open(new RechargeScreen2());
			break;
		case 58:
		case 81:
			open(new BossCodexView());
			break;
		case 63:
		case 69:
		case 79:
			open(new ShopScreen());
			break;
		case 64:
			open(new MainScene());
			break;
		case 71:
			open(new RunePanel(1));
			break;
		case 78:
			open(new MercenaryListPanel());
			break;
		default:
			break;
		}
	}
	/**
	 * Reads key=value lines from renlevel_explain.dat, skipping empty lines and lines starting
	 * with '#'. The value is everything after the first '=', so "5=a=b" stores key "5" with value
	 * "a=b". A line with no '=' throws inside substring and is skipped.
	 */
	private void loadTexts() {
		InputStream is = GameMain.openFileStream("renlevel_explain.dat");
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		// a line that fails to parse is skipped and reading goes on
		while (true) {
			try {
				String text = br.readLine();
				if (text == null) {
					break;
				}
				if (!text.equals("") && text.charAt(0) != '#') {
					String newText = new String(text.trim());
		        	String key = newText.substring(0, newText.indexOf('='));
		        	String value = newText.substring(newText.indexOf('=') + 1);
		        	this.texts.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Written after the file is read, so these two entries replace any file lines with keys
		// "0" or "-1".
		this.texts.put("0", "完成今日所有引导任务可获取丰厚奖品。");
		this.texts.put("-1", "完成七日所有引导任务可获取丰厚奖品。");
	}
	
	/**
	 * Sends sub-command 2 with the task id as a short. ResultHandler reports only failures, and
	 * status 0 shows nothing.
	 */
	private void requestTask(int taskID) {
		try {
			GameMain.screenFont.registerHandler(new ResultHandler());
			PacketBuilder pb = new PacketBuilder();
			ExtendedDataOutput out = pb.getWriter();
			out.writeByte((byte) 2);
			out.writeShort((short) taskID);
			pb.send((byte) 0xCC);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The wait screen is shown before the request and hidden by TaskListLoader when the reply
	 * arrives.
	 */
	private void requestDay(int day) {
		Fonts.showWaitScreen();
		try {
			GameMain.screenFont.registerHandler(new TaskListLoader());
			PacketBuilder pb = new PacketBuilder();
			ExtendedDataOutput out = pb.getWriter();
			out.writeByte((byte) 0);
			out.writeByte((byte) day);
			pb.send((byte)0xCC);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the sub-command 2 reply. Status 0 is silent, statuses 1, 2 and 4 have their own
	 * messages, and anything else shows a generic failure.
	 */
	private class ResultHandler implements MessageHandler{
		@Override
		public String prepare() {
			return "" + (0xCC);
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			GameMain.screenFont.unregisterHandler(this.prepare());

			try {
				ExtendedDataInput in = new ExtendedDataInput(stream);
				switch (in.readByte()) {
				case 2:
					switch (in.readByte()) {
					case 0:
						break;
					case 1:
						Fonts.broadcastMessage("已超过任务期限", 2);
						break;
					case 2:
						Fonts.broadcastMessage("任务编号错误", 2);
						break;
					case 4:
						Fonts.broadcastMessage("此任务已完成", 2);
						break;
					default:
						Fonts.broadcastMessage("操作失败！", 2);
						break;
					}
					break;

				default:
					break;
				}
				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Fonts.hideWaitScreen();
			
		}

	}
	
	@Override
	public void press(int vx, int vy) {
		if (mainPanel.isInside(vx, vy)) {
			mainPanel.press(vx, vy);
		}
	}

	@Override
	public void draw(Graphics g) {
		// The panel is re-centered every frame, so it follows changes to the screen size.
		mainPanel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		mainPanel.draw(g);
	}

	@Override
	public void release(int vx, int vy) {
		// Release and onReleased reach the panel without an inside test, so buttons can clear
		// their pressed state after a drag out.
		mainPanel.release(vx, vy);
	}

	@Override
	public void onReleased(int vx, int vy) {
		mainPanel.onReleased(vx, vy);
	}

	/**
	 * Pushed on top of the event screen to list one task's reward items as cards. Closing it
	 * removes only this screen.
	 */
	private class RewardScreen extends Component {
		private RewardPanel panel;

		public RewardScreen(Vector items) {
			panel = new RewardPanel();
			panel.setRewards(items);
		}

		@Override
		public void press(int vx, int vy) {
			if (panel.isInside(vx, vy)) {
				panel.press(vx, vy);
			}
		}

		@Override
		public void draw(Graphics g) {
			panel.draw(g);
		}

		@Override
		public void release(int vx, int vy) {
			panel.release(vx, vy);
		}

		@Override
		public void onReleased(int vx, int vy) {
			panel.onReleased(vx, vy);
		}

		private class RewardPanel extends ItemPanel {
			private RewardList list;

			public RewardPanel() {
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 224,
						3);
				super.rebuildFrame(loadImage("rect12.png", 5));
				super.addItem(new RewardCloseButton());
				TextLabel label = new TextLabel(Fonts.fontSize24, " ● 奖励一览表");
				label.setBaseColor(0xFFFFFF);
				super.setLeftPanel(label);
				list = new RewardList(getWidth() - 48, getHeight() - 96);
				super.setRightPanel(list);
			}

			/**
			 * Each item is expected to be a BaseStats, as TaskListLoader stores them. Every item
			 * becomes a LevelCard added to the list.
			 */
			public void setRewards(Vector items) {
				for (int i = 0; i < items.size(); i++) {
					LevelCard card = new LevelCard();
					card.bind((BaseStats) items.elementAt(i));
					list.draw((Sprite) card);
				}
			}

			private class RewardList extends ItemSelectPanel {
				public RewardList(int w, int h) {
					super(w, h);
					super.setHGap(10);
					super.setVGap(24);
				}

				@Override
				protected void rebuildFrame(Clickable item) {
					SoundEffects.playSound((byte) 4, 1);
					BaseStats stats = item.getSelectedItem();
					ItemInfoScreen dialog = new ItemInfoScreen(
							new BytePairCommand27(stats.getSex(), stats
									.getHp()));
					dialog.setLayout(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
							3);
					GameMain.pushScreen(dialog);
				}
			}

			private class RewardCloseButton extends FrameButton {
				public RewardCloseButton() {
				}

				@Override
				public Image loadIcon() {
					return loadImage("word_close.png", 7);
				}
				
				@Override
				public void onClaim() {
					SoundEffects.playSound((byte) 3, 1);
					GameMain.removeScreen(RewardScreen.this);
				}
			}
		}
	}
	
}
