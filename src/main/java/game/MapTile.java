/*
 * Builds a full-size map background sprite from a type code from 1 to 7. The image is either
 * loaded directly, or drawn onto a supplied image at its screen centre.
 */
package game;

import app.engine.GameCanvas;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.Sprite;

public class MapTile extends Sprite {
	private final byte typeCaodi = 1;
	private final byte typeChengshi = 2;
	private final byte typeDixiashi = 3;
	private final byte typeDongxue = 4;
	private final byte typeNidi = 5;
	private final byte typeShamo = 6;
	private final byte typeBoss = 7;
	private Image image;

	public MapTile(int mapTileType, Image image) {
		this.image = image;
		if (this.image == null) {
			this.image = loadTile(mapTileType);
		} else {
			// When an image is given, the tile is painted centred on it at half the screen size,
			// and the given image is kept as this sprite's picture.
			this.image.getGraphics().drawImageAligned(loadTile(mapTileType), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
			dispose();
		}
		// The sprite's rectangle takes the final image's size.
		setRect(posX, posY, this.image.getWidth(), this.image.getHeight(), alignment);
	}

	@Override
	public void draw(Graphics g) {
		if (image != null) {
			g.drawImageAligned(image, getPosX(), getPosY(), 3);
		}
	}

	@Override
	public void onDetach() {
	}
	
	public Image loadTile(int mapTileType){
		Image tile = null;
		switch (mapTileType) {
		case typeCaodi:
			tile = loadImage("caodi.png", 1);
			break;

		case typeChengshi:
			tile = loadImage("chengshi.png", 1);
			break;

		case typeDixiashi:
			tile = loadImage("dixiashi.png", 1);
			break;

		case typeDongxue:
			tile = loadImage("dongxue.png", 1);
			break;

		case typeNidi:
			tile = loadImage("nidi.png", 1);
			break;

		case typeShamo:
			tile = loadImage("shamo.png", 1);
			break;

		case typeBoss:
			tile = loadImage("boss.png", 1);
			break;
		}
		
		// Falls back to caodi.png for an unknown type, or when the chosen load yields null.
		if(tile == null) tile = loadImage("caodi.png", 1);
			
		
		return tile;
	}
}
