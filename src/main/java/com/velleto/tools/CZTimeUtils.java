/*
 * Formats a millisecond epoch timestamp string as date and time in the device's default time zone,
 * since the locale does not fix the zone; a non-numeric or null stamp throws
 * NumberFormatException.
 */
package com.velleto.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class CZTimeUtils {

    /**
     * 毫秒时间戳转为 yyyy-MM-dd HH:mm:ss，前 11 个字符是日期
     */
    public static String stampToDate(String stamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(new Date(Long.parseLong(stamp)));
    }
}
