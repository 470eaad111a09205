/*
 * Native code for one handler name; it replies to the page through function.
 */
package com.velleto.utils.web;

/**
 * 网页调用原生时的处理者，结果通过 function 返回网页
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
