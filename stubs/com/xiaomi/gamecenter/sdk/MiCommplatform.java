/*
 * Stand-in for Xiaomi's game-center SDK (a sign-in and billing service that can't be had here).
 * Init succeeds and ends its splash; miLogin signs in the account given to the run as the system
 * properties mi.uid / mi.session, answers cancel (-12) without an account and login failed (-102)
 * for an account without a session; miUniPay answers unpaid (-18003, purchase failed); miAppExit
 * answers 10001 (the player confirms the exit); the other calls log what they got. Answers arrive on the main thread, as the SDK's screens give them.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

public class MiCommplatform {

    private static final String TAG = "MiStandIn";
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        Log.i(TAG, "Init appId=" + appInfo.getAppId());
        listener.finishInitProcess(new ArrayList<String>(), 0);
        listener.onMiSplashEnd();
    }

    public void onMainActivityCreate(Activity activity) {
        Log.i(TAG, "onMainActivityCreate " + activity);
    }

    public void onMainActivityDestory() {
        Log.i(TAG, "onMainActivityDestory");
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final String uid = System.getProperty("mi.uid");
        final String session = System.getProperty("mi.session");
        Log.i(TAG, "miLogin uid=" + uid);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uid == null || uid.isEmpty()) {
                    listener.finishLoginProcess(-12, null);
                } else if (session == null || session.isEmpty()) {
                    listener.finishLoginProcess(-102, null);
                } else {
                    listener.finishLoginProcess(0, new MiAccountInfo(uid, session));
                }
            }
        });
    }

    public void submitRoleData(Activity activity, RoleData data) {
        Log.i(TAG, "submitRoleData " + data);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay " + buyInfo + " -> unpaid");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(-18003);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        Log.i(TAG, "miAppExit");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(10001);
            }
        });
    }

    public void realNameVerify(Activity activity, final OnRealNameVerifyProcessListener listener) {
        Log.i(TAG, "realNameVerify");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
            }
        });
    }
}
