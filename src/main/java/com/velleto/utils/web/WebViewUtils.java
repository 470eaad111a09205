/*
 * Applies page settings to a bridge view and loads a page, turning a relative address into one on
 * the configured server.
 */
package com.velleto.utils.web;

import android.webkit.WebSettings;

import com.velleto.utils.ConfigUtils;

import java.io.UnsupportedEncodingException;

/**
 * WebView 设置与加载，相对地址以服务器地址为基准
 */
public class WebViewUtils {

    public static void initWebView(BridgeWebView webView, String url) throws UnsupportedEncodingException {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A check for http also matches https addresses. Anything else, such as api/showWeb, is
        // appended unchanged to the server address, with no slash added.
        if (!url.startsWith("http")) {
            url = ConfigUtils.getServerUrl() + url;
        }
        webView.loadUrl(url);
    }
}
