/*
 * Holds a unit's base attributes as plain fields with getters and setters, plus an icon image
 * looked up from iconId. The copy constructor reads each field of another instance through its
 * getter, writes it through the matching setter, and then rebuilds the icon with loadFont. The
 * setters never store the image: after changing iconId, a caller must call loadFont again for
 * getFont to match.
 */
package game.stats;

import app.data2.ColorUtil;

import javax.graphics.Image;

public class BaseStats {

    protected byte sex;
    protected int hp;
    protected int maxHp;
    protected int mp;

    protected int iconId;
    protected byte rank;
    protected byte star;
    protected int sp;
    protected int maxSp;
    protected int maxExp;
    protected int baseAtk;
    protected int baseDef;
    /**
     * Stored as a byte flag; isLocked() reports true only for exactly 1, so 0, 2 or -1 all read as
     * unlocked.
     */
    protected byte isLocked;
    protected byte element;
    protected String name;
    protected String description;

    protected byte type;
    /**
     * Null until loadFont runs, because neither the no-argument constructor nor any setter assigns
     * it.
     */
    protected Image font;
    protected int width;
    protected String text = "";

    public BaseStats() {
    }

    /**
     * Copy constructor. It copies maxHp and the locked flag along with the other fields.
     */
    public BaseStats(BaseStats data) {
        setMp(data.getMp());
        setText(data.getText());
        setSex(data.getSex());
        setHp(data.getHp());
        setMaxHp(data.getMaxHp());
        setWidth(data.getWidth());
        setMaxExp(data.getMaxExp());
        setIconId(data.getIconId());
        setRank(data.getRank());
        setStar(data.getStar());
        setBaseAtk(data.getBaseAtk());
        setBaseDef(data.getBaseDef());
        setType(data.getType());
        setElement(data.getElement());
        setName(data.getName());
        setDescription(data.getDescription());
        setSp(data.getSp());
        setMaxSp(data.getMaxSp());
        // Reads the raw byte field because isLocked() returns a boolean while setLocked takes a
        // byte; this keeps values other than 0 and 1 unchanged.
        setLocked(data.isLocked);
        // Runs last so the icon image is looked up from the iconId just copied, instead of copying
        // the source's font field.
        loadFont();
    }

    public byte getSex() {
        return sex;
    }

    public int getHp() {
        return hp;
    }

    public int getWidth() {
        return width;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public int getMp() {
        return mp;
    }

    public int getIconId() {
        return iconId;
    }

    public byte getRank() {
        return rank;
    }

    public byte getStar() {
        return star;
    }

    public int getSp() {
        return sp;
    }

    public int getMaxSp() {
        return maxSp;
    }

    public int getMaxExp() {
        return maxExp;
    }

    public int getBaseAtk() {
        return baseAtk;
    }

    public int getBaseDef() {
        return baseDef;
    }

    public byte getType() {
        return type;
    }

    public byte getElement() {
        return element;
    }

    public String getName() {
        return name;
    }

    public boolean isLocked() {
        return isLocked == 1;
    }

    public String getDescription() {
        return description;
    }

    public Image getFont() {
        return font;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMaxExp(int maxExp) {
        this.maxExp = maxExp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }

    public void setMp(int mp) {
        this.mp = mp;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setRank(byte rank) {
        this.rank = rank;
    }

    public void setStar(byte star) {
        this.star = star;
    }

    public void setSp(int sp) {
        this.sp = sp;
    }

    public void setMaxSp(int maxSp) {
        this.maxSp = maxSp;
    }

    public void setElement(byte element) {
        this.element = element;
    }

    public void setBaseAtk(int baseAtk) {
        this.baseAtk = baseAtk;
    }

    public void setLocked(byte isLocked) {
        this.isLocked = isLocked;
    }

    public void setBaseDef(int baseDef) {
        this.baseDef = baseDef;
    }

    public void setType(byte type) {
        this.type = type;
    }

    /**
     * Call this after setIconId; the result depends only on the value iconId holds at the time of
     * the call.
     */
    public void loadFont() {
        this.font = ColorUtil.getIconImage(iconId);
    }

    public String getText() {
        return text;
    }
}
