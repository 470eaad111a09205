/*
 * Logs a user in against a remote API and stores the resulting tokens. An instance keeps the
 * account, password, user JSON and progress dialog across a chain of asynchronous callbacks.
 * toLogin (general type) or getSDKInfo supplies credentials, sendLoginInfo posts them and stores
 * the token data, and getUid fetches the uid and merges it into the user JSON. loginCallback then
 * reports the outcome to the LoginLister and tears down the dialog. Static helpers check login
 * state, build the authorization value, clear stored user info to show the login UI, and refresh
 * tokens, logging out when a refresh fails.
 */
package com.velleto.utils.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velleto.CzManager;
import com.velleto.CzUser;
import com.velleto.tools.CZProgressDialog;
import com.velleto.tools.CzToast;
import com.velleto.utils.CZLog;
import com.velleto.utils.ConfigUtils;
import com.velleto.utils.DeviceUtils;
import com.velleto.utils.MResource;
import com.velleto.utils.SQLite.SqAccountUtils;
import com.velleto.utils.StoreUtils;
import com.velleto.utils.http.ApiRequest;
import com.velleto.utils.http.HttpCallBack;
import com.velleto.utils.http.HttpUtil;
import com.velleto.utils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    /**
     * Used only for the debug log of the SDK info response.
     */
    private static final String TAG = "LoginUtils";

    //普通登录
    public final static int LOGING_TYPE_GENRAL = 1;
    //facebook登录
    public final static int LOGING_TYPE_FB = 2;
    //Google账号登录
    public final static int LOGING_TYPE_GG = 3;

    private Context mContext;

    private LoginLister mLoginLister;
    private String mAccount;
    private String mPassword;
    /**
     * Set only by genralLogin and not cleared by other methods; while true, a successful token
     * response also saves the account and password through SqAccountUtils.insertData.
     */
    private boolean mIsGeneral = false;
    /**
     * Holds the data object from the login response; getUid adds the uid to it and sends it as the
     * success payload.
     */
    private JSONObject mUserJson;
    /**
     * Created by getSDKInfo or sendLoginInfo; loginCallback sets it to null so the next login
     * attempt builds a fresh dialog.
     */
    private CZProgressDialog mProgressDialog;

    public LoginUtil(Context context, LoginLister loginLister) {
        mContext = context;
        this.mLoginLister = loginLister;
    }

    /**
     * Only checks that a stored access token is non-empty; expiry is not examined.
     */
    public static boolean isLogin(Context context) {
        if (TextUtils.isEmpty(StoreUtils.getAccessToken(context)))
            return false;
        return true;
    }

    //token
    public static String getAuthorization(Context context) {
        String tokenType = StoreUtils.getTokenType(context);
        String accessToken = StoreUtils.getAccessToken(context);
        // The two parts are joined with one space, so type "Bearer" and token "abc" give "Bearer
        // abc".
        return tokenType + " " + accessToken;
    }

    //注销
    public static void logout(Context context) {
        // User info is cleared before the login UI is shown and before listeners receive onLogout
        // with code 0.
        StoreUtils.clearUserInfo(context);
        CzManager.showLoginUI(context);
        CzManager.getCallBackListener().onLogout(0);
    }

    //登录
    public static void login(Context context) {
        // Same as logout but without the onLogout notification.
        StoreUtils.clearUserInfo(context);
        CzManager.showLoginUI(context);
    }

    public static void refreshToken(final Context context) {
        RequestParams params = new RequestParams();
        // Sends a refresh_token grant with the client id and secret from ConfigUtils and scope
        // "*".
        params.addBodyParameter("refresh_token", StoreUtils.getRefreshToken(context));
        params.addBodyParameter("grant_type", "refresh_token");
        params.addBodyParameter("client_id", ConfigUtils.getClientId());
        params.addBodyParameter("client_secret", ConfigUtils.getClientSecret());
        params.addBodyParameter("scope", "*");

        HttpUtil.post("api/oauth/token", true, params, new HttpCallBack(context, false) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    // Tokens are stored only when the data contains access_token, yet onLogin(0)
                    // fires either way; a missing "data" key throws and shows the failure toast
                    // instead.
                    if (dataJson.has("access_token")) {
                        StoreUtils.setUserInfo(context, dataJson);
                    }
                    CzManager.getCallBackListener().onLogin(0, dataJson.toString());
                } catch (Exception e) {
                    Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Any refresh failure clears the stored session and returns the user to the login
                // UI.
                logout(context);
            }
        });
    }

    /**
     * 开始登录
     *
     * @param type     普通登录、FB登录、谷歌登录
     * @param account  用户名
     * @param password 密码
     */
    public void toLogin(int type, String account, String password) {
        // Credentials are stored before dispatch; only LOGING_TYPE_GENRAL starts a request, so
        // other types just record the values.
        mAccount = account;
        mPassword = password;

        switch (type) {
            case LOGING_TYPE_GENRAL:
                genralLogin();
                break;
        }
    }

    /**
     * 普通登录
     */
    private void genralLogin() {
        // An empty account or password shows a localized toast and returns before any dialog or
        // request, so the listener is not called.
        if (TextUtils.isEmpty(mAccount)) {
            CzToast.show(mContext, mContext.getResources().getString(new MResource(mContext).getResStr("login_account")));
            return;
        }

        if (TextUtils.isEmpty(mPassword)) {
            CzToast.show(mContext, mContext.getResources().getString(new MResource(mContext).getResStr("login_password")));
            return;
        }

        mIsGeneral = true;

        // Account and password become the stored defaults before the request, so they remain even
        // if the login fails.
        StoreUtils.setDefaultUserName(mContext, mAccount, 0);
        StoreUtils.setDefaultPassword(mContext, mPassword);

        sendLoginInfo();
    }

    /**
     * 请求登录实现
     */
    private void sendLoginInfo() {

        // A dialog is created only when none exists, so one already opened by getSDKInfo is reused
        // rather than stacked.
        if (mProgressDialog == null) {
            mProgressDialog = new CZProgressDialog(mContext, null);
            mProgressDialog.showDialog();
        }

        // The device id is registered as the unique id before the credentials are sent.
        ConfigUtils.setUniqueID(DeviceUtils.getDeviceId(mContext));

        ApiRequest.sendLoginInfo(mAccount, mPassword, new HttpCallBack(mContext, false) {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    // Any of access_token, expires_in or refresh_token missing throws here, and
                    // the catch reports failure with the raw response. On success the listener is
                    // not called yet; getUid continues the chain.
                    JSONObject dataJson = jsonObject.getJSONObject("data");

                    mUserJson = dataJson;

                    StoreUtils.setUserInfo(mContext, mUserJson);
                    CzUser.setToken(dataJson.getString("access_token"));
                    CzUser.setExpires_in(dataJson.getString("expires_in"));
                    CzUser.setRefresh_token(dataJson.getString("refresh_token"));
                    if (mIsGeneral) SqAccountUtils.insertData(mAccount, mPassword);
                    getUid();

                } catch (Exception e) {
                    // The toast appends the exception text to the localized failure message.
                    CzToast.show(mContext, mContext.getResources().getString(new MResource(mContext).getResStr("login_failed")) + e.toString());
                    e.printStackTrace();
                    loginCallback(false, jsonObject.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                loginCallback(false, error.toString());
            }
        });
    }

    /**
     * Exchanges third-party login data for server-issued credentials, then logs in with them
     * through sendLoginInfo. The request sits in finally, so it is sent even if logging or the
     * dialog throws; for example, a null loginType throws at equals, is caught, and the request
     * still runs without a dialog. The "xiaomi" type skips the dialog.
     */
    public void getSDKInfo(String oppenId, String accessToken, String nickNmae, String channelId, String other, String loginType) {

        try {
            CZLog.i("oppenId " + oppenId);
            // the access token itself is not written to the log
            CZLog.i("accessToken " + (TextUtils.isEmpty(accessToken) ? "" : "***"));
            CZLog.i("nickNmae " + nickNmae);
            CZLog.i("channelId " + channelId);
            CZLog.i("other " + other);
            CZLog.i("loginType " + loginType);

            if (!loginType.equals("xiaomi")) {
                mProgressDialog = new CZProgressDialog(mContext, "");
                mProgressDialog.showDialog();
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CZLog.i("showDialog ");
            ApiRequest.getSDKInfo(oppenId, accessToken, nickNmae, channelId, other, loginType, new HttpCallBack(mContext, false) {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                JSONObject dataJson = jsonObject.getJSONObject("data");

                                // Server-issued user and password replace the instance
                                // credentials; only the user name is saved as the default here.
                                mAccount = dataJson.getString("user");
                                mPassword = dataJson.getString("password");
                                StoreUtils.setDefaultUserName(mContext, mAccount, 0);

                                sendLoginInfo();
                                if (ConfigUtils.isDebugMode()) Log.i(TAG, "SDKInfo：" + jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                loginCallback(false, e.toString());
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            loginCallback(false, error.toString());
                        }
                    }
            );
        }

    }

    /**
     * 获取用户uid
     */
    private void getUid() {
        // Relies on mUserJson having been set by sendLoginInfo, which is the only caller.
        ApiRequest.getUid(mContext, new HttpCallBack(mContext, false) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    final String uid = dataJson.getString("uid");
                    CzUser.setUid(uid);
                    mUserJson.put("uid", uid);

                    // Stores the uid response's own data object, not the merged mUserJson.
                    StoreUtils.setUserInfo(mContext, dataJson);

                    // The success payload is the login data with the uid added.
                    loginCallback(true, mUserJson.toString());

                } catch (JSONException e) {
                    // Only JSON errors are caught here; they show a toast and report failure.
                    Toast.makeText(mContext, "发现异常：" + e.toString(), Toast.LENGTH_SHORT).show();
                    loginCallback(false, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                loginCallback(false, error.toString());
            }
        });

    }

    /**
     * 登录回调
     *
     * @param ok   true代表登录成功、否则失败
     * @param data
     */
    private void loginCallback(boolean ok, String data) {
        // The listener is told before the dialog is dismissed; clearing the reference lets the
        // next sendLoginInfo create a new dialog.
        mLoginLister.onLogin(ok, data);
        dismissLoading();
        mProgressDialog = null;
    }

    /**
     * 关闭Loading框
     */
    private void dismissLoading() {
        if (mProgressDialog != null) {
            try {
                // Errors while dismissing are swallowed so the callback path finishes.
                mProgressDialog.dismissDialog();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * data is the user JSON string on success, or error text or the raw response on failure.
     */
    public interface LoginLister {
        public void onLogin(boolean ok, String data);
    }

}
