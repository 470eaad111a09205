/*
 * Hosts a bridged WebView in a dialog, as either a window-style or a full-screen layout, and lets
 * the loaded page drive native actions. onCreate picks the layout, stretches the window, loads the
 * address through weiboView, then registers a receiver for close and close-icon broadcasts. The
 * dismiss listener undoes this by clearing cookies and cache, detaching the clients and
 * unregistering the receiver. Pages call the JsHandlerApp bridge handler with a JSON message whose
 * handler code closes the page, logs out, pays, opens a nested DialogWeb or posts to the server
 * and returns the reply to the page.
 */
package com.velleto.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velleto.CzManager;
import com.velleto.utils.ConfigUtils;
import com.velleto.utils.MResource;
import com.velleto.utils.http.ApiRequest;
import com.velleto.utils.http.HttpCallBack;
import com.velleto.utils.http.HttpUtil;
import com.velleto.utils.http.RequestParams;
import com.velleto.utils.payutils.PayUtils;
import com.velleto.utils.web.BridgeHandler;
import com.velleto.utils.web.BridgeWebView;
import com.velleto.utils.web.BridgeWebViewClient;
import com.velleto.utils.web.CallBackFunction;
import com.velleto.utils.web.MyWebChromeClient;
import com.velleto.utils.web.WebViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class DialogWeb extends DialogBase implements View.OnClickListener{
    /**
     * Values for mViewType: onCreate tests only for TYPE_DIALOG, so TYPE_FULL and any other value
     * get the full-screen layout.
     */
    public static final int TYPE_FULL = 1;
	public static final int TYPE_DIALOG = 2;

    private BridgeWebView webView;
    private String mUrl;
    private ProgressBar progressBar;
    private MResource mResource;
    private ImageView payIv;
    private String method;
    private int mViewType;
    private BroadcastReceiver broadcastReceiver;

    MyWebChromeClient myWebChromeClient = new MyWebChromeClient(mContext){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                DialogWeb.this.progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                DialogWeb.this.progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                DialogWeb.this.progressBar.setProgress(newProgress);//设置进度值
            }
        }
    };

    public DialogWeb(Context context, String url){
        super(context, new MResource(context).getResStyle("cz_style_dialog"));
        mContext = context;
        mResource = new MResource(context);
        mUrl = url;
        method = null;
		mViewType = DialogWeb.TYPE_DIALOG;
    }
    
    public DialogWeb(Context context, String url, String method){
		super(context, new MResource(context).getResStyle("cz_style_dialog"));
		mContext = context;
		mUrl = url;
		this.method = method;
		mViewType = DialogWeb.TYPE_DIALOG;
	}

	public DialogWeb(Context context, String url, int type) {
		super(context, new MResource(context).getResStyle("cz_style_dialog"));
		mContext = context;
		mUrl = url;
		mViewType = type;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mResource = new MResource(mContext);
        setContentView(mResource.getLayoutId("cz_dialog_web"));
		//设置网页类型
		if (mViewType == DialogWeb.TYPE_DIALOG){
			setContentView(mResource.getLayoutId("cz_dialog_web"));
		} else {
			setContentView(mResource.getLayoutId("cz_dialog_web_full"));
		}
        webView = (BridgeWebView) findViewById(mResource.getResId("webView"));
        progressBar = (ProgressBar) findViewById(mResource.getResId("progressBar"));
        payIv = (ImageView) findViewById(mResource.getResId("iv_pay_close"));
        payIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // Both layouts fill the screen; the attribute gravity CENTER replaces the BOTTOM set just
        // above.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

       weiboView();
		//设置dialog消失时，清除一些设置
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// removeAllCookie empties the whole WebView cookie store of the app, so a later
				// DialogWeb starts without session cookies.
				CookieSyncManager.createInstance(mContext);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				CookieSyncManager.getInstance().sync();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				webView.clearCache(true);
				// Balances the registerReceiver call at the end of onCreate, so the receiver lives
				// only while this dialog is shown.
				mContext.unregisterReceiver(broadcastReceiver);
			}
		});

        broadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // The three actions are checked independently, letting other code close an open
                // page or show and hide its close icon by broadcast.
                if (intent.getAction().equals("closeWeb")){
                    dismiss();
                }if(intent.getAction().equals("ShowPayIv")){
                    payIv.setVisibility(View.VISIBLE);
                }
                if(intent.getAction().equals("HidePayIv")){
                    payIv.setVisibility(View.GONE);
                }
            }

        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("closeWeb");
        intentFilter.addAction("ShowPayIv");
        intentFilter.addAction("HidePayIv");
        mContext.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mResource.getResId("btn_back")) {
            // 点击关闭按钮  dialog dismis
            DialogWeb.this.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @JavascriptInterface
    @SuppressLint("avascriptInterface")
    private void weiboView() {
        // 加载本地地址或网络地址
        try {
            // If the address can't be encoded the dialog is dismissed, but the clients and bridge
            // below are still set up.
            WebViewUtils.initWebView(webView, this.mUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            dismiss();
        }
        webView.setWebViewClient(new BridgeWebViewClient(mContext, webView));
        webView.setWebChromeClient(myWebChromeClient);
        // The cast requires the dialog's Context to be an Activity.
        initJSBridge((Activity)mContext);
    }
    
    private void initJSBridge(Activity activity) {
        webView.registerHandler("JsHandlerApp", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Messages look like {"handler":"J04","params":{...}}; an empty message is ignored
				// and missing params become an empty object, so a case that needs a field throws
				// and is caught below, doing nothing.
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject obj = new JSONObject(data);
						String handler = obj.getString("handler");
						JSONObject params;
						try{
							params = obj.getJSONObject("params");
						}catch(Exception ex){
							params = new JSONObject();
						}
						switch (handler) {
						case "J01": // 关闭网页
							dismiss();
							break;
						// J02 closes the page and logs out; J03 logs out but leaves the page open.
						case "J02": // 退出切换
							dismiss();
							CzManager.logout(mContext);
							break;
						case "J03": // 退出登录
							CzManager.logout(mContext);
							break;
						case "J50": // 支付
							// All four fields are required; the payment result goes to the
							// PayUtils callback and is not returned to the page.
							String payData = params.getString("data");
							String order = params.getString("cporder");
							String amount = params.getString("payment");
							String payType = params.getString("type");
							ApiRequest.sendPayData(false, payData, order, amount, "", "", payType,PayUtils.initPayCallBack(mContext));
							break;
						case "J04":
							// For action "pay/list" and data {"a":"1"} the nested page opens at
							// pay/list?a=1 with the screen type from params; missing data keeps
							// the action as is, but a missing screen throws and no page opens.
							String url = params.getString("action");
							try{
								JSONObject jsonData = params.getJSONObject("data");
								if(jsonData.length() > 0){
									url = joinUrl(url, jsonData);
								}
							}catch(Exception ex){
							}
							new DialogWeb(mContext, url, params.getInt("screen")).show();
							break;
						case "J05":
							String baseUrl = params.getString("action");
							if (baseUrl.contains("http") && !baseUrl.startsWith(ConfigUtils.getServerUrl())) {
								break; // 只向本服务器发送
							}
							// Default "2" goes to HttpCallBack when the page gives no dialog
							// field.
							String showErro = "2";
							if (params.has("dialog")){
								showErro = params.getString("dialog");
							}
							RequestParams rp = new RequestParams();
							try{
								JSONObject jsonData = params.getJSONObject("data");
								if(jsonData.length() > 0){
									rp = addParams(rp, jsonData);
								}
							}catch(Exception ex){
							}
							
							HttpUtil.post(baseUrl, false, rp, new HttpCallBack(mContext, true, showErro) {

								@Override
								public void onSuccess(JSONObject jsonObject) {
									// Both outcomes return to the page through the bridge
									// callback, the success as JSON text.
									function.onCallBack(jsonObject.toString());
								}

								@Override
								public void onFailure(String jsonObject) {
									function.onCallBack(jsonObject.toString());
								}
							});
							
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
    }

	/**
	 * Adds "?" when the url has none, then appends each key with its URL-encoded value: "a/b" with
	 * {"x":"1","y":"2 3"} gives a/b?x=1&y=2+3, while "a?k=v" gets &x=1&y=2+3. An exception stops
	 * appending and returns what was built so far.
	 */
	private static String joinUrl(String url, JSONObject jsonObject){
		
		if(!url.contains("?")){
			url = url + "?";
		}
		
		try{
			Iterator<String> keys = jsonObject.keys();
			String key;
			String value;
			int count = 0;
			while(keys.hasNext()){
				key = keys.next();
				value = URLEncoder.encode(jsonObject.getString(key), "UTF-8");
				if(count == 0 && url.endsWith("?")){
					url += key + "=" + value;
				}else{
					url += "&" + key + "=" + value;
				}
				count++;
			}
		}catch(Exception ex){
		}
		
		return url;
	}
	
	/**
	 * Adds each key of the JSON object in turn as a body parameter with its value read as a
	 * string; a null params gets a new RequestParams, and an exception keeps the pairs added so
	 * far.
	 */
	private static RequestParams addParams(RequestParams params, JSONObject jsonObject){
		
		if(params == null){
			params = new RequestParams();
		}
		
		try{
			Iterator<String> keys = jsonObject.keys();
			String key;
			String value;
			while(keys.hasNext()){
				key = keys.next();
				value = jsonObject.getString(key);				
				params.addBodyParameter(key, value);
			}
		}catch(Exception ex){
		}
		
		return params;
	}
	
    /**
     * Sends jsonData to the page-side handler named by flag and ignores any reply.
     */
    private void callHandler(String flag, String jsonData) {
        webView.callHandler(flag, jsonData, new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
			}
		});
    }

    // js调用原生 暂不调用原生
    private final class JSInterface{
    }

}
