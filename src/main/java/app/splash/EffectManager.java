/*
 * Keeps a list of map effects and draws them each frame, but only while enabled, which starts off
 * false. New effects go to the front, so drawAll walks from the back and visits the oldest first.
 * For each effect it turns the column and row into screen coordinates from the map's start column
 * and row, margin and offset. Effects that report finished are released and dropped during the
 * same walk.
 */
package app.splash;

import app.map.GameMap;
import java.util.Vector;
import javax.graphics.Graphics;

public class EffectManager {
	
	private GameMap frame;
	private Vector effects;
	private boolean enabled;
	private int maxCount = 400;
	
	public EffectManager(GameMap map) {
		effects = new Vector();
		frame = map;
	}

	public void clear() {
		if (effects != null)
			effects.removeAllElements();
	}

	public void drawAll(Graphics g) {
		if (enabled) {
			Effect old = null;
			// an effect is drawn only once the one drawn before it is ready
			for (int i = effects.size() - 1; i >= 0; --i) {
				Effect currentEffect = (Effect) effects.elementAt(i);
				if (old == null) {
					// Example: slot 10, startCol 4 and margin 1 give (10-4-1)*48 = 240 plus
					// offsetX; the row comes from getTimer and has one row added before scaling.
					currentEffect.setSlot((currentEffect.getSlot() - frame
							.getStartCol() - frame.getMargin())
							* 48 + frame.offsetX);
					currentEffect.setScreenY((currentEffect.getTimer()
							- frame.getStartRow() + 1 - frame.getMargin())
							* 48 + frame.offsetY);
					currentEffect.draw(g);
				} else if (old.isReady()) {
					currentEffect.setSlot((currentEffect.getSlot() - frame
							.getStartCol() - frame.getMargin())
							* 48 + frame.offsetX);
					currentEffect.setScreenY((currentEffect.getTimer()
							- frame.getStartRow() + 1 - frame.getMargin())
							* 48 + frame.offsetY);
					currentEffect.draw(g);
				}
				if (currentEffect.isFinished()) {
					currentEffect.release();
					effects.removeElement(currentEffect);
				}
				old = currentEffect;
			}
		}
	}

	public void addEffect(Effect e) {
		effects.insertElementAt(e, 0);
	}

	public void insertEffect(Effect e) {
		effects.insertElementAt(e, 0);
	}
	
	public void setMap(GameMap frame) {
		this.frame = frame;
	}
	
	public void setEnabled(boolean paramBoolean) {
		enabled = paramBoolean;
	}
}
