/*
 * Lazily fills a private list of child Tickables and then retires itself from an owning list. The
 * first advance() calls the build() hook, which subclasses use to queue work into items through
 * the addOp, addPart, addExtra, addTail and addMark helpers. Each later advance() ticks a snapshot
 * of items and, once items is empty, removes the painter from parent. Most helpers build an
 * action, nest it inside one or more wrappers, and append only the outermost object to the given
 * Vector; every object they append, other than a bare Effect, is constructed with that same
 * Vector. A few helpers add an Effect straight to a Vector and a tails list, and a few only set a
 * position or animation at once without queuing anything.
 */
package game.battle2;

import game.Camera;
import game.DamageTextManager;
import game.Sprite;
import game.Tickable;
import game.effects2.ArrowSprite;
import game.battle2.op.BoneOp;
import game.effects2.SetFieldAction;
import game.effects2.AddEffectAction;
import game.effects2.ShakeAction;
import game.effects2.RefreshAction;
import game.effects2.StepAction;
import game.effects2.MoveAction;
import game.effects2.SpriteAction;
import game.effects2.AddToListsAction;
import game.effects2.ListAction;
import game.effects2.Action;
import game.battle2.op.PauseOp;
import game.effects2.AddSpriteAction;
import game.battle2.op.SequenceOp;
import game.effects2.AddUnitAction;
import game.effects2.RemoveAction;
import game.effects2.DelayedEffectAction;
import game.tasks.WaitForCondition;
import game.tasks.DelayedStart;
import game.tasks.SeekPoint;
import game.tasks.EffectQueue;
import game.tasks.TimedPush;
import game.tasks.DriftMover;
import game.tasks.PointMover;
import game.tasks.TimedTracker;
import game.tasks.ActionQueue;
import game.tasks.Bouncer;
import game.tasks.WaitForPosition;
import game.tasks.TimedFollower;
import game.tasks.FrameWatcher;
import game.effect2.Effect;

import java.util.Vector;

