/*
 * One card in the FarmScreen list, wrapping a LevelCard bound to an item's BaseStats. A tap inside
 * the card, while it is selected, passes the owning FarmScreen to GameMain.pushScreen and then
 * sends command -74. Once the send succeeds, it puts an EatAnimation on the player.
 */
package app.field;

import app.game4.GameMain;
import app.map.BattleScene;
import ui.menu.MenuItem;
import app.sprite.Sprite;
import app.ui.dialog.card.LevelCard;
import af.eating.EatAnimation;
import game.stats.BaseStats;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.graphics.Graphics;

public class PlotView extends Sprite implements MenuItem {

	private int level;

	private LevelCard card;

	private FarmScreen farm;

	/**
	 * Filled from FarmScreen's seedLevel.
	 */
	private int seedType;

	public PlotView(int x, int y, int alignment, int seedType, FarmScreen farm) {
		this.farm = farm;
		this.seedType = seedType;
		this.card = new LevelCard();
		setRect(x, y, card.getWidth(), card.getHeight(), alignment);
	}

	private void plantSeed() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ExtendedDataOutput out = new ExtendedDataOutput(bos);
			// Payload order: a zero byte, then seedType, then the bound item's getMp() value.
			out.writeByte(0);
			out.writeInt(seedType);
			out.writeInt(card.getSelectedItem().getMp());
			byte[] arr = bos.toByteArray();
			GameMain.screenFont.sendCommandWithData((byte) -74, arr);
			// Set only if building and sending the payload threw no IOException.
			BattleScene.player.setOverlayAnimation(new EatAnimation(0));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setStep(int level) {
		this.level = level;
	}

	public void setCrop(BaseStats stats) {
		card.bind(stats);
	}

	/**
	 * Set by the list through setSelected. Only the selected card reacts in isPressedAt.
	 */
	private boolean selected;

	@Override
	public void draw(Graphics g) {
		card.place(this.getPosX(), this.getPosY(), 3);
		card.draw(g);
	}

	@Override
	public void setSelected(boolean b) {
		selected = b;
	}

	@Override
	public int getStep() {
		return level;
	}

	@Override
	public boolean isPressedAt(int x, int y) {
        if (selected && card.isInside(x, y)) {
            // The screen is pushed before the request is sent, so this call happens even if
            // sending fails.
            GameMain.pushScreen(farm);
            plantSeed();
            return true;
        }

		return false;
	}

	@Override
	protected void onDetach() {
		card.dispose();
	}

	@Override
	public boolean isOver(int x, int y) {
		return card.isInside(x, y);
	}
}
