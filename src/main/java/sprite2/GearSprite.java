/*
 * Draws gear2.png turning through a RotatingSprite held by an inner GearFrame. The outer sprite
 * places the frame at its own position, and the frame places the rotation one pixel to the right,
 * pivoting on the image centre (width and height shifted right by 1). The outer bounds are twice
 * the image size.
 */
package sprite2;

import app.sprite.RotatingSprite;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class GearSprite extends Sprite {

    private GearFrame gear;	//齿轮
    private class GearFrame extends Sprite {
    		private RotatingSprite animation;	//旋转的精灵动画
    		public GearFrame(Image image, int duration, int rotations) {
    			super();
    			animation = new RotatingSprite(image, duration, rotations, image.getWidth()>>1, image.getHeight()>>1);
    			setRect(0, 0, image.getWidth(), image.getHeight(), 20);
    		}

    		@Override
    		public void draw(Graphics g) {
    			//设置位置后绘制
    			animation.place( getPosX()+1, getPosY(), 3);
    			animation.draw(g);	//重绘
    		}
    }//(GearFrame)
    
    public GearSprite() {
        gear = new GearFrame( loadImage("gear2.png", 32), 2, 10);	//用gear2创建一个动画
        setRect(posX, posY, gear.getWidth()+gear.getWidth(), gear.getHeight()+gear.getHeight(), 20);
    }
    
    @Override
    public void draw(Graphics g) {
        gear.place( getPosX(), getPosY(), 3);
        gear.draw(g);
    }
}
