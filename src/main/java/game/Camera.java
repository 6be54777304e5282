/*
 * Holds camera settings (a followed sprite, x and y limits, an enabled flag and a level size), of
 * which only setTarget acts on anything.
 */
package game;


public class Camera {
	public static int screenWidth;
	public static int screenHeight;
	public Sprite target;
	public short minX = -400;
	public short maxX = 400;
	public short minY = -240;
	public short maxY = 240;
	public boolean enabled = true;
	private short levelWidth = 800;
	private short levelHeight = 480;

	public void setTarget(Sprite targetRenderable) {
		target = targetRenderable;
	}
}
