/*
 * Splash screen on a white background; when the splash stops it opens SDKActivity and finishes
 * itself, so Back cannot return to it.
 */
package com.dy.ysjol.yijie;

import android.content.Intent;
import android.graphics.Color;

import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

public class FlashActivity extends SFOnlineSplashActivity {
    @Override
    public void onSplashStop() {
        // 闪屏播放结束后的处理逻辑
        startActivity(new Intent(this, SDKActivity.class));
        finish();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE; // 背景颜色
    }

}
