/*
 * Hands the camera over to a stationary point taken from its current target, then queues a
 * SeekTarget step that moves toward the given frame at the given speed. A SetFieldAction carries
 * the camera and frame into that step.
 */
package game.battle2;

import game.Entity;
import game.Camera;
import game.Sprite;
import game.effects2.SetFieldAction;
import game.tasks.SeekTarget;
import java.util.Vector;

public class AnimationLoader extends AbstractPainter{

	private int animStep;
	private Creature animSprite;
	private Camera context;
	private Sprite frame;
	private int speed=15;
	private Entity layer;
	private byte state;
	public AnimationLoader(Vector items, Camera context, Sprite frame, int speed){
		super(items);
		this.context=context;
		this.frame=frame;
		this.speed=speed;
		layer=new Entity();
		state=0;
	}
	@Override
	void build(){
		if(state==1)
			this.animSprite.playAnimation(animStep);
		// pin the camera to a fixed point at its current target's position
		layer.posX=context.target.getWidth();
		layer.posY=context.target.getHeight();
		// Order matters: the old target's getWidth and getHeight must be read into layer before
		// target is replaced, or layer would copy itself.
		context.target=layer;
		SetFieldAction cp=new SetFieldAction(context, frame);
		SeekTarget step=new SeekTarget(items, cp, layer, frame, speed);
		items.addElement(step);
	}

}
