/*
 * Drives start-up of the SDK and routes the game's calls through it, with all state kept in static
 * fields shared by every method. init reads manifest settings, builds the third-party wrapper and
 * checks permissions. Once permissions are settled, toInit starts a server init request and the
 * third-party init, and initFinish joins their success callbacks into one onInit(0) report and
 * replays any login asked for too early. Results go to CzManager's callback listener with 0 for
 * success and 1 for failure. The other public methods forward login, pay, role, exit and lifecycle
 * events to the wrapper, which exists only after init.
 */
package com.velleto.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.velleto.CzInfo;
import com.velleto.CzInitInfo;
import com.velleto.CzManager;
import com.velleto.CzUser;
import com.velleto.Listener.CZOnLoginListener;
import com.velleto.tools.CzToast;
import com.velleto.utils.SQLite.SqAccountUtils;
import com.velleto.utils.SQLite.SqLiteDBUtils;
import com.velleto.utils.http.ApiRequest;
import com.velleto.utils.http.HttpCallBack;
import com.velleto.utils.http.HttpUtil;
import com.velleto.utils.http.RequestParams;
import com.velleto.utils.login.LoginUtil;
import com.velleto.utils.payutils.PayUtils;
import com.velleto.view.DialogAccountBind;
import com.velleto.view.DialogExit;
import com.velleto.view.DialogNameVerify;
import com.velleto.view.DialogRegister;

import org.json.JSONObject;

public class LoadUtils {
    private static String TAG = LoadUtils.class.getSimpleName();


    /**
     * Holds the context from the latest public call. Permission requests, the logout restart and
     * exit cast it to Activity, so callers must pass an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    /**
     * Set when login is wanted but cannot run yet, and after a third-party login failure;
     * initFinish calls showLogin while it is true.
     */
    private static boolean isCallLogin = false;
    private static boolean isInitSDK = false;                                //服务端初始化是否成功
    private static boolean isInitThirdPartSDK = false;                      //第三方sdk是否初始化成功
    /**
     * Cleared once the third-party init succeeds and set back on an INIT failure, so the next
     * toInit tries the third-party init again.
     */
    private static boolean isFirstInitThirdSdk = true;//是否需要调用第三方sdk初始化

    @SuppressLint("StaticFieldLeak")
    private static ThirdPartySdkUtils mThirdPartySdkUtils;

    /**
     * Keeps initFinish from reporting onInit(0) more than once; the success report in toInit does
     * not check it.
     */
    private static boolean isInitFinish = false;
    /**
     * sdk 入口，初始化sdk
     */
    public static void init(Context context ) {
        // Stored first because initParams, the wrapper and the permission check all read this
        // field.
        mContext = context;
        CZLog.i("init…");
        // Order matters: config values must be set before any request, and the wrapper must exist
        // before requestForAccess can reach toInit, which calls it.
        initParams(); //初始化全局参数
        initThirdPartSdk(); //初始化第三方sdk
        requestForAccess(); //进行初始化，在回调中进行接下的调用，主要是要将权限申请处理好
    }
    /**
     * Starts whichever init has not yet succeeded. Both run asynchronously, so success is normally
     * reported later from initFinish; the check at the end fires only if both had already
     * succeeded before this call.
     */
    private static void toInit(){
        CZLog.i("init… toInit() is :"+isInitSDK);
        if (!isInitSDK) {
            CZLog.i("init… toInit() is initSdk:");
            initSdk();
        }

        if (isFirstInitThirdSdk && !isInitThirdPartSDK) {
            mThirdPartySdkUtils.initSdk(mContext);
        }
        if(isInitSDK&&isInitThirdPartSDK){
            CzManager.getCallBackListener().onInit(0, "");
        }
    }


