/*
 * Adapts the game-side ThirdSdkAbstractUtils interface to the MiCommplatform SDK. It forwards
 * init, login, role reports, payment, exit and real-name checks to the SDK and reports outcomes
 * through mThirdSdkListener. initSdk must run first with an Activity: it stores that Activity in
 * static mtpActivity, which every later SDK call uses, and applies the screen orientation from app
 * metadata. Whether init and login proceed depends on static mIsInitSuc, which this class only
 * reads. Payment results are posted as message codes to a Handler that maps them to onPay or
 * onFail.
 */
package com.velleto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.velleto.CzInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class ThirdPartySdkUtils extends ThirdSdkAbstractUtils {

    //渠道名称
    public static final String CHANNEL_TYPE = "xiaomi";

    //支付类型
    public final static String PAY_TYPE = "26";

    /**
     * Public and static; initSdk reports success and login proceeds only when this flag is already
     * true.
     */
    public static boolean mIsInitSuc = false;
    /*屏幕朝向，默认是竖屏*/
    private String orientation = "SP_portrait";
    /*屏幕朝向默认是竖屏*/
    private int mtpScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Holds the last role passed to the Context overload of updateRole.
     */
    private  CzInfo qhRoleInfo_temp;

    //activity
    private static Activity mtpActivity;

    //支付回调Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message code is the SDK pay result code forwarded unchanged. 0 calls onPay.
            // -18006 and -18003 report purchase failure. -18004 and -12 report cancellation. -102
            // reports an expired login. Any other code reaches no listener callback.
            switch (msg.what) {
                case 0:
                    writeLog("支付回调:购买成功");
                    writeLog("---->自我请求支付");
                    mThirdSdkListener.onPay();
                    writeLog("---->自我请求支付完成");
                    break;

                case -18006:
                    writeLog("购买动作失败");
                    mThirdSdkListener.onFail(ThirdSdkAbstractUtils.ThirdType.PAY,"","购买动作失败");
                    break;

                case -18004:
                case -12:
                    writeLog("取消购买");
                    mThirdSdkListener.onFail(ThirdSdkAbstractUtils.ThirdType.PAY,"","取消购买");
                    break;

                case -18003:
                    writeLog("购买失败");
                    mThirdSdkListener.onFail(ThirdSdkAbstractUtils.ThirdType.PAY,"","购买失败");
                    break;

                case -102:
                    writeLog("购买动作失败");
                    mThirdSdkListener.onFail(ThirdSdkAbstractUtils.ThirdType.PAY,"","支付：登录过期");
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 第三方SDK初始化
     * @param context
     * @param thirdSdkListener
     */
    ThirdPartySdkUtils(Context context, ThirdSdkAbstractUtils.ThirdSdkListener thirdSdkListener) {
        // mThirdSdkListener and mContext are inherited fields, so the listener is in place before
        // any SDK callback can use it.
        mThirdSdkListener = thirdSdkListener;
        mContext = context;
    }

    /**
     * 系统日志
     * @param str
     */
    private void writeLog(String str) {
        Log.i(CHANNEL_TYPE, ":" + str);
    }


    //初始化数据
    private void initDate() {
        /*获取要设置屏幕的朝向*/
        orientation = ApkUtils.getMetaDataFromApp(mtpActivity, "SP_portrait");
        // A metadata value of "1" selects portrait; any other string selects landscape.
        setOrientation();
    }

    /* 设置屏幕朝向*/

    public void setOrientation() {
        // Any exception, including a null orientation value or no Activity yet, is caught and
        // printed, and the activity's orientation is left unchanged.
        try {
            if (orientation.equals("1")) {
                mtpScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                mtpScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            mtpActivity.setRequestedOrientation(mtpScreenOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initSdk(Context context) {

        // The context must be an Activity, or this cast throws; it is kept statically for all
        // later SDK calls.
        mtpActivity = (Activity) context;
        //开始调用sdk初始化
        initDate();

        MiCommplatform.getInstance().onMainActivityCreate(mtpActivity);
        ApplicationInfo appInfo = mtpActivity.getApplicationInfo();
        // targetSdkVersion is only logged and does not affect the result.
        int sdkVersion = appInfo.targetSdkVersion;
        writeLog("mtpActivity:sdkVersion==>" + sdkVersion);
        // The listener hears onInit or onFail from the flag alone; the SDK calls above do not
        // change it here.
        if (mIsInitSuc) {
            mThirdSdkListener.onInit();
        } else {
            mThirdSdkListener.onFail(ThirdSdkAbstractUtils.ThirdType.INIT, "", "小米SDK初始化失败");
        }
    }

    @Override
    public void login(Context context) {
        // Without a successful init, login only writes a log line and the listener receives no
        // callback.
        if (mIsInitSuc) {
            writeLog("mtpActivity:login  ==>ing");
            MiCommplatform.getInstance().miLogin(mtpActivity, new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                    writeLog("mtpActivity:login  ==>finish " + code);
                    // Login result codes: 0 succeeds with uid and session, -12 is a cancel, and
                    // any other code is reported as a failure carrying that code as text.
                    switch (code) {
                        case 0:
                            String uid = miAccountInfo.getUid();
                            String session = miAccountInfo.getSessionId();
                            writeLog("uid" + uid);
                            writeLog("session" + session);
                            try {
                                // The channel name is passed in two argument positions; exceptions
                                // thrown by the listener are caught and logged so they do not
                                // escape into the SDK callback.
                                mThirdSdkListener.onLogin(uid, session,"",CHANNEL_TYPE,"",CHANNEL_TYPE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                writeLog("-error:" + e.getMessage());
                            }

                            break;
                        case -12:
                            mThirdSdkListener.onFail(ThirdSdkAbstractUtils.ThirdType.LOGIN,"","取消登录");
                            break;
                        default:
                            mThirdSdkListener.onFail(ThirdSdkAbstractUtils.ThirdType.LOGIN,String.valueOf(code),"登录失败");
                            break;
                    }
                }
            });
        } else {
            writeLog("请在初始化成功后再调用登录");
        }
    }

    @Override
    public void logout(Context context) {
        // 账号登出
        mThirdSdkListener.onLogout();
        // Logging out notifies the listener first and then starts a new login straight away with
        // the stored activity.
        login(mtpActivity);
    }

    @Override
    public void updateRole(Context context, CzInfo roleInfo, String dataType) {
        qhRoleInfo_temp = roleInfo;
        updateRole(qhRoleInfo_temp,dataType);
    }

    /**
     * 上报角色信息
     *
     * @param qhRoleInfo
     * @param dataType   1是创建角色 2是登录游戏 3是退出游戏
     */
    void updateRole(CzInfo qhRoleInfo, String dataType) {
        try {
            RoleData data = new RoleData();
            // The role's server id and server name also fill the zone id and zone name.
            data.setLevel(qhRoleInfo.getRoleLevel());
            data.setRoleId(qhRoleInfo.getRoleId());
            data.setRoleName(qhRoleInfo.getRoleName());
            data.setServerId(qhRoleInfo.getRoleServerId());
            data.setServerName(qhRoleInfo.getRoleServerName());
            data.setZoneId(qhRoleInfo.getRoleServerId());
            data.setZoneName(qhRoleInfo.getRoleServerName());
            writeLog("上报的信息为:" + qhRoleInfo.toString());

            if (dataType.equals("1")) {// 创建角色
            } else if (dataType.equals("2")) {// 登录游戏
            } else if (dataType.equals("3")) {// 退出游戏
            } else if (dataType.equals("exit")) {// 触发sdk退出
            }
            // Exceptions here, such as those from a null role or a null dataType, are caught and
            // only logged.
            MiCommplatform.getInstance().submitRoleData(mtpActivity, data);
        } catch (Exception e) {
            writeLog("upload err：" + e.getMessage());
        }
    }

    @Override
    public void toPay(Context context, CzInfo czInfo) {
        invokeBuy(czInfo);
    }

    /**
     * 支付方法
     *
     * @param czInfo
     */
    private void invokeBuy(CzInfo czInfo) {
        writeLog("支付invokeBuy......");

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(czInfo.getSdkOrder());
        miBuyInfo.setCpUserInfo(czInfo.getExt());
        // The money string is parsed as a double and truncated toward zero, so "6.99" becomes an
        // amount of 6. A non-numeric string throws NumberFormatException, which is not caught
        // here.
        miBuyInfo.setAmount((int) Double.parseDouble(czInfo.getMoney()));

        Bundle mBundle = new Bundle();

        mBundle.putString("balance", czInfo.getMoney());
        mBundle.putString("vip", czInfo.getRoleVip());
        mBundle.putString("lv", czInfo.getRoleLevel());
        //玩家所加入帮派
        mBundle.putString("partyName", czInfo.getFeeType());
        mBundle.putString("roleName", czInfo.getRoleName());
        mBundle.putString("roleId", czInfo.getRoleId());
        //玩家所在服务器
        mBundle.putString("serverName", czInfo.getRoleServerName());
        // The bundle's partyName entry is filled from the fee type, and balance repeats the
        // payment money string.
        miBuyInfo.setExtraInfo(mBundle);

        MiCommplatform.getInstance().miUniPay(mtpActivity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                // The SDK's result code becomes the Message's what field, so handler's switch
                // decides the outcome.
                handler.sendEmptyMessage(code);
            }
        });

    }

    /**
     * Short toast helper that takes any Context.
     */
    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDialogNameVerify(Context context) {
    }

    @Override
    public void getVerifyInfo(Context context) {
    }

    @Override
    public void exit(Context context) {
        MiCommplatform.getInstance().miAppExit(mtpActivity, new OnExitListner() {

            @Override
            public void onExit(int code) {
                // Only code 10001 counts as a game exit and reaches onExit; other codes produce no
                // callback.
                if (code == 10001) {// 游戏退出
                    mThirdSdkListener.onExit();
                }
            }
        });

    }

    public void showVerify() {
        // Real-name results are shown only as toasts and are not passed to mThirdSdkListener.
        MiCommplatform.getInstance().realNameVerify(mtpActivity, new OnRealNameVerifyProcessListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(mtpActivity, "实名认证成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void closeProgress() {
            }

            @Override
            public void onFailure() {
                Toast.makeText(mtpActivity, "实名认证失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Tells the SDK that the main activity registered in initSdk is going away.
        MiCommplatform.getInstance().onMainActivityDestory();
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Configuration config) {

    }

}
