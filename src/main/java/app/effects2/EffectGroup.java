package app.effects2;

import app.battle6.Interpolator;
import app.sprite.Sprite;
import javax.graphics.Graphics;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Effect that allows you to group several effects to render and keeps track of when the
 * group finishes rendering.
 */
public class EffectGroup extends Sprite implements Playable {
	private Vector effects;

	private boolean active;

	private boolean finished;

	public EffectGroup() {
		effects = new Vector();
	}

	/**
	 * Adds effects to the group at random positions within its bounds.
	 */
	public void addEffects(Vector v) {
		// Each effect gets a random anchor inside the group's current bounds, so the group's rect
		// must be set before adding.
		for (int i = 0; i < v.size(); i++) {
			Playable e = (Playable) v.elementAt(i);
			e.place(getLeft() + Interpolator.randomBetween(0, getWidth()),
					getTop() + Interpolator.randomBetween(0, getHeight()), 3);
			effects.addElement(e);
		}

	}

	public void draw(Graphics g) {
		if (active) {
			// The group reports finished only once a draw finds the list empty, so an empty group
			// finishes on its first draw after start.
			if (effects.isEmpty()) {
				active = false;
				finished = true;
			} else {
				Enumeration e = effects.elements();
				while (e.hasMoreElements()) {
					Playable p = (Playable) e.nextElement();
					p.draw(g);
					if (p.isFinished())
						effects.remove(p);
				}
			}
		}
	}

	/**
	 * Starts rendering group.
	 */
	public void start() {
		// Nothing is drawn until start, and children that report finished are dropped during draw.
		active = true;
		Enumeration e = effects.elements();
		while (e.hasMoreElements()) {
			Playable p = (Playable) e.nextElement();
			p.start();
		}
	}

	protected void onDetach() {
		Enumeration e = effects.elements();
		while (e.hasMoreElements()) {
			Playable p = (Playable) e.nextElement();
			p.dispose();
		}
	}

	/**
	 * Returns true if group is done rendering.
	 */
	public boolean isFinished() {
		return finished;
	}

	public boolean isActive() {
		return active;
	}
}
