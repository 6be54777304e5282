/*
 * Builds the sprite set for a map id by pairing the MapNames color table with a tile sheet cut
 * into 48×48 cells. Ids 0 and 1 pick different sheet files; any other id yields null.
 */
package app.map;

import app.battle6.ImageLoader;
import javax.graphics.Image;
import x.sprite.SpriteSet;

public class MapFactory {
	
	public SpriteSet createMap(final int id) {
		SpriteSet set;
		switch (id) {
			case 0: {
				final MapNames mapNames = new MapNames();
				final Image image = ImageLoader.acquireImage("map.png", 21);
				set = new SpriteSet(mapNames.colorTable, image, 48, 48);
				// The sheet is released right after the SpriteSet is built, so the set must keep
				// what it needs from the image.
				ImageLoader.releaseImage("map.png", 21);
				break;
			}
			case 1: {
				final MapNames mapNames = new MapNames();
				final Image image = ImageLoader.acquireImage("mapb.png", 21);
				set = new SpriteSet(mapNames.colorTable, image, 48, 48);
				ImageLoader.releaseImage("mapb.png", 21);
				break;
			}
			default: {
				set = null;
				break;
			}
		}
		return set;
	}
}
