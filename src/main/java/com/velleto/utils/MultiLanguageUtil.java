/*
 * Applies the configured language to a context's resources. ConfigUtils' language type picks
 * traditional Chinese, English or, for any other value, simplified Chinese, and the resources'
 * configuration is updated in place.
 */
package com.velleto.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.velleto.CzInitInfo;

import java.util.Locale;

/**
 * 按配置的语言类型设置界面语言
 */
public class MultiLanguageUtil {

    public static void setLanguage(Context context) {
        Locale locale;
        switch (ConfigUtils.getLanguageType()) {
            case CzInitInfo.LANGAGE_TYPE_TRADITIONAL:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case CzInitInfo.LANGAGE_TYPE_ENGLISH:
                locale = Locale.ENGLISH;
                break;
            default:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Strings looked up from these resources afterwards follow the new locale; text already on
        // screen is not reloaded by this call.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
