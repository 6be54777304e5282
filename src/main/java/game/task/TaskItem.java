/*
 * Renders one task row and relays clicks on it. The row is a card button with a bobbing Flyer and
 * type icon, or for type 4 a rotating glow behind a special icon. A divider, a key label and a
 * finished marker follow, all positioned from the card on each draw. Releasing inside while the
 * card reports a normal click opens a screen through startBattle and sets started, which TaskPanel
 * reads right after the release. TaskPanel also stores layout values through setIconIndex and
 * setRank.
 */
package game.task;

import app.game4.GameMain;
import app.audio.SoundEffects;
import game.battle.SceneController;
import app.cache.entry.CacheEntry;
import app.cache.entry.CacheManager;
import app.quest.ui.DailyTaskLoader;
import app.quest.ui.TaskScreen;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.RotatingSprite;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class TaskItem extends Sprite {
	private boolean started;

	/**
	 * TaskPanel.relayoutTasks stores the list's left edge here.
	 */
	private int iconIndex;

	/**
	 * TaskPanel.relayoutTasks stores the row's slot y here: list top plus height times index.
	 */
	private int rank;

	private CacheEntry task;

	private RetreatButton card;

	private Flyer flyer;

	private TaskStateIcon stateView;

	private TextLabel levelLabel;

	private Image specialIcon;

	private RotatingSprite glow;

	private ImageLayer divider;

	private Image icon;

	public TaskItem(CacheEntry taskEntry) {
		task = taskEntry;
		card = new RetreatButton();
		// Frame set chosen by task type, with bob period 3, range 2 and frame period 3.
		flyer = new Flyer(loadFlyFrames(task.getType()), 3, 2, 3);
		stateView = new TaskStateIcon(false);
		// For example, six characters above U+00FF measure 12 and get the smaller 18 font, while
		// eight ASCII characters measure 8 and get the 20 font.
		if (textWidth(task.getKey()) > 10) {
			levelLabel = new TextLabel(Fonts.fontSize18, task.getKey());
		} else {
			levelLabel = new TextLabel(Fonts.fontSize20, task.getKey());
		}
		if (task.getType() == 4) {
			// type 4 gets a gold label, its own icon and a glow behind it
			levelLabel.setBaseColor(0xffcc33);
			specialIcon = loadImage((int) taskEntry.getType() + ".png", 0x20 | 0x04 | 0x02 | 0x01);
			Image telight = loadImage("telight.png", 0x20 | 0x04 | 0x02 | 0x01);
			glow = new RotatingSprite(telight, 2, 20,
					telight.getWidth() >> 1, telight.getHeight() >> 1);
		} else {
			levelLabel.setBaseColor(0xffffff);
			icon = loadImage((int) taskEntry.getType() + ".png", 0x20 | 0x04 | 0x02 | 0x01);
		}
		divider = new ImageLayer(loadImage("fenline.png", 0x08 | 0x01));
		// The row's bounds equal the card's, so hit tests use the card's size.
		setRect(0, 0, card.getWidth(), card.getHeight(), 0x10 | 4);
	}

	// counts characters above U+00FF as two columns
	private int textWidth(String message) {
		char[] glyphs = message.toCharArray();
		int width = 0;
		for (int i = 0; i < glyphs.length; i++) {
			if (glyphs[i] < 255) {
				width += 1;
			} else {
				width += 2;
			}
		}
		return width;
	}

	@Override
	public void press(int posX, int posY) {
		card.setSelected(true);
	}

	@Override
	public void draw(Graphics g) {
		// While the card reports a normal click it is drawn one pixel right and down, which gives
		// a pressed look.
		if (card.onNormalClick()) {
			card.place(getLeft() + 1, getTop() + 1, 0x10 | 4);
		} else {
			card.place(getLeft(), getTop(), 0x10 | 4);
		}
		card.draw(g);

		flyer.place((card.getLeft() + 7), card.getPosY() - 10, 6);
		// Only rows other than type 4 set icon, so the flyer and plain icon are skipped for type
		// 4.
		if (icon != null) {
			g.drawImageAligned(icon, flyer.getPosX() + 4, card.getBottom() + 2, 0x20 | 1);
			flyer.draw(g);
		}

		if (specialIcon != null) {
			glow.place((card.getLeft() + 24), card.getPosY(), 0x02 | 0x01);
			glow.draw(g);
			g.drawImageAligned(specialIcon, (card.getLeft() + 24), card.getPosY(), 0x02
					| 0x01);
		}

		stateView.place(card.getRight(), card.getBottom(), 0x20 | 8);
		// The finished marker is refreshed from the task on every frame rather than stored once.
		if (task.isSatisfied()) {
			setFinished(true);
		} else {
			setFinished(false);
		}

		divider.place(card.getLeft() + 46, card.getPosY() + 1, 6);
		divider.draw(g);

		levelLabel.place(card.getLeft() + 53, card.getPosY() + 1, 6);
		levelLabel.draw(g);
		// The state icon is drawn last so it sits above the card and label.
		stateView.draw(g);
	}

	public void setFinished(boolean finished) {
		stateView.setFinished(finished);
	}

	/**
	 * Types 1 to 4 pick a frame set. Any other type leaves both entries null and falls through to
	 * the fallback below, as does a set whose image fails to load.
	 */
	public Image[] loadFlyFrames(int level) {
		Image[] images = new Image[2];
		if (level == 1) {
			images[0] = loadImage("task_flya0.png", 0x04);
			images[1] = loadImage("task_flya1.png", 0x04);
		} else if (level == 2) {
			images[0] = loadImage("task_flyc0.png", 0x04);
			images[1] = loadImage("task_flyc1.png", 0x04);
		} else if (level == 3) {
			images[0] = loadImage("task_flyb0.png", 0x04);
			images[1] = loadImage("task_flyb1.png", 0x04);
		} else if (level == 4) {
			images[0] = loadImage("task_flyd0.png", 0x04);
			images[1] = loadImage("task_flyd1.png", 0x04);
		}
		if ((images[0] == null || images[1] == null)) {
			images[0] = loadImage("task_flya0.png", 0x04);
			images[1] = loadImage("task_flya1.png", 0x04);
		}
		return images;
	}

	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}

	@Override
	public void release(int posX, int posY) {
		// Cleared first, so isStarted reflects only this release.
		started = false;
		// Both conditions must hold, so a press that slides off the row before release does
		// nothing.
		if (card.onNormalClick() && isInside(posX, posY)) {
			startBattle();
			started = true;
			SoundEffects.playSound((byte) 4, 1);
		}
		// Deselects even when nothing started, so the card never stays shown as pressed.
		card.setSelected(false);
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * A satisfied task at level 5 opens a DailyTaskLoader. Every other task opens a TaskScreen
	 * named after it.
	 */
	public void startBattle() {
		TaskScreen taskScreen = null;
		DailyTaskLoader screen = null;
		try {
			if (task.isSatisfied() && task.getLevel() == 5) {
				screen = new DailyTaskLoader(task);
				GameMain.pushScreen(screen);
			} else {
				taskScreen = new TaskScreen(task.getName());
				screen = null;
				GameMain.pushScreen(taskScreen);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Each variable is non-null only if its screen was built, so only a screen that exists
			// is removed. The failed task's cache entry is dropped and entity states are sent
			// again.
			if (screen != null) GameMain.removeScreen(screen);
			if (taskScreen != null) GameMain.removeScreen(taskScreen);
			CacheManager.remove(task.getName());
			SceneController.sendEntityStates();
		}
	}

	@Override
	public void onDetach() {
		flyer.dispose();
		stateView.dispose();
		card.dispose();
		divider.dispose();
	}

	public boolean isStarted() {
		return started;
	}

	public CacheEntry getTask() {
		return task;
	}

	public int getIconIndex() {
		return iconIndex;
	}

	public int getRank() {
		return rank;
	}
}
