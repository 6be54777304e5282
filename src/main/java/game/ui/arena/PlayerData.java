/*
 * Plain holder for one arena opponent's values. LeaderInfo reads the name, units, status, points,
 * money, gems and solo flag to build its row.
 */
package game.ui.arena;

import app.model.BaseConfig;

public class PlayerData {

    private int rank;
    //角色名称
    private String name;
    //上阵挑战队列
    private BaseConfig[] units;
    /**
     * LeaderInfo treats 0 as battle-ready and any other value as in-battle.
     */
    private byte status;
    private byte type;

    //声望
    private int points;

    /**
     * Shown by LeaderInfo's stats panel next to the money icon; gems are shown next to the other
     * icon.
     */
    private int money;

    private int gems;

    /**
     * When true, LeaderInfo adds a solo mark over the status icon.
     */
    private boolean solo;

    private boolean ready;

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSolo(boolean solo) {
        this.solo = solo;
    }

    public void setUnits(BaseConfig[] units) {
        this.units = units;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public BaseConfig[] getUnits() {
        return units;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public byte getStatus() {
        return status;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getPoints() {
        return points;
    }

    public int getMoney() {
        return money;
    }

    public int getGems() {
        return gems;
    }

    public boolean isSolo() {
        return solo;
    }
}
