/*
 * Drives one timed attack presentation in battle, stepped once per tick through advance(). The
 * constructor picks a mode from the target byte. Mode 0 plays ground bursts at the enemy. Mode 3
 * plays them at the acting creature, with an optional mirror sprite. Mode 4 plays bursts, an aim
 * marker and split damage numbers at the enemy. advance() waits out delay and then routes to
 * updateShots, updateCannon or updateBombs, which share the frame counter, the staggered
 * hitCounters and the flags bitmask. They add and remove effects in the shared activeList and
 * effects vectors, and the actor removes itself from owner once every flag bit for its mode is
 * set.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.Tickable;
import game.effects2.ArrowSprite;
import game.effect2.AnimatedSprite2;
import game.effect2.Birds;
import game.effect2.DamageNumber;
import game.effect2.Effect;
import game.effect2.MirrorSprite;
import game.effect2.RiseEffect;
import game.effect2.SoilEffect;
import java.util.Enumeration;
import java.util.Vector;

public class CombatActor implements Tickable {


    /**
     * Ticks counted since delay ran out: 0 on the first active tick, raised at the end of each
     * update.
     */
    private int frame;
    /**
     * Countdown for the extra-strike restore: 1 is the firing value and 0 means idle.
     */
    private byte shotDelay;
    /**
     * Per-burst spawn countdown: a positive value is ticks left to wait, 0 spawns on this tick and
     * -1 means already spawned. updateBombs drops the whole array once every entry is -1.
     */
    private byte[] hitCounters;
    private byte[] hitCountersInit;
    ArrowSprite[] shots;
    /**
     * Completion bits: 1 when all bursts are finished, 2 when the unit animation or aim marker is
     * done, 4 when the damage numbers are done. Shot modes are complete at 3 and bomb mode at 7.
     */
    byte flags;
    /**
     * Set when the first damage number is shown; until then updateBombs does not advance
     * bombSprites.
     */
    boolean active;
    /**
     * Birds effect attached to the unit during an extra strike by a state-0 creature.
     */
    private Effect bullet;
    /**
     * Ground bursts, direction + 1 of them; set to null once explosions empties, and the later
     * checks treat that null as the done signal.
     */
    private Effect[] bulletSprites;
    /**
     * One damage number per burst, matched to bulletSprites by index; entries become null as they
     * finish.
     */
    private Effect[] bombSprites;
    /**
     * Animation id the creature was playing when initShots ran, replayed to restore it after an
     * extra strike.
     */
    private int bulletType;
    private Effect aimSprite;
    /**
     * Creature position captured in initShots; the attack pose is placed 4 and 2 pixels off it, in
     * a direction set by facing.
     */
    private int baseX, baseY;
    /**
     * Built only for an extra strike by a state-1 creature; shown from the last burst's status 22
     * until it finishes.
     */
    private RiseEffect chargeSprite;
    /**
     * -1 means idle; status 20 on the last burst sets it to 8, and reaching 0 restores the hero
     * tile.
     */
    private byte cooldown = -1;
    /**
     * Mirror sprite offset from the hero position, chosen on the first cannon tick.
     */
    int offsetX = 0;
    int offsetY = 0;
    private Vector shotList;
    private Vector effects;
    /**
     * Shared list that the bursts, aim marker and damage numbers join while they play.
     */
    private Vector activeList;
    /**
     * A private list, created in the constructor, of bursts spawned and still playing.
     */
    private Vector explosions;
    /**
     * List this actor removes itself from once its flags are complete.
     */
    private Vector owner;
    private Creature creature;
    private Creature target;
    private Effect cannon;
    private DamageTextManager shotSpec;
    private byte type;
    /**
     * 0, 3 or 4 build and run a mode; any other value builds nothing, and advance only counts down
     * delay.
     */
    private byte targetMode;
    private boolean extra;
    private boolean isMagic;
    private int damage;
    private byte aggressionLevel;
    /**
     * Burst count minus one, 0 to 2; it also picks the shot hit frame and the bomb aim timings.
     */
    private byte direction;
    private int delay;

    public CombatActor(Vector db, Vector shotList, Vector effects, Vector activeList, Vector explosions,
                       Creature creature, Creature enemy, FrameCache frameCache, DamageTextManager d, byte type, byte target,
                       int damage, byte aggressionLevel, boolean extra, boolean isMagic, byte direction2, int delay) {
        this.shotList = shotList;
        this.effects = effects;
        this.activeList = activeList;

        this.explosions = new Vector();
        this.owner = db;

        this.creature = creature;
        this.target = enemy;
        this.shotSpec = d;
        this.type = type;
        this.targetMode = target;
        this.extra = extra;
        this.isMagic = isMagic;
        this.damage = damage;
        this.aggressionLevel = aggressionLevel;
        this.direction = direction2;
        this.delay = delay;
        // setupBombs must follow initShots, because it sizes bombSprites from bulletSprites.
        switch (target) {
            case 0:
                initShots(enemy, frameCache, direction2);
                break;
            case 3:
                // The mirror sprite starts centred on the enemy, with offsets picked by the acting
                // creature's facing; updateCannon moves it on its first tick.
                if (isMagic) {
                    if (creature.getFacing() == 0) {
                        cannon = new MirrorSprite(frameCache, (byte) 1,
                                enemy.getX() + (enemy.getWidth3() >> 1) - 24, enemy.getY() + (enemy.getHeight3() >> 1) - 30,
                                (byte) 2);
                    } else if (creature.getFacing() == 1) {
                        cannon = new MirrorSprite(frameCache, (byte) 0,
                                enemy.getX() + (enemy.getWidth3() >> 1) + 5, enemy.getY() + (enemy.getHeight3() >> 1) - 13,
                                (byte) 2);
                    }
                }
                initShots(creature, frameCache, direction2);
                break;
            case 4:
                initShots(enemy, frameCache, direction2);
                setupBombs(frameCache, enemy, aggressionLevel);
                break;
        }

    }

    /**
     * Plays bursts around alliedUnit, fires the shots on the hit frame, switches the unit to its
     * attack pose and then restores its animation. The two facing branches differ only in burst
     * and pose offsets.
     */
    private void updateShots(Creature alliedUnit) {

        // Frame on which every ArrowSprite executes: 60, or 70 when three bursts are used.
        int hit = 60;

        if (direction == 2) {
            hit = 70;
        }

        // Shots are built once, on the first active tick, with a random angle argument from
        // MathUtil.randomRange(0, 1).
        if (frame == 0) {
            spawnShots(alliedUnit, MathUtil.randomRange(0, 1));
        }

        // A single burst keeps every offset at 0; two or three bursts spread them around the spawn
        // point.
        byte[] xOffsets = {0, 0, 0};
        byte[] yOffsets = {0, 0, 0};

        if (bulletSprites != null) {
            switch (bulletSprites.length) {
                case 2:
                    xOffsets = new byte[]{-8, 8};
                    yOffsets = new byte[]{-10, 0};
                    break;
                case 3:
                    xOffsets = new byte[]{-15, 15, 0};
                    yOffsets = new byte[]{-5, 0, 5};
                    break;
            }
        }

        if (alliedUnit.getFacing() == 0) {

            if (bulletSprites != null) {
                for (int i = 0; i < bulletSprites.length; i++) {

                    // With delays 0, 6 and 12 the bursts spawn on frames 0, 6 and 12: a counter of
                    // 6 drops to 0 over frames 0 to 5 and spawns on frame 6.
                    if (hitCounters[i] >= 0) {
                        if (hitCounters[i] > 0) {
                            hitCounters[i]--;
                        } else {
                            this.activeList.addElement(bulletSprites[i]);
                            explosions.addElement(bulletSprites[i]);
                            // The spawn point is the unit's horizontal centre, 8 pixels below its
                            // bottom edge, plus the per-burst offset.
                            this.moveTo(bulletSprites[i],
                                    alliedUnit.getX() + (alliedUnit.getWidth3() >> 1) + xOffsets[i],
                                    alliedUnit.getY() + alliedUnit.getHeight3() + 8 + yOffsets[i]);
                            // -1 keeps the burst from being added again.
                            hitCounters[i] = -1;
                        }
                    }
                }
            }

            if (bulletSprites != null) {
                // Shots execute only while bulletSprites is still set on the hit frame.
                if (frame == hit) {
                    for (int i = 0; i < shots.length; i++) {
                        shots[i].execute();
                    }
                }

                // Finished bursts leave both lists; the rest advance one step.
                for (Enumeration en = explosions.elements(); en.hasMoreElements(); ) {
                    SoilEffect expl = (SoilEffect) en.nextElement();
                    if (expl.isFinished()) {
                        this.activeList.removeElement(expl);
                        explosions.removeElement(expl);
                    } else {
                        expl.advance();
                    }
                }

                // Status 20 on the last burst switches the unit to its attack pose, shifted from
                // baseX/baseY, and starts the 8-tick cooldown. While the status stays 20, the
                // cooldown restarts at 8 on each tick.
                if (bulletSprites[bulletSprites.length - 1] != null
                        && bulletSprites[bulletSprites.length - 1].getStatus() == 20) {
                    alliedUnit.playAnimation(alliedUnit.getAttackAnim());
                    alliedUnit.setSpriteX(baseX - 4);
                    alliedUnit.setSpriteY(baseY - 2);
                    this.cooldown = 8;
                }

                // An empty explosions list sets bit 1 and nulls bulletSprites, which turns off the
                // burst code above and the status checks below.
                if (explosions.isEmpty()) {
                    this.bulletSprites = null;
                    this.flags |= 1;
                }
            }

            // Extra strikes replace the cooldown restore: state 0 attaches the Birds effect and
            // state 1 plays the charge sprite.
            if (extra) {
                if (alliedUnit.getState() == 0) {
                    // Status 22 on the last burst starts a 20-tick countdown, and the decrement
                    // runs on the same tick. Set on tick t, shotDelay is 19 at the end of t and 1
                    // at the end of t+18, so the restore fires on t+19.
                    if (bulletSprites != null
                            && bulletSprites[bulletSprites.length - 1] != null
                            && bulletSprites[bulletSprites.length - 1].getStatus() == 22) {
                        // have him show his alternative frame
                        alliedUnit.playAnimation(alliedUnit.getDeadAnim());
                        // attach the bullet
                        alliedUnit.setAnimationWithMode(this.bullet, (byte) 1);
                        shotDelay = 20;
                    }

                    // Replays the animation recorded in initShots and marks the unit animation
                    // done with bit 2.
                    if (shotDelay == 1) {
                        alliedUnit.playAnimation(this.bulletType);
                        alliedUnit.setAnimation(this.bullet);
                        alliedUnit.setState((byte) 0);
                        this.flags |= 2;
                        shotDelay = 0;
                    }

                    if (shotDelay > 1) {
                        shotDelay--;
                    }
                } else if (alliedUnit.getState() == 1) {

                    // Status 22 shows the charge sprite and starts a 5-tick wait. Once shotDelay
                    // reaches 1 it stays there, so the sprite advances every tick until it
                    // finishes.
                    if (chargeSprite != null) {
                        if (bulletSprites != null
                                && bulletSprites[bulletSprites.length - 1] != null
                                && bulletSprites[bulletSprites.length - 1].getStatus() == 22) {
                            chargeSprite.reset();
                            this.effects.addElement(chargeSprite);
                            shotDelay = 5;
                        }

                        if (shotDelay == 1) {
                            chargeSprite.advance();
                            if (chargeSprite.isFinished()) {
                                this.effects.removeElement(chargeSprite);
                                chargeSprite = null;
                                this.flags |= 2;
                                shotDelay = 0;
                            }
                        }

                        if (shotDelay > 1) {
                            shotDelay--;
                        }

                    }
                }
            } else {

                // Non-extra restore: a cooldown set to 8 on tick t reads 7 at the end of t and
                // reaches 0 on t+7, when the hero tile is replayed and bit 2 is set. -1 keeps it
                // idle until status 20 sets it again.
                if (this.cooldown > 0) {
                    this.cooldown--;
                }

                if (this.cooldown == 0) {
                    alliedUnit.playAnimation(alliedUnit.getHeroTile());
                    alliedUnit.setSpriteX(alliedUnit.getSpriteX());
                    alliedUnit.setSpriteY(alliedUnit.getSpriteY());
                    this.flags |= 2;
                    this.cooldown = -1;
                }
            }
        } else if (alliedUnit.getFacing() == 1) {

            // Facing 1 repeats the block above, with spawn points 10 pixels right and 15 below the
            // bottom edge, and the pose shifted +4, +2.
            if (bulletSprites != null) {
                for (int i = 0; i < bulletSprites.length; i++) {
                    if (hitCounters[i] >= 0) {
                        if (hitCounters[i] > 0) {
                            hitCounters[i]--;
                        } else {
                            this.activeList.addElement(bulletSprites[i]);
                            explosions.addElement(bulletSprites[i]);
                            this.moveTo(bulletSprites[i],
                                    alliedUnit.getX() + (alliedUnit.getWidth3() >> 1) + 10 + xOffsets[i],
                                    alliedUnit.getY() + alliedUnit.getHeight3() + 15 + yOffsets[i]);
                            this.hitCounters[i] = -1;
                        }
                    }
                }
            }

            if (bulletSprites != null) {
                if (frame == hit) {
                    for (int i = 0; i < shots.length; i++) {
                        shots[i].execute();
                    }
                }

                for (Enumeration en = explosions.elements(); en.hasMoreElements(); ) {
                    SoilEffect expl = (SoilEffect) en.nextElement();
                    if (expl.isFinished()) {
                        this.activeList.removeElement(expl);
                        explosions.removeElement(expl);
                    } else {
                        expl.advance();
                    }
                }

                if (bulletSprites[bulletSprites.length - 1] != null
                        && bulletSprites[bulletSprites.length - 1].getStatus() == 20) {
                    alliedUnit.playAnimation(alliedUnit.getAttackAnim());
                    alliedUnit.setSpriteX(baseX + 4);
                    alliedUnit.setSpriteY(baseY + 2);
                    this.cooldown = 8;
                }

                if (explosions.isEmpty()) {
                    this.bulletSprites = null;
                    this.flags |= 1;
                }
            }

            if (extra) {
                if (alliedUnit.getState() == 0) {
                    if (bulletSprites != null
                            && bulletSprites[bulletSprites.length - 1] != null
                            && bulletSprites[bulletSprites.length - 1].getStatus() == 22) {
                        // have him show his alternative frame
                        alliedUnit.playAnimation(alliedUnit.getDeadAnim());
                        // attach the bullet
                        alliedUnit.setAnimationWithMode(this.bullet, (byte) 1);
                        shotDelay = 20;
                    }

                    if (shotDelay == 1) {
                        alliedUnit.playAnimation(this.bulletType);
                        alliedUnit.setAnimation(this.bullet);
                        alliedUnit.setState((byte) 0);
                        this.flags |= 2;
                        shotDelay = 0;
                    }

                    if (shotDelay > 1) {
                        shotDelay--;
                    }
                } else if (alliedUnit.getState() == 1) {
                    if (chargeSprite != null) {
                        if (bulletSprites != null
                                && bulletSprites[bulletSprites.length - 1] != null
                                && bulletSprites[bulletSprites.length - 1].getStatus() == 22) {
                            chargeSprite.reset();
                            this.effects.addElement(chargeSprite);
                            shotDelay = 5;
                        }

                        if (shotDelay == 1) {
                            chargeSprite.advance();
                            if (chargeSprite.isFinished()) {
                                this.effects.removeElement(chargeSprite);
                                chargeSprite = null;
                                this.flags |= 2;
                                shotDelay = 0;
                            }
                        }

                        if (shotDelay > 1) {
                            shotDelay--;
                        }
                    }
                }
            } else {
                if (this.cooldown > 0) {
                    this.cooldown--;
                }

                if (this.cooldown == 0) {
                    alliedUnit.playAnimation(alliedUnit.getHeroTile());
                    alliedUnit.setSpriteX(alliedUnit.getSpriteX());
                    alliedUnit.setSpriteY(alliedUnit.getSpriteY());
                    this.flags |= 2;
                    this.cooldown = -1;
                }
            }
        }
        // frame advances for every facing, so hit and spawn timings count from the first active
        // tick.
        frame++;

        // both parts (shots and unit animation) are done
        if (this.flags == 3) {
            // Shot modes never set bit 4, so 3 is their complete value.
            owner.removeElement(this);
        }

    }

    /**
     * Splits damage evenly over one ArrowSprite per burst and puts the remainder on the last:
     * damage 10 over 3 bursts gives 3, 3 and 4. Each shot starts 8 pixels right of and 20 below
     * the creature's position. The local bulletType shadows the field: type 1 gives 1 and every
     * other type gives 0. bulletSprites must already be set.
     */
    private void spawnShots(Creature creature, int angle) {
        int overflow = this.damage % bulletSprites.length;
        this.shots = new ArrowSprite[bulletSprites.length];

        int bulletType = 0;

        for (int i = 0; i < bulletSprites.length; i++) {
            int d = this.damage / bulletSprites.length;

            if (overflow > 0
                    && i == bulletSprites.length - 1) {
                d += overflow;
            }

            switch (this.type) {
                case 0:
                    bulletType = 0;
                    break;
                case 1:
                    bulletType = 1;
                    break;
            }

            this.shots[i] =
                    new ArrowSprite(this.shotSpec, d, (creature.getX() + 8), (creature.getY() + 20),
                            angle, bulletType, creature);
        }
    }

    /**
     * Records the base position, prepares the extra-strike effects by state, builds direction + 1
     * staggered counters and bursts, and preloads the attack animation. direction must be 0 to 2,
     * because delays has three entries. Bursts are created only for facing 0 or 1, both with depth
     * 5 pixels below the creature's bottom edge; for other facings the slots stay null.
     */
    private void initShots(Creature creature, FrameCache frameCache, byte direction) {
        this.baseX = creature.getX();
        this.baseY = creature.getY();

        if (extra) {
            if (creature.getState() == 0) {
                bullet = new Birds(frameCache, creature, (creature.getWidth3() >> 1) + 1, -3);
                // getSpriteWidth returns the animation now playing, so it is saved here for the
                // restore in updateShots.
                this.bulletType = creature.getSpriteWidth();
                creature.loadSprite(this.bulletType);
                creature.loadSprite(creature.getDeadAnim());

            } else if (creature.getState() == 1) {
                chargeSprite = new RiseEffect(frameCache, this.shotList, this.effects, creature, 100, 100, 100);
            }
        }

        byte[] delays = {0, 6, 12};

        this.hitCounters = new byte[direction + 1];
        this.hitCountersInit = new byte[direction + 1];
        for (int i = 0; i < direction + 1; i++) {
            hitCounters[i] = delays[i];
            hitCountersInit[i] = delays[i];
        }

        bulletSprites = new SoilEffect[direction + 1];

        if (creature.getFacing() == 0) {

            for (int i = 0; i < bulletSprites.length; i++) {
                bulletSprites[i] = new SoilEffect(frameCache);
                bulletSprites[i].setDepth(creature.getY() + creature.getHeight3() + 5);
            }
        } else if (creature.getFacing() == 1) {
            for (int i = 0; i < bulletSprites.length; i++) {
                bulletSprites[i] = new SoilEffect(frameCache);
                bulletSprites[i].setDepth(creature.getY() + creature.getHeight3() + 5);
            }
        }

        creature.loadSprite(creature.getAttackAnim());
    }

    /**
     * Builds one damage number per burst, splitting damage as spawnShots does with the remainder
     * on the last, plus the aim marker at the enemy centre. Types 0, 1 and 6 get one set of
     * DamageNumber arguments and types 4 and 5 another. Any other type leaves null slots, which
     * updateBombs counts as already finished.
     */
    private void setupBombs(FrameCache frameCache, Creature enemy, byte dmgType) {

        int bullets = bulletSprites.length;

        int over = this.damage % bullets;
        bombSprites = new Effect[bullets];

        for (int i = 0; i < bullets; i++) {
            int d = this.damage / bullets;

            if (over > 0
                    && i == bullets - 1) {
                d += over;
            }

            switch (this.type) {
                case 0:
                case 1:
                case 6:
                    bombSprites[i] = new DamageNumber(frameCache, d, enemy.getX() + (enemy.getWidth3() >> 1),
                            enemy.getY() + (enemy.getHeight3() >> 1) - 7, enemy.getY() - 10, enemy, (byte) 0, 1);
                    break;
                case 4:
                case 5:
                    bombSprites[i] = new DamageNumber(frameCache, d, enemy.getX() + (enemy.getWidth3() >> 1),
                            enemy.getY() + (enemy.getHeight3() >> 1) - 7, enemy.getY() - 10, enemy, (byte) 1, 2);
                    break;
            }
        }

        // The marker is not added to activeList here; updateBombs shows it on the release frame.
        this.aimSprite = new AnimatedSprite2(frameCache, "bin", 6, 2);
        this.aimSprite.setAlpha(3);
        this.aimSprite.setX(enemy.getX() + (enemy.getWidth3() >> 1));
        this.aimSprite.setY(enemy.getY() + (enemy.getHeight3() >> 1));

    }

    /**
     * Per tick in bomb mode, spawns the staggered bursts under the enemy and advances them. It
     * shows the aim marker from the release frame and advances it from the halt frame. It releases
     * one damage number when each burst reaches status 19.
     */
    private void updateBombs(Creature enemy) {

        byte[] xOffsets = {0, 0, 0};
        byte[] yOffsets = {0, 0, 0};

        if (bulletSprites != null) {

            switch (bulletSprites.length) {
                case 2:
                    xOffsets = new byte[]{-8, 8};
                    yOffsets = new byte[]{-10, 0};
                    break;
                case 3:
                    xOffsets = new byte[]{-15, 15, 0};
                    yOffsets = new byte[]{-5, 0, 5};
                    break;
            }
        }

        if (bulletSprites != null
                && hitCounters != null) {
            for (int i = 0; i < bulletSprites.length; i++) {
                if (hitCounters[i] >= 0) {
                    if (hitCounters[i] > 0) {
                        this.hitCounters[i]--;
                    } else {
                        this.activeList.addElement(bulletSprites[i]);
                        explosions.addElement(bulletSprites[i]);
                        // Facing 1 shifts the spawn point 5 pixels right and 7 pixels lower than
                        // facing 0.
                        if (enemy.getFacing() == 0) {
                            this.moveTo(bulletSprites[i],
                                    enemy.getX() + (enemy.getWidth3() >> 1) + xOffsets[i],
                                    enemy.getY() + enemy.getHeight3() + 8 + yOffsets[i]);
                        } else if (enemy.getFacing() == 1) {
                            this.moveTo(bulletSprites[i],
                                    enemy.getX() + (enemy.getWidth3() >> 1) + 5 + xOffsets[i],
                                    enemy.getY() + enemy.getHeight3() + 15 + yOffsets[i]);
                        }

                        this.hitCounters[i] = -1;
                    }
                }
            }
        }

        // Once every burst has spawned, the counters are dropped, which skips the spawn loop from
        // then on.
        if (hitCounters != null) {
            boolean nullCounters = true;

            for (int i = 0; i < hitCounters.length; i++) {
                if (hitCounters[i] != -1) {
                    nullCounters = false;
                    break;
                }
            }

            if (nullCounters) {
                this.hitCounters = null;
            }
        }

        for (Enumeration en = explosions.elements(); en.hasMoreElements(); ) {
            SoilEffect expl = (SoilEffect) en.nextElement();
            if (expl.isFinished()) {
                this.activeList.removeElement(expl);
                explosions.removeElement(expl);
            } else {
                expl.advance();
            }
        }

        // Burst 0 is added on the first tick before this check, so the list is not empty until the
        // spawned bursts finish.
        if (explosions.isEmpty()) {
            this.bulletSprites = null;
            this.flags |= 1;
        }

        // Aim timings by burst count: one burst 15/19, two bursts 14/19, three bursts 25/33.
        int release = 14;
        int halt = 19;

        if (direction == 0) {
            release = 15;
            halt = 19;
        }

        if (direction == 2) {
            release = 25;
            halt = 33;
        }
        // The marker appears on the release frame at the target centre but starts advancing only
        // at halt, 4 to 8 frames later.
        if (frame == release) {
            aimSprite.reset();
            aimSprite.setX(this.target.getX() + (this.target.getWidth3() >> 1));
            aimSprite.setY(this.target.getY() + (this.target.getHeight3() >> 1));
            activeList.addElement(aimSprite);
        }

        if (frame >= halt && aimSprite != null) {
            if (aimSprite.isFinished()) {
                activeList.removeElement(aimSprite);
                aimSprite = null;
                this.flags |= 2;
            } else {
                aimSprite.advance();
            }
        }

        // Zero damage shows no numbers and sets bit 4 at once.
        if (damage != 0) {
            if (bulletSprites != null && bombSprites != null) {
                for (int i = 0; i < bulletSprites.length; i++) {
                    // A burst at status 19 releases its number; the contains check stops the
                    // number being reset again while the status stays 19 across ticks.
                    if (bulletSprites[i] != null
                            && bulletSprites[i].getStatus() == 19) {
                        if (bombSprites[i] != null) {
                            //check if this sprite is not inside the vector
                            if (!this.activeList.contains(bombSprites[i])) {
                                bombSprites[i].reset();
                                bombSprites[i].setX(this.target.getX() + (this.target.getWidth3() >> 1));
                                bombSprites[i].setY(this.target.getY() + (this.target.getHeight3() >> 1) - 7);
                                this.activeList.addElement(bombSprites[i]);
                                if (!this.active) {
                                    this.active = true;
                                }
                            }
                        }
                    }
                }
            }

            if (bombSprites != null && active) {
                // Finished numbers are removed and nulled, so the loop above never adds them
                // again.
                for (int i = bombSprites.length - 1; i >= 0; i--) {
                    if (bombSprites[i] != null) {
                        if (bombSprites[i].isFinished()) {
                            this.activeList.removeElement(bombSprites[i]);
                            bombSprites[i] = null;
                        } else {
                            bombSprites[i].advance();
                        }
                    }
                }
            }

            // All slots null sets bit 4; slots that setupBombs left null count as finished at
            // once.
            if (bombSprites != null) {
                boolean over = true;
                for (int i = 0; i < bombSprites.length; i++) {
                    if (bombSprites[i] != null) {
                        over = false;
                        break;
                    }
                }

                if (over) {
                    bombSprites = null;
                    this.flags |= 4;
                }
            }
        } else {
            this.flags |= 4;
        }

        this.frame++;

        // explosions, aim sprite and damage numbers are all done
        if (this.flags == 7) {
            owner.removeElement(this);
        }
    }

    /**
     * Places the mirror sprite beside hero on the first active tick, with offsets and depth chosen
     * by hero's facing, and adds it to effects. After that it advances the sprite in mode 1 each
     * tick and drops it when finished. advance runs this before updateShots raises frame, so frame
     * 0 is seen here. For a facing other than 0 or 1 the earlier offsets are kept, which are 0 at
     * first.
     */
    private void updateCannon(Creature hero) {

        if (frame == 0) {
            // Depth is 5 pixels below the bottom edge for facing 0 and 5 pixels above it for
            // facing 1.
            if (hero.getFacing() == 0) {
                offsetX = (hero.getWidth3() >> 1) + 5;
                offsetY = (hero.getHeight3() >> 1) - 13;
                cannon.setDepth(hero.getY() + hero.getHeight3() + 5);
            } else if (hero.getFacing() == 1) {
                offsetX = (hero.getWidth3() >> 1) - 24;
                offsetY = (hero.getHeight3() >> 1) - 30;
                cannon.setDepth(hero.getY() + hero.getHeight3() - 5);
            }
            cannon.setX(hero.getX() + offsetX);
            cannon.setY(hero.getY() + offsetY);
            this.effects.addElement(cannon);
        }

        if (cannon != null) {
            cannon.advance();
            cannon.setMode((byte) 1);
            if (cannon.isFinished()) {
                this.effects.removeElement(cannon);
                cannon = null;
            }
        }

    }

    /**
     * Counts delay down first, one tick per call, so a delay of d defers the first update by d
     * calls. In mode 3 with isMagic, the cannon updates before the shots. Any mode other than 0, 3
     * and 4 does nothing.
     */
    @Override
    public void advance() {

        if (delay > 0) {
            delay--;
        } else {
            switch (targetMode) {
                case 0:
                    updateShots(target);
                    break;
                case 3:
                    if (isMagic) {
                        updateCannon(target);
                    }
                    updateShots(creature);
                    break;
                case 4:
                    updateBombs(target);
                    break;
            }
        }
    }


    public void moveTo(Effect shot, int x, int y) {
        shot.setX(x);
        shot.setY(y);
    }


}
