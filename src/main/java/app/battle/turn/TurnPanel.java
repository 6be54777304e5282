/*
 * A modal overlay listing battle units as TurnButtons in a ScrollPanel centered on screen inside a
 * PanelFrame. It adds itself to the battle's overlays when built; releases and drags reach the
 * list only inside the frame, and a release outside it, or reset, pushes a null screen.
 */
package app.battle.turn;

import app.battle3.SceneTransition;
import game.battle.action.BattleHandler;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.ui.PanelFrame;
import game.BattleUnit;
import af.roster.ScrollPanel;

import java.util.Enumeration;
import java.util.Vector;

import javax.graphics.Graphics;

public class TurnPanel extends Component implements BattleHandler {
	private LoadingAnimation overlay;
	private SceneTransition battle;
	private TurnListener listener;
	private PanelFrame infoBox;
	private ScrollPanel turnList;
	
	public TurnPanel(Vector turns, SceneTransition battle, TurnListener listener) {
		this.battle = battle;
		this.listener = listener;
		// Registers itself with the battle scene on construction; onRemoved removes it again, so
		// the two calls must stay paired.
		battle.addOverlay(this);
		infoBox = new PanelFrame();
		turnList = new ScrollPanel(120, GameCanvas.screenWidth, GameCanvas.screenHeight >> 1, 6);
		addTurns(turns);
	}

	private void addTurns(Vector turns) {
		Enumeration items = turns.elements();
		while(items.hasMoreElements()) {
		    BattleUnit entry = (BattleUnit)items.nextElement();
			// Each entry must be a BattleUnit, and all buttons share one listener, so the listener
			// receives the chosen unit's getMp value.
			turnList.addItem(new TurnButton(entry, GameCanvas.screenWidth, GameCanvas.screenHeight >> 1, 6, listener));
		}
		turnList.selectLast();
	}

	@Override
	public void onRemoved() {
		infoBox.dispose();
		turnList.dispose();
		battle.removeOverlay(this);
	}

	@Override
	public void prepare() {
		turnList.advanceQueue();
	}

	@Override
	public void press(int x, int y) {
		if (overlay == null) {
			turnList.press(x, y);
		}
	}

	@Override
	public void draw(Graphics g) {
		if (overlay != null) {
			overlay.draw(g);
		} else {			
			// Frame and list are re-placed at the screen centre on every draw, so the list follows
			// the frame's position.
			infoBox.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			infoBox.draw(g);
			turnList.place(infoBox.getPosX(), infoBox.getPosY(), 3);
			turnList.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		if (overlay == null) {
			if (infoBox.isInside(x, y)) {
				turnList.release(x, y);
			} else {
				// a release outside the frame closes the panel
				GameMain.pushScreen((Component)null);
			}
		}
	}

	@Override
	public void init() {
	}

	@Override
	public void onReleased(int x, int y) {
		if (overlay == null) {
			if (infoBox.isInside(x, y)) {
				turnList.onReleased(x, y);
			}
		}
	}

	@Override
	public void reset() {
		GameMain.pushScreen((Component)null);
	}

	@Override
	public boolean isDone() {
		// Always false; closing goes through the pushScreen calls in this class.
		return false;
	}
}
