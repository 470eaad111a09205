/*
 * Reads package-level facts: a named application meta-data value, and the name of the process this
 * code runs in.
 */
package com.velleto.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用信息
 */
public class ApkUtils {

    /**
     * 读取 application 的 meta-data，数字值也按字符串返回，没有时返回 null
     */
    public static String getMetaDataFromApp(Context context, String key) {
        try {
            // GET_META_DATA is needed for info.metaData to be filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            // String.valueOf lets non-string values through, so an integer 100 becomes "100"; trim
            // then drops surrounding whitespace.
            return String.valueOf(metaData.get(key)).trim();
        } catch (PackageManager.NameNotFoundException e) {
            // Only happens if the package's own name cannot be found; it is treated like an absent
            // key.
            return null;
        }
    }

    /**
     * 当前进程名，找不到时为包名
     */
    public static String getAppProcessName(Context context) {
        // The running-process list is scanned for the entry whose pid matches this process; a null
        // service or list, or no match, falls back to the package name.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        // An app's default process is named after its package, so this fallback matches the usual
        // case.
        return context.getPackageName();
    }
}
