/*
 * Application class built on the channel SDK's base application; it installs MultiDex as soon as
 * the base context is attached.
 */
package com.dy.ysjol.yijie;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.snowfish.cn.ganga.helper.SFOnlineApplication;

public class MyApplication extends SFOnlineApplication {
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }
}
