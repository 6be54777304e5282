/* Stand-in for the Snowfish (易接) channel SDK, which can't be had here: its Application base. */
package com.snowfish.cn.ganga.helper;

import android.app.Application;

public class SFOnlineApplication extends Application {
}
