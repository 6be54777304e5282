/*
 * Command contract for an ItemSlot action: two icons, their release, and execution.
 */
package app.battle;

import javax.graphics.Image;

/**
 * command pattern 命令模式
 */
public interface ItemAction {
	public void execute();
	public void unloadIcons();
	public Image getIcon();
	public Image getSubIcon();
}
