package game.battle2;

import app.FrameCache;
import app.draw.skill.SkillRenderA;
import app.draw.skill.SkillRenderB;
import app.draw.skill.SkillRenderC;
import app.draw.skill.SkillRenderD;
import app.draw.skill.SkillRenderE;
import game.DamageTextManager;
import game.MathUtil;
import game.effect2.AnimatedSprite2;
import game.effect2.Birds;
import game.effect2.CriticalEffect2;
import game.effect2.Effect;
import game.effect2.ParticleSwarm;
import game.effect2.RiseEffect;
import game.effect2.SmokeEmitter;
import game.effect2.WindBlast;
import game.effects.EffectSet;
import game.effects.IceEffect;
import game.effects.NumberDisplay;
import game.effects.StateRecord;
import java.util.Vector;

/**
 * A visual layout engine that assembles the visual presentation of battle encounters.
 *
 * <p>This system coordinates sprite assets, animations and effects based on the
 * attacker/defender relationship and the attacker's facing direction.</p>
 */
public class BattleLayout extends AbstractPainter {

    // Marker state and hit base value
    private boolean active;
    private int baseY;

    // Entity registries
    private Vector spriteList;
    private Vector effectList;
    private Vector frontList;
    private Vector displayList;

    // Combat participants
    private Creature defender;
    private Creature attacker;

    // Visual effect layers and sprites
    private Effect pendant;
    private int pendantSlot;
    private Effect chargeSprite;
    private RiseEffect riseEffect;
    private Effect shieldSprite;
    private EffectSet skillEffects;
    private Effect auraSprite;
    private CriticalEffect2 burstSprite;
    private Effect guardSprite;
    private Effect markerSprite;
    private SmokeEmitter smoke;

    // Rendering utilities
    private DamageTextManager renderer;
    private StateRecord[] actions;

    // Configuration parameters
    private short delay;
    private byte variant;
    private byte spacing;
    private byte mode;
    private byte phase;
    private byte stance;
    private boolean bonusEnabled;

    // Resource cache
    private FrameCache imageSet;

    /**
     * Constructs a new combat layout with the specified parameters.
     *
     * @param itemLayer The primary collection for UI components
     * @param spriteLayer The collection for character and entity sprites
     * @param effectLayer The collection for visual effects and overlays
     * @param backgroundLayer The collection for background elements
     * @param combatLayer The collection for combat-related elements
     * @param attacker The acting combatant initiating the action
     * @param defender The target combatant receiving the action
     * @param imageSet The resource cache containing visual assets
     * @param renderer The renderer for displaying numerical damage values
     * @param effectMode Selects the variant of the hit operation
     * @param giveOperation Stance; only 2 plays a turn, 3 and 4 swap the combatants in skill effects
     * @param effectTile Base value passed to the hit operation
     * @param criticalHit Enables the bonus sprites of the defender
     * @param spriteType Sprite type; 35 and 42 draw the defender at its sprite position
     * @param stateRecords Action definitions for combat effects
     * @param animDelay Delay passed to the hit operation
     * @param direction Phase; turns are played only in phase 0, phase 1 adds the charge sprite
     * @param variation Base value of the drawing order
     */
    public BattleLayout(Vector itemLayer, Vector spriteLayer, Vector effectLayer, Vector backgroundLayer, Vector combatLayer, Creature attacker, Creature defender,
                        FrameCache imageSet, DamageTextManager renderer, byte effectMode, byte giveOperation, int effectTile, boolean criticalHit,
                        byte spriteType, StateRecord[] stateRecords, short animDelay, int direction, int variation) {
        super(itemLayer);
        this.spriteList = spriteLayer;
        this.effectList = effectLayer;
        this.frontList = backgroundLayer;
        this.displayList = combatLayer;
        this.attacker = attacker;
        this.defender = defender;
        this.renderer = renderer;
        this.delay = animDelay;
        this.mode = effectMode;
        this.stance = giveOperation;
        this.bonusEnabled = criticalHit;
        this.baseY = effectTile;
        this.variant = spriteType;
        this.imageSet = imageSet;
        this.actions = stateRecords;
        this.spacing = (byte) variation;
        this.phase = (byte) direction;

        // Initialize emission systems
        smoke = new SmokeEmitter(imageSet);

        // Frame offsets for the burst sprite
        byte[][] shadowOffsets = {{0, 0}, {-9, -6}, {-3, 0}};

        // Configure effects based on attacker facing
        if (attacker.getFacing() == 0) {
            // Charge sprite in phase 1
            if (direction == 1) {
                // Facing 0 uses blast variant 0, facing 1 variant 1; the charge sprite is made
                // only in phase 1.
                chargeSprite = new WindBlast(imageSet, (byte) 0);
            }

            // Initialize standard effects
            shieldSprite = new AnimatedSprite2(imageSet, "quanguang");
            // The barrier sprite is built only for facing 0 because only layoutFrameA draws it.
            auraSprite = new AnimatedSprite2(imageSet, "zhuanguang");

            // Configure default skill effects
            switch (giveOperation) {
                case 2:
                    initBonusSprite(defender, imageSet);
                    burstSprite = new CriticalEffect2(imageSet, "bizha", 3, 1);
                    guardSprite = new AnimatedSprite2(imageSet, "shield1");
                    initSkillEffects(defender, imageSet, (byte) 1, stateRecords);
                    break;
            }
        } else if (attacker.getFacing() == 1) {
            // Charge sprite in phase 1
            if (direction == 1) {
                chargeSprite = new WindBlast(imageSet, (byte) 1);
            }

            // Initialize standard effects
            auraSprite = new AnimatedSprite2(imageSet, "zhuanguang");

            // Configure default skill effects
            switch (giveOperation) {
                case 2:
                    initBonusSprite(defender, imageSet);
                    burstSprite = new CriticalEffect2(imageSet, "bizha", 3, 1, shadowOffsets);
                    // Facing 1 gives the burst its frame offsets and starts it in state 4.
                    burstSprite.setState((byte) 4);
                    guardSprite = new AnimatedSprite2(imageSet, "shield0");
                    initSkillEffects(defender, imageSet, (byte) 1, stateRecords);
                    break;
            }
        }
    }

