/*
 * Holds one fusion recipe: two input units, an optional tool, and the result.
 */
package app.mercenary.fusion;

import app.model.ExtendedConfig;
import game.stats.BaseStats;

public class FusionEntry {
	public ExtendedConfig mainUnit, deputyUnit;
	public BaseStats tool;
	public ExtendedConfig resultUnit;

}
