/*
 * Holds race, gender, job, level and an array of stat values, filled through setters.
 */
package game.lottery;

public class PlayerStats {
	private byte race;
	private byte gender;
	private byte job;
	private int level;
	private int[] statValues;

	public void setStatValues(int[] statValues) {
		// Stores the caller's array by reference, so later changes to it show through
		// getThirdStat.
		this.statValues = statValues;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setJob(byte type) {
		this.job = type;
	}

	public byte getJob() {
		return job;
	}

	public byte getGender() {
		return gender;
	}

	public byte getRace() {
		return race;
	}

	public void setGender(byte male) {
		this.gender = male;
	}

	public void setRace(byte type) {
		this.race = type;
	}

	/**
	 * Returns index 2; this fails if setStatValues was never called or the array has fewer than
	 * three entries.
	 */
	public int getThirdStat() {
		return statValues[2];
	}

	public int getLevel() {
		return level;
	}
}
