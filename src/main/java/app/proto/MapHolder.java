/*
 * Loads mapObject.data into one shared static loader at most once; exceptions are printed, not
 * thrown.
 */
package app.proto;

import game.sprite.ResourceLoader;

public class MapHolder {

	public static ResourceLoader mapData;

	public static void init(){
		// 只读一次
		try {
			// If reload throws after construction, mapData stays set and later calls do not retry.
			if (mapData == null) {
				mapData = new ResourceLoader("mapObject.data");
				mapData.reload();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}



}
