/*
 * Plays one creature's hit reaction tick by tick. advance first counts down delay, then runs one
 * routine chosen by mode: playFrame on the target for 0, updateRing on the target (if flagged)
 * then playFrame on the source for 3, and updateShadow on the target for 4. The constructor
 * prepares that routine's effects, switching on the same value. Each routine adds and removes
 * effects in the shared effects and defenders vectors at set frames and ORs a bit into doneFlags
 * as each part ends. It removes this object from running once the routine's full mask is set.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.Tickable;
import game.effect2.AnimatedSprite2;
import game.effect2.Birds;
import game.effect2.CritEffect;
import game.effect2.DamageNumber;
import game.effect2.Effect;
import game.effect2.MirrorSprite;
import game.effect2.RiseEffect;
import game.effects2.ArrowSprite;

public class UnitAnimation
implements Tickable
{
    private Vector attackers, defenders, effects, running;
    private Creature source, target;
    private DamageTextManager display;
    /**
     * hasTarget switches on the state-driven knockdown or rise sequence; flagged, from lifeDrain,
     * gates the ring in mode 3.
     */
    private boolean hasTarget, flagged;
    /**
     * The constructor's type argument is stored in phase, which picks the renderer and
     * damage-number kind. Its phase argument is stored in mode, which picks the per-tick routine.
     * direction shifts the frame timings.
     */
    private byte phase, mode, speed, direction;
    /**
     * frame counts ticks after the delay ends. originX and originY are the owner's position
     * captured in initEffects and serve as the base for sprite nudges. spawnValue is the animation
     * restored at the end of the knockdown.
     */
    private int frame, power, delay, spawnValue, originX, originY;
    // one bit per finished sub-effect; the animation removes itself once all bits are set
    private byte doneFlags;
    private Effect spawnEffect, ringEffect, shadowEffect, textEffect, moveEffect;
    private RiseEffect damageEffect;
    /**
     * Created at attackStart and executed two frames later, only when phase is 0 or 1.
     */
    ArrowSprite renderer;
    /**
     * Ring offsets from the owner's position, chosen by facing on the ring's first frame.
     */
    int ringX = 0, ringY = 0;

    public UnitAnimation(Vector running, Vector attackers, Vector defenders, Vector effects, Vector scripts,
                         Creature source, Creature target, FrameCache sprite, DamageTextManager display,
                         byte type, byte phase, int power, byte lifeReduction, boolean hasTarget, boolean lifeDrain, byte direction, int delay)
    {
        this.attackers = attackers;
        this.defenders = defenders;
        this.effects = effects;
        this.running = running;
        this.source = source;
        this.target = target;
        this.display = display;
        this.phase = type;
        this.mode = phase;
        this.power = power;
        this.hasTarget = hasTarget;
        this.flagged = lifeDrain;
        this.speed = lifeReduction;
        this.direction = direction;
        this.delay = delay;

        // Switches on the same value that advance dispatches on, so each routine finds its effects
        // already built.
        switch (phase)
        {
            case 0:
                initEffects(target, sprite, direction);
            break;

            case 3:
                // For a drain, the ring is placed around the target's centre, on the side set by
                // the attacker's facing.
                if (lifeDrain)
                {
                    if (source.getFacing() == 0)
                        ringEffect = new MirrorSprite(sprite, (byte) 1, (target.getX() + (target.getWidth3() >> 1)) - 24, (target.getY() + (target.getHeight3() >> 1)) - 30, (byte) 2);
                    else if (source.getFacing() == 1)
                        ringEffect = new MirrorSprite(sprite, (byte) 0, target.getX() + (target.getWidth3() >> 1) + 5, (target.getY() + (target.getHeight3() >> 1)) - 13, (byte) 2);
                }

                // Mode 3 prepares the source, which playFrame later animates.
                initEffects(source, sprite, direction);
            break;

            // Mode 4 adds the flash text and an optional damage number on top of the target's move
            // effect.
            case 4:
                initEffects(target, sprite, direction);
                initShadow(sprite, target);
            break;
        }
    }

    /**
     * Timing is fixed per direction. By default the attack starts at frame 4, impact is 9 and
     * finish is 20; direction 2 moves all three 16 frames later, to 20, 25 and 36.
     */
    private void playFrame(Creature owner)
    {
        int attackStart = 4;
        int impactFrame = 9;
        int finishFrame = 20;

        if (direction == 0);
        else if (direction == 2)
        {
            attackStart = 20;
            impactFrame = 25;
            finishFrame = 36;
        }

        // randomRange(0, 1) supplies the renderer's start delay.
        if (frame == attackStart)
            createRenderer(owner, MathUtil.randomRange(0, 1));

        // The null check covers phases that build no renderer.
        if (frame == (attackStart + 2) && renderer != null)
            renderer.execute();

        // frame is 0 only on the first tick after the delay, so the move effect is added once and
        // advanced from that same tick.
        if (frame == 0)
            effects.addElement(moveEffect);

        // Advanced each tick until finished, then dropped from effects and recorded in bit 1.
        if (moveEffect != null)
        {
            if (moveEffect.isFinished())
            {
                effects.removeElement(moveEffect);
                moveEffect = null;
                doneFlags = (byte) (doneFlags | 1);
            }
            else
                moveEffect.advance();
        }

        // The two facings differ only in the nudge applied at attackStart: facing 1 shifts the
        // sprite by +4, +2 from the origin, facing 0 by -6, -4.
        if (owner.getFacing() == 1)
        {
            if (frame == attackStart)
            {
                owner.playAnimation(owner.getHurtAnim());
                owner.setSpriteX(originX + 4);
                owner.setSpriteY(originY + 2);
            }

            // With a target, state 0 runs a knockdown: the dead animation and spawnEffect at
            // impact, then at finish the saved spawnValue animation, the effect via setAnimation
            // and state 0 again. State 1 instead shows the RiseEffect in defenders from impact
            // until it finishes. Either path sets bit 2.
            if (hasTarget)
            {
                if (owner.getState() == 0)
                {
                    if (frame == impactFrame)
                    {
                        owner.playAnimation(owner.getDeadAnim());
                        owner.setAnimationWithMode(spawnEffect, (byte) 1);
                    }

                    if (frame == finishFrame)
                    {
                        owner.playAnimation(spawnValue);
                        owner.setAnimation(spawnEffect);
                        owner.setState((byte) 0);
                        doneFlags = (byte) (doneFlags | 2);
                    }
                }
                else if (owner.getState() == 1 && damageEffect != null)
                {
                    if (frame == impactFrame)
                    {
                        damageEffect.reset();
                        defenders.addElement(damageEffect);
                    }

                    if (frame >= impactFrame)
                    {
                        damageEffect.advance();

                        if (damageEffect.isFinished())
                        {
                            defenders.removeElement(damageEffect);
                            damageEffect = null;
                            doneFlags = (byte) (doneFlags | 2);
                        }
                    }
                }
            }
            else
            {
                // Without a target, the sprite returns to its hero tile 10 frames after
                // attackStart, at frame 14, or 30 for direction 2. The current sprite position is
                // passed back unchanged.
                if (frame == (attackStart + 10))
                {
                    owner.playAnimation(owner.getHeroTile());
                    owner.setSpriteX(owner.getSpriteX());
                    owner.setSpriteY(owner.getSpriteY());
                    doneFlags = (byte) (doneFlags | 2);
                }
            }
        }
        else if (owner.getFacing() == 0)
        {
            if (frame == attackStart)
            {
                owner.playAnimation(owner.getHurtAnim());
                owner.setSpriteX(originX - 6);
                owner.setSpriteY(originY - 4);
            }

            if (hasTarget)
            {
                if (owner.getState() == 0)
                {
                    if (frame == impactFrame)
                    {
                        owner.playAnimation(owner.getDeadAnim());
                        owner.setAnimationWithMode(spawnEffect, (byte) 1);
                    }

                    if (frame == finishFrame)
                    {
                        owner.playAnimation(spawnValue);
                        owner.setAnimation(spawnEffect);
                        owner.setState((byte) 0);
                        doneFlags = (byte) (doneFlags | 2);
                    }
                }
                else if (owner.getState() == 1 && damageEffect != null)
                {
                    if (frame == impactFrame)
                    {
                        damageEffect.reset();
                        defenders.addElement(damageEffect);
                    }

                    if (frame >= impactFrame)
                    {
                        damageEffect.advance();
                        if (damageEffect.isFinished())
                        {
                            defenders.removeElement(damageEffect);
                            damageEffect = null;
                            doneFlags = (byte) (doneFlags | 2);
                        }
                    }
                }
            }
            else
            {
                if (frame == (attackStart + 10))
                {
                    owner.playAnimation(owner.getHeroTile());
                    owner.setSpriteX(owner.getSpriteX());
                    owner.setSpriteY(owner.getSpriteY());
                    doneFlags = (byte) (doneFlags | 2);
                }
            }
        }

        // Incremented after all checks, so each frame number is seen once.
        frame++;

        // 3 means bits 1 and 2 are set: the move effect and the owner sequence have both finished.
        if (doneFlags == 3)
            running.removeElement(this);
    }

    private void createRenderer(Creature source, int startDelay)
    {
        // Phases 0 and 1 build the same arrow centred on the creature, differing only in the sixth
        // argument; any other phase leaves renderer as it was.
        switch (phase)
        {
            case 0:
                renderer = new ArrowSprite(display, power, source.getX() + (source.getWidth3() >> 1), source.getY() + (source.getHeight3() >> 1), startDelay, 0, source);
            break;

            case 1:
                renderer = new ArrowSprite(display, power, source.getX() + (source.getWidth3() >> 1), source.getY() + (source.getHeight3() >> 1), startDelay, 1, source);
            break;
        }
    }

    /**
     * Captures the origin before any nudge, preloads sprites and builds the move effect. Example:
     * x 40, width3 20, y 100 and height3 30 give a CritEffect at (50, 130), which is then moved to
     * (50, 140).
     */
    private void initEffects(Creature owner, FrameCache sprite, byte direction)
    {
        originX = owner.getX();
        originY = owner.getY();

        if (hasTarget)
        {
            // State 0 saves the current sprite width value as the animation to restore and
            // preloads it along with the dead animation; state 1 builds the rising effect instead.
            if (owner.getState() == 0)
            {
                spawnEffect = new Birds(sprite, owner, (owner.getWidth3() >> 1) + 1, -3);
                spawnValue = owner.getSpriteWidth();
                owner.loadSprite(spawnValue);
                owner.loadSprite(owner.getDeadAnim());
            }
            else if (owner.getState() == 1)
                damageEffect = new RiseEffect(sprite, attackers, defenders, owner, 100, 100, 100);
        }

        moveEffect = new CritEffect(sprite, owner.getX() + (owner.getWidth3() >> 1), owner.getY() + owner.getHeight3(), direction);
        moveTo(moveEffect, owner.getX() + (owner.getWidth3() >> 1), owner.getY() + (owner.getHeight3() + 10));
        moveEffect.reset();
        owner.loadSprite(owner.getHurtAnim());
    }

    /**
     * Builds the flash text, centred on the target, and for phases 0, 1 and 6 a damage number 7
     * pixels above the centre; other phases leave shadowEffect null.
     */
    private void initShadow(FrameCache sprite, Creature target)
    {
        textEffect = new AnimatedSprite2(sprite, "bin", 6, 2);
        textEffect.setAlpha(3);
        textEffect.setX(target.getX() + (target.getWidth3() >> 1));
        textEffect.setY(target.getY() + (target.getHeight3() >> 1));

        switch (phase)
        {
            case 0:
            case 1:
            case 6:
                shadowEffect = new DamageNumber(sprite, power, target.getX() + (target.getWidth3() >> 1), (target.getY() + (target.getHeight3() >> 1)) - 7, target.getY() - 10, target, (byte) 0, 1);
            break;
        }
    }

    private void updateShadow(Creature target)
    {
        if (frame == 0)
            effects.addElement(moveEffect);

        if (moveEffect != null)
        {
            if (moveEffect.isFinished())
            {
                effects.removeElement(moveEffect);
                moveEffect = null;
                doneFlags = (byte) (doneFlags | 1);
            }
            else
                moveEffect.advance();
        }

        // The text starts at 4 by default, or 5 for direction 0; direction 2 moves the text start
        // to 15 and the damage frame to 23.
        int textStart = 4;
        int damageFrame = 9;

        if (direction == 0)
            textStart = 5;

        if (direction == 2)
        {
            textStart = 15;
            damageFrame = 23;
        }

        // The position is refreshed from the target when the text is shown, so it follows any
        // movement since construction.
        if (frame == textStart)
        {
            textEffect.reset();
            textEffect.setX(this.target.getX() + (this.target.getWidth3() >> 1));
            textEffect.setY(this.target.getY() + (this.target.getHeight3() >> 1));
            effects.addElement(textEffect);
        }

        // The text is on screen from textStart but only advanced from damageFrame; finishing it
        // sets bit 2.
        if (frame >= damageFrame && textEffect != null)
        {
            if (textEffect.isFinished())
            {
                effects.removeElement(textEffect);
                textEffect = null;
                doneFlags = (byte) (doneFlags | 2);
            }
            else
                textEffect.advance();
        }

        // With zero power or no damage number, no number is shown, so bit 4 is set at once.
        if (power != 0 && shadowEffect != null)
        {
            if (frame == damageFrame)
            {
                shadowEffect.reset();
                shadowEffect.setX(this.target.getX() + (this.target.getWidth3() >> 1));
                shadowEffect.setY((this.target.getY() + (this.target.getHeight3() >> 1)) - 7);
                effects.addElement(shadowEffect);
            }

            // The damage number starts advancing two frames before it is reset and shown;
            // finishing it sets bit 4.
            if (frame >= (damageFrame - 2) && shadowEffect != null)
            {
                if (shadowEffect.isFinished())
                {
                    effects.removeElement(shadowEffect);
                    shadowEffect = null;
                    doneFlags = (byte) (doneFlags | 4);
                }
                else
                    shadowEffect.advance();
            }
        }
        else
            doneFlags = (byte) (doneFlags | 4);

        frame++;

        // 7 means all three parts are done: the move effect, the text and the damage number.
        if (doneFlags == 7)
            running.removeElement(this);
    }

    /**
     * Runs before playFrame in the same tick, so it also sees frame 0 first. It positions the ring
     * by the owner's facing, with depth at the owner's bottom +5 for facing 0 and -5 for facing 1,
     * then advances it in mode 1 until finished. It sets no doneFlags bit.
     */
    private void updateRing(Creature owner)
    {
        if (frame == 0)
        {
            if (owner.getFacing() == 0)
            {
                ringX = (owner.getWidth3() >> 1) + 5;
                ringY = (owner.getHeight3() >> 1) - 13;
                ringEffect.setDepth(owner.getY() + owner.getHeight3() + 5);
            }
            else if (owner.getFacing() == 1)
            {
                ringX = (owner.getWidth3() >> 1) - 24;
                ringY = (owner.getHeight3() >> 1) - 30;
                ringEffect.setDepth(owner.getY() + owner.getHeight3() - 5);
            }

            ringEffect.setX(owner.getX() + ringX);
            ringEffect.setY(owner.getY() + ringY);
            defenders.addElement(ringEffect);
        }

        if (ringEffect != null)
        {
            ringEffect.advance();
            ringEffect.setMode((byte) 1);

            if (ringEffect.isFinished())
            {
                defenders.removeElement(ringEffect);
                ringEffect = null;
            }
        }
    }

    @Override
    public void advance()
    {
        // Each call during the delay only decrements it: with delay 2, the third call is the first
        // to run frame 0.
        if (delay > 0)
            delay--;
        else
        {
            switch (mode)
            {
                case 0:
                    playFrame(target);
                break;

                case 3:
                    if (flagged)
                        updateRing(target);

                    playFrame(source);
                break;

                case 4:
                    updateShadow(target);
                break;
            }
        }
    }

    /**
     * Places an effect at absolute coordinates.
     */
    public void moveTo(Effect effect, int x, int y)
    {
        effect.setX(x);
        effect.setY(y);
    }
}
