/*
 * Shows 14-0.png turning through a PausingRotatingSprite held by an inner SpinnerFrame. The rotor
 * steps 30 degrees every second draw around the image centre and pauses for 2 seconds after each
 * 180 degrees. The outer sprite places the frame at its own position, and the frame shifts the
 * rotor one pixel to the right.
 */
package sprite2;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

//旋转的精灵
public class SpinnerSprite extends Sprite {
  private SpinnerFrame spinner;
  
  private class SpinnerFrame extends Sprite {
  		private PausingRotatingSprite rotor;
  		public SpinnerFrame(Image image, int duration, int angleStep) {
  			super();
  			//image 是要旋转的图片
  			rotor = new PausingRotatingSprite(image, duration, angleStep, image.getWidth()>>1, image.getHeight()>>1, 180, 2);
  			setRect(0, 0, image.getWidth(), image.getHeight(), 20);
  		}
  		
  		@Override
  		public void draw(Graphics g) {
  			// 真正的绘图位置在这里
  			rotor.place(getPosX()+1, getPosY(), 3);
  			rotor.draw(g);
  		}
    }
  
  
  	public SpinnerSprite() {
    	super();
    		spinner = new SpinnerFrame( loadImage("14-0.png", 32), 1, 30);
    		setRect(posX, posY, spinner.getWidth()+spinner.getWidth(), spinner.getHeight()+spinner.getHeight(),
            20);
  	}
    
    @Override
    public void draw(Graphics g) {
      spinner.place( getPosX(), getPosY(), 3);
      spinner.draw(g);
    }
}