    /**
     * Determines the target entity for an action based on stance and flag values.
     *
     * @param stateIndex Index of the state in the actions array
     * @param flag Special parameter affecting target selection
     * @return The selected creature target
     */
    private Creature selectUnit(int stateIndex, int flag) {
        // Stays null when the record's level is neither 0 nor 1.
        Creature target = null;

        // Stance 3 reverses the mapping used by the other stances: for level 0 a flag of 2 yields
        // the defender and any other flag the attacker, and for level 1 the reverse. A level other
        // than 0 or 1 leaves the result null, so callers must tolerate a null target.
        if (stance == 3) {
            // Stance 3 swaps the two combatants
            if (actions[stateIndex].getLevel() == 0) {
                target = (flag == 2) ? defender : attacker;
            } else if (actions[stateIndex].getLevel() == 1) {
                target = (flag == 2) ? attacker : defender;
            }
        } else {
            // Standard stances
            if (actions[stateIndex].getLevel() == 0) {
                target = (flag == 2) ? attacker : defender;
            } else if (actions[stateIndex].getLevel() == 1) {
                target = (flag == 2) ? defender : attacker;
            }
        }

        return target;
    }

    /**
     * Renders the impact effect on the target creature.
     *
     * @param direction Random side value; 0 selects side 1, any other value side 0
     */
    private void drawHitEffect(int direction) {
        // Render impact effect on the chosen side
        if (direction == 0) {
            addOp(displayList, renderer, 2,
                    defender.getX() + (defender.getWidth3() >> 1),
                    defender.getY() + (defender.getHeight3() >> 1),
                    1, 3);
        } else {
            addOp(displayList, renderer, 2,
                    defender.getX() + (defender.getWidth3() >> 1),
                    defender.getY() + (defender.getHeight3() >> 1),
                    0, 3);
        }
    }

    // Marker effect, drawn only while active
    private void drawMarker(int x, int y, int z, int slot) {
        // markerSprite is never assigned in this class, so the active flag must stay false unless
        // both are set elsewhere.
        if (active == true) {
            markerSprite.setDepth(z);
            addPart(displayList, effectList, markerSprite, slot, x, y);
            addExtra(displayList, effectList, markerSprite);
        }
    }

