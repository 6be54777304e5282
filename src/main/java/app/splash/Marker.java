/*
 * Its only constructor takes a flag image and keeps no state from it.
 */
package app.splash;

import javax.graphics.Image;

public class Marker {

	public Marker(Image flagImage) {
	}
}
