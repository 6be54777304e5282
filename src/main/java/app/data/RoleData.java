/*
 * Read-only view of a role's level range, boss flag, name, combat stats, rank, skill list and
 * element.
 */
package app.data;

import java.util.Vector;

public interface RoleData {
	int getMaxLevel();

	int getMinLevel();

	boolean isBoss();

	String getCharacterName();

	int getAttack();

	int getDefense();

	int getSpeed();

	byte getRank();

	int getHp();

	int getMp();

	Vector getSkills();

	byte getElement();
}
