/*
 * Turns a list of StateRecord entries into battle effect objects placed around a Creature, keeping
 * the effects in a Vector and one status byte per record. The constructor sizes states to the
 * record count, then spawnAll calls spawnEffect once per record with its kind and index. Each
 * known kind creates one effect, places it from the creature's X, Y, getWidth3 and getHeight3, and
 * writes a code into states at that index. fire separately queues a damage operation on an
 * AbstractPainter.
 */
package game.effects;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.battle2.AbstractPainter;
import game.battle2.Creature;
import game.effect2.BirdSwarm;
import game.effect2.Effect;
import game.effect2.UpEffect;
import game.effect2.WaterShot;
import java.util.Vector;

public class EffectSet {
    /**
     * Holds only the created effects, in record order; an unknown kind adds nothing, so a position
     * here need not match the same index in states.
     */
    private Vector effects;
    /**
     * One byte per record, indexed like the records array; the codes written are 0, 2 and 5, and
     * unknown kinds leave 0.
     */
    private byte[] states;

    public EffectSet(Creature creature, FrameCache frameCache, byte variant, StateRecord[] records) {
        this.effects = new Vector();
        this.states = new byte[records.length];
        spawnAll(creature, frameCache, variant, records);
    }

    /**
     * Most cases center on the creature horizontally as getX + getWidth3 / 2; x 100 with width 40
     * gives 120.
     */
    private void spawnEffect(int type, Creature creature, FrameCache frameCache, byte variant, int index) {
        SoilBurst burst;
        switch (type) {
            case 1: {
                // Placed 140 pixels above the creature's top with alpha 3, and marks its slot with
                // state 2.
                UpEffect upEffect = new UpEffect(frameCache, "xixue", 4, 2, true);
                upEffect.setAlpha(3);
                upEffect.setX(creature.getX() + (creature.getWidth3() >> 1));
                upEffect.setY(creature.getY() - 140);
                effects.addElement(upEffect);
                states[index] = (byte) 2;
                return;
            }
            case 2: {
                // Kind 2 still adds an entry, so it takes a place in effects.
                EmptyEffect emptyEffect = new EmptyEffect();
                effects.addElement(emptyEffect);
                states[index] = (byte) 0;
                return;
            }
            case 3: {
                BoneEffect boneEffect = new BoneEffect(frameCache);
                effects.addElement(boneEffect);
                // Only kind 3 writes state 5.
                states[index] = (byte) 5;
                return;
            }
            case 4: {
                int x = creature.getX() + (creature.getWidth3() >> 1);
                // Placed 5 pixels below the creature's bottom edge.
                int y = (creature.getY() + creature.getHeight3()) + 5;
                SoilEffect soilEffect = new SoilEffect(frameCache, x, y);
                effects.addElement(soilEffect);
                states[index] = (byte) 0;
                return;
            }
            case 5: {
                WaterShot waterShot = new WaterShot(frameCache, creature, true);
                waterShot.setAlpha(3);
                waterShot.setX(creature.getX() + (creature.getWidth3() >> 1));
                waterShot.setY((creature.getY() + (creature.getHeight3() >> 1)) + 5);
                effects.addElement(waterShot);
                states[index] = (byte) 0;
                return;
            }
            case 6: {
                // Half the creature width plus 1; width 40 gives 21.
                int spacing = (creature.getWidth3() >> 1) + 1;
                BirdSwarm birdSwarm = new BirdSwarm(frameCache, creature, spacing, -3);
                effects.addElement(birdSwarm);
                states[index] = (byte) 0;
                return;
            }
            case 7: {
                burst = null;
                // Facing 0 uses burst type 1 at the creature center with depth one below the
                // bottom edge; facing 1 uses type 0 ten pixels left of center with depth 5 below.
                if (creature.getFacing() == (byte) 0) {
                    int creatureX = creature.getX();
                    int x = (creature.getWidth3() >> 1) + creatureX;
                    int creatureY = creature.getY();
                    int y = (creature.getHeight3() >> 1) + creatureY;
                    burst = new SoilBurst(frameCache, (byte) 1, x, y, 0);
                    burst.setDepth((creature.getY() + creature.getHeight3()) + 1);
                } else if (creature.getFacing() == (byte) 1) {
                    int x = (creature.getX() + (creature.getWidth3() >> 1)) - 10;
                    int creatureY = creature.getY();
                    int y = (creature.getHeight3() >> 1) + creatureY;
                    burst = new SoilBurst(frameCache, (byte) 0, x, y, 0);
                    burst.setDepth((creature.getY() + creature.getHeight3()) + 5);
                }
                effects.addElement(burst);
                states[index] = (byte) 0;
                return;
            }
            case 8: {
                int y = creature.getY() + (creature.getHeight3() >> 1);
                // The ice effect gets the creature's vertical center in its constructor but is
                // positioned 70 pixels above the top, and reset runs after positioning.
                IceEffect iceEffect = new IceEffect(frameCache, variant, y);
                iceEffect.setX(creature.getX() + (creature.getWidth3() >> 1));
                iceEffect.setY(creature.getY() - 70);
                iceEffect.reset();
                effects.addElement(iceEffect);
                states[index] = (byte) 0;
                return;
            }
            case 9:
                // Each facing gets its own offset from center and the opposite type byte; state 2
                // is written for either facing.
                if (creature.getFacing() == (byte) 0) {
                    int x = (creature.getX() + (creature.getWidth3() >> 1)) - 13;
                    int y = (creature.getY() + (creature.getHeight3() >> 1)) - 15;
                    FireEffect fireEffect = new FireEffect(frameCache, (byte) 1, x, y);
                    effects.addElement(fireEffect);
                } else if (creature.getFacing() == (byte) 1) {
                    int x = (creature.getX() + (creature.getWidth3() >> 1)) - 5;
                    int y = (creature.getY() + (creature.getHeight3() >> 1)) - 5;
                    FireEffect fireEffect = new FireEffect(frameCache, (byte) 0, x, y);
                    effects.addElement(fireEffect);
                }
                states[index] = (byte) 2;
                return;
            case 10:
                // Each facing has its own position offset, and both use depth bottom + 5.
                if (creature.getFacing() == (byte) 0) {
                    int creatureX = creature.getX();
                    int x = (creature.getWidth3() >> 1) + creatureX;
                    int creatureY = creature.getY();
                    int y = (creature.getHeight3() >> 1) + creatureY;
                    WindEffect windEffect = new WindEffect(frameCache, x, y, variant, (byte) 0);
                    windEffect.setDepth((creature.getY() + creature.getHeight3()) + 5);
                    effects.addElement(windEffect);
                } else if (creature.getFacing() == (byte) 1) {
                    int x = ((creature.getX() + (creature.getWidth3() >> 1)) + 16) + 0;
                    int y = ((creature.getY() + (creature.getHeight3() >> 1)) + 10) + 0;
                    WindEffect windEffect = new WindEffect(frameCache, x, y, variant, (byte) 1);
                    windEffect.setDepth((creature.getY() + creature.getHeight3()) + 5);
                    effects.addElement(windEffect);
                }
                states[index] = (byte) 0;
                return;
            case 11: {
                // Same setup as kind 1 with another prefix, placed 10 pixels above the top.
                UpEffect upEffect = new UpEffect(frameCache, "xilan", 4, 2, true);
                upEffect.setAlpha(3);
                upEffect.setX(creature.getX() + (creature.getWidth3() >> 1));
                upEffect.setY(creature.getY() - 10);
                effects.addElement(upEffect);
                states[index] = (byte) 2;
                return;
            }
            default:
                return;
        }
    }

    private void spawnAll(Creature creature, FrameCache frameCache, byte variant, StateRecord[] records) {
        // The short kind is widened to int; i is the slot that spawnEffect writes in states.
        for (int i = 0; i < records.length; i++) {
            // The variant given to spawnAll is passed through to each effect.
            spawnEffect(records[i].getKind(), creature, frameCache, variant, i);
        }
    }

    /**
     * Returns the live Vector, so changes made by the caller affect this set.
     */
    public Vector getEffects() {
        return effects;
    }

    /**
     * Queues one operation only when power is nonzero, at the creature's X + 8 and Y + 20; power
     * is narrowed to short, so values outside that range wrap. side comes from
     * MathUtil.randomRange(0, 1).
     */
    public void fire(Creature creature, int power, Effect effect, int spread, int kind, Vector list, DamageTextManager damageText, AbstractPainter painter, int offset) {
        int side = MathUtil.randomRange(0, 1);
        if (power != 0) {
            painter.addOp(list, effect, (byte) kind, damageText, (short) power, creature.getX() + 8, creature.getY() + 20, side, offset, creature);
        }
    }

    /**
     * Returns the internal array itself, so writes by the caller change this set's states.
     */
    public byte[] getStates() {
        return states;
    }
}