    /**
     * Executes the sequence of action effects in a coordinated visual presentation.
     * The sequence progresses based on the length of the skill node chain.
     * Visual effects are selected based on the action kind.
     *
     * @param target The target creature for the effect sequence
     */
    private void runActions(Creature target) {
        // Validate effect chain exists before proceeding
        if (skillEffects == null || skillEffects.getEffects().isEmpty())
            return;

        Effect previousEffect = null;
        byte chainPosition = 0;
        byte[] transitions = skillEffects.getStates();

        // Apply initial attacker animation
        if (attacker.getFacing() == 0) {
            // The attacker's opening pose depends on facing; any facing other than 0 or 1 adds no
            // pose.
            addPart(displayList, attacker, 7, 9);
        } else if (attacker.getFacing() == 1) {
            addPart(displayList, attacker, 7, 14);
        }

        // Process each effect in the chain; only handled kinds advance the chain position
        for (int i = 0; i < skillEffects.getEffects().size(); i++) {
            Effect effect = (Effect) skillEffects.getEffects().elementAt(i);

            // Apply effect based on action kind
            if (actions[i].getKind() == 9) {
                // Effect centered on the defender
                if (previousEffect == null) {
                    addOp(displayList, frontList, effect, 2,
                            defender.getX() + (defender.getWidth3() >> 1),
                            defender.getY() + (defender.getHeight3() >> 1),
                            (byte) 0);
                } else {
                    // transitions[i - 1] is read only when a previous effect exists, which means i
                    // is at least 1, so the index never drops below 0.
                    addOp(displayList, frontList, previousEffect, transitions[i - 1], effect,
                            defender.getX() + (defender.getWidth3() >> 1),
                            defender.getY() + (defender.getHeight3() >> 1));
                }

                addExtra(displayList, frontList, effect);

                // Apply target effect with appropriate state
                if (stance == 3) {
                    skillEffects.fire(attacker, actions[i].getValue(), effect, 1, 2, displayList, renderer, this, 0);
                } else {
                    skillEffects.fire(defender, actions[i].getValue(), effect, 1, 2, displayList, renderer, this, 0);
                }
                chainPosition++;

            } else if ((actions[i].getKind() == 1)) {
                // Effect with numeric display
                NumberDisplay numEffect;

                // Create numeric display when a value is present
                if (actions[i].getValue() > 0) {
                    ParticleSwarm lhp = new ParticleSwarm(items, effectList, imageSet,
                            attacker.getX() + (attacker.getWidth3() >> 1),
                            attacker.getY() + (attacker.getHeight3()),
                            attacker.getY() - 3, 0, 0, 0, (byte) 0);

                    // The vertical start uses the target's half height added to the attacker's Y,
                    // so it assumes the target is similar in size to the attacker.
                    numEffect = new NumberDisplay(imageSet, actions[i].getValue(),
                            attacker.getX() + (attacker.getWidth3() >> 1),
                            attacker.getY() + (target.getHeight3() >> 1) - 7,
                            attacker.getY() - 10, attacker, defender,
                            (byte) 2, 1, 3);
                    items.addElement(lhp);
                } else {
                    numEffect = null;
                }

                // Position effect based on facing
                int xOffset = 8;
                if (attacker.getFacing() == 1) xOffset = -8;

                int yOffset = 8;
                if (attacker.getFacing() == 1) yOffset = -6;

                if (previousEffect == null) {
                    addPart(items, frontList, effect, 3,
                            defender.getX() + (defender.getWidth3() >> 1) + xOffset,
                            defender.getY() + (defender.getHeight3() >> 1) + yOffset);
                } else {
                    addOp(items, frontList, previousEffect, transitions[i - 1], effect,
                            defender.getX() + (defender.getWidth3() >> 1) + xOffset,
                            defender.getY() + (defender.getHeight3() >> 1) + yOffset);
                }

                addExtra(items, frontList, effect);

                // Apply numeric effect if present
                if (actions[i].getValue() > 0) {
                    addOp(items, frontList, effect, numEffect, 5,
                            attacker.getX() + (attacker.getWidth3() >> 1),
                            attacker.getY() + (attacker.getHeight3() >> 1) - 7);
                    addExtra(items, frontList, numEffect);
                }
                chainPosition++;

            } else if (actions[i].getKind() == 3) {
                // Effect using dedicated renderer
                SkillRenderA renderer1 = new SkillRenderA(actions[i].isFlag());

                // Transition from the previous effect
                byte skillTransition = 0;
                if (previousEffect != null) {
                    skillTransition = transitions[i - 1];
                }

                // Execute render based on stance
                if (stance == 3 || stance == 4) {
                    renderer1.draw(this.displayList, frontList, attacker, imageSet, effect, previousEffect, chainPosition, this, renderer, skillTransition, stance, selectUnit(i, 0), bonusEnabled);
                } else {
                    renderer1.draw(this.displayList, frontList, defender, imageSet, effect, previousEffect, chainPosition, this, renderer, skillTransition, stance, selectUnit(i, 0), bonusEnabled);
                }

                // Apply target effect with appropriate state
                if (stance == 3) {
                    skillEffects.fire(attacker, actions[i].getValue(), effect, 1, 2, displayList, renderer, this, 0);
                } else {
                    skillEffects.fire(defender, actions[i].getValue(), effect, 1, 2, displayList, renderer, this, 0);
                }
                chainPosition++;

            } else if (actions[i].getKind() == 7) {
                // Effect delayed by chain position
                if (previousEffect == null) {
                    // The start delay grows with the number of handled effects before this one:
                    // positions 0, 1 and 2 give delays of 8, 16 and 24.
                    addOp(displayList, frontList, effect, 8 * (chainPosition + 1),
                            defender.getX() + (defender.getWidth3() >> 1),
                            defender.getY() + (defender.getHeight3() >> 1),
                            (byte) 0);
                } else {
                    addOp(displayList, frontList, previousEffect, transitions[i - 1], effect,
                            defender.getX() + (defender.getWidth3() >> 1),
                            defender.getY() + (defender.getHeight3() >> 1));
                }

                addExtra(displayList, frontList, effect);

                // Apply target effect with appropriate state
                if (stance == 3) {
                    skillEffects.fire(attacker, actions[i].getValue(), effect, 1, 2, displayList, renderer, this, 0);
                } else {
                    skillEffects.fire(defender, actions[i].getValue(), effect, 1, 2, displayList, renderer, this, 0);
                }
                chainPosition++;

            } else if (actions[i].getKind() == 10) {
                // Effect positioned by defender facing
                int xPos = 0, yPos = 0;

                if (defender.getFacing() == 0) {
                    xPos = defender.getX() + (defender.getWidth3() >> 1);
                    yPos = defender.getY() + (defender.getHeight3() >> 1);
                } else if (defender.getFacing() == 1) {
                    // Facing 1 shifts the effect 35 right and 10 down from the defender's centre;
                    // any facing other than 0 or 1 leaves it at 0,0.
                    xPos = defender.getX() + (defender.getWidth3() >> 1) + 35;
                    yPos = defender.getY() + (defender.getHeight3() >> 1) + 10;
                }

                if (previousEffect == null) {
                    // Same delay rule as kind 7: 8 times one more than the chain position.
                    addOp(displayList, frontList, effect, 8 * (chainPosition + 1), xPos, yPos, (byte) 0);
                } else {
                    addOp(displayList, frontList, previousEffect, transitions[i - 1], effect, xPos, yPos);
                }

                addExtra(displayList, frontList, effect);

                // Apply numerical effect if present
                if (actions[i].getValue() > 0) {
                    if (stance == 3) {
                        addPart(displayList, effect, (byte) 0, this.renderer, actions[i].getValue(),
                                attacker.getX() + (attacker.getWidth3() >> 1),
                                attacker.getY() + (attacker.getHeight3() >> 1),
                                MathUtil.randomRange(0, 1), 0, attacker);
                    } else {
                        addPart(displayList, effect, (byte) 0, this.renderer, actions[i].getValue(),
                                defender.getX() + (defender.getWidth3() >> 1),
                                defender.getY() + (defender.getHeight3() >> 1),
                                MathUtil.randomRange(0, 1), 0, defender);
                    }
                }
                chainPosition++;

            } else if (actions[i].getKind() == 8) {
                // Ice effect with target tracking
                ((IceEffect) effect).setTargetY(defender.getY() + (defender.getHeight3() >> 1));

                if (defender.getFacing() == 0) {
                    ((IceEffect) effect).setX(defender.getX() + (defender.getWidth3() >> 1) - 6);
                } else {
                    ((IceEffect) effect).setX(defender.getX() + (defender.getWidth3() >> 1) + 6);
                }

                ((IceEffect) effect).setY(target.getY() - 70);
                ((IceEffect) effect).reset();

                if (previousEffect == null) {
                    // The ice effect starts 70 pixels above the defender and falls toward the
                    // target Y set above.
                    addOp(displayList, frontList, effect, 8 * (chainPosition + 1),
                            defender.getX() + (defender.getWidth3() >> 1), defender.getY() - 70, (byte) 0);
                } else {
                    addOp(displayList, frontList, previousEffect, effect, transitions[i - 1],
                            defender.getX() + (defender.getWidth3() >> 1), defender.getY() - 70);
                }

                addExtra(displayList, frontList, effect);

                // Apply numerical effect if present
                if (actions[i].getValue() > 0) {
                    if (stance == 3) {
                        addPart(displayList, effect, (byte) 0, this.renderer, actions[i].getValue(),
                                attacker.getX() + (attacker.getWidth3() >> 1),
                                attacker.getY() + (attacker.getHeight3() >> 1),
                                MathUtil.randomRange(0, 1), 0, attacker);
                    } else {
                        addPart(displayList, effect, (byte) 0, this.renderer, actions[i].getValue(),
                                defender.getX() + (defender.getWidth3() >> 1),
                                defender.getY() + (defender.getHeight3() >> 1),
                                MathUtil.randomRange(0, 1), 0, defender);
                    }
                }
                chainPosition++;

            } else if (actions[i].getKind() == 4) {
                // Effect using dedicated renderer
                SkillRenderD renderer4 = new SkillRenderD(actions[i].isFlag());

                // Transition from the previous effect
                byte skillTransition = 0;
                if (previousEffect != null) {
                    skillTransition = transitions[i - 1];
                }

                // Execute render based on stance
                if (stance == 3 || stance == 4) {
                    renderer4.draw(this.items, frontList, attacker, imageSet, effect, previousEffect, chainPosition, this, renderer, skillTransition, stance, selectUnit(i, 0), bonusEnabled);
                } else {
                    renderer4.draw(this.items, frontList, defender, imageSet, effect, previousEffect, chainPosition, this, renderer, skillTransition, stance, selectUnit(i, 0), bonusEnabled);
                }
                chainPosition++;

            } else if (actions[i].getKind() == 5) {
                // Effect using dedicated renderer
                SkillRenderE renderer5 = new SkillRenderE(actions[i].isFlag());

                // Transition from the previous effect
                byte skillTransition = 0;
                if (previousEffect != null) {
                    skillTransition = transitions[i - 1];
                }

                // Execute render based on stance
                if (stance == 3 || stance == 4) {
                    renderer5.draw(this.displayList, frontList, attacker, imageSet, effect, previousEffect, chainPosition, this, renderer, skillTransition, stance, selectUnit(i, 0), bonusEnabled);
                } else {
                    renderer5.draw(this.displayList, frontList, defender, imageSet, effect, previousEffect, chainPosition, this, renderer, skillTransition, stance, selectUnit(i, 0), bonusEnabled);
                }
                chainPosition++;

            } else if (actions[i].getKind() == 6) {
                // Effect using dedicated renderer
                SkillRenderB renderer2 = new SkillRenderB(actions[i].isFlag());

                // Transition from the previous effect
                byte skillTransition = 0;
                if (previousEffect != null) {
                    skillTransition = transitions[i - 1];
                }

                // Execute render based on stance
                if (stance == 3 || stance == 4) {
                    renderer2.draw(this.displayList, frontList, attacker, imageSet, effect, previousEffect, chainPosition, this, renderer, skillTransition, stance, selectUnit(i, 0), bonusEnabled);
                } else {
                    renderer2.draw(this.displayList, frontList, defender, imageSet, effect, previousEffect, chainPosition, this, renderer, skillTransition, stance, selectUnit(i, 0), bonusEnabled);
                }
                chainPosition++;

            } else if (actions[i].getKind() == 2) {
                // Effect using dedicated renderer
                SkillRenderC renderer3 = new SkillRenderC(actions[i].isFlag());
                // Unlike the other renderers, this one always receives the defender and picks its
                // unit with flag 2, so under stance 3 selectUnit returns the attacker for level 1.
                renderer3.draw(this.displayList, frontList, items, imageSet, defender, (byte) 10, this, renderer, stance, selectUnit(i, 2), bonusEnabled, actions[i].getValue());
                chainPosition++;

            } else if ((actions[i].getKind() == 11)) {
                // Effect with numeric display, alternate particle spread
                NumberDisplay numEffect;

                // Create numeric display when a value is present
                if (actions[i].getValue() > 0) {
                    ParticleSwarm mhp = new ParticleSwarm(items, effectList, imageSet,
                            attacker.getX() + (attacker.getWidth3() >> 1),
                            attacker.getY() + (attacker.getHeight3()),
                            attacker.getY() - 3, -80, -20, 70, (byte) 0);

                    numEffect = new NumberDisplay(imageSet, actions[i].getValue(),
                            attacker.getX() + (attacker.getWidth3() >> 1),
                            attacker.getY() + (target.getHeight3() >> 1) - 7,
                            attacker.getY() - 10, attacker,
                            (byte) 1, 2, 3);
                    items.addElement(mhp);
                } else {
                    numEffect = null;
                }

                // Position effect based on facing
                int xOffset = 8;
                if (attacker.getFacing() == 1) xOffset = -8;

                int yOffset = 8;
                if (attacker.getFacing() == 1) yOffset = -6;

                if (previousEffect == null) {
                    addPart(items, frontList, effect, 3,
                            defender.getX() + (defender.getWidth3() >> 1) + xOffset,
                            defender.getY() + (defender.getHeight3() >> 1) + yOffset);
                } else {
                    addOp(items, frontList, previousEffect, transitions[i - 1], effect,
                            defender.getX() + (defender.getWidth3() >> 1) + xOffset,
                            defender.getY() + (defender.getHeight3() >> 1) + yOffset);
                }

                addExtra(items, frontList, effect);

                // Apply numeric effect if present
                if (actions[i].getValue() > 0) {
                    addOp(items, frontList, effect, numEffect, 5,
                            attacker.getX() + (attacker.getWidth3() >> 1),
                            attacker.getY() + (attacker.getHeight3() >> 1) - 7);
                    addExtra(items, frontList, numEffect);
                }
                chainPosition++;
            }

            // Every element, handled or not, becomes the previous effect, so the next handled kind
            // chains from it using transitions[i - 1] even if that element drew nothing.
            previousEffect = effect;
        }
    }

