/*
 * Wraps SharedPreferences in two private files. The default-info file holds the last account's
 * name, name type, password and a device uid. The user-info file holds tokens, the uid, notice
 * settings and recharge-activity state. Each getter has a fallback when nothing is stored: mostly
 * an empty string, 1 for the name type and "0" for the notice type. Clearing one file leaves the
 * other untouched.
 */
package com.velleto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velleto.tools.CZTimeUtils;

import org.json.JSONObject;

/**
 * 存储
 */
public class StoreUtils {

    //存储权限相关状态
    private final static String KEY_PERMISSIONS = "read_phone_state";




    /*默认用户*/
    private final static String KEY_DEFAULT_INFO = "default_info";

    /*默认用户名*/
    private final static String KEY_DEFAULT_USERNAME = "username";

    /*默认用户名类型*/
    private final static String KEY_DEFAULT_USERNAME_TYPE = "usertype";

    /*默认密码*/
    private final static String KEY_DEFAULT_PASSWORD = "password";

    /**
     * Stored in the default-info file, so setDefaultUserName and setDefaultUserInfo, which clear
     * that file, erase it as well.
     */
    private final static String KEY_DEVICES_UID = "devices_uid";

    //保存上一次用户登陆的语言
    private final static String KEY_LANGUAGE = "language_type";


    //用户配置
    private final static String KEY_USER_INFO = "user_info";


    private final static String KEY_UPDATE_DATE = "update_date";
    private final static String KEY_TOKEN_TYPE = "token_type";
    private final static String KEY_UID = "uid";
    private final static String KEY_REFRESH_TOKEN = "refresh_token";
    private final static String KEY_ACCESS_TOKEN = "access_token";
    private final static String KEY_GOOGLEWEBID = "google_web_id";






    public static String getDefaultUserName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_DEFAULT_INFO, Context.MODE_PRIVATE);
        return sp.getString(KEY_DEFAULT_USERNAME, "");
    }

    /**
     * clear() runs first, so any saved password and device uid are dropped and only the name and
     * its type remain.
     */
    public static void setDefaultUserName(Context context, String userName,int type) {
        SharedPreferences sp = context.getSharedPreferences(KEY_DEFAULT_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.putString(KEY_DEFAULT_USERNAME, userName);
        edit.putInt(KEY_DEFAULT_USERNAME_TYPE, type);
        edit.apply();
    }

    /**
     * Falls back to 1 when no type was saved, for example after setDefaultUserInfo.
     */
    public static int getDefaultUserNameType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_DEFAULT_INFO, Context.MODE_PRIVATE);
        return sp.getInt(KEY_DEFAULT_USERNAME_TYPE, 1);
    }

    /**
     * Keeps the other entries. Call it after setDefaultUserName, because that method clears the
     * password.
     */
    public static void setDefaultPassword(Context context, String password) {
        SharedPreferences sp = context.getSharedPreferences(KEY_DEFAULT_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_DEFAULT_PASSWORD, password);
        edit.apply();
    }

    public static String getDefaultPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_DEFAULT_INFO, Context.MODE_PRIVATE);
        return sp.getString(KEY_DEFAULT_PASSWORD, "");
    }

    /**
     * Clears the file and then writes only the name and password, so the type reads back as 1 and
     * the device uid is gone. It uses commit, which writes synchronously, unlike the apply calls
     * elsewhere.
     */
    public static void setDefaultUserInfo(Context context, String name, String pass) {
        SharedPreferences sp = context.getSharedPreferences(KEY_DEFAULT_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.putString(KEY_DEFAULT_USERNAME, name);
        edit.putString(KEY_DEFAULT_PASSWORD, pass);
        edit.commit();
    }


    public static void setKeyDevicesUid(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(KEY_DEFAULT_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_DEVICES_UID, uid);
        edit.apply();
    }

    public static String getKeyDevicesUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_DEFAULT_INFO, Context.MODE_PRIVATE);
        return sp.getString(KEY_DEVICES_UID, "");
    }


    public static void setGoogleWebId(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_GOOGLEWEBID, uid);
        edit.apply();
    }

    public static void setNotice(Context context, String type, String keys){
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("notice_show_type",type);
        edit.putString("notice_show_context",keys);
        edit.apply();
    }

    /**
     * 保存用户信息
     *
     * @param context Context
     * @param json    json
     */
    public static void setUserInfo(Context context, JSONObject json) {
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        try {
            if (json.has(KEY_ACCESS_TOKEN))
                edit.putString(KEY_ACCESS_TOKEN, json.getString(KEY_ACCESS_TOKEN));
            if (json.has(KEY_TOKEN_TYPE))
                edit.putString(KEY_TOKEN_TYPE, json.getString(KEY_TOKEN_TYPE));
            if (json.has(KEY_REFRESH_TOKEN))
                edit.putString(KEY_REFRESH_TOKEN, json.getString(KEY_REFRESH_TOKEN));
            if (json.has(KEY_UID))
                edit.putString(KEY_UID, json.getString(KEY_UID));
        } catch (Exception ignored) {
        }
        edit.apply();
    }


    public static String getAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(KEY_ACCESS_TOKEN, "");
    }

    /**
     * Returns an empty string when no login has been saved, and callers use that to detect a
     * logged-out state.
     */
    public static String getUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(KEY_UID, "");
    }

    public static String getGoogleWebId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(KEY_GOOGLEWEBID, "");
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(KEY_REFRESH_TOKEN, "");
    }


    public static String getTokenType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        return sp.getString(KEY_TOKEN_TYPE, "");
    }

    public static String getNoticeType(Context context){
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        return sp.getString("notice_show_type","0");
    }

    public static String getNoticeText(Context context){
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        return sp.getString("notice_show_context","");
    }

    /**
     * 清除用户信息
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.apply();
    }


    /**
     * Stores the open flag as "1" or "0", and the closing time formatted by
     * CZTimeUtils.stampToDate.
     */
    public static void setActivityRecharge(Context context, boolean success, String timer) {
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("open_activity", success ? "1" : "0");
        edit.putString("clost_activity_date", CZTimeUtils.stampToDate(timer));
        edit.apply();
    }

    /**
     * Returns true when nothing was ever stored, because the flag defaults to "1". With the flag
     * "0" and a stored date, it compares the first 11 characters of both formatted stamps and
     * returns true only when they differ; a stored date of 11 characters or fewer gives false.
     */
    public static boolean getActivityPay(Context context, String timerStr) {
        SharedPreferences sp = context.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
        boolean success = sp.getString("open_activity", "1").equals("1");
        String timer = CZTimeUtils.stampToDate(timerStr);
        String date = sp.getString("clost_activity_date", "0");//关闭活动时的日期

        if (!success && !date.equals("0")) {
            if (date.length() > 11) {
                return !timer.substring(0, 11).equals(date.substring(0, 11));//对比日期，如果不在同一天，则弹出活动
            }
            return false;
        }
        return success;
    }
}
