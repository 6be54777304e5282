/*
 * Holds the values for one arena ranking row: a zero-based rank, the hero shown in the row, the
 * lineup stats for the hero slots, points and the reward amounts. RankRow reads them once when it
 * builds its panels.
 */
package game.ui.arena;

import app.model.BaseConfig;
import game.stats.BaseStats;

public class ArenaData {

    /**
     * Zero-based: RankRow displays rank + 1 and sends this raw value when a slot opens its info
     * screen.
     */
    private int rank;
    private BaseConfig hero;
    /**
     * May be null or shorter than three; RankRow's SlotRow leaves the slots beyond its length
     * empty.
     */
    private BaseStats[] heroes;
    private int points;
    /**
     * RewardPanel shows money when it is positive and only falls back to gems otherwise.
     */
    private int money;
    private int gems;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setHero(BaseConfig hero) {
        this.hero = hero;
    }

    public void setHeroes(BaseStats[] heroes) {
        this.heroes = heroes;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getMoney() {
        return money;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getGems() {
        return gems;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public BaseConfig getHero() {
        return hero;
    }

    public BaseStats[] getHeroes() {
        return heroes;
    }
}