    /**
     * Initializes optional visual elements for characters with special abilities.
     *
     * @param target The target creature to enhance with bonus effects
     * @param imageSet The resource cache for visual effects
     */
    private void initBonusSprite(Creature target, FrameCache imageSet) {
        // Without the bonus flag no pendant or rise effect is created, so the layouts must check
        // the flag before using either.
        if (this.bonusEnabled) {
            // Handle different animation states
            if (target.getState() == 0) {
                // Bird pendant effect
                this.pendant = new Birds(imageSet, target, (target.getWidth3() >> 1) + 1, -3);
                // The slot is saved before being changed so the layout can draw the pendant in its
                // original slot; the following call rewrites it with the same value, and the
                // target then moves to its slot offset.
                pendantSlot = target.getSpriteWidth();
                target.loadSprite(pendantSlot);
                target.loadSprite(target.getDeadAnim());

            } else if (target.getState() == 1) {
                // Rising effect unit
                this.riseEffect = new RiseEffect(imageSet, spriteList, effectList, target, 100, 100, 100);
            }
        }
    }

    /**
     * Initializes the visual effect chain for a given attack sequence.
     *
     * @param target The target entity of the effect
     * @param imageSet The repository containing visual assets
     * @param attackType Type value passed to the effect set
     * @param stateRecords Action records defining the effect chain
     */
    private void initSkillEffects(Creature target, FrameCache imageSet, byte attackType,
                                  StateRecord[] stateRecords) {
        // A null or empty record array leaves skillEffects null, and runActions then returns
        // without drawing.
        if (stateRecords == null || stateRecords.length == 0)
            return;

        skillEffects = new EffectSet(target, imageSet, attackType, stateRecords);
    }

