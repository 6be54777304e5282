package app.splash;

import javax.a.b.Image;

/**
 * Takes an image but keeps no state.
 */
public class Marker {

	public Marker(Image flagImage) {
	}
}
