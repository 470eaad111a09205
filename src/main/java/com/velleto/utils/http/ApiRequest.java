/*
 * Builds one RequestParams per server endpoint, fills it with the form fields that endpoint takes,
 * and passes it to HttpUtil.post along with the caller's HttpCallBack. Each body also carries the
 * shared app, device, channel, network and language fields that the RequestParams constructor
 * adds, plus the sign that getUrlStr appends when the body is written. The boolean given to post
 * marks calls that need a logged-in user; HttpUtil does not send those and logs out when LoginUtil
 * reports no login. The methods do not wait for the reply, which arrives later on the UI thread
 * through the callback.
 */
package com.velleto.utils.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velleto.CzInfo;
import com.velleto.utils.CZLog;
import com.velleto.utils.ConfigUtils;
import com.velleto.utils.DeviceUtils;
import com.velleto.utils.SQLite.SqLiteDBUtils;

public class ApiRequest {

    /**
     * 密钥信息获取接口
     * @param httpCallBack
     */
    public static void getSDKParameter(HttpCallBack httpCallBack) {
        // There are no extra fields, so the body holds only the constructor defaults and the sign.
        RequestParams requestParams = new RequestParams();
        HttpUtil.post("api/home/get-relate-key",false, requestParams, httpCallBack);
    }


    /**
     * 城子SDK註冊
     * @param user
     * @param password
     * @param httpCallBack
     */
    public static void requesRegister(String user, String password, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("user", user);
        requestParams.addBodyParameter("password", password);
        // The constructor has already set channel from the same source, so this replaces it with
        // the same value.
        requestParams.addBodyParameter("channel", ConfigUtils.getPromoteId());
        HttpUtil.post("api/user/register",false, requestParams, httpCallBack);
    }

    /**
     * 第三方登录
     * @param openId
     * @param accessToken
     * @param nickname
     * @param channelId
     * @param other
     * @param Type
     * @param httpCallBack
     */
    public static void getSDKInfo(String openId, String accessToken, String nickname, String channelId, String other, String Type, HttpCallBack httpCallBack) {
        CZLog.i("loading........... ");
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("openid", openId);
        requestParams.addBodyParameter("access_token", accessToken);
        // Logs only whether a token was passed, never the token text.
        CZLog.i("access_token " + (TextUtils.isEmpty(accessToken) ? "empty" : "set"));
        requestParams.addBodyParameter("nick_name", nickname);
        requestParams.addBodyParameter("channel_id", channelId);
        requestParams.addBodyParameter("type", Type);
        requestParams.addBodyParameter("other", other);
        CZLog.i("post api/user/check-auth2-user");
        HttpUtil.post("api/user/check-auth2-user", false,requestParams, httpCallBack);
    }

    /**
     * 正常登录
     * @param email
     * @param password
     * @param httpCallBack
     */
    public static void sendLoginInfo(String email, String password, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        // This is a password grant: the client id and secret come from ConfigUtils and the email
        // goes in the username field.
        requestParams.addBodyParameter("grant_type", "password");
        requestParams.addBodyParameter("client_id", ConfigUtils.getClientId());
        requestParams.addBodyParameter("client_secret", ConfigUtils.getClientSecret());
        requestParams.addBodyParameter("username", email);
        requestParams.addBodyParameter("password", password);
        HttpUtil.post("api/oauth/token", false, requestParams, httpCallBack);
    }

    /**
     * 根据deviceId获取Uid
     * @param context
     * @param httpCallBack
     */
    public static void getUid(Context context, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("sdk_type", "android");
        requestParams.addBodyParameter("driver", DeviceUtils.getDrivceName());
        // device_id and channel overwrite the constructor's copies with the same values. The
        // unique id is also sent again as _deviceid and _imei.
        requestParams.addBodyParameter("device_id", ConfigUtils.getUniqueID());
        requestParams.addBodyParameter("channel", ConfigUtils.getPromoteId());
        requestParams.addBodyParameter("_deviceid", ConfigUtils.getUniqueID());
        requestParams.addBodyParameter("_imei", ConfigUtils.getUniqueID());
        requestParams.addBodyParameter("_androidid", DeviceUtils.getAndroidId(context));
        // The app and library version strings are fixed literals and are not read from the
        // package.
        requestParams.addBodyParameter("_app_version", "1.0.0");
        requestParams.addBodyParameter("_ryosversion", Build.VERSION.RELEASE);
        requestParams.addBodyParameter("_lib_version", "1.0.0");
        HttpUtil.post("api/user/verification", false, requestParams, httpCallBack);
    }