    /**
     * Executes the appropriate turn sequence based on combat parameters.
     *
     * <p>Selects effect sequence based on stance, processing through different
     * facing direction handlers. A random value selects the hit side.</p>
     */
    private void playTurn() {
        // Random side for the hit effects
        int direction = MathUtil.randomRange(0, 1);

        // Select sequence based on attacker facing and stance
        if (attacker.getFacing() == 0) {
            // Only stance 2 plays anything; the constructor builds the guard, burst and effect
            // sprites only for stance 2, so another stance reaching the layouts would dereference
            // nulls.
            switch (stance) {
                case 2:
                    dispatchEffect(defender, 2,direction);

                    // Apply hit effect and execute layout builder
                    drawHitEffect(direction);
                    layoutFrameA();

                    // Execute action sequence
                    runActions(defender);
                    break;
            }
        } else if (attacker.getFacing() == 1) {
            switch (stance) {
                case 2:
                    dispatchEffect(defender, 2, direction);
                    // Apply hit effect and execute layout builder
                    drawHitEffect(direction);
                    layoutFrameB();
                    // Execute action sequence
                    runActions(defender);
                    break;
            }
        }
    }

    // Dispatches the hit operation for the current mode.
    private void dispatchEffect(Creature dstInfo, int effectParam, int direction) {
        // Modes 0, 1, 4 and 5 pass the base value, delay and a random flag along with the mode
        // number; mode 2 uses the shorter form; mode 3 and any other value add no hit.
        switch (mode) {
            case 0:
                addOp(displayList, renderer, effectParam, baseY,
                        dstInfo.getX() + (dstInfo.getWidth3() >> 1),
                        dstInfo.getY() + (dstInfo.getHeight3() >> 1),
                        direction, 0, dstInfo, delay, MathUtil.randomRange(0, 1));
                break;
            case 1:
                addOp(displayList, renderer, effectParam, baseY,
                        dstInfo.getX() + (dstInfo.getWidth3() >> 1),
                        dstInfo.getY() + (dstInfo.getHeight3() >> 1),
                        direction, 1, dstInfo, delay, MathUtil.randomRange(0, 1));
                break;
            case 2:
                addOp(displayList, renderer, effectParam,
                        dstInfo.getX() + (dstInfo.getWidth3() >> 1),
                        dstInfo.getY() + (dstInfo.getHeight3() >> 1),
                        direction, 2);
                break;
            case 4:
                addOp(displayList, renderer, effectParam, baseY,
                        dstInfo.getX() + (dstInfo.getWidth3() >> 1),
                        dstInfo.getY() + (dstInfo.getHeight3() >> 1),
                        direction, 4, dstInfo, delay, MathUtil.randomRange(0, 1));
                break;
            case 5:
                addOp(displayList, renderer, effectParam, baseY,
                        dstInfo.getX() + (dstInfo.getWidth3() >> 1),
                        dstInfo.getY() + (dstInfo.getHeight3() >> 1),
                        direction, 5, dstInfo, delay, MathUtil.randomRange(0, 1));
                break;
        }
    }

