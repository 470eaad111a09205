/*
 * Defines what a channel SDK adapter must provide. It covers operation methods for init, login,
 * logout, role reports, payment, real-name verification and exit, plus the activity lifecycle,
 * result, permission and configuration callbacks, which are forwarded to it. Outcomes go to the
 * ThirdSdkListener held in mThirdSdkListener, with one success callback per operation and a single
 * onFail that uses ThirdType to name the failed operation.
 */
package com.velleto.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.velleto.CzInfo;

/**
 * 第三方SDK的基类，ThirdPartySdkUtils 按渠道实现
 */
public abstract class ThirdSdkAbstractUtils {

    /**
     * Where subclasses report each operation's outcome.
     */
    protected ThirdSdkListener mThirdSdkListener;
    /**
     * Context kept for subclasses; the operation methods still receive their own context argument.
     */
    protected Context mContext;

    public abstract void initSdk(Context context);

    public abstract void login(Context context);

    public abstract void logout(Context context);

    public abstract void updateRole(Context context, CzInfo roleInfo, String dataType);

    public abstract void toPay(Context context, CzInfo czInfo);

    public abstract void showDialogNameVerify(Context context);

    public abstract void getVerifyInfo(Context context);

    public abstract void exit(Context context);

    /**
     * From here down, each method mirrors the activity callback of the same name and receives that
     * callback's arguments.
     */
    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onConfigurationChanged(Configuration config);

    /**
     * 通过第三方SDK操作类型 (初始化 登录 支付 注销 上报 实名认证显示 获取实名认证详情 退出)
     */
    public enum ThirdType {
        INIT,
        LOGIN,
        PAY,
        LOGOUT,
        ROLE,
        VERIFY,
        EXIT
    }

    /**
     * 第三方SDK回调
     */
    public interface ThirdSdkListener {
        void onInit();

        /**
         * Carries the channel's login credentials and identity, including the channel name.
         */
        void onLogin(String uid, String userToken, String userName, String userId, String extra, String channelName);

        void onPay();

        void onLogout();

        void onRole();

        void onVerify(int showing, int successe, int successeCode);

        void onExit();

        /**
         * type says which operation failed; state and msg carry the channel's details.
         */
        void onFail(ThirdType type, String state, String msg);
    }
}