	/**
	 * 创建角色
	 * @param uid
	 * @param cZInfo
	 * @param httpCallBack
	 */
	public static void requestCreateRole(String uid, CzInfo cZInfo, HttpCallBack httpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("uid", uid);
		requestParams.addBodyParameter("role_id", cZInfo.getRoleId());
		requestParams.addBodyParameter("role_name", cZInfo.getRoleName());
		// Level, VIP and server id are sent only when they are non-empty and not "0". For example,
		// a role level of "0" or null leaves role_level out of the body entirely instead of
		// sending a zero.
		if (!TextUtils.isEmpty(cZInfo.getRoleLevel()) && !cZInfo.getRoleLevel().equals("0")) {
			requestParams.addBodyParameter("role_level", cZInfo.getRoleLevel());
		}
		if(!TextUtils.isEmpty(cZInfo.getRoleVip()) && !cZInfo.getRoleVip().equals("0")){
			requestParams.addBodyParameter("vip_level", cZInfo.getRoleVip());
		}
		if(!TextUtils.isEmpty(cZInfo.getRoleServerId()) && !cZInfo.getRoleServerId().equals("0")){
			requestParams.addBodyParameter("server_id", cZInfo.getRoleServerId());
		}

		// The true flag makes HttpUtil skip this request and log out if no user is logged in.
		HttpUtil.post("api/home/create-role", true, requestParams, httpCallBack);
	}
	/**
	 * 角色退出后台
	 * @param uid
	 * @param name
	 * @param httpCallBack
     */
	public static void roleExitOrLogout(String uid, String name, HttpCallBack httpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("uid", uid);
		requestParams.addBodyParameter("user", name);
		// Logout also needs a login, so it is not sent when LoginUtil already reports the user as
		// logged out.
		HttpUtil.post("api/user/logout ",true, requestParams, httpCallBack);
	}

    /**
     * 校验订单接口
     * @param uid
     * @param amount
     * @param httpCallBack
     */
    public static void requestSwitchPay(String uid, String amount, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("uid", uid);
        // amount is sent unchanged as money, with no formatting or validation here.
        requestParams.addBodyParameter("money", amount);
        HttpUtil.post("/api/third/check-order", true,requestParams, httpCallBack);
    }

    /**
     * 预购接口
     * @param uid
     * @param cZInfo
     * @param payType
     * @param httpCallBack
     */
    public static void requestAuthPay(String uid, CzInfo cZInfo, String payType, HttpCallBack httpCallBack) {
        // CzInfo is posted directly as the body, so it must be a RequestParams. These pay fields
        // are written into the caller's object and remain in it after the call.
        cZInfo.addBodyParameter("pay_type", payType);
        cZInfo.addBodyParameter("uid", uid);
        cZInfo.addBodyParameter("trade_type", "app");
        HttpUtil.post("api/pay/preloaded", true, cZInfo, httpCallBack);
    }

    /**
     * 发送购买信息
     * @param isOmission
     * @param purchaseData
     * @param orderId
     * @param payAmount
     * @param dataSignature
     * @param other
     * @param payType
     * @param httpCallBack
     */
    public static void sendPayData(boolean isOmission, String purchaseData, String orderId,
                                   String payAmount, String dataSignature, String other, String payType, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        // purchaseData is sent twice, as purchaseData and data. orderId goes as order and cporder,
        // and payAmount as payment and orderAmount.
        requestParams.addBodyParameter("purchaseData", purchaseData);
        requestParams.addBodyParameter("data", purchaseData);
        requestParams.addBodyParameter("payment", payAmount);
        requestParams.addBodyParameter("dataSignature", dataSignature);
        requestParams.addBodyParameter("order", orderId);
        requestParams.addBodyParameter("cporder", orderId);
        requestParams.addBodyParameter("orderAmount", payAmount);
        requestParams.addBodyParameter("other", other);
        // The order id is stored before any branch, whatever payType holds.
        ConfigUtils.setOrderId(orderId);
        /**
         * isOmission 为true，漏单
         */
        if(!isOmission) {
            SqLiteDBUtils.insertData(requestParams, payType);
        }
        /**
         * payType  11:代表Android支付
         * 12:代表PayPal
         * 14:代表Samsung
         */
        switch (payType) {
            case "11":
                /**
                 * Android 支付
                 */
                HttpUtil.post("api/callpay/googlePay", true, requestParams, httpCallBack);
                break;
            case "12":
                /**
                 * PayPal
                 */
                HttpUtil.post("api/callpay/paypalH5Pay", true, requestParams, httpCallBack);
                break;
            case "14":
                /**
                 * Samsung
                 */
                HttpUtil.post("api/callpay/verifySams", true, requestParams, httpCallBack);
                break;
        }
    }


    /**
     *  第三方账号绑定
     * @param user
     * @param password
     * @param openid
     * @param access_token
     * @param nick_name
     * @param type
     * @param httpCallBack
     */
    public static void bindAccount(String user, String password, String openid, String access_token,
                                   String nick_name, String type, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("user", user);
        requestParams.addBodyParameter("password", password);
        requestParams.addBodyParameter("openid", openid);
        requestParams.addBodyParameter("access_token", access_token);
        requestParams.addBodyParameter("nick_name", nick_name);
        requestParams.addBodyParameter("type", type);
        // Binding does not need a login, so it is sent even when the user is logged out.
        HttpUtil.post("api/user/post-user-bind", false, requestParams, httpCallBack);
    }