    /**
     * Constructs Scene A (attacker facing 0).
     *
     * <p>Handles sprite positioning, effect layering, emitter configuration
     * and depth management for this scene.</p>
     */
    private void layoutFrameA() {
        // Drawing order starts 2 above the given spacing; the guard and burst use this base and
        // their extras add 8, and the defender uses base plus 10, so with spacing 0 they sit at 2,
        // 10 and 12.
        int order = spacing + 2;

        // Add markers
        drawMarker(defender.getX() + (defender.getWidth3() >> 1) + 8, defender.getY() + (defender.getHeight3() >> 1), defender.getY() + defender.getHeight3() + 10, 2);

        // Shield Effect
        guardSprite.setDepth(defender.getY() - 1);
        // Guard depth is one above the defender's top edge, putting it behind the defender in
        // facing 0.
        addOp(displayList, effectList, guardSprite, order, defender.getX() - 15, (defender.getY() + (((defender.getHeight3()) >> 1) - 16)));
        addOp(displayList, guardSprite, defender, order, -15, ((defender.getHeight3() >> 1) - 16), 8);
        addExtra(displayList, effectList, guardSprite, order+8);

        // Draw defender
        if (bonusEnabled == true) {
            if (defender.getState() == 0) {
                Vector pp;

                // The defender carries the bird pendant
                pp = new Vector();
                // The pendant, the defender sprite and the pendant again are gathered in one
                // vector so they are queued together as a single group.
                addOp(pp, defender, pendant, order+8, defender.getDeadAnim(), 1);
                addOp(pp, defender, 10, defender.getSpriteX(), defender.getSpriteY(), 3, true);
                addOp(pp, defender, pendant, defender.getSpriteX(), defender.getSpriteY(), pendantSlot, 0);
                addOp(displayList, pp);

            } else if (defender.getState() == 1) {
                // The defender is a rising unit.
                addPart(displayList, defender, 10, defender.getHeroTile());
                addPart(displayList, effectList, riseEffect, 10);
                addTail(displayList, effectList, riseEffect, 10);
            }
        } else {
            // Types 35 and 42 draw at the sprite position rather than the tile position.
            if (variant == 35 || variant == 42) {
                addOp(displayList, defender, order+8+2, defender.getSpriteX(), defender.getSpriteY());
            } else {
                addOp(displayList, defender, order+8+2, defender.getX(), defender.getY());
            }
        }

        // Critical Effect
        addOp(displayList, frontList, burstSprite, order);
        addOp(displayList, burstSprite, guardSprite, order, 1, 3, 8);
        addExtra(displayList, frontList, burstSprite, order+8);

        // Smoke
        addOp(smoke, defender.getX(), defender.getY() + defender.getHeight3(), 230, 2);
        addOp(displayList, frontList, smoke, 2);
        addExtra(displayList, frontList, smoke);

        // Barrier
        shieldSprite.setDepth((defender.getY() + defender.getHeight3()) + 1);
        // The barrier depth is one past the defender's bottom edge so it sorts in front of the
        // defender.
        addOp(displayList, effectList, shieldSprite, 2, defender.getX() + 10 + 4, defender.getY() + 8 + 18);

        // Barrier defense result
        addOp(displayList, shieldSprite, 4, defender.getX() + 28 + 4, defender.getY() + 18 + 18);
        addExtra(displayList, effectList, shieldSprite, 6);

        // Aura
        addOp(displayList, frontList, auraSprite, 6, defender.getX() - 3, defender.getY() + 15);
        addExtra(displayList, frontList, auraSprite, 8);
    }

