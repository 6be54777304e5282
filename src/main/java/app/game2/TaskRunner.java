/*
 * One static field shared by the whole process; it starts null and holds no logic.
 */
package app.game2;

import app.engine.Component;

/**
 * Global runner slot: the panel currently holding the task queue; a closed panel clears it
 * (AttrUpPanel) so later tasks are not held back.
 */
public class TaskRunner {
	public static Component current;
}
