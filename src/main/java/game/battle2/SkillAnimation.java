/*
 * Plays a facing-dependent skill animation: a launch effect from the creature toward (posX, posY)
 * and a blur ball near the creature. The constructor preloads frame 32 or 33 for facing 0 or 1.
 * build() plays that frame and sets the effect's depth. It then places the effect at the launch
 * point and moves it to the target with idx, and shows the blur. When noise is set, a camera op on
 * the effect is queued first.
 */
package game.battle2;

import app.FrameCache;
import game.Camera;
import game.Sprite;
import game.effect2.AnimatedSprite2;
import game.effect2.Effect;
import java.util.Vector;

public class SkillAnimation extends AbstractPainter{
	private Vector list1, list2, list3;
	private Camera projector;
	private Creature creature;
	private Effect animation;
	private int idx;
	private int posX, posY;
	private byte flagA;
	private byte flagB;
	private boolean noise;
	private Effect blurItem;
	public SkillAnimation(Vector items, Vector list1, Vector list2, 
			Vector list3, Camera projector, FrameCache resources, 
			Creature creature, Effect animation, int posX, int posY, int posZ, boolean noise){
		super(items);
		this.list1=list1;
		this.list2=list2;
		this.list3=list3;
		this.projector=projector;
		this.creature=creature;
		this.animation=animation;
		this.posX=posX;
		this.posY=posY;
		// idx takes the posZ argument and is passed as the move op's step argument.
		this.idx=posZ;
		this.noise=noise;
		this.blurItem=new AnimatedSprite2(resources, "ball", 3, 1);
		this.blurItem.setAlpha(3);
		if(creature.getFacing()==0)
			creature.loadSprite(32);
		else if(creature.getFacing()==1)
			creature.loadSprite(33);
	}
	
	@Override
	void build(){
		int a=0;
		int b=0;
		if(noise==true)
			addOp(items, projector, (Sprite) animation, 10);
		if(creature.getFacing()==0){
			a=creature.getX()+7;
			b=creature.getY()+14;
			
			int m=creature.getX()+20;
			int n=creature.getY()+21;
			
			creature.playAnimation(32);
			addOp(list3, creature, 15, 9);
			
			// Depth is y+300 for facing 0 but y+38 for facing 1, so the effect layers differently
			// in each direction.
			animation.setDepth(creature.getY()+300);
			addOp(items, list1, animation, 3, a, b);
			addOp(items, animation, 9, posX, posY, idx, false);
			addPart(items, list2, blurItem, 3, m, n);
			addExtra(items, list2, blurItem, 9);
		}else if(creature.getFacing()==1){
			// Facing 1 launches from 15 left and 4 down of the creature, with the blur at 9 left
			// and 8 down; facing 0 uses +7/+14 and +20/+21. Other facings queue only the optional
			// camera op.
			a=creature.getX()-15;
			b=creature.getY()+4;
			
			int m=creature.getX()-9;
			int n=creature.getY()+8;
			
			creature.playAnimation(33);
			addOp(list3, creature, 15, 14);
			
			animation.setDepth(creature.getY()+38);
			addOp(items, list1, animation, 3, a, b);
			addOp(items, animation, 9, posX, posY, idx, false);
			addPart(items, list2, blurItem, 3, m, n);
			addExtra(items, list2, blurItem, 9);
		}
	}

}