    /**
     * Constructs Scene B (attacker facing 1).
     *
     * <p>Handles sprite positioning, effect layering, emitter configuration,
     * layer adjustments (terrain offsets), and depth management for this scene.
     * Contains additional terrain offset adjustments not present in Scene A.</p>
     */
    private void layoutFrameB() {
        int adj = 0;
        // Tile groups shift the guard vertically: 15–18 down 5, 23–26 up 8, 35–58 down 12, all
        // others 0.
        if (defender.getTileId() >= 15 && defender.getTileId() <= 18) {
            adj = 5;
        } else if (defender.getTileId() >= 23 && defender.getTileId() <= 26) {
            adj = -8;
        } else if (defender.getTileId() >= 35 && defender.getTileId() <= 58) {
            adj = 12;
        }

        // Shield Effect
        int shiedX = defender.getWidth3() - guardSprite.getLayer() + 12;
        int shiedY = (defender.getHeight3() >> 1) - 14 + adj;

        int order = spacing + 2;
        drawMarker(defender.getX() + (defender.getWidth3() >> 1), defender.getY() + (defender.getHeight3() >> 1), defender.getY() + defender.getHeight3() + 10, 2);
        // Unlike facing 0, the guard depth here is one past the defender's bottom edge, so it
        // sorts in front of the defender.
        guardSprite.setDepth((defender.getY() + defender.getHeight3()) + 1);
        addOp(displayList, effectList, guardSprite, order, defender.getX() + shiedX, defender.getY() + shiedY);

        addOp(displayList, guardSprite, defender, order, shiedX, shiedY, 8);
        addExtra(displayList, effectList, guardSprite, order+8);

        // Smoke
        addOp(smoke, defender.getX() + (defender.getWidth3()), defender.getY() + (defender.getHeight3()), 310, 2);
        addOp(displayList, frontList, smoke, 2);
        addExtra(displayList, frontList, smoke);

        // Defender
        if (bonusEnabled == true) {
            if (defender.getState() == 0) {
                Vector pp;

                // The defender carries the bird pendant
                pp = new Vector();
                addOp(pp, defender, pendant, order+8, defender.getDeadAnim(), 1);
                addOp(pp, defender, 10, defender.getSpriteX(), defender.getSpriteY(), 3, true);
                addOp(pp, defender, pendant, defender.getSpriteX(), defender.getSpriteY(), pendantSlot, 0);
                addOp(displayList, pp);

            } else if (defender.getState() == 1) {
                // The defender is a rising unit.
                addPart(displayList, defender, 10, defender.getHeroTile());
                addPart(displayList, effectList, riseEffect, 10);
                addTail(displayList, effectList, riseEffect, 10);
            }
        } else {
            if (variant == 35 || variant == 42) {
                addOp(displayList, defender, order+8+2, defender.getSpriteX(), defender.getSpriteY());
            } else {
                addOp(displayList, defender, order+8+2, defender.getX(), defender.getY());
            }
        }

        // Critical Effect
        addOp(displayList, frontList, burstSprite, order);
        addOp(displayList, burstSprite, guardSprite, order, 1, 5, 8);
        addExtra(displayList, frontList, burstSprite, order+8);

        // Aura
        addOp(displayList, frontList, auraSprite, 6, defender.getX() + 0, defender.getY() + 17);
        addExtra(displayList, frontList, auraSprite, 8);
    }

    @Override
    void build() {
        // Turns are played only in phase 0
        if (phase == 0) {
            playTurn();
        }
    }
}
