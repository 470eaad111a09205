/*
 * Application-wide startup. It reads the app id and key from manifest meta-data, stores them in
 * the shared static appInfo and starts MiCommplatform initialization. The init callback sets two
 * static flags read elsewhere: ThirdPartySdkUtils.mIsInitSuc on success, and miSplashEnd when the
 * platform splash ends, which CzSplashActivity polls.
 */
package com.velleto;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.velleto.tools.CzToast;
import com.velleto.utils.ThirdPartySdkUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class CzApplication extends Application {
	/**
	 * Set to true by the init callback and polled by CzSplashActivity every 200 ms; it stays false
	 * until the platform reports that its splash has ended.
	 */
	public static boolean miSplashEnd = false;
	public static MiAppInfo appInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		appInfo = new MiAppInfo();
		String TAG = "xiaomi";
		String pkg = this.getPackageName();
		try {
			Log.e(TAG, "sssss");
			// Without the GET_META_DATA flag, metaData would be null.
			ApplicationInfo applicationINFO = this.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			Log.e(TAG, "applicationINFO " + applicationINFO);
			Log.e(TAG, "applicationINFO " + applicationINFO.metaData);
			String APPID = applicationINFO.metaData.getString("XIAOMI_APPID").trim();
			String APPKEY = applicationINFO.metaData.getString("XIAOMI_APPKEY").trim();

			Log.e(TAG, "applicationINFO " + APPID);

			 if (APPID == null || TextUtils.isEmpty(APPID)) {
			 CzToast.show(this, "APPID值不能为空");
			 }
			// 去掉配置值末尾的一个字符
			APPID = APPID.substring(0, APPID.length() - 1);
			APPKEY = APPKEY.substring(0, APPKEY.length() - 1);
			Log.e(TAG, "applicationINFO " + APPID);

			appInfo.setAppId(APPID);
			appInfo.setAppKey(APPKEY);

			MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {

			    @Override
			    public void finishInitProcess(List<String> loginMethod, int gameConfig) {
			    	Log.i(TAG, "Init success");
					ThirdPartySdkUtils.mIsInitSuc = true;
			    }

				@Override
				public void onMiSplashEnd() {
					miSplashEnd = true;
				}

			});
		} catch (Exception e) {
			// A missing package, or a missing or empty id or key, only logs the error;
			// MiCommplatform.Init is then never called and appInfo stays without an id or key.
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		
	}

}
