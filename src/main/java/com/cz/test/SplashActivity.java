/*
 * Concrete splash screen. When the CzSplashActivity timer ends, it opens VelleToMainActivity and
 * finishes itself, so Back does not return here.
 */
package com.cz.test;

import android.content.Intent;

import com.velleto.CzSplashActivity;

public class SplashActivity extends CzSplashActivity {

	@Override
	public void onSplashStop() {
		/**
         * 闪屏关闭后，需要在此跳转到游戏登录界面
         * 此时SDK初始化成功，可以进行登录等操作
         */
		Intent intent = new Intent(SplashActivity.this,VelleToMainActivity.class);
		this.startActivity(intent);
		this.finish();
	}

}