    private static void requestForAccess(){
        try {
            CZLog.i("init… requestForAccess");
            // Both permissions must already be granted to go on at once; otherwise the system
            // dialog is shown with request code 1, and start-up resumes in
            // onRequestPermissionsResult.
            if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED)
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED){
                CZLog.i("init… toInit()");
                toInit();
            }else {
                CZLog.i("init… requestPermissions");
                ActivityCompat.requestPermissions(((Activity) mContext), new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }
        }catch (Exception e){
            // If the check itself throws, the permissions are requested anyway, so start-up still
            // continues through the permission callback.
            ActivityCompat.requestPermissions(((Activity) mContext), new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
    }
    /**
     * 请求服务端初始化
     */
    private static void initSdk() {
        CZLog.i("init… toInit() on initSdk()");
        RequestParams params = new RequestParams();
        params.addBodyParameter("device_id", ConfigUtils.getUniqueID());
        params.addBodyParameter("channel", ConfigUtils.getPromoteId());
        HttpUtil.post("api/home/init", false, params, new HttpCallBack(mContext, false) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                isInitSDK = true;
                initFinish();
            }

            @Override
            public void onFailure(String msg) {
                CzManager.getCallBackListener().onInit(1, msg);
            }
        });
    }

    /**
     * 初始化第三方sdk
     */
    private static void initThirdPartSdk() {
        CZLog.i("init… mThirdPartySdkUtils");
        // Only builds the wrapper; its initSdk call comes from toInit or initFinish. The listener
        // turns each third-party event into a CzManager callback.
        mThirdPartySdkUtils = new ThirdPartySdkUtils(mContext, new ThirdSdkAbstractUtils.ThirdSdkListener() {
            @Override
            public void onInit() {
                isInitThirdPartSDK = true;
                isFirstInitThirdSdk = false;
                initFinish();
            }

            @Override
            public void onLogin(String uid, String token, String userName, String channelType, String other, String loginType) {
                CZLog.i("onlogin...");
                // The third-party credentials go to LoginUtil, and its result, not this event,
                // becomes onLogin with 0 or 1.
                LoginUtil loginUtil = new LoginUtil(mContext, new LoginUtil.LoginLister() {
                    @Override
                    public void onLogin(boolean isSuccess, String data) {
                        CzManager.getCallBackListener().onLogin(isSuccess ? 0 : 1, data);
                    }
                });
                loginUtil.getSDKInfo( uid, token,userName, channelType, other, loginType);

            }

            @Override
            public void onPay() {
                CzManager.getCallBackListener().onPay(0);
            }

            @Override
            public void onLogout() {
                // Reports the logout and records it without exiting, then relaunches the app's
                // launch activity with a REBOOT extra and ends the process.
                CzManager.getCallBackListener().onLogout(0);
                recordExitGame(false);
                Intent i = ((Activity)mContext).getBaseContext().getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("REBOOT","reboot");
                mContext.startActivity(i);
                System.exit(0);
                ((Activity) mContext).finish();
            }

            @Override
            public void onRole() {
                CzManager.getCallBackListener().onRole(0);
            }


            @Override
            public void onVerify(int verifyStatus, int age, int sex) {
                // A status of 2 shows the underage exit dialog and stores and reports nothing. Any
                // other status is saved to CzUser and reported as success.
                if (verifyStatus == 2) {
                    underage();
                } else {
                    CzUser.setVerify_status(verifyStatus);
                    CzUser.setAge(age);
                    CzUser.setSex(sex);
                    CzManager.getCallBackListener().onRealNameVerify(0);
                }
            }

            @Override
            public void onExit() {
                // Passing true makes exitGame report onExit(0) and kill the process once the
                // record request returns, whether it succeeded or not.
                recordExitGame(true);
            }

            @Override
            public void onFail(ThirdSdkAbstractUtils.ThirdType notificationType, String code, String msg) {
                // Each failure type maps to its callback with code 1. INIT re-arms the third-party
                // init for the next toInit, and LOGIN re-arms a login so that the next initFinish
                // with both sides ready opens it again.
                switch (notificationType) {
                    case INIT:
                        isFirstInitThirdSdk = true;
                        CzManager.getCallBackListener().onInit(1, msg);
                        break;
                    case PAY:
                        CzManager.getCallBackListener().onPay(1);
                        break;
                    case EXIT:
                        CzManager.getCallBackListener().onExit(1);
                        break;
                    case ROLE:
                        CzManager.getCallBackListener().onRole(1);
                        break;
                    case LOGIN:
                        CzManager.getCallBackListener().onLogin(1, msg);
                        isCallLogin = true;
                        break;
                    case LOGOUT:
                        CzManager.getCallBackListener().onLogout(1);
                        break;

                    case VERIFY:
                        CzManager.getCallBackListener().onRealNameVerify(1);
                        break;
                    default:
                        break;
                }
                // Every failure, including types not listed above, is logged and shown as a toast.
                Log.e(TAG, "发生错误：" + notificationType + " code:" + code + " msg:" + msg);
                CzToast.show(mContext, "发生错误：" + notificationType + " code:" + code + " msg:" + msg);
            }
        });

    }

    /**
     * Joins the two init callbacks. If the third-party side is not ready yet it is started here,
     * so a server success that arrives first still leads on to it. Example: the game calls
     * showLogin early, so isCallLogin stays true; the third-party onInit then calls this with both
     * flags true, which reports onInit(0) once and opens login.
     */
    private static void initFinish(){

        if (!isInitThirdPartSDK) {
            mThirdPartySdkUtils.initSdk(mContext);
        }
        if(isInitThirdPartSDK&&isInitSDK){
            if(!isInitFinish){
                isInitFinish=true;
                CzManager.getCallBackListener().onInit(0, "");
            }
            if(isCallLogin){
                showLogin(mContext);
            }
        }
    }
    /**
     * 初始化参数
     */
    private static void initParams() {
        CZLog.i("initParams…");
        CzInitInfo initInfo = new CzInitInfo();
        // App id, key, channel and server URL come from manifest meta-data. Id and key are copied
        // only when present; channel and URL are copied as read.
        initInfo.setAppId(ApkUtils.getMetaDataFromApp(mContext, "CZ_APPID"));
        initInfo.setAppKey(ApkUtils.getMetaDataFromApp(mContext, "CZ_APPKEY"));
        ConfigUtils.setPromoteId(ApkUtils.getMetaDataFromApp(mContext, "CZ_CHANNEL"));
        ConfigUtils.setServerUrl(ApkUtils.getMetaDataFromApp(mContext, "CZ_SERVER_URL"));

        if (initInfo.getAppId() != null)
            ConfigUtils.setAppId(initInfo.getAppId());
        if (initInfo.getAppKey() != null)
            ConfigUtils.setAppKey(initInfo.getAppKey());
        // Client id, secret and language type are read from an initInfo on which this method sets
        // none of them.
        if (initInfo.getClientId() != null)
            ConfigUtils.setClientId(initInfo.getClientId());
        if (initInfo.getClientSecret() != null)
            ConfigUtils.setClientSecret(initInfo.getClientSecret());

        if (DeviceUtils.getLocalMacAddressFromIp() != null)
            ConfigUtils.setMacAdderess(DeviceUtils.getLocalMacAddressFromIp());
        // This id is the device_id that initSdk sends to the server.
        ConfigUtils.setUniqueID(DeviceUtils.getDeviceId(mContext));


        ConfigUtils.setLanguageType(initInfo.getLanguageType());


        //保存包名
        ConfigUtils.setPackageName(ApkUtils.getAppProcessName(mContext));

            /*记录应用信息*/
        new SqLiteDBUtils(mContext);
        new SqAccountUtils(mContext);

        MultiLanguageUtil.setLanguage(mContext);
    }

    /**
     * 显示登录，未初始化时在初始化完成后再调用
     *
     * @param context 上下文
     */
    public static void showLogin(Context context) {
        // The request is remembered first, so if either init is unfinished the call returns and
        // initFinish opens login later.
        mContext = context;
        isCallLogin = true;

        if (!isInitSDK || !isInitThirdPartSDK) {
            return;
        }

        isCallLogin = false;
        mThirdPartySdkUtils.login(context);
    }

    /**
     * 登出
     *
     * @param context 上下文
     */
    public static void logout(Context context) {
        // Clears the saved tokens and uid, records a logout without exiting, then asks the wrapper
        // to log out; the outcome comes back as the listener's onLogout or a LOGOUT failure.
        mContext = context;
        StoreUtils.clearUserInfo(context);
        recordExitGame(false);
        mThirdPartySdkUtils.logout(context);
    }

    /**
     * 角色信息的上传
     *
     * @param context   上下文
     * @param QhRoleInfo 角色信息
     */

    public static void updateRole(Context context, CzInfo QhRoleInfo, String updateType) {
        //调用自己的接口传输角色信息
        String uid= StoreUtils.getUid(context);
        HttpCallBack httpCallBack = new HttpCallBack(context, false) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                CzManager.getCallBackListener().onRole(0);
            }
            @Override
            public void onFailure(String msg) {
                CzManager.getCallBackListener().onRole(1);
            }
        };
        // The role goes both to the server, whose result gives onRole, and to the wrapper, whose
        // listener can report onRole too, so the game may get two reports.
        ApiRequest.requestCreateRole(uid,QhRoleInfo, httpCallBack);
        mThirdPartySdkUtils.updateRole(context, QhRoleInfo, updateType);
    }

    /**
     * 充值请求
     *
     * @param context 上下文
     * @param info    充值信息
     */

    public static void doPay(final Context context, final CzInfo info) {
        // An empty uid means no login is held, so the user is told to log in again and login is
        // reopened instead of paying.
        if (TextUtils.isEmpty(CzUser.getUid())) {
            CzToast.show(context, "超时，重新登陆游戏");
            showLogin(context);
            return;
        }
        // An order is fetched from the server first; only on its success does the wrapper start
        // payment, using the original pay info.
        PayUtils.getOrderInfo(context, info, new PayUtils.OrderFormListener() {
            @Override
            public void onSuccess(CzInfo czInfo) {
                mThirdPartySdkUtils.toPay(context, info);
            }
        });


    }

    /**
     * 显示实名认证
     */
    public static void showRealNameVerfyUI(Context context) {
        // Like the other dialog entries below, this updates mContext so that later listener
        // callbacks use this context.
        mContext = context;
        new DialogNameVerify(context).show();
    }

    /**
     * 获取实名认证信息
     */
    public static void getRealNameVerfyInfo(Context context) {
        mContext = context;
        new DialogNameVerify(context).getNameVerifyInfo();
    }

    /**
     * 显示快速注册
     *
     * @param context 显示快速注册
     */
    public static void showRegisterUi(Context context) {
        mContext = context;
        new DialogRegister(context).show();
    }

    /**
     * 显示账号绑定
     *
     * @param context       上下文
     * @param isPhoneReg 是否是手机
     */
    public static void showDialogPhone(Context context, boolean isPhoneReg) {
        mContext = context;
        new DialogAccountBind(context, isPhoneReg).show();
    }

    /**
     * 未成年退出
     */
    private static void underage() {
        DialogExit dialogExit = new DialogExit(mContext, true);
        dialogExit.show();
    }

    /**
     * 显示退出界面
     */
    public static void exit(final Context context) {
        mContext = context;
        // The result comes through the listener: onExit records the exit and ends the process, and
        // an EXIT failure reports onExit(1).
        mThirdPartySdkUtils.exit(context);

    }

    /**
     * 记录退出游戏上传
     */
    public static void recordExitGame(final boolean isExit) {
        // With no context or no stored uid, nothing is uploaded and exitGame runs at once.
        // Otherwise the uid and default user name are posted, and exitGame runs on both success
        // and failure, so a failed request does not stop the exit.
        String uid = StoreUtils.getUid(mContext);
        if (mContext == null || TextUtils.isEmpty(uid)){
            exitGame(isExit);
            return;
        }
        ApiRequest.roleExitOrLogout(uid, StoreUtils.getDefaultUserName(mContext), new HttpCallBack(mContext, false) {
            @Override
            public void onFailure(String msg) {
                exitGame(isExit);
            }
            @Override
            public void onSuccess(JSONObject jsonObject) {
                exitGame(isExit);
            }
        });
    }

    private static void exitGame(boolean isExit){
        // Only an exit request ends the process; a false call, as from logout or lifecycle
        // records, does nothing more here.
        if (isExit) {
            if (CzManager.getCallBackListener() != null)
                CzManager.getCallBackListener().onExit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
            ((Activity) mContext).finish();
        }
    }

    /**
     * 各个生命周期函数
     *
     * @param intent newIntent
     */
    public static void onNewIntent(Intent intent) {
        // Lifecycle forwards like this one do nothing until init has built the wrapper.
        if (mThirdPartySdkUtils == null) {
            return;
        }
        mThirdPartySdkUtils.onNewIntent(intent);
    }


    /**
     * pause()。
     */
    public static void onPause() {
        if (mThirdPartySdkUtils == null) {
            return;
        }
        mThirdPartySdkUtils.onPause();
    }

    /**
     * 权限申请结果回调
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {
        // Only request code 1 with both permissions granted goes back through requestForAccess,
        // which checks again and calls toInit. A denial, a shorter result array or another request
        // code calls toInit directly, so start-up goes on without the permissions. Example:
        // results {GRANTED, DENIED} go straight to toInit.
        if (requestCode == 1) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                requestForAccess();
                return;
            }
        }
        toInit();
    }
    /**
     * 切换横屏竖屏时需要调用的函数
     *
     * @param newConfig newConfig
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        if (mThirdPartySdkUtils == null) {
            return;
        }
        mThirdPartySdkUtils.onConfigurationChanged(newConfig);
    }

    /**
     * 使用第三方登录时，需要处理回调
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mThirdPartySdkUtils == null) {
            return;
        }
        if (CZOnLoginListener.getmLoginListener() != null) {
            CZOnLoginListener.getmLoginListener().sendActivityResult(requestCode, resultCode, data);
        }
        mThirdPartySdkUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 到应用界面时调用
     */
    public static void onStart() {
        if (mThirdPartySdkUtils == null) {
            return;
        }
        mThirdPartySdkUtils.onStart();
    }

    /**
     * resume
     */
    public static void onResume() {
        if (mThirdPartySdkUtils == null) {
            return;
        }
        mThirdPartySdkUtils.onResume();
    }

    public static void onDestroy() {
        if (mThirdPartySdkUtils == null) {
            return;
        }
        // Records a logout without exiting before the login listener and the wrapper are torn
        // down.
        recordExitGame(false);
        if (CZOnLoginListener.getmLoginListener() != null) {
            CZOnLoginListener.getmLoginListener().onDestroy();
        }
        mThirdPartySdkUtils.onDestroy();


    }

    public static void onRestart() {
        if (mThirdPartySdkUtils == null) {
            return;
        }
        mThirdPartySdkUtils.onRestart();


    }

    public static void onStop() {
        if (mThirdPartySdkUtils == null) {
            return;
        }
        // Every stop posts the exit record when a uid is stored, without ending the process.
        recordExitGame(false);
        mThirdPartySdkUtils.onStop();
    }



}
