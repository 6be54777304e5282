/*
 * When the group fires, it fires each child in the order added; advance stays empty as inherited
 * from Action.
 */
package game.action;

import java.util.Vector;

public class ActionGroup extends Action {
	private Vector children = new Vector();

	@Override
	public void fire() {
		for (int i = 0; i < this.children.size(); i++) {
			Action act = (Action) this.children.elementAt(i);
			act.fire();
		}
	}

	public void addChild(Action child) {
		this.children.addElement(child);
	}
}
