/*
 * Shows a text banner built from the given words. build() adds it to effect and registers it with
 * list through addExtra, passing 30.
 */
package game.battle2;

import app.FrameCache;
import game.effect2.BoardBanner;
import java.util.Vector;

public class TextLabel extends AbstractPainter{
	private Vector list;
	private Vector effect;
	private BoardBanner label;
	
	public TextLabel(Vector items, FrameCache resources, String words, 
			Vector list, Vector effect){
		super(items);
		this.list=list;
		this.effect=effect;
		label=new BoardBanner(resources, words);
	}
	
	@Override
	void build(){
		effect.addElement(label);
		addExtra(list, effect, label, 30);
	}
}
