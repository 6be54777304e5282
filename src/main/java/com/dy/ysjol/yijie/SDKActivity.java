/*
 * Startup activity that sets NFLSDK as the game's SDK, then opens MainActivity and finishes, so
 * the SDK exists before MainActivity starts.
 */
package com.dy.ysjol.yijie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ysj.main.GameActivity;
import ysj.main.MainActivity;

public class SDKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        GameActivity.setSdk(new NFLSDK());
        Intent intent = new Intent(SDKActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
