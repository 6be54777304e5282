/*
 * Sends a smoke projectile from ownerA to a point offset from ownerB. The constructor picks the
 * emitter offset from ownerA's facing and preloads its cast animation. build() computes the
 * target, aims and registers the emitter, plays the cast animation and adds the part op with
 * frameIndex.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.SmokeEmitter;
import app.math.AngleMath;
import java.util.Vector;

public class PairSprite extends AbstractPainter{
	private Vector listA;
	private Vector listB;
	private Creature ownerA;
	private Creature ownerB;
	private int posX;
	private int posY;
	private int dx;
	private int dy;
	private int offsetX;
	private int offsetY;
	private int frameIndex;
	private SmokeEmitter effect;
	
	public PairSprite(Vector items, Vector listA, Vector listB, 
			Creature ownerA, Creature ownerB, 
			FrameCache resources, int frameIndex, int dx, int dy){
		super(items);
		this.listA=listA;
		this.listB=listB;
		this.ownerA=ownerA;
		this.ownerB=ownerB;
		this.frameIndex=frameIndex;
		this.dx=dx;
		this.dy=dy;
		if(ownerA.getFacing()==0){
			this.offsetX=-10;
			this.offsetY=30;
		}else if(ownerA.getFacing()==1){
			this.offsetX=16;
			this.offsetY=38;
		}
		effect=new SmokeEmitter(resources, ownerA, offsetX, offsetY);
		ownerA.loadSprite(ownerA.getCastAnim());
	}
	
	@Override
	void build(){
		// The target is read from ownerB at build time, not at construction; ownerB at (100, 40)
		// with dx 8 and dy -4 gives (108, 36).
		this.posX=ownerB.getX()+dx;
		this.posY=ownerB.getY()+dy;
		addOp(effect, ownerA.getX()+offsetX, ownerA.getY()+offsetY, AngleMath.angleBetween(posX, posY, ownerA.getX()+offsetX, ownerA.getY()+offsetY), 2);
		addOp(listB, listA, effect);
		addOp(listB, listA, effect, ownerA, posX, posY);
		addOp(ownerA, ownerA.getCastAnim());
		addPart(items, ownerA, posX, posY, frameIndex);
	}
	
}
