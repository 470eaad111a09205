/*
 * Process-wide static store for the logged-in user's uid, token, refresh data and real-name
 * results. The SDK side fills it through setters, and the game reads it after callbacks such as
 * onLogin and onRealNameVerify. Values stay until they are overwritten; nothing here clears them.
 */
package com.velleto;

public class CzUser {
    public static final int VERIFY_SUCCESS = 1;
    public static final int VERIFY_FAIL = 2;

    public static final int SEX_MAN = 1; //男
    public static final int SEX_WOMAN = 2; // 女

    private static String uid;
    private static String token;
    private static String expires_in;
    private static String refresh_token;
    /**
     * age and sex default to 0, which is outside SEX_MAN (1) and SEX_WOMAN (2).
     */
    private static int age;
    /**
     * Starts at 3, which matches neither VERIFY_SUCCESS (1) nor VERIFY_FAIL (2), so checks against
     * those constants both fail until a setter runs.
     */
    private static int verify_status = 3;
    private static int sex;

    public static void setUid(String uid) {
        CzUser.uid = uid;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        CzUser.token = token;
    }

    public static String getExpires_in() {
        return expires_in;
    }

    public static void setExpires_in(String expires_in) {
        CzUser.expires_in = expires_in;
    }

    public static String getRefresh_token() {
        return refresh_token;
    }

    public static void setRefresh_token(String refresh_token) {
        CzUser.refresh_token = refresh_token;
    }

    public static int getAge() {
        return age;
    }

    public static void setAge(int age) {
        CzUser.age = age;
    }

    public static int getVerify_status() {
        return verify_status;
    }

    public static void setVerify_status(int verify_status) {
        CzUser.verify_status = verify_status;
    }

    public static String getUid() {
        return uid;
    }

    public static int getSex() {
        return sex;
    }

    public static void setSex(int sex) {
        CzUser.sex = sex;
    }
}
