/*
 * When the SDK splash ends, opens LoadActivity and finishes itself, taking the splash off the back
 * stack.
 */
package com.jalvafen.ugqam;

import android.content.Intent;

import com.velleto.CzSplashActivity;

public class SplashActivity extends CzSplashActivity {
    @Override
    public void onSplashStop() {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, LoadActivity.class);
        startActivity(intent);
        finish();
    }
}
