/*
 * Shows a TaskPanel kept in step with CacheManager.entries. While entries exist, each draw renders
 * the panel and then syncs its items with the entries, and presses are forwarded to it. Release
 * events and hit tests always go to the panel, and this sprite's height follows the panel after
 * items are added.
 */
package app.ui.team;

import app.cache.entry.CacheEntry;
import app.cache.entry.CacheManager;
import app.sprite.Sprite;
import app.ui.listener2.PointerListener;
import game.task.TaskItem;
import game.task.TaskPanel;

import java.util.Enumeration;

import javax.graphics.Graphics;

public class WorldMapPanel extends Sprite implements PointerListener {
	public TaskPanel map;

	public WorldMapPanel(int posX, int posY, int position) {
		map = new TaskPanel(posX,posY,position);
		setRect(posX, posY, 240, 42, position);
	}

	// Drops items whose entry is gone and adds entries not yet listed.
	private void syncObjects() {
		Enumeration e = map.list.getItems().elements();
		while (e.hasMoreElements()) {
			TaskItem button = (TaskItem) e.nextElement();
			// Items are matched to entries by their task's name.
			if (!CacheManager.entries.containsKey(button.getTask().getName())) {
				map.removeTask(button);
			}
		}
		e = CacheManager.entries.elements();
		while (e.hasMoreElements()) {
			CacheEntry quest =(CacheEntry) e.nextElement();
			if (!map.list.containsTask(quest)) {
				map.updateTasks(quest);
				this.height = map.getHeight();
			}
		}
	}

	@Override
	public void press(int x, int y) {
		if (!CacheManager.entries.isEmpty()) {
			map.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
		if (!CacheManager.entries.isEmpty()) {
			map.draw(g);
			syncObjects();
		}
	}

	@Override
	public void release(int x, int y) {
		map.release(x, y);
	}
	@Override
	public void onReleased(int x, int y) {
		map.onReleased(x, y);
	}

	/**
	 * Returns the number of items in the panel's list.
	 */
	public int getLevel() {
		return map.list.getCount();
	}

	@Override
	public boolean isInside(int x, int y) {
		return map.isInside(x, y);
	}
}