    /**
     * 第三方账号二次绑定
     * @param user
     * @param password
     * @param openid
     * @param access_token
     * @param nick_name
     * @param type
     * @param uid
     * @param ext
     * @param reg_type
     * @param httpCallBack
     */
    public static void secondBindAccount(String user, String password, String openid, String access_token,
                                             String nick_name, String type, String uid, String ext, String reg_type, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("user", user);
        requestParams.addBodyParameter("password", password);
        requestParams.addBodyParameter("openid", openid);
        requestParams.addBodyParameter("access_token", access_token);
        requestParams.addBodyParameter("nick_name", nick_name);
        // Compared with bindAccount, this adds the existing uid, ext and reg_type to the same user
        // and third-party fields.
        requestParams.addBodyParameter("uid", uid);
        requestParams.addBodyParameter("ext", ext);
        requestParams.addBodyParameter("reg_type", reg_type);
        requestParams.addBodyParameter("type", type);
        HttpUtil.post("api/user/post-second-bind", false, requestParams, httpCallBack);
    }

    /**
     * 获取活动的接口
     * @param httpCallBack
     */
    public static void getActivityData(HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        // There are no extra fields beyond the constructor defaults and the sign.
        HttpUtil.post("api/third/get-activity", false, requestParams, httpCallBack);
    }

    /**
     * 获取公告的接口
     * @param httpCallBack
     */
    public static void getNoticeData(HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        // Like getActivityData, the body holds only the defaults and the sign.
        HttpUtil.post("api/third/get-notice", false, requestParams, httpCallBack);
    }
    /**
     * 发送验证码
     * @param phone
     * @param httpCallBack
     */
    public static void sendPhoneVc(String phone, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        // The phone number is sent as given, with no format check here.
        requestParams.addBodyParameter("phone", phone);
        HttpUtil.post("api/user/phone-send-code", false, requestParams, httpCallBack);
    }

    /**
     * 手机注册或者找回密码接口
     * @param phone
     * @param password
     * @param vc
     * @param type
     * @param httpCallBack
     */
    public static void phoneRegist(String phone, String password, String vc, String type, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("phone", phone);
        requestParams.addBodyParameter("password", password);
        // type is sent under the key action_type, and the verification code under code.
        requestParams.addBodyParameter("action_type", type);
        requestParams.addBodyParameter("code", vc);
        HttpUtil.post("api/user/phone-action", false, requestParams, httpCallBack);
    }

    /**
     * 绑定手机号
     * @param account
     * @param phone
     * @param password
     * @param vc
     * @param httpCallBack
     */
    public static void phoneBind(String account, String phone, String password, String vc, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("account", account);
        requestParams.addBodyParameter("phone", phone);
        requestParams.addBodyParameter("password", password);
        requestParams.addBodyParameter("code", vc);
        // This path has no api/ prefix. Because it does not contain "http", HttpUtil still appends
        // it to the configured server url.
        HttpUtil.post("chengzi/phonebind", false, requestParams, httpCallBack);
    }

    /**
     * 热门游戏的接口
     * @param uid
     * @param httpCallBack
     */
    public static void topGame(String uid, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        // Only the uid is added, and the call does not need a login.
        requestParams.addBodyParameter("uid", uid);
        HttpUtil.post("api/game/hotgame", false, requestParams, httpCallBack);
    }

    /**
     * 游戏列表
     * @param uid
     * @param httpCallBack
     */
    public static void recentGame(String uid, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        // Same body as topGame; only the endpoint differs.
        requestParams.addBodyParameter("uid", uid);
        HttpUtil.post("api/game/newgame", false, requestParams, httpCallBack);
    }

    /**
     * 身份鉴定提交接口
     * @param realName
     * @param icCard
     * @param uid
     * @param httpCallBack
     */
    public static void sendVerifyInfo(String realName, String icCard, String uid, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("name", realName);
        requestParams.addBodyParameter("id_no", icCard);
        // The uid goes under the key user rather than uid. This call needs a login.
        requestParams.addBodyParameter("user", uid);
        HttpUtil.post("api/user/certification", true, requestParams, httpCallBack);
    }

    /**
     * 获取验证身份信息
     * @param uid
     * @param httpCallBack
     */
    public static void getVerifyInfo(String uid, HttpCallBack httpCallBack) {
        RequestParams requestParams = new RequestParams();
        // As in sendVerifyInfo, the uid is sent under user.
        requestParams.addBodyParameter("user", uid);
        HttpUtil.post("api/user/getCertification", true, requestParams, httpCallBack);
    }
}
