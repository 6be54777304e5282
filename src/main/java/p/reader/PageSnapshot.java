/*
 * A menu item showing a LevelCard bound to one stats entry, drawn centered on the item's position.
 * setSelected stores the flag that gates pressing. A press inside the card while the item is
 * selected pushes a null screen and sends command -81. The payload holds a byte 1, the page number
 * and the width of the card's selected item, and afterwards the host is asked to collect a special
 * item.
 */
package p.reader;

import app.engine.Component;
import app.game4.GameMain;
import app.sprite.Sprite;
import app.ui.dialog.card.LevelCard;
import game.battle.SceneController;
import game.stats.BaseStats;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.graphics.Graphics;
import ui.menu.MenuItem;

public class PageSnapshot extends Sprite implements MenuItem {
	private LevelCard pageData;
	private SceneController host;
	private int pageNumber;
	private int pageIndex;
	private boolean visible;

	public PageSnapshot(int x, int y, int i, int pageNumber, SceneController host) {
		this.host = host;
		this.pageNumber = pageNumber;
		pageData = new LevelCard();
		setRect(x, y, pageData.getWidth(), pageData.getHeight(), i);
	}
	
	@Override
	public void setStep(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void addData(BaseStats stats) {
		pageData.bind(stats);
	}

	@Override
	public void draw(Graphics graphics) {
		pageData.place(getPosX(), getPosY(),  3);
		pageData.draw(graphics);
	}
	
	@Override
	public void setSelected(boolean visible) {
		this.visible = visible;
	}

	@Override
	public int getStep() {
		return pageIndex;
	}
	
	@Override
	public boolean isPressedAt(int x, int y) {
		// Returns true for any press inside a selected card, even if building or sending the
		// payload fails, and false otherwise.
		boolean result = true;
		if (visible && pageData.isInside(x, y)) {
			GameMain.pushScreen((Component) null);
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				ExtendedDataOutput output = new ExtendedDataOutput(byteArrayOutputStream);
				// Fields are written in a fixed order: one byte, then two ints.
				output.writeByte(1);
				output.writeInt(pageNumber);
				output.writeInt(pageData.getSelectedItem().getWidth());
				byte array[] = byteArrayOutputStream.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) -81, array);
				host.collectSpecialItem();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected void onDetach() {
		pageData.dispose();
	}
	
	@Override
	public boolean isOver(int x, int y) {
		return pageData.isInside(x, y);
	}
}
