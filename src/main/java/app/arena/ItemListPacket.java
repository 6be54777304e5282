/*
 * Parses an item list reply (key "41") into six Vectors: buckets 0–4 chosen by item type, and
 * bucket 5 holding every item, each kept in ascending getMaxHp() order. handle reads two ignored
 * ints, a category byte and an item count. For each item it then reads a fixed block of fields,
 * plus an extra CharacterStats block for type 7. After parsing it calls the subclass hook
 * getRight() and sets the loaded flag. Callers read the results through onIndexChanged, onClaim,
 * getLowerImage and finish. The handler unregisters itself after each parse, whether it succeeded
 * or not.
 */
package app.arena;

import app.game4.GameMain;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import net.prinono.MessageHandler;
import io.data.ExtendedDataInput;

public abstract class ItemListPacket implements MessageHandler {
    /**
     * Indexes 0–4 are the per-type buckets chosen in handle and index 5 collects everything; the
     * constructor fills all six, so addItem never meets a null list.
     */
    private Vector<BaseStats>[] itemsByType = new Vector[6];
    private int category;
    private int itemCount;
    /**
     * Becomes true once a parse finishes without an exception; it stays false while every parse so
     * far has thrown.
     */
    private boolean loaded;

    public ItemListPacket() {
        for (int i = 0; i < this.itemsByType.length; ++i) {
            this.itemsByType[i] = new Vector();
        }

    }

    // Inserts the item so that the list stays ordered by getMaxHp().
    private void addItem(BaseStats item, int index) {
        Vector<BaseStats> list = this.itemsByType[index];
        if (list.isEmpty()) {
            list.addElement(item);
        } else {
            // Fast path: an item larger than the current last one is appended without scanning.
            if (item.getMaxHp() > list.lastElement().getMaxHp()) {
                list.addElement(item);
            } else {
                boolean flag = false;
                int size = list.size();

                // Inserts before the first element with a strictly greater value, so equal values
                // keep arrival order; e.g. for maxHp values [3,5,5,8], a new 5 lands at index 3,
                // just before the 8.
                for (int i = 0; i < size; ++i) {
                    BaseStats tmpItem = list.elementAt(i);
                    if (item.getMaxHp() < tmpItem.getMaxHp()) {
                        list.insertElementAt(item, i);
                        flag = true;
                        break;
                    }
                }

                // Reached only when no element is greater, which means the item equals the last
                // value; it then goes at the end.
                if (!flag) {
                    list.addElement(item);
                }
            }

        }
    }

    @Override
    public final String prepare() {
        return String.valueOf(41);
    }

    /**
     * Returns the live Vector, not a copy; the index must be 0–5 or the array access throws.
     */
    public Vector onIndexChanged(int index) {
        return this.itemsByType[index];
    }

    @Override
    public final void handle(ByteArrayInputStream bais) {
        try {
            ExtendedDataInput input = new ExtendedDataInput(bais);
            // The two leading ints are read and discarded so that the stream stays aligned for the
            // fields after them.
            input.readInt();
            input.readInt();
            // The & 255 maps the signed byte onto 0–255, so a byte of -1 gives 255 item entries.
            this.category = input.readByte() & 255;
            this.itemCount = input.readByte() & 255;
            CharacterStats character;
            int bucket;
            for (int i = 0; i < this.itemCount; ++i) {
                BaseStats item;
                // Reads must follow the sender's field order exactly; every read advances the
                // stream, so one missing or extra read shifts all later fields and items.
                int id = input.readByte() & 255;
                int exp = input.readInt();
                String name = input.readUTF();
                String description = input.readUTF();
                byte type = input.readByte();
                int star = input.readByte() & 255;
                int hp = input.readInt();
                int mp = input.readByte() & 255;
                int maxmp = input.readInt();
                byte base_atk = input.readByte();
                byte base_def = input.readByte();
                short spw_max = input.readShort();
                int icon_count = input.readByte() & 255;
                byte win_width = input.readByte();
                String font_name = input.readUTF();
                byte sex = input.readByte();
                // The bucket is chosen here and the item is added once its fields are set below,
                // so sorting sees the real stats.
                switch (type) {
                    // Buckets: types 1, 2 and 33 go to 2; types 3 and 9 go to 3; type 7 goes to 0
                    // or 1; every other type goes to 4.
                    case 1:
                    case 2:
                    case 33:
                        item = new BaseStats();
                        bucket = 2;
                        break;
                    case 3:
                    case 9:
                        item = new BaseStats();
                        bucket = 3;
                        break;
                    // Type 7 carries an extra block of stats, read right after the common fields
                    // and before the next item starts.
                    case 7:
                        character = new CharacterStats();
                        item = character;
                        character.setIceResist(input.readByte());
                        character.setStars(input.readByte());
                        character.setMoveSpeed(input.readShort());
                        character.setAttackSpeed(input.readShort());
                        character.setHitRate(input.readShort());
                        character.setDodgeRate(input.readShort());
                        character.setMinAttack(input.readShort());
                        character.setMaxAttack(input.readShort());
                        character.setDefense(input.readShort());
                        character.setAccuracy(input.readShort());
                        character.setEvasion(input.readShort());
                        character.setCritRate(input.readShort());
                        character.setCritDamage(input.readShort());
                        character.setSpeed(input.readShort());
                        character.setLuck(input.readShort());
                        character.setResistance(input.readShort());
                        character.setFireResist(input.readByte());
                        character.setMagicAttack(input.readShort());
                        character.setMagicDefense(input.readShort());
                        character.setShieldRate(input.readByte());
                        // Sub-bucket by getFireResist(): 1 to 9 selects bucket 0, and any other
                        // value, including 0 or a negative byte, selects bucket 1.
                        switch (character.getFireResist()) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                bucket = 0;
                                break;
                            default:
                                bucket = 1;
                                break;
                        }
                        break;
                    default:
                        item = new BaseStats();
                        bucket = 4;
                        break;
                }

                if (item != null) {
                    // All fields are set before addItem runs; the value read as mp (0–255) goes
                    // into setMaxHp, which is the key addItem sorts by.
                    item.setWidth(id);
                    item.setIconId(exp);
                    item.setText(name);
                    item.setName(description);
                    item.setRank(type);
                    // star is 0–255 and the cast wraps it into a signed byte, e.g. 200 becomes
                    // -56.
                    item.setSex((byte) star);
                    item.setHp(hp);
                    item.setMaxHp(mp);
                    item.setMp(maxmp);
                    item.setStar(base_atk);
                    item.setSp(base_def);
                    item.setMaxSp(spw_max);
                    item.setBaseAtk(icon_count);
                    item.setMaxExp(win_width);
                    item.setDescription(font_name);
                    item.setBaseDef(sex);
                    item.loadFont();
                    this.addItem(item, bucket);
                    // List 5 collects every item regardless of type.
                    this.addItem(item, 5);
                }
            }

            input.close();
            // getRight runs before loaded is set, so on a first successful parse the hook still
            // sees onClaim() return false.
            this.getRight();
            this.loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on every path, so one instance handles only one reply.
        GameMain.screenFont.unregisterHandler(this.prepare());
    }

    public boolean onClaim() {
        return this.loaded;
    }

    public int getLowerImage() {
        return this.category;
    }

    public int finish() {
        return this.itemCount;
    }

    protected abstract void getRight();
}
