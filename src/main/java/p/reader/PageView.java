/*
 * A screen that lists page snapshots fetched with command 41. init shows a loading animation and
 * registers a PageTask before sending; while the animation is set, draw shows it and input is
 * ignored. When the reply arrives, PageTask keeps the stats entries whose sex is 25 and hp is 73
 * and wraps each in a PageSnapshot inside the scroll panel. It then clears the animation. With no
 * matching pages the screen removes itself, and a release outside the panel also closes it.
 */
package p.reader;

import af.roster.ScrollPanel;
import app.arena.ItemListPacket;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.ui.InfoPanel;
import game.battle.SceneController;
import game.stats.BaseStats;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;

public class PageView extends Component {
	private InfoPanel canvas;
	private ScrollPanel scroller;
	private SceneController host;
	private PageWorker worker;
	private LoadingAnimation cache;
	private int pageCount;
	private int index;

	public PageView(int index, SceneController host) {
		this.host = host;
		this.index = index;
		canvas = new InfoPanel();
		scroller = new ScrollPanel(120, GameCanvas.screenWidth, GameCanvas.screenHeight >> 1, 6);
	}

	private void renderPages(Vector vector) {
		Enumeration enumeration = vector.elements();
		while (enumeration.hasMoreElements()){
			BaseStats stats = (BaseStats) enumeration.nextElement();
			// Only entries matching both values become pages, and pageCount counts just those
			// entries.
			if (stats.getSex() == 25 && stats.getHp() == 73) {
				pageCount++;
				PageSnapshot snapshot = new PageSnapshot(GameCanvas.screenWidth, GameCanvas.screenHeight >> 1, 6, index, host);
				snapshot.addData(stats);
				scroller.addItem(snapshot);
			}
		}
		// When nothing matched, selecting the last item is skipped and the scroller stays empty.
		if (pageCount > 0) {
			scroller.selectLast();
		}
	}
	
	@Override
	public void onRemoved() {
		canvas.dispose();
		scroller.dispose();
	}

	@Override
	public void prepare() {
		scroller.advanceQueue();
	}
	
	@Override
	public void press(int x, int y) {
		if (cache == null && pageCount() != 0) {
			scroller.press(x, y);
		}
	}

	@Override
	public void draw(Graphics graphics) {
		if (cache != null) {
			cache.draw(graphics);
		} else {
			canvas.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			canvas.draw(graphics);
			if (pageCount() != 0) {
				scroller.place(canvas.getPosX(), canvas.getPosY(), 3);
				scroller.draw(graphics);
			}
		}
	}
	
	@Override
	public void release(int x, int y) {
		if (cache == null) {
			// With no pages, any release closes the screen; with pages, only a release inside the
			// panel reaches the scroller.
			if (pageCount() == 0) {
				GameMain.removeScreen(this);
			} else if (canvas.isInside(x, y)) {
				scroller.release(x, y);
			} else {
				GameMain.removeScreen(this);
			}
		}
	}
	
	@Override
	public void init() {
		cache = new LoadingAnimation();
		worker = new PageWorker();
	}
	
	@Override
	public void onReleased(int x, int y) {
		if (cache == null && pageCount() != 0 && canvas.isInside(x, y)) {
			scroller.onReleased(x, y);
		}
	}

	public int pageCount() {
		return pageCount;
	}

	private class PageWorker {
		public PageTask task;

		public PageWorker() {
			task = new PageTask();
			GameMain.screenFont.registerHandler(task);
			// If sending fails, the loading animation is dropped, so the empty panel shows and the
			// next release closes the screen.
			try {
				GameMain.screenFont.sendCommand((byte) 41);
			} catch (Exception ex) {
				ex.printStackTrace();
				cache = null;
			}
		}

		private class PageTask extends ItemListPacket {
			@Override
			protected void getRight() {
				// A zero result from finish means there are no pages; otherwise the list from
				// onIndexChanged(4) is filtered into snapshots.
				if (finish() == 0) {
					pageCount = 0;
				} else {
					Vector vector = onIndexChanged(4);
					renderPages(vector);
				}
				if (pageCount == 0) {
					GameMain.removeScreen(PageView.this);
				}
				// Clearing the animation last switches both draw and input over to the panel.
				cache = null;
			}
		}
	}
}
