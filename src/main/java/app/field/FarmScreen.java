/*
 * Screen that lists items whose getSex() is 38 as PlotView cards in a ScrollPanel over a
 * PanelFrame. init() shows a LoadingAnimation and creates a Ticker, which registers a TickTask and
 * then sends command 41. The reply fills the list through harvestAll and clears overlay. Until
 * then, only the animation is drawn and input is ignored. When the list is empty after the reply,
 * or on a release outside the background, the screen passes itself to GameMain.pushScreen. Each
 * card gets this screen so that it can do the same.
 */
package app.field;

import app.engine.Component;
import app.engine.GameCanvas;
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

public class FarmScreen extends Component {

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
				// no reply will arrive, so input is re-enabled here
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
					Vector vector = onIndexChanged(4);
					harvestAll(vector);
				}

				// This also covers replies whose entries contain no type-38 item.
				if (seedCount == 0) {
					GameMain.pushScreen(FarmScreen.this);
				}

                overlay = null;
			}
		}
	}

    /**
     * Non-null while waiting for the reply to command 41. Every drawing and input method checks it
     * first.
     */
    private LoadingAnimation overlay;

	private Ticker ticker;

	/**
	 * Increased once per type-38 entry, and reset only on an empty reply, so a later reply would
	 * add to the count.
	 */
	private int seedCount;

	private SceneController farmListener;

	private int seedLevel;

	private PanelFrame background;

	private ScrollPanel plotList;

	public FarmScreen(int level, SceneController listener) {
		this.farmListener = listener;
		this.seedLevel = level;
		background = new PanelFrame();
		plotList = new ScrollPanel(120, GameCanvas.screenWidth,
				GameCanvas.screenHeight >> 1, 6);
	}

	/**
	 * Builds a PlotView for each type-38 entry. Each view gets seedLevel, which it stores as its
	 * seedType, and a reference to this screen.
	 */
	private void harvestAll(Vector vector) {
		Enumeration enu = vector.elements();

		while (enu.hasMoreElements()) {
			BaseStats stats = (BaseStats) enu.nextElement();

			if (stats.getSex() == 38) {
				++this.seedCount;
				PlotView plot = new PlotView(GameCanvas.screenWidth,
						GameCanvas.screenHeight >> 1, 6, seedLevel, this);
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
		background.dispose();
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
            background.place(GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight >> 1, 3);
            background.draw(g);

            if (getSeedCount() != 0) {
                plotList.place(background.getPosX(), background.getPosY(), 3);
                plotList.draw(g);
            }
        }
	}

	@Override
	public void release(int x, int y) {
        // With no items, or on a release outside the background frame, the screen passes itself to
        // GameMain.pushScreen. Otherwise the release goes to the list.
        if (overlay == null) {
            if (getSeedCount() == 0) {
                GameMain.pushScreen(this);
            } else if (background.isInside(x, y)) {
                plotList.release(x, y);
            } else {
                GameMain.pushScreen(this);
            }
        }
	}

	@Override
	public void init() {
		// overlay is set before the Ticker so that a failed send, whose catch block clears
		// overlay, is not overwritten afterwards.
		overlay = new LoadingAnimation();
		ticker = new Ticker();
	}

	@Override
	public void onReleased(int x, int y) {
		if (overlay == null && getSeedCount() != 0
				&& background.isInside(x, y)) {
			plotList.onReleased(x, y);
		}
	}

	public int getSeedCount() {
		return seedCount;
	}
}
