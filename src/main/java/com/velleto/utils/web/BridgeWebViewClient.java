/*
 * Re-injects the bridge script each time a page finishes loading, because a newly loaded page
 * starts without it; all other events keep WebViewClient's default handling.
 */
package com.velleto.utils.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面在本 WebView 内打开，加载完成后注入 JS 桥
 */
public class BridgeWebViewClient extends WebViewClient {

    private Context mContext;
    private BridgeWebView mWebView;

    public BridgeWebViewClient(Context context, BridgeWebView webView) {
        mContext = context;
        mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mWebView.loadBridge();
    }
}