public abstract class AbstractPainter
        implements Tickable {

    /**
     * List that holds this painter; advance() removes the painter from it after items empties. The
     * constructor does not insert the painter, and removeElement on an absent element just returns
     * false.
     */
    Vector parent;
    /**
     * Children ticked by advance(); build() and the helpers fill it. BarListPainter and
     * ItemListPainter pass it as the parent of their child painters, so those children remove
     * themselves from it.
     */
    Vector items;
    /**
     * Becomes true only after the first build() returns, which limits build() to one run; if
     * build() throws, the next advance() builds again.
     */
    boolean started;

    public AbstractPainter(Vector v) {
        parent = v;
        // Created before any subclass constructor body runs, so subclasses can already hand items
        // to children they construct.
        items = new Vector();
    }

    // First call builds the items; later calls tick them and detach this painter once none are left.
    @Override
    public void advance() {
        if (started) {
            // Ticks a snapshot instead of items itself: a child may remove itself or append
            // entries while advancing, which would shift indexes in the live Vector. Entries
            // appended during this pass are first ticked on the next call.
            int size = items.size();
            Tickable[] tickables = new Tickable[size];
            items.copyInto(tickables);
            for (int i = 0; i < size; i++) {
                tickables[i].advance();
            }
            // Tested after the pass, so the painter leaves parent on the same call in which its
            // last child finishes; with nothing built, it leaves on its second call.
            if (items.isEmpty()) {
                parent.removeElement(this);
            }
        } else {
            build();
            started = true;
        }
    }

    /**
     * Subclasses override this to fill items. It runs from the first advance(), not from the
     * constructor, so values read here (BarPainter and ItemPainter read the creature's status and
     * position) are taken at first tick.
     */
    void build() {
    }

    /**
     * Because code is typed Object, any three-argument call shaped (Vector, reference, int) with
     * no closer overload resolves here, for example one passing an Effect or a Vector with a
     * single int.
     */
    public void addOp(Vector v, Object code, int time) {
        RemoveAction sourceop = new RemoveAction(v, code);
        v.addElement(new EffectQueue(v, sourceop, time));
    }

    public void addOp(Vector v, Vector tails) {
        v.addElement(new ActionQueue(v, tails));
    }

    /**
     * Adds head to v and tails at once, with no wrapper; removeOp undoes both, and the
     * RemoveAction chains in addExtra and addTail are built over the same v, tails and head.
     */
    public void addOp(Vector v, Vector tails, Effect head) {
        v.addElement(head);
        tails.addElement(head);
    }

    /**
     * The ListAction is never appended itself; only the FrameWatcher, built from head and code,
     * enters v, holding it.
     */
    public void addOp(Vector v, Vector tails, Effect head, byte code, Effect target, int time, int range) {
        ListAction moveop = new ListAction(v, tails, target, time, range);
        v.addElement(new FrameWatcher(v, moveop, head, code));
    }

    public void addOp(Vector v, Vector tails, Effect head, int time) {
        ListAction moveop = new ListAction(v, tails, head);
        v.addElement(new EffectQueue(v, moveop, time));
    }

    /**
     * code is a byte, so an int literal cannot match it: addOp(items, tails, e, 5, 2) resolves to
     * the positioning overload below and sets x 5, y 2 instead; pass (byte) 2 to reach this one.
     */
    public void addOp(Vector v, Vector tails, Effect head, int time, byte code) {
        ListAction moveop = new ListAction(v, tails, head, code);
        v.addElement(new EffectQueue(v, moveop, time));
    }

    /**
     * The position is set before the Effect is appended, so it is already in place when v or tails
     * first holds it.
     */
    public void addOp(Vector v, Vector tails, Effect head, int x, int y) {
        head.setX(x);
        head.setY(y);
        v.addElement(head);
        tails.addElement(head);
    }

    public void addOp(Vector v, Vector tails, Effect head, int speed, int x, int y) {
        ListAction moveop = new ListAction(tails, head, x, y);
        v.addElement(new EffectQueue(v, moveop, speed));
    }

    public void addOp(Vector v, Vector tails, Effect head, int speed, int x, int y, byte code) {
        ListAction moveop = new ListAction(v, tails, head, x, y, code);
        v.addElement(new EffectQueue(v, moveop, speed));
    }

    public void addOp(Vector v, Vector tails, Effect head, int speed, int x, int y, int depth) {
        ListAction moveop = new ListAction(tails, head, x, y, depth);
        v.addElement(new EffectQueue(v, moveop, speed));
    }

    public void addOp(Vector v, Vector tails, Effect head, int speed, int x, int y, int depth, byte code) {
        ListAction moveop = new ListAction(tails, head, x, y, depth, code);
        v.addElement(new EffectQueue(v, moveop, speed));
    }

    public void addOp(Vector v, Vector tails, Effect head, Effect target, int time) {
        ListAction moveop = new ListAction(v, tails, target);
        v.addElement(new EffectQueue(v, moveop, time));
    }

    public void addOp(Vector v, Vector tails, Effect head, Effect target, int time, int x, int y) {
        ListAction moveop = new ListAction(v, tails, target, x, y);
        v.addElement(new DelayedStart(v, moveop, time, head));
    }

    /**
     * Builds a four-level chain, innermost first: a RemoveAction over v, tails and head, inside a
     * WaitForCondition on head, inside an AddSpriteAction, inside a WaitForPosition on from, color
     * and speed. Only the outermost enters v, and each level is also given v.
     */
    public void addOp(Vector v, Vector tails, Effect head, Creature from, int color, int speed) {
        RemoveAction sourceop = new RemoveAction(v, tails, head);
        WaitForCondition chainqueue = new WaitForCondition(v, sourceop, head);
        AddSpriteAction repeatop = new AddSpriteAction(v, chainqueue);
        v.addElement(new WaitForPosition(v, repeatop, from, color, speed));
    }

    public void addOp(Vector v, Effect line, byte trim, Creature target, int range) {
        StepAction fightersteptail = new StepAction(target, range);
        v.addElement(new FrameWatcher(v, fightersteptail, line, trim));
    }

    /**
     * Same FrameWatcher gating on line and trim as the StepAction variant above, but what it holds
     * is an ArrowSprite on label.
     */
    public void addOp(Vector v, Effect line, byte trim, DamageTextManager label, int dx, int dy,
            int ex, int ey, int speed, Creature target) {
        ArrowSprite arrowline = new ArrowSprite(label, dx, dy, ex, ey, speed, target);
        v.addElement(new FrameWatcher(v, arrowline, line, trim));
    }

    public void addOp(Vector v, Effect line, int x, int y) {
        v.addElement(line);
        line.setX(x);
        line.setY(y);
    }

    public void addOp(Vector v, Effect line, int time, int x, int y) {
        ListAction moveop = new ListAction(line, x, y);
        v.addElement(new EffectQueue(v, moveop, time));
    }

    public void addOp(Vector v, Effect line, int time, int x, int y, int hang) {
        ListAction moveop = new ListAction(line, x, y, hang);
        v.addElement(new EffectQueue(v, moveop, time));
    }

    public void addOp(Vector v, Effect line, int time, int x, int y, int depth, boolean timeout) {
        PauseOp pauseop = new PauseOp(v, new SeekPoint(v, null, line, x, y, depth), timeout);
        v.addElement(new EffectQueue(v, pauseop, time));
    }

    public void addOp(Vector v, Effect head, Effect tail, int time, int x, int y) {
        v.addElement(new TimedTracker(v, head, tail, time, x, y));
    }

    public void addOp(Vector v, Effect line, Effect circle, int time, int x, int y, int speed) {
        BoneOp boneop = new BoneOp(v, line, circle, x, y, speed);
        v.addElement(new EffectQueue(v, boneop, time));
    }

    public void addOp(Vector v, Effect line, Creature from, int color, int range, int speed) {
        v.addElement(new TimedFollower(v, null, line, from, color, range, speed));
    }

    /**
     * Despite its name, color is passed only to the EffectQueue; the AddUnitAction gets line,
     * from, range, speed and x.
     */
    public void addOp(Vector v, Effect line, Creature from, int color, int range, int speed, int x) {
        AddUnitAction setop = new AddUnitAction(v, line, from, range, speed, x);
        v.addElement(new EffectQueue(v, setop, color));
    }

    /**
     * As above, color goes only to the EffectQueue, while offset, range, speed and x go to the
     * AddEffectAction.
     */
    public void addOp(Vector v, Effect line, Creature from, int color, int offset, int range, int speed, int x) {
        AddEffectAction colorop = new AddEffectAction(v, line, from, offset, range, speed, x);
        v.addElement(new EffectQueue(v, colorop, color));
    }

    public void addOp(Vector v, Effect line, Creature fighteranimation, Effect effect, int color, int speed, int x) {
        StepAction fightersteplead = new StepAction(fighteranimation, effect, color, speed, x);
        v.addElement(new WaitForCondition(v, fightersteplead, line));
    }

    public void addOp(Vector v, Effect line, Creature fighteranimation, Effect effect, int range, int x, int y, int speed) {
        StepAction fightersteptail = new StepAction(fighteranimation, effect, range, x, y);
        v.addElement(new DelayedStart(v, fightersteptail, speed, line));
    }

    public void addOp(Vector v, Effect line, DamageTextManager label, int x, int y, int offset, int speed) {
        ArrowSprite arrowline = new ArrowSprite(label, x, y, offset, speed);
        v.addElement(new WaitForCondition(v, arrowline, line));
    }

    public void addOp(Vector v, Effect line, DamageTextManager label, int x, int y, Creature target) {
        ArrowSprite arrowline = new ArrowSprite(label, x, y, target);
        v.addElement(new WaitForCondition(v, arrowline, line));
    }

    public void addOp(Vector v, Camera cam, Sprite target, int speed) {
        SetFieldAction cameraop = new SetFieldAction(cam, target);
        v.addElement(new EffectQueue(v, cameraop, speed));
    }

    public void addOp(Vector v, Creature f, int time, int value) {
        SpriteAction fightervalueop = new SpriteAction(f, value);
        v.addElement(new EffectQueue(v, fightervalueop, time));
    }

    public void addOp(Vector v, Creature f, int time, int offset, int color) {
        SpriteAction fightervalueop = new SpriteAction(f, offset, color);
        v.addElement(new EffectQueue(v, fightervalueop, time));
    }

    public void addOp(Vector v, Creature f, int time, int offset, int color, int speed) {
        SpriteAction fightervalueop = new SpriteAction(f, offset, color, speed);
        v.addElement(new EffectQueue(v, fightervalueop, time));
    }

    public void addOp(Vector v, Creature f, int time, int offset, int color, int speed, int dx, int dy, int ex, int ey, int stat) {
        DelayedEffectAction styleop = new DelayedEffectAction(v, f, offset, color, speed, dx, dy, ex, ey, stat);
        v.addElement(new EffectQueue(v, styleop, time));
    }

    /**
     * The array fixes the order inside SequenceOp: the SpriteAction with value comes first, then
     * the PauseOp around the PointMover; otherwise this matches the overload below that has no
     * value.
     */
    public void addOp(Vector v, Creature f, int time, int value, int x, int y, int depth, boolean timeout) {
        Action[] ops = {new SpriteAction(f, value), new PauseOp(v, new PointMover(v, null, f, x, y, depth), timeout)};
        SequenceOp sequenceop = new SequenceOp(ops);
        v.addElement(new EffectQueue(v, sequenceop, time));
    }

    /**
     * Differs from the next overload only in where timeout sits: (..., depth, timeout) selects
     * this PointMover chain, and (..., timeout, depth) selects the Bouncer chain, which is nested
     * differently.
     */
    public void addOp(Vector v, Creature f, int time, int x, int y, int depth, boolean timeout) {
        PauseOp pauseop = new PauseOp(v, new PointMover(v, null, f, x, y, depth), timeout);
        v.addElement(new EffectQueue(v, pauseop, time));
    }

    public void addOp(Vector v, Creature f, int time, int x, int y, boolean timeout, int depth) {
        // Nesting is inverted compared with the overload above: the Bouncer is outermost and
        // appended, the PauseOp sits inside it, and the innermost EffectQueue carries a null
        // action with time.
        PauseOp pauseop = new PauseOp(v, new EffectQueue(v, null, time), timeout);
        v.addElement(new Bouncer(v, pauseop, f, x, y, depth));
    }

    public void addOp(Vector v, Creature f, Effect line, int time, int range) {
        StepAction fightersteptail = new StepAction(f, line, range);
        v.addElement(new EffectQueue(v, fightersteptail, time));
    }

    public void addOp(Vector v, Creature f, Effect line, int time, int x, int y) {
        StepAction fightersteptail = new StepAction(f, line, x, y);
        v.addElement(new EffectQueue(v, fightersteptail, time));
    }

    public void addOp(Vector v, Creature f, Effect line, int x, int y, int dx, int dy) {
        StepAction fightersteptail = new StepAction(f, line, dx, dy);
        v.addElement(new WaitForPosition(v, fightersteptail, f, x, y));
    }

    /**
     * Adds two outer layers around the previous overload's WaitForPosition: an AddSpriteAction
     * around it and an EffectQueue with time around that. Here time sits between y and dx in the
     * argument list.
     */
    public void addOp(Vector v, Creature f, Effect line, int x, int y, int time, int dx, int dy) {
        StepAction fightersteptail = new StepAction(f, line, dx, dy);
        WaitForPosition repeatqueue = new WaitForPosition(v, fightersteptail, f, x, y);
        AddSpriteAction repeatop = new AddSpriteAction(v, repeatqueue);
        v.addElement(new EffectQueue(v, repeatop, time));
    }

    public void addOp(Vector v, DamageTextManager label, int time, int dx, int dy, int ex, int ey) {
        ArrowSprite arrowline = new ArrowSprite(label, dx, dy, ex, ey);
        v.addElement(new EffectQueue(v, arrowline, time));
    }

    public void addOp(Vector v, DamageTextManager label, int time, int x, int y, int dx, int dy, int ex, Creature target) {
        ArrowSprite arrowline = new ArrowSprite(label, x, y, dx, dy, ex, target);
        v.addElement(new EffectQueue(v, arrowline, time));
    }

    public void addOp(Vector v, DamageTextManager label, int time, int x, int y, int dx, int dy, int ex, Creature target, short followUp, int reserved) {
        ArrowSprite arrowline = new ArrowSprite(label, x, y, dx, dy, ex, target);
        v.addElement(new EffectQueue(v, arrowline, time));
        if (followUp > 0) {
            // Follow-up entry, queued at time + 2
            ArrowSprite followline = new ArrowSprite(label, followUp, y, dx, dy, 4, target);
            v.addElement(new EffectQueue(v, followline, time + 2));
        }
    }

    public void addOp(Vector v, DamageTextManager label, int time, int x, int y, int dx, Creature target) {
        ArrowSprite arrowline = new ArrowSprite(label, x, y, dx, target);
        v.addElement(new EffectQueue(v, arrowline, time));
    }

    public void addOp(Vector v, DamageTextManager label, int time, int x, int y, Creature target) {
        ArrowSprite arrowline = new ArrowSprite(label, x, y, target);
        v.addElement(new EffectQueue(v, arrowline, time));
    }

    /**
     * Accepts any Tickable, so work without a dedicated overload can still be wrapped in a PauseOp
     * with timeout and queued with time.
     */
    public void addOp(Vector v, Tickable tickable, int time, boolean timeout) {
        PauseOp pauseop = new PauseOp(v, tickable, timeout);
        v.addElement(new EffectQueue(v, pauseop, time));
    }

    /**
     * This overload and the next three change the object at once and queue nothing, despite
     * sharing the addOp name.
     */
    public void addOp(Effect line, int x, int y) {
        line.setX(x);
        line.setY(y);
    }

    public void addOp(Effect line, int x, int y, int depth, int scale) {
        line.setX(x);
        line.setY(y);
        line.setDepth(depth);
        line.setScale(scale);
    }

    public void addOp(Creature f, int phase) {
        f.playAnimation(phase);
    }

    public void addOp(Creature f, int x, int y) {
        f.setPosX(x);
        f.setPosY(y);
    }

    /**
     * Undoes addOp(v, tails, head); removeElement drops only the first match in each list, so an
     * Effect appended twice needs two calls.
     */
    public void removeOp(Vector v, Vector tails, Effect head) {
        v.removeElement(head);
        tails.removeElement(head);
    }

    /**
     * Unlike addOp(v, tails, head), nothing enters v or tails now; an AddToListsAction over v,
     * tails and head is queued with range as the EffectQueue argument.
     */
    public void addPart(Vector v, Vector tails, Effect head, int range) {
        AddToListsAction linkop = new AddToListsAction(v, tails, head);
        v.addElement(new EffectQueue(v, linkop, range));
    }

    public void addPart(Vector v, Vector tails, Effect head, int dx, int x, int y) {
        ListAction moveop = new ListAction(v, tails, head, x, y);
        v.addElement(new EffectQueue(v, moveop, dx));
    }

    public void addPart(Vector v, Vector tails, Effect head, Effect tail, int dx, int x, int y) {
        ListAction moveop = new ListAction(v, tails, tail, x, y);
        v.addElement(new EffectQueue(v, moveop, dx));
    }

    public void addPart(Vector v, Effect line, byte trim, DamageTextManager label, int dx, int x, int y, int ex, int ey, Creature target) {
        ArrowSprite arrowline = new ArrowSprite(label, dx, x, y, ex, ey, target);
        v.addElement(new DelayedStart(v, arrowline, trim, line));
    }

    public void addPart(Vector v, Effect line, int dx, int x) {
        ListAction moveop = new ListAction(line, x);
        v.addElement(new EffectQueue(v, moveop, dx));
    }

    public void addPart(Vector v, Effect line, int dx, int x, int y) {
        // Here and in the PointMover and DriftMover helpers below, the mover itself is appended,
        // with no EffectQueue around it.
        TimedPush effectstepqueue = new TimedPush(v, line, dx, x, y);
        v.addElement(effectstepqueue);
    }

    public void addPart(Vector v, Creature f, int dx, int x) {
        MoveAction fightertimerop = new MoveAction(f, x);
        v.addElement(new EffectQueue(v, fightertimerop, dx));
    }

    public void addPart(Vector v, Creature f, int dx, int x, int y) {
        PointMover fighterqueue = new PointMover(v, f, dx, x, y);
        v.addElement(fighterqueue);
    }

    public void addPart(Vector v, Creature f, int time, int x, int y, int dx, boolean timeout) {
        PauseOp pauseop = new PauseOp(v, new DriftMover(v, f, x, y, dx), timeout);
        v.addElement(new EffectQueue(v, pauseop, time));
    }

    public void addPart(Vector v, Creature f, Effect line, int time, int x, int y, int dx) {
        StepAction fightersteptail = new StepAction(f, line, x, y, dx);
        v.addElement(new EffectQueue(v, fightersteptail, time));
    }

    public void addPart(Vector v, DamageTextManager label, int time, int x, int y, int dx, int dy, int ex, Creature target) {
        ShakeAction damagetextop = new ShakeAction(label, x, y, dx, dy, ex, target);
        v.addElement(new EffectQueue(v, damagetextop, time));
    }

    /**
     * Appends only the WaitForCondition on head; it holds a RemoveAction over the same v, tails
     * and head that addOp(v, tails, head) filled.
     */
    public void addExtra(Vector v, Vector tails, Effect head) {
        RemoveAction sourceop = new RemoveAction(v, tails, head);
        v.addElement(new WaitForCondition(v, sourceop, head));
    }

    /**
     * Same RemoveAction as above, but wrapped in an EffectQueue with time instead of a condition
     * on head.
     */
    public void addExtra(Vector v, Vector tails, Effect head, int time) {
        RemoveAction sourceop = new RemoveAction(v, tails, head);
        v.addElement(new EffectQueue(v, sourceop, time));
    }

    public void addExtra(Vector v, Creature f, int dx, int x) {
        RefreshAction fighterfacingop = new RefreshAction(f, x);
        v.addElement(new EffectQueue(v, fighterfacingop, dx));
    }

    /**
     * Argument roles shift here: y becomes the SpriteAction value, while dx and x are the
     * WaitForPosition arguments.
     */
    public void addExtra(Vector v, Creature f, int dx, int x, int y) {
        SpriteAction fightervalueop = new SpriteAction(f, y);
        v.addElement(new WaitForPosition(v, fightervalueop, f, dx, x));
    }

    /**
     * Same chain as the Creature/color RepeatQueue overload of addOp, but started after a plain
     * time delay.
     */
    public void addTail(Vector v, Vector tails, Effect head, int time) {
        RemoveAction sourceop = new RemoveAction(v, tails, head);
        WaitForCondition chainqueue = new WaitForCondition(v, sourceop, head);
        AddSpriteAction repeatop = new AddSpriteAction(v, chainqueue);
        v.addElement(new EffectQueue(v, repeatop, time));
    }

    public void addTail(Vector v, Creature f, int dx, int x) {
        // Single-int StepAction on f; addMark below is the two-int form, and both use dx as the
        // EffectQueue argument.
        StepAction fightersteptail = new StepAction(f, x);
        v.addElement(new EffectQueue(v, fightersteptail, dx));
    }

    public void addTail(Vector v, Creature f, int name, int offset, int color) {
        DriftMover fightermovequeue = new DriftMover(v, f, name, offset, color);
        v.addElement(fightermovequeue);
    }

    public void addMark(Vector v, Creature f, int dx, int x, int y) {
        StepAction fightersteptail = new StepAction(f, x, y);
        v.addElement(new EffectQueue(v, fightersteptail, dx));
    }
}
