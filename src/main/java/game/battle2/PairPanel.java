/*
 * Pairs two HeroPieces that share the same lists, resources and kind. build() queues them left
 * first, then right.
 */
package game.battle2;

import app.FrameCache;
import java.util.Vector;

public class PairPanel extends AbstractPainter{
	private HeroPiece leftPiece;
	private HeroPiece rightPiece;
	
	public PairPanel(Vector items, Vector list, Vector effect, 
			Creature leftCreature, Creature rightCreature, FrameCache resources, int kind){
		super(items);
		leftPiece=new HeroPiece(items, list, effect, leftCreature, resources, kind);
		rightPiece=new HeroPiece(items, list, effect, rightCreature, resources, kind);
	}
	
	@Override
	void build(){
		items.addElement(leftPiece);
		items.addElement(rightPiece);
	}
}
