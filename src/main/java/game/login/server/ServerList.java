/*
 * Holds a vertical list of ServerEntry rows inside a 490 by 449 ScrollPanel and fills them from
 * ServerInfo records. A release that is not a drag becomes a click on the rows. The list starts
 * with seven placeholder rows; updateItem refreshes a row by index or appends a new one.
 */
package game.login.server;

import app.game.GameManager;
import app.ui.login.ServerListScreen;
import app.net2.ServerInfo;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;

import javax.graphics.Graphics;

public class ServerList extends Sprite {
	private boolean enabled;
	
	private int itemHeight;
	private int originX;
	private int originY;
	
	private ScrollPanel itemList;
	
	public final byte VALUE_FIRST = 0;
	public final byte VALUE_SECOND = 1;
	private final byte VALUE_THIRD = 2;
	
	public ServerList(int x, int y, GameManager context, ServerListScreen listener) {
		enabled = true;
		
		originX = x;
		originY = y;
		
		itemList = new ScrollPanel(x, y, 490, 449, 20);
		itemList.setVGap(10);
		// Rows are spaced 85 px apart, so the row at index 3 starts at y + 255.
		for (int i = 0; i < 7; i++) {
			itemList.addItem(new ServerEntry(x, y + 85 * i, context, listener));
		}

		setRect(x, y, 490, 449, 20);
		// The item height is taken from the first row, which always exists because the constructor
		// adds seven.
		itemHeight = ((ServerEntry)itemList.getItem(0)).getHeight();
	}
	
	@Override
	public void press(int x, int y) {
		if (itemList.isInside(x, y))
			itemList.press(x, y);
	}
	
	/**
	 * Ids below the value of onCloseClick(), used here as the item count, refresh an existing row.
	 * Any larger id appends a new row at the end, at posY plus count times 85; with 7 rows and
	 * posY 100, that is y 695.
	 */
	public void updateItem(int id, ServerInfo info,
			GameManager context, ServerListScreen listener) {
		if (id < itemList.onCloseClick()) {
			ServerEntry entry = (ServerEntry) itemList.getItem(id);
			entry.setServerName(info.getServerName());
			entry.setStatus(info.getType());
			entry.setLevel(info.getCapacity());
			entry.setOnline(info.isOpen());
			entry.setUserName(info.getAddress());
			entry.setPassword(info.getPort());
		} else {
			ServerEntry entry = new ServerEntry(posX, posY + itemList.onCloseClick() * 85, context, listener);
			entry.setServerName(info.getServerName());
			entry.setStatus(info.getType());
			entry.setLevel(info.getCapacity());
			entry.setOnline(info.isOpen());
			entry.setUserName(info.getAddress());
			entry.setPassword(info.getPort());
			itemList.addItem(entry);
		}
	}

	@Override
	public void draw(Graphics g) {
		if (enabled) {
			itemList.draw(g);
		}
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public int getOriginX() {
		return originX;
	}
	
	@Override
	public void release(int x, int y) {
		itemList.release(x, y);
		// Each row's handleClick checks isInside itself, so only the row under the finger acts.
		// The whole pass is skipped when isDragBeyond reports a drag.
		for (int i = 0; i < itemList.onCloseClick(); i++) {
			ServerEntry entry = (ServerEntry) itemList.getItem(i);
			if (!itemList.isDragBeyond(y)) {
				entry.handleClick(x, y);
			}
		}
	}

	@Override
	public void onReleased(int x, int y) {
		itemList.onReleased(x, y);
	}
	
	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
		itemList.place(posX, posY, 20);
	}
}
