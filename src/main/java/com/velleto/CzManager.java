/*
 * Static facade that the game calls for every SDK action; each method passes straight through to
 * LoadUtils. init must come first: it stores the context and listener in static fields that
 * outlive the caller, and getCallBackListener hands that listener to the code that reports
 * results. Lifecycle methods mirror the host Activity's callbacks one to one. onDestroy and
 * onActivityResult also notify the login listener from CZOnLoginListener when one is registered.
 */
package com.velleto;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.velleto.Listener.CZOnLoginListener;
import com.velleto.Listener.CzListener;
import com.velleto.utils.CZLog;
import com.velleto.utils.ConfigUtils;
import com.velleto.utils.LoadUtils;

public class CzManager {
    private static String TAG = CzManager.class.getSimpleName();
    /**
     * Set by init and never cleared here; it holds whatever Context init was given.
     */
    private static Context mContext;
    private static CzListener mListener;

    //初始化
    public static void init(Context context, CzListener listener) {
        //进入初始化显示版本号
        Log.i("VelleTo", "版本号：2.1.0");
        mContext = context;
        mListener = listener;
        CZLog.i("go to init…");
        LoadUtils.init(context);
    }

    public static void updateRole(Context context, CzInfo perfectInfo, String type) {
        LoadUtils.updateRole(context, perfectInfo, type);
    }

    //登录注销
    public static void logout(Context context) {
        LoadUtils.logout(context);
    }

    //显示登录页
    public static void showLoginUI(Context context) {
        LoadUtils.showLogin(context);
    }

    public static void showRealNameVerfyUI(Context context) {
        LoadUtils.showRealNameVerfyUI(context);
    }

    public static void getRealNameVerfyInfo(Context context) {
        LoadUtils.getRealNameVerfyInfo(context);
    }

    //开始支付
    public static void showPayUI(Context context, CzInfo payInfo) {
        LoadUtils.doPay(context, payInfo);
    }

    //调试模式
    public static void setDebugMode(boolean debugModel) {
        ConfigUtils.setDebugMode(debugModel);
    }

    public static CzListener getCallBackListener() {
        // If init was never called, a listener whose methods all do nothing is created and stored,
        // so callers always get a non-null listener and results are dropped silently.
        if (mListener == null) {
           return mListener = new CzListener() {
                @Override
                public void onInit(int code, String msg) {

                }

                @Override
                public void onLogin(int code, String msg) {

                }

                @Override
                public void onLogout(int code) {

                }

                @Override
                public void onRole(int code) {

                }

                @Override
                public void onRealNameVerify(int code) {

                }

                @Override
                public void onPay(int code) {

                }

                @Override
                public void onExit(int code) {

                }
            };
        } else {
            return mListener;
        }
    }

    //退出SDK
    public static void exit(Context context) {
        LoadUtils.exit(context);
    }

    /*******************************************************
     **                     生命周期                      **
     ****************以下固定写法**************************/

    public static void onDestroy() {
        // The login listener, if registered, is destroyed before LoadUtils.onDestroy runs.
        if (CZOnLoginListener.getmLoginListener() != null) {
            CZOnLoginListener.getmLoginListener().onDestroy();
        }
        LoadUtils.onDestroy();
    }


    public static void onStart() {
        LoadUtils.onStart();
    }

    public static void onResume() {
        LoadUtils.onResume();
    }

    public static void onRestart() {
        LoadUtils.onRestart();
    }

    public static void onStop() {
        LoadUtils.onStop();
    }

    public static void onNewIntent(Intent intent) {
        LoadUtils.onNewIntent(intent);
    }

    public static void onPause() {
        LoadUtils.onPause();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LoadUtils.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public static void onConfigurationChanged(Configuration paramConfiguration) {
        LoadUtils.onConfigurationChanged(paramConfiguration);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login listener sees every result first, whatever the request code, and LoadUtils
        // then receives the same result.
        if (CZOnLoginListener.getmLoginListener() != null) {
            CZOnLoginListener.getmLoginListener().sendActivityResult(requestCode, resultCode, data);
        }
        LoadUtils.onActivityResult(requestCode, resultCode, data);
    }
}
