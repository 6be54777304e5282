package app.battle;

import javax.a.b.f_2;

/**
 * command pattern 命令模式
 */
public interface ItemAction {
	public void execute();
	public void unloadIcons();
	public f_2 getIcon();
	public f_2 getSubIcon();
}
