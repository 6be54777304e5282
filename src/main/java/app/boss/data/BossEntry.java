/*
 * One boss list row, filled by the challenge screen's message handler.
 */
package app.boss.data;

public class BossEntry {
	public byte type;
	/** 0-游戏币，其他-钻石 */
	public byte kind;
	public int itemId;
	public float damageMultiplier;

}
