/*
 * One reply string, used both for page replies to native calls and for native replies to page
 * calls.
 */
package com.velleto.utils.web;

/**
 * JS 桥的应答
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
