/*
 * A fixed 184 by 224 panel that wraps a TaskList of TaskItems, a count label shown as n/20 and a
 * RetreatButton. updateTasks inserts rows in type order and resizes the list, press and release
 * forward pointer input to the list, and draw sizes the list to at most five rows each frame. The
 * static showHints is passed to list.markDirty on taps.
 */
package game.task;

import app.audio.SoundEffects;
import app.cache.entry.CacheEntry;
import app.digits.NumberLabelE;
import game.tutorial.FeatureGate;
import app.task.TaskBlocker;
import app.quest.guide.GuideScreen;
import app.sprite.Sprite;
import javax.graphics.Graphics;

public class TaskPanel extends Sprite {

	/**
	 * Static, so every panel shares it.
	 */
	public static boolean showHints = true;

	/**
	 * The list is never sized taller than this many rows.
	 */
	private byte maxVisible = 5;

	public TaskList list;

	private NumberLabelE countLabel;

	private RetreatButton returnButton;

	public TaskPanel(int posX, int posY, int anchor) {
		setRect(posX, posY, 184, 224, anchor);
		list = new TaskList(getLeft(), getTop(), getWidth(), getHeight(), 0x10 | 4);
		list.markDirty(showHints);
		countLabel = new NumberLabelE();
		countLabel.setText("0/0");
		returnButton = new RetreatButton();
	}

	private void addTask(CacheEntry task) {
		boolean inserted = false;
		// Rank by type: types 0 and 3 rank 0, type 1 ranks 1, type 2 ranks 2 and type 4 ranks 3. A
		// type outside 0 to 4 throws on the array index.
		byte[] rank = { 0, 1, 2, 0, 3 };
		byte type = task.getType();
		for (int i = 0; i < list.getCount(); i++) {
			TaskItem item = (TaskItem) list.getItems().elementAt(i);
			// Inserts before the first row of equal or higher rank, so a new task goes ahead of
			// its ties. With types [1, 2], a type 3 task goes to index 0 and a type 4 task is
			// appended.
			if (rank[type] <= rank[item.getTask().getType()]) {
				list.insertItem(new TaskItem(task), i);
				inserted = true;
				break;
			}
		}
		if (!inserted) {
			list.addItem(new TaskItem(task));
		}
	}

	public void updateTasks(CacheEntry newTask) {
		if (list.getCount() == 0) {
			list.addItem(new TaskItem(newTask));
		} else {
			addTask(newTask);
		}
		// With five rows or fewer, the list's height is the first row's height times the count.
		if (list.getCount() <= maxVisible) {
			TaskItem first = (TaskItem) list.getItems().firstElement();
			list.setRect(posX, posY, first.getWidth(), first.getHeight() * list.getCount(), 0x10 | 4);
		}
		countLabel.setText(list.getCount() + "/20");
		relayoutTasks();
	}

	public void removeTask(TaskItem item) {
		list.removeItem(item);
		// Restacks at once so the removed row leaves no gap before disposal.
		list.relayout();
		item.dispose();
		countLabel.setText(list.getCount() + "/20");
	}

	private void relayoutTasks() {
		for (int i = 0; i < list.getCount(); i++) {
			TaskItem item = (TaskItem) list.getItems().elementAt(i);
			item.setIconIndex(list.getLeft());
			// The nominal y of slot i. With top 40 and row height 44, row 2 gets 128.
			item.setRank(list.getTop() + item.getHeight() * i);
		}
	}

	@Override
	public void press(int posX, int posY) {
		if (list.getCount() != 0) {
			if (list.getCount() == 1) {
				list.press(posX, posY);
			} else if (list.canScroll()) {
				list.press(posX, posY);
			}
		}
	}

	@Override
	public void onReleased(int posX, int posY) {
		list.onReleased(posX, posY);
	}

