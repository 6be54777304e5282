/*
 * Extends the base attributes with combat, resistance and progression values kept in narrow byte
 * and short fields. The copy constructor first runs the base copy, which also reloads the icon
 * image, then copies each of its own fields through the matching getter and setter. There is no
 * validation: every setter stores the value it gets and every getter returns it unchanged.
 */
package game.stats;

public class CharacterStats extends BaseStats {

    private short minAttack;
    private short maxAttack;
    private short defense;
    private short accuracy;
    private short evasion;
    private short critRate;
    private short critDamage;
    private short speed;
    private short luck;
    private short resistance;
    private byte fireResist;
    private byte iceResist;
    private byte poisonResist;
    private short magicAttack;
    private short magicDefense;
    private int exp;
    private int gold;
    private byte shieldRate;
    /**
     * A byte holds -128 to 127; setLevel((byte) 200) stores -56, so callers must check the range
     * before casting.
     */
    private byte level;
    /**
     * Separate from the inherited star field: the copy constructor copies both, and setting one
     * never changes the other.
     */
    private byte stars;
    private short moveSpeed;
    private short attackSpeed;
    private short hitRate;
    /**
     * Short fields hold -32768 to 32767; casting a larger int such as 40000 wraps it to -25536.
     */
    private short dodgeRate;

    public CharacterStats() {
    }

    public CharacterStats(CharacterStats data) {
        // Java requires this call first, so the inherited fields and the icon are in place before
        // the fields below are copied.
        super(data);
        // The 24 setters below copy every field declared in this class; none depends on another,
        // so their order does not matter. A field added later needs its own line here, or copies
        // will keep its default 0.
        setLevel(data.getLevel());
        setStars(data.getStars());
        setMoveSpeed(data.getMoveSpeed());
        setAttackSpeed(data.getAttackSpeed());
        setHitRate(data.getHitRate());
        setDodgeRate(data.getDodgeRate());
        setMinAttack(data.getMinAttack());
        setMaxAttack(data.getMaxAttack());
        setDefense(data.getDefense());
        setAccuracy(data.getAccuracy());
        setEvasion(data.getEvasion());
        setCritRate(data.getCritRate());
        setCritDamage(data.getCritDamage());
        setSpeed(data.getSpeed());
        setLuck(data.getLuck());
        setResistance(data.getResistance());
        setFireResist(data.getFireResist());
        setIceResist(data.getIceResist());
        setPoisonResist(data.getPoisonResist());
        setMagicAttack(data.getMagicAttack());
        setMagicDefense(data.getMagicDefense());
        setExp(data.getExp());
        setGold(data.getGold());
        setShieldRate(data.getShieldRate());
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    /**
     * exp and gold are int, unlike the narrower stats, so they hold values up to 2147483647 before
     * overflowing.
     */
    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setMoveSpeed(short moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    public byte getStars() {
        return stars;
    }

    public void setStars(byte stars) {
        this.stars = stars;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setAttackSpeed(short attackSpeed) {
        this.attackSpeed = attackSpeed;
    }

    public short getMoveSpeed() {
        return moveSpeed;
    }

    /**
     * The three element resistances are bytes, while the general resistance is a short; each is
     * stored and copied on its own.
     */
    public void setFireResist(byte fireResist) {
        this.fireResist = fireResist;
    }

    public void setHitRate(short hitRate) {
        this.hitRate = hitRate;
    }

    public short getHitRate() {
        return hitRate;
    }

    public void setIceResist(byte iceResist) {
        this.iceResist = iceResist;
    }

    public void setDodgeRate(short dodgeRate) {
        this.dodgeRate = dodgeRate;
    }

    public short getDefense() {
        return defense;
    }

    public void setPoisonResist(byte poisonResist) {
        this.poisonResist = poisonResist;
    }

    /**
     * minAttack and maxAttack are stored independently; nothing keeps the minimum at or below the
     * maximum.
     */
    public void setMinAttack(short minAttack) {
        this.minAttack = minAttack;
    }

    public short getMinAttack() {
        return minAttack;
    }

    /**
     * shieldRate is also a byte, so it is limited to -128 to 127.
     */
    public void setShieldRate(byte shieldRate) {
        this.shieldRate = shieldRate;
    }

    public void setMaxAttack(short maxAttack) {
        this.maxAttack = maxAttack;
    }

    public short getMaxAttack() {
        return maxAttack;
    }

    /**
     * defense is a short kept apart from the inherited int baseDef; the two are not linked.
     */
    public void setDefense(short defense) {
        this.defense = defense;
    }

    public short getAttackSpeed() {
        return attackSpeed;
    }

    public void setAccuracy(short accuracy) {
        this.accuracy = accuracy;
    }

    public short getAccuracy() {
        return accuracy;
    }

    public void setEvasion(short evasion) {
        this.evasion = evasion;
    }

    public short getDodgeRate() {
        return dodgeRate;
    }

    public void setCritRate(short critRate) {
        this.critRate = critRate;
    }

    public short getEvasion() {
        return evasion;
    }

    public void setCritDamage(short critDamage) {
        this.critDamage = critDamage;
    }

    public short getCritRate() {
        return critRate;
    }

    public void setSpeed(short speed) {
        this.speed = speed;
    }

    public short getCritDamage() {
        return critDamage;
    }

    public void setLuck(short luck) {
        this.luck = luck;
    }

    public short getSpeed() {
        return speed;
    }

    public void setResistance(short resistance) {
        this.resistance = resistance;
    }

    public short getLuck() {
        return luck;
    }

    public void setMagicAttack(short magicAttack) {
        this.magicAttack = magicAttack;
    }

    public short getResistance() {
        return resistance;
    }

    public void setMagicDefense(short magicDefense) {
        this.magicDefense = magicDefense;
    }

    public byte getFireResist() {
        return fireResist;
    }

    public byte getIceResist() {
        return iceResist;
    }

    public byte getPoisonResist() {
        return poisonResist;
    }

    public short getMagicAttack() {
        return magicAttack;
    }

    public short getMagicDefense() {
        return magicDefense;
    }

    public int getExp() {
        return exp;
    }

    public int getGold() {
        return gold;
    }

    public byte getShieldRate() {
        return shieldRate;
    }
}
