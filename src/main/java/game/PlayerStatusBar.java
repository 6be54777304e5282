/*
 * Stacks an HP bar above an MP bar, each drawn through its own Matrix. setHpRatio and setMpRatio
 * set each matrix's horizontal scale from current over maximum, clamped at 0 but not capped at 1.
 * draw then places the scaled bars at the sprite's position.
 */
package game;

import android.graphics.Matrix;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.Sprite;

public class PlayerStatusBar extends Sprite {
	private Image hpImage = loadImage("hp2.png", 5);
	private int hpHeight;
	private Image mpImage = loadImage("mp2.png", 5);
	private int mpHeight;

	public PlayerStatusBar() {
		

		hpHeight = hpImage.getHeight();
		mpHeight = mpImage.getHeight();
		
		if(mpMatrix == null){
			mpMatrix = new Matrix();
			mpMatrix.setScale(1, 1);
		}
		
		if(hpMatrix == null){
			hpMatrix = new Matrix();
			hpMatrix.setScale(1, 1);
		}

		// The sprite's height covers both bars, so the MP bar sits at the bottom edge.
		setRect(posX,posY,hpImage.getWidth(),hpImage.getHeight() + mpImage.getHeight(),alignment);
	}

	@Override
	public void draw(Graphics g) {

		
		// The translation is post-applied after the ratio scale, so each bar shrinks toward its
		// left edge. The matching negative translations after drawing restore the scale-only
		// matrices, so positions don't pile up across frames.
		if(hpMatrix != null)
		hpMatrix.postTranslate(getLeft(), getTop());
		
		if(mpMatrix != null)
		mpMatrix.postTranslate(getLeft(),getBottom() - mpHeight);
		
		g.drawImageMatrix(hpImage,hpMatrix);
		g.drawImageMatrix(mpImage,mpMatrix);
		
		if(hpMatrix != null)
		hpMatrix.postTranslate(-getLeft(), -getTop());
		
		if(mpMatrix != null)
		mpMatrix.postTranslate(-getLeft(), -(getBottom()-mpHeight));

	}

	private Matrix mpMatrix;
	public void setMpRatio(int mp,int maxMp){
		if(mpMatrix == null){
			mpMatrix = new Matrix();
		}
		 float ratio = (float)mp/(float)maxMp;
		 if(ratio < 0){
			 ratio = 0;
		 }
		mpMatrix.setScale(ratio, 1);
		
	}
	
	private Matrix hpMatrix;
	public void setHpRatio(int hp,int maxHp){
		if(hpMatrix == null){
			hpMatrix = new Matrix();
		}
		 // For example, hp 30 of maxHp 120 gives ratio 0.25, so the HP image is drawn at a quarter
		 // of its width.
		 float ratio = (float)hp/(float)maxHp;
		 if(ratio < 0){
			 ratio = 0;
		 }
		hpMatrix.setScale(ratio, 1);
	}
}