	/**
	 * A single row is released only on a tap. With several rows, a tap inside the panel on empty
	 * space, or on a row that did not start its task, clears showHints, marks the list and plays a
	 * sound.
	 */
	@Override
	public void release(int posX, int posY) {
		if (list.getCount() != 0) {
			if (list.getCount() == 1) {
				if (!list.isFarFrom(posY)) {
					list.release(posX, posY);
				}
			} else if (list.canScroll()) {
				if (!list.isFarFrom(posY)) list.release(posX, posY);
				TaskItem task = (TaskItem) list.findItemAt(posX, posY);
				if (isInside(posX, posY)) {
					if (task == null && !list.isFarFrom(posY)) {
						showHints = false;
						list.markDirty(showHints);
						SoundEffects.playSound((byte) 3, 1);
					}
					// Relies on the release just above having set the row's started flag.
					if (task != null && !task.isStarted() && !list.isFarFrom(posY)) {
						showHints = false;
						list.markDirty(showHints);
						SoundEffects.playSound((byte) 3, 1);
					}
				}
			}
			else {
				if (list.getCount() > 1) {
					if (isInside(posX, posY)) {
						showHints = true;
						list.markDirty(showHints);
						SoundEffects.playSound((byte) 4, 1);
					}
				}
			}
			// A final release at the origin ends any drag and resets the rows after the checks
			// above have read them.
			list.release(0, 0);
		}
	}

	@Override
	public boolean isInside(int posX, int posY) {
		// Strict bounds that reach 40 px below the list, covering the count label. False when the
		// list is empty.
		return list.getCount() != 0 && posX > list.getLeft() && posX < list.getRight()
				&& posY > list.getTop() && posY < list.getBottom() + 40;
	}

	@Override
	public void draw(Graphics g) {
		if (list.getCount() != 0) {
			if (list.canScroll()) {
				TaskItem first = (TaskItem) list.getItems().firstElement();
				// For example, with rows 44 px tall, three rows give 132 and seven rows cap at 5 ×
				// 44 = 220.
				if (list.getCount() <= maxVisible) {
					list.setRect(getLeft(), getTop(), getWidth(), first.getHeight()
							* list.getCount(), 0x10 | 4);
				} else {
					list.setRect(getLeft(), getTop(), getWidth(), first.getHeight()
							* maxVisible, 0x10 | 4);
				}
				list.draw(g);
			} else if (list.isAtEnd()) {
				if (!list.getItems().isEmpty()) {
					TaskItem last = (TaskItem) list.getItems().lastElement();
					returnButton.place((last.getLeft() + 3), last.getTop() + 3, 20);
					if (list.getCount() > 1) returnButton.draw(g);
					last.draw(g);
					list.setRect(getLeft(), getTop(), getWidth(), list.getFirstItem().getHeight(), 0x10 | 4);
				}
			} else {
				list.draw(g);
			}
			if (countLabel != null && list.getCount() > 1) {
				// Placed 28 px in from the list's right edge. With more than five rows it sits 8
				// px above the panel bottom; otherwise 5 px below the last visible row.
				countLabel.place(
						list.getRight() - 28,
						(list.getCount() > maxVisible) ? (getBottom() - 8) : ((list
								.getItem(Math.min(maxVisible, list.getCount()) - 1)).getBottom() + 5),
						24);
				countLabel.draw(g);
			}
			// When the gate reports done and blocked and TaskBlocker.depth is 3, a GuideScreen is
			// pushed for the first row whose key equals the fixed string, and the scan stops
			// there.
			if (list.getCount() > 0 && FeatureGate.isDone()
					&& FeatureGate.isBlocked((byte) 0)) {
				switch (TaskBlocker.depth) {
					case 3:
						int size = list.getItems().size();
						for (int i = 0; i < size; i++) {
							TaskItem taskItem = (TaskItem) list.getItems().elementAt(i);
							if (taskItem.getTask().getKey().equals("\u52c7\u6562\u8005\u6e38\u620f")) {
								GuideScreen gs = new GuideScreen(this, taskItem);
								TaskBlocker.push(gs);
								break;
							}
						}
						break;
				}
			}
		}
	}
}
