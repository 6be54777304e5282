/*
 * One seed card in the FarmMenu list. It wraps a LevelCard bound to the seed's BaseStats. When the
 * card is selected and tapped inside, it pushes a ConfirmDialog whose title names the seed.
 * Confirming sends command -81 with a zero byte, the seed level and the seed's getMp() value, then
 * calls the controller's completeHarvest and then GameMain.pushScreen with null.
 */
package app.clock;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.quest.BaseQuestScreen;
import ui.menu.MenuItem;
import app.data2.ColorUtil;
import app.sprite.Sprite;
import app.ui.dialog.card.LevelCard;
import game.battle.SceneController;
import game.stats.BaseStats;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.graphics.Graphics;

public class PlantDialog extends Sprite implements MenuItem {

	private class ConfirmDialog extends BaseQuestScreen {

		public ConfirmDialog() {
			super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
		}

		@Override
		protected String getTitle() {
			// The prompt switches colour to the one from ColorUtil.getColorHex for the seed name,
			// then back to white.
			StringBuffer sb = new StringBuffer("¤ffffff").append("是否要种植")
					.append("『").append("¤")
					.append(ColorUtil.getColorHex(plot.getSelectedItem().getSex(),
							plot.getSelectedItem().getMp()))
					.append(plot.getSelectedItem().getText()).append("¤ffffff")
					.append("』？");
			return sb.toString();
		}

		@Override
		protected void getRight() {
			// The dialog removes itself before the request is sent, so it is gone whatever the
			// outcome.
			GameMain.removeScreen(this);

			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Payload order: a zero byte, then seedLevel, then the selected item's getMp()
				// value.
				ExtendedDataOutput out = new ExtendedDataOutput(bos);
				out.writeByte(0);
				out.writeInt(seedLevel);
				out.writeInt(plot.getSelectedItem().getMp());
				byte[] arr = bos.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) -81, arr);
				// Runs only if building and sending the payload threw no IOException.
				farm.completeHarvest();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached even when an IOException was caught.
			GameMain.pushScreen((Component) null);
		}

		@Override
		protected void onDetach() {
			GameMain.removeScreen(this);
		}
	}

	/**
	 * Holds whatever the list passes to setStep and returns it from getStep. This class does not
	 * use it otherwise.
	 */
	private int plantCount;

	private boolean active;

	private SceneController farm;

	private int seedLevel;

	private LevelCard plot;

	public PlantDialog(int x, int y, int alignment, int seedLevel,
			SceneController farm) {
		this.farm = farm;
		this.seedLevel = seedLevel;
		this.plot = new LevelCard();
		// The sprite's bounds take the size of the LevelCard, so the list lays it out at the
		// card's size.
		setRect(x, y, plot.getWidth(), plot.getHeight(), alignment);
	}

	@Override
	public void setStep(int level) {
		this.plantCount = level;
	}

	public void setCrop(BaseStats stats) {
		plot.bind(stats);
	}

	@Override
	public void setSelected(boolean b) {
		active = b;
	}

	@Override
	public void draw(Graphics g) {
		plot.place(this.getPosX(), this.getPosY(), 3);
		plot.draw(g);
	}

	@Override
	public int getStep() {
		return plantCount;
	}

	@Override
	public boolean isPressedAt(int x, int y) {
        // Only the card the list marked as selected opens the dialog. A tap on any other card
        // returns false, even when it lands inside that card.
        if (active && plot.isInside(x, y)) {
            GameMain.pushScreen(new ConfirmDialog());
            return true;
        }

		return false;
	}

	@Override
	protected void onDetach() {
		plot.dispose();
	}

	@Override
	public boolean isOver(int x, int y) {
		return plot.isInside(x, y);
	}
}
