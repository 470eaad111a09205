/*
 * Builds a signed payment page address from the order data and opens it in a full-screen DialogWeb
 * as soon as the dialog is constructed. The constructor calls saveOrder, which fills a sorted
 * parameter map with app, user and trade fields, turns it into a query string through mapToUrl,
 * appends the signature and shows the web page. The submit button registered in onCreate has no
 * action, so the payment page opens on construction and not on show.
 */
package com.velleto.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.velleto.CzInfo;
import com.velleto.utils.ConfigUtils;
import com.velleto.utils.MResource;
import com.velleto.utils.StoreUtils;
import com.velleto.utils.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogPay extends DialogBase implements View.OnClickListener {

	private final static String TAG = "DialogPay";
	RadioButton rb_gg;
	RadioButton rb_pp;
	Context mContext;
	CzInfo mPayInfo;
	String needcheckmsg;
	String order;
	String payChannelType;
	private MResource mResource;  //资源ID管理类

	String mKey = "";

    /**
     * 请求参数集合
     */
    private HashMap<String, String> reqMap = new HashMap<String, String>();


    public DialogPay(Context context, CzInfo payInfo) {
        super(context, new MResource(context).getResStyle("cz_style_dialog"));
        mResource = new MResource(context);
        mContext = context;
        mPayInfo = payInfo;
        saveOrder();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mResource.getLayoutId("cz_dialog_pay"));

		//提交按钮监听
		findViewById(mResource.getResId("btn_submit")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		//支付按钮，暂无处理
		if (clickId == mResource.getResId("btn_submit")) {
		}
	}

	private void toThirdPay() {
	}

	/**
	 * 拼接带签名的支付地址，并以全屏网页打开
	 */
	private void saveOrder() {
		// Without a stored uid no page is opened; the error is only logged and the constructor
		// still returns normally.
		if (StoreUtils.getUid(mContext).equals("")){
			Log.e(TAG,"uid为空");
            return;
        }
		
		
		TreeMap<String,String> map = mPayInfo.getStringParameter();
		map.put("app_id", ConfigUtils.getAppId());
		map.put("uid", StoreUtils.getUid(mContext));
		map.put("trade_type", "web");
		map.put("sdk_type", "android");
		// The signature comes from a fresh getStringParameter call and is appended after mapToUrl,
		// so it stays outside the sorted query.
		String sign = RequestParams.getSign(mPayInfo.getStringParameter());

		String url = mapToUrl(map, ConfigUtils.getServerUrl() + "api/showWeb");
		url += "&sign=" + sign;
		DialogWeb dialog = new DialogWeb(mContext, url, DialogWeb.TYPE_FULL);
		dialog.show();
	}

	/**
	 * Iterating a TreeMap gives keys in sorted order, so {uid=5, app_id=7} with base
	 * .../api/showWeb yields .../api/showWeb?app_id=7&uid=5, values percent-encoded by
	 * appendQueryParameter.
	 */
	private String mapToUrl(TreeMap<String, String> map, String uri){
		Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();  
		Map.Entry<String, String> entry = null;  
		Uri url = Uri.parse(uri);
		while (entries.hasNext()) {  
		    entry = entries.next();  
		    url = Uri.parse(url.toString()).buildUpon().appendQueryParameter(entry.getKey(), entry.getValue()).build();
		}  
		return url.toString();
	}
	
	/**
	 * 读取支付信息中的body字段
	 */

	private void creatPayMessage(JSONObject jsonObject) throws JSONException {
        needcheckmsg = jsonObject.getString("body");
	}
}
