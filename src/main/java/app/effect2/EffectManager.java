/*
 * Holds four effect lists for one battle unit and draws each effect against that owner. Drawing is
 * split into two passes: drawFirst renders the back list then the top list, and drawFront renders
 * the front list then the bottom list, each in insertion order. The caller decides when each pass
 * runs relative to the unit. update drops effects that report finished and calls update on the
 * rest.
 */
package app.effect2;

import app.effect.anim.Effect;
import game.BattleUnit;

import javax.graphics.Graphics;
import java.util.Enumeration;
import java.util.Vector;

public class EffectManager {
	private BattleUnit owner;
	private Vector backEffects;
	private Vector frontEffects;
	private Vector topEffects;
	private Vector bottomEffects;

	public EffectManager(BattleUnit owner) {
		this.owner = owner;
		this.backEffects = new Vector();
		this.frontEffects = new Vector();
		this.topEffects = new Vector();
		this.bottomEffects = new Vector();
	}

	/**
	 * Only the front and back lists are emptied; top and bottom effects stay.
	 */
	public void clearAll() {
		this.frontEffects.removeAllElements();
		this.backEffects.removeAllElements();
	}

	/**
	 * Vector accepts duplicates, so adding the same effect twice draws it twice, and removeFront
	 * then takes out only the first copy.
	 */
	public void addFront(Effect effect) {
		this.frontEffects.addElement(effect);
	}

	public void drawFirst(Graphics g, int offsetX, int offsetY) {
		Enumeration enum1 = this.backEffects.elements();

		while (enum1.hasMoreElements()) {
			((Effect) enum1.nextElement()).draw(g, this.owner);
		}

		enum1 = this.topEffects.elements();

		while (enum1.hasMoreElements()) {
			((Effect) enum1.nextElement()).draw(g, this.owner);
		}
	}

	/**
	 * Lists are handled in turn: a finished effect is removed without its update being called, and
	 * an unfinished one is updated.
	 */
	public void update() {
		Enumeration enum1 = this.backEffects.elements();

		Effect back;
		while (enum1.hasMoreElements()) {
			back = (Effect) enum1.nextElement();
			if (back.isFinished()) {
				this.backEffects.removeElement(back);
			} else {
				back.update();
			}
		}

		enum1 = this.frontEffects.elements();

		while (enum1.hasMoreElements()) {
			back = (Effect) enum1.nextElement();
			if (back.isFinished()) {
				this.frontEffects.removeElement(back);
			} else {
				back.update();
			}
		}

		enum1 = this.topEffects.elements();

		while (enum1.hasMoreElements()) {
			back = (Effect) enum1.nextElement();
			if (back.isFinished()) {
				this.topEffects.removeElement(back);
			} else {
				back.update();
			}
		}

		enum1 = this.bottomEffects.elements();

		while (enum1.hasMoreElements()) {
			back = (Effect) enum1.nextElement();
			if (back.isFinished()) {
				this.bottomEffects.removeElement(back);
			} else {
				back.update();
			}
		}
	}

	public void addBack(Effect effect) {
		this.backEffects.addElement(effect);
	}

	public void drawFront(Graphics g, int offsetX, int offsetY) {
		Enumeration enum1 = this.frontEffects.elements();

		while (enum1.hasMoreElements()) {
			((Effect) enum1.nextElement()).draw(g, this.owner);
		}

		enum1 = this.bottomEffects.elements();

		while (enum1.hasMoreElements()) {
			((Effect) enum1.nextElement()).draw(g, this.owner);
		}
	}

	public void removeFront(Effect effect) {
		this.frontEffects.removeElement(effect);
	}

	public void removeBack(Effect effect) {
		this.backEffects.removeElement(effect);
	}

	public void addBottom(Effect effect) {
		this.bottomEffects.addElement(effect);
	}

	public void addTop(Effect effect) {
		this.topEffects.addElement(effect);
	}

	public void removeBottom(Effect effect) {
		this.bottomEffects.removeElement(effect);
	}

	public void removeTop(Effect effect) {
		this.topEffects.removeElement(effect);
	}
}
