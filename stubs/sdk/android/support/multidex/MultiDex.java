/*
 * Stand-in for the support library's MultiDex (published as an AAR on Google's repository, not
 * on Maven Central). Android 5.0 (API 21) and later load every dex file of an APK themselves, and
 * this build has no secondary dex files for older versions, so there is nothing to install.
 */
package android.support.multidex;

import android.content.Context;
import android.util.Log;

public final class MultiDex {
	private MultiDex() {
	}

	public static void install(Context context) {
		Log.i("MultiDex", "the VM loads the secondary dex files of " + context.getPackageName());
	}
}
