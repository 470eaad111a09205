/*
 * Starts a payment for a CzInfo order. getOrderInfo keeps the context, order and listener in
 * static fields and asks the server which payment mode applies to the stored uid and amount.
 * selectPay then either opens DialogPay on the UI thread or requests a server order and hands the
 * filled CzInfo to the listener. Because that state is static, each getOrderInfo call overwrites
 * what pending callbacks from an earlier call will read. initPayCallBack builds a separate
 * callback mapping success and failure to onPay(0) and onPay(1).
 */
package com.velleto.utils.payutils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.velleto.CzInfo;
import com.velleto.CzManager;
import com.velleto.utils.StoreUtils;
import com.velleto.utils.http.ApiRequest;
import com.velleto.utils.http.HttpCallBack;
import com.velleto.view.DialogPay;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付工具类
 */
public class PayUtils {

    private static final String TAG = "PayUtils";

    /**
     * Compared with the "default" field of the pay-switch response; a value of 1 selects the
     * webview path.
     */
    private static final int WEB_PAY = 1;//webview支付常量


    /**
     * 小七第三方支付的参数
     */
    public static String xiaoqi_orderid;//游戏订单号
    public static String xiaoqi_notify_id;
    public static String xiaoqi_subject; //商品名称
    public static String xiaoqi_extends_data; //扩展数据
    public static String xiaoqi_role_name; //角色名称
    public static String xiaoqi_role_id; //角色ID
    public static String xiaoqi_level; //角色等级
    public static String xiaoqi_money; //金额
    public static String xiaoqi_sign;
    public static String xiaoqi_game_area;
    public static String xiaoqi_guid;
    public static String xiaoqi_description;


    /**
     * Written by getOrderInfo and read later by selectPay and its order callback.
     */
    private static Context mContext;
    private static CzInfo mCZInfo;
    private static OrderFormListener mOrderFormListener;


    //是否是官方模式
    private static boolean isOfficial = false;

    /**
     * When true, selectPay opens DialogPay whatever payment mode the server returns.
     */
    public static void setIsOfficial(boolean mIsOfficial) {
        isOfficial = mIsOfficial;
    }

    public static HttpCallBack initPayCallBack(Context context) {
        return new HttpCallBack(context, false) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.i(TAG, "发送订单信息成功");
                CzManager.getCallBackListener().onPay(0);
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, "发送订单失败." + error);
                CzManager.getCallBackListener().onPay(1);
            }
        };
    }


    /**
     * 获取订单号接口
     */
    public static void getOrderInfo(final Context context, CzInfo czInfo, OrderFormListener formListener) {
        mContext = context;
        mCZInfo = czInfo;
        mOrderFormListener = formListener;
        // The amount is read from the order's string parameters under "money"; the uid comes from
        // stored user info.
        TreeMap<String, String> treeMap = czInfo.getStringParameter();
        String uid = StoreUtils.getUid(mContext);
        String money = treeMap.get("money");
        ApiRequest.requestSwitchPay(uid, money, new HttpCallBack(context, true) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The "data" value is a string containing JSON, so it is parsed a second time.
                    // A parse error is only printed, and onPay is not called.
                    JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                    int mPayType = dataJson.getInt("default");
                    // For example, default 1 goes to the web path and any other integer to the
                    // server order path, unless official mode is on.
                    if (mPayType == WEB_PAY) {
                        selectPay(true);
                    } else {
                        selectPay(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                CzManager.getCallBackListener().onPay(1);
            }
        });
    }

    private static void selectPay(Boolean webPay) {

        // runOnUiThread requires mContext to be an Activity; any other Context throws
        // ClassCastException at the cast.
        if (isOfficial || webPay) {
            ((Activity) (mContext)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /*
                     * 是否选择支付方式
                     */
                    new DialogPay(mContext, mCZInfo);
                }
            });
        } else {
            String uid = StoreUtils.getUid(mContext);
            // Requests a server order for the stored uid and this order info, with "26" passed as
            // a fixed argument.
            ApiRequest.requestAuthPay(uid, mCZInfo, "26", new HttpCallBack(mContext, true) {
                @Override
                public void onSuccess(JSONObject jObject) {
                    try {
                        JSONObject rJSONObject = new JSONObject(jObject.getString("data"));
                        // The server order id and ext are written into the same CzInfo before the
                        // listener receives it.
                        mCZInfo.setSdkOrder(rJSONObject.getString("order"));
                        mCZInfo.setExt(rJSONObject.getString("ext"));

                        //小七支付
                        if ("21".equals("26")) {
                            xiaoqi_sign = rJSONObject.getString("pay_sign");
                            xiaoqi_money = rJSONObject.getString("game_price");
                            xiaoqi_extends_data = rJSONObject.getString("extends_data");
                            xiaoqi_game_area = rJSONObject.getString("game_area");
                            xiaoqi_level = rJSONObject.getString("game_level");
                            xiaoqi_orderid = rJSONObject.getString("game_orderid");
                            xiaoqi_role_id = rJSONObject.getString("game_role_id");
                            xiaoqi_subject = rJSONObject.getString("subject");
                            xiaoqi_role_name = rJSONObject.getString("game_role_name");
                            xiaoqi_guid = rJSONObject.getString("game_guid");
                            xiaoqi_notify_id = rJSONObject.getString("notify_id");

                        }
                        // The listener gets the CzInfo originally passed to getOrderInfo, now
                        // carrying the server order and ext.
                        mOrderFormListener.onSuccess(mCZInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A missing key or parse error reports onPay(1), and the listener is not
                        // called.
                        CzManager.getCallBackListener().onPay(1);
                    }
                }

                @Override
                public void onFailure(String error) {
                    CzManager.getCallBackListener().onPay(1);
                }
            });

        }

    }


    /**
     * Called only on the server order path, after the order fields have been set.
     */
    public interface OrderFormListener {
        public void onSuccess(CzInfo info);
    }

}
