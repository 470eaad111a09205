/*
 * Writes info and debug logs under one fixed tag, reading the debug flag from ConfigUtils on every
 * call, so toggling the flag takes effect at once.
 */
package com.velleto.utils;

import android.util.Log;

/**
 * SDK 日志，仅调试模式下输出
 */
public class CZLog {

    private static final String TAG = "VelleTo";

    public static void i(String msg) {
        if (ConfigUtils.isDebugMode()) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (ConfigUtils.isDebugMode()) {
            Log.d(TAG, msg);
        }
    }
}
