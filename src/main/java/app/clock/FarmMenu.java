/*
 * Screen that lists seed entries as selectable PlantDialog cards in a ScrollPanel over a
 * PanelFrame. init() shows a LoadingAnimation and creates a Ticker, which registers a TickTask for
 * the reply and then sends command 41. When the reply arrives, TickTask.getRight fills the list
 * from entries whose getSex() is 12 and clears overlay. While overlay is non-null, the screen
 * draws only the animation and ignores input. If no seeds were found, a no-seeds message is shown
 * and GameMain.pushScreen is called with null.
 */
package app.clock;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.GameManager;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.arena.ItemListPacket;
import app.ui.PanelFrame;
import game.battle.SceneController;
import af.roster.ScrollPanel;
import game.stats.BaseStats;
import javax.graphics.Graphics;
import java.util.Enumeration;
import java.util.Vector;

public class FarmMenu extends Component {

	private class Ticker {
		public TickTask task;

		public Ticker() {
			task = new TickTask();
			// register for the reply before sending the request
			GameMain.screenFont.registerHandler(task);
			try {
				GameMain.screenFont.sendCommand((byte) 41);
			} catch (Exception e) {
				e.printStackTrace();
				// The request failed, so no reply will come; clearing overlay here re-enables
				// drawing and input.
				overlay = null;
			}
		}

		private class TickTask extends ItemListPacket {

			@Override
			protected void getRight() {
				// A zero from finish() is handled as an empty reply, and no cards are built.
				if (finish() == 0) {
					seedCount = 0;
				} else {
					Vector vector = onIndexChanged(5);
					addPlantDialogs(vector);
				}

				// This also covers a reply whose entries contain no type-12 item. In that case the
				// no-seeds message is shown and GameMain.pushScreen is called with null.
				if (seedCount == 0) {
					GameManager.showMessage("您的背包中没有种子！", 0, false);
					GameMain.pushScreen((Component) null);
				}

                overlay = null;
			}
		}
	}

    /**
     * Non-null while waiting for the server reply. draw, press, release and onReleased all check
     * this field before doing anything else.
     */
    private LoadingAnimation overlay;

	private Ticker ticker;

	/**
	 * Increased once per matching entry in addPlantDialogs, and set back to zero only on an empty
	 * reply. draw and the input handlers show and route to plotList only when it is non-zero.
	 */
	private int seedCount;

	private SceneController controller;

	private int seedLevel;

	private PanelFrame layout;

	private ScrollPanel plotList;

	public FarmMenu(int level, SceneController controller) {
		this.controller = controller;
		this.seedLevel = level;

		layout = new PanelFrame();
		plotList = new ScrollPanel(120, GameCanvas.screenWidth,
				GameCanvas.screenHeight >> 1, 6);
	}

	/**
	 * Only type-12 entries become cards. Each card gets this screen's seedLevel and controller, so
	 * confirming a card in PlantDialog can send them.
	 */
	private void addPlantDialogs(Vector vector) {
		Enumeration enu = vector.elements();

		while (enu.hasMoreElements()) {
			BaseStats stats = (BaseStats) enu.nextElement();

			if (stats.getSex() == 12) {
				++this.seedCount;
				PlantDialog plot = new PlantDialog(GameCanvas.screenWidth,
						GameCanvas.screenHeight >> 1, 6, seedLevel, controller);
				plot.setCrop(stats);
				plotList.addItem(plot);
			}
		}

		// Nothing is selected when the list is empty.
		if (seedCount > 0) {
			plotList.selectLast();
		}
	}

	@Override
	public void onRemoved() {
		layout.dispose();
		plotList.dispose();
	}

	@Override
	public void prepare() {
		plotList.advanceQueue();
	}

	@Override
	public void press(int x, int y) {
		if (overlay == null && getSeedCount() != 0) {
			plotList.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
        if (overlay != null) {
            overlay.draw(g);
        } else {
            layout.place(GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight >> 1, 3);
            layout.draw(g);

            if (getSeedCount() != 0) {
                plotList.place(layout.getPosX(), layout.getPosY(), 3);
                plotList.draw(g);
            }
        }
	}

	@Override
	public void release(int x, int y) {
        // With no seeds, or on a release outside the panel frame, GameMain.pushScreen is called
        // with null. Otherwise the release goes to the list.
        if (overlay == null) {
            if (getSeedCount() == 0) {
                GameMain.pushScreen((Component) null);
            } else if (layout.isInside(x, y)) {
                plotList.release(x, y);
            } else {
                GameMain.pushScreen((Component) null);
            }
        }
	}

	@Override
	public void init() {
		// overlay must be set before the Ticker is created: if sending the command fails, the
		// Ticker's catch block clears overlay, and that would be undone if the order were
		// reversed.
		overlay = new LoadingAnimation();
		ticker = new Ticker();
	}

	@Override
	public void onReleased(int x, int y) {
		if (overlay == null && getSeedCount() != 0
				&& layout.isInside(x, y)) {
			plotList.onReleased(x, y);
		}
	}

	public int getSeedCount() {
		return seedCount;
	}
}
