/*
 * Two-way message bridge between a page's JavaScript and native code. On the native side, init
 * exposes this view to scripts as CzBridgeNative, registerHandler fills a name-to-handler map, and
 * callHandler invokes a page handler while parking its reply callback under a fresh id. On the
 * page side, BRIDGE_JS, which loadBridge injects after each page load, defines
 * WebViewJavascriptBridge; every page call and reply arrives through send. send moves its work to
 * the UI thread, and callHandler must also run there because evaluateJavascript requires it.
 */
package com.velleto.utils.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 带 JS 桥的 WebView：网页通过 CzBridgeNative.send 调用原生注册的处理者，
 * 原生通过 callHandler 调用网页注册的处理者，双方的应答按 callbackId 送回
 */
public class BridgeWebView extends WebView {

    /**
     * If injected twice into one page, the script returns at its first check and keeps the
     * handlers already registered. Page callbacks wait in cbs under the ids js_1, js_2 and so on,
     * and non-string data is JSON-encoded. _call gives every page handler a reply function that
     * sends back with an empty name, and the ready event lets pages wait for the bridge.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},hs={},n=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='js_'+(++n);cbs[id]=cb;}"
            + "CzBridgeNative.send(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "registerHandler:function(name,h){hs[name]=h;},"
            + "_answer:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}},"
            + "_call:function(name,data,id){var h=hs[name];if(h)h(data,function(r){CzBridgeNative.send('',r,id);});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    /**
     * Looked up by name in send; registering a name again replaces the earlier handler.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Replies awaited from the page, keyed native_1, native_2 and so on; an entry is removed on
     * its first reply, so any repeated reply is dropped.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    /**
     * Only grows, so ids are not reused within this view; the first callback gets native_1.
     */
    private long callbackCount = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // The name must match CzBridgeNative in BRIDGE_JS; send is the only method the page can
        // call, because it alone carries @JavascriptInterface.
        addJavascriptInterface(this, "CzBridgeNative");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * 调用网页注册的处理者
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        // An empty id tells the page that no reply is wanted; the page's reply then reaches send
        // with an empty id and finds no callback.
        String callbackId = "";
        if (callBack != null) {
            callbackId = "native_" + (++callbackCount);
            callbacks.put(callbackId, callBack);
        }
        // JSONObject.quote turns each value into a quoted, escaped string literal, so a"b becomes
        // "a\"b" and the expression stays valid. Call this only after loadBridge, otherwise _call
        // does not exist yet.
        evaluateJavascript("WebViewJavascriptBridge._call(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data) + "," + JSONObject.quote(callbackId) + ")", null);
    }

    /**
     * 页面加载完成后注入网页端的桥
     */
    void loadBridge() {
        // Must run before callHandler can reach the page, since _call is defined by this script.
        evaluateJavascript(BRIDGE_JS, null);
    }

    /**
     * 网页发来的消息：handlerName 为空时是对 callHandler 的应答
     */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        // Methods exposed to JavaScript run on a WebView background thread, so the work moves to
        // the UI thread, where the maps are used and evaluateJavascript may be called.
        post(new Runnable() {
            @Override
            public void run() {
                // An empty handler name marks a reply to callHandler, which is matched by
                // callbackId.
                if (TextUtils.isEmpty(handlerName)) {
                    CallBackFunction callBack = callbacks.remove(callbackId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                    return;
                }
                // An unknown name is ignored, and the page's callback for that call is never
                // answered.
                BridgeHandler handler = handlers.get(handlerName);
                if (handler != null) {
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            // The page passed no callback, so the answer has nowhere to go.
                            if (!TextUtils.isEmpty(callbackId)) {
                                evaluateJavascript("WebViewJavascriptBridge._answer(" + JSONObject.quote(callbackId)
                                        + "," + JSONObject.quote(answer) + ")", null);
                            }
                        }
                    });
                }
            }
        });
    }
}
