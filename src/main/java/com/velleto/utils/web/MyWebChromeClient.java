/*
 * Chrome client that only stores a context for subclasses; every browser event keeps
 * WebChromeClient's default handling.
 */
package com.velleto.utils.web;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * 网页进度等浏览器事件，由使用者覆盖
 */
public class MyWebChromeClient extends WebChromeClient {

    protected Context mContext;

    public MyWebChromeClient(Context context) {
        mContext = context;
    }
}
