/*
 * Collects the form fields for one request, starting from app, device, channel, network and
 * language defaults, and turns them into a url-encoded body followed by an MD5 sign. The string
 * fields live in a TreeMap, so both the body and the sign list keys in the same sorted order.
 */
package com.velleto.utils.http;

import android.os.Build;

import com.velleto.tools.Md5;
import com.velleto.utils.ConfigUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RequestParams {
	private TreeMap<String, String> stringParams;
	private Map<String, List<File>> fileParams;

    public RequestParams() {
    	addBodyParameter("sdk_type", "android");
    	addBodyParameter("app_id", ConfigUtils.getAppId());
    	addBodyParameter("channel", ConfigUtils.getPromoteId());
    	addBodyParameter("device_id", ConfigUtils.getUniqueID());
    	addBodyParameter("model",Build.BRAND+ "-" + Build.MODEL);
		addBodyParameter("packageName", ConfigUtils.getPackageName());
		// The wifi name and id are sent when non-empty. Otherwise the general network state is
		// sent.
		if (ConfigUtils.getWifiNameAndID()!=null &&!ConfigUtils.getWifiNameAndID().equals("")) {
			addBodyParameter("network",  ConfigUtils.getWifiNameAndID());
		}else {
			addBodyParameter("network", ConfigUtils.getNetworkState());
		}
		// Language type 100 is sent as "3", and every other type as its own number.
		if (ConfigUtils.getLanguageType() == 100) {
			addBodyParameter("language", "3");
		}else {
			addBodyParameter("language", String.valueOf(ConfigUtils.getLanguageType()));
		}
	}
    
    public void addBodyParameter(String key, String value) {
		// A null key or value is dropped silently, so an optional field that is null just does not
		// appear in the body.
		if (key == null || value == null) {
			return;
		}
		if (stringParams == null) {
			stringParams = new TreeMap<String, String>();
		}
		// The two checks together add a new key or replace an existing one. A repeated key
		// therefore keeps its latest value.
		if (!stringParams.containsKey(key)) {
			stringParams.put(key, value);
		}
		if (stringParams.containsKey(key)) {
			stringParams.put(key, value);
		}
	}

    /**
     * File lists are kept apart from the string fields, and a null list is ignored. getUrlStr
     * writes only the string fields.
     */
    public void addBodyParameter(String key, List<File> value) {
		if (value == null) {
			return;
		}
		if (fileParams == null) {
			fileParams = new HashMap<String, List<File>>();
		}
		fileParams.put(key, value);
	}
    
    public TreeMap<String, String> getStringParameter() {
		return stringParams;
	}

	public Map<String, List<File>> getFileParameter() {
		return fileParams;
	}
	
	/**
	 * The constructor always adds fields, so stringParams is never null here.
	 */
	public String getUrlStr() throws UnsupportedEncodingException {
		StringBuffer stringBuffer = new StringBuffer();
    	for (String key : stringParams.keySet()) {
			// For example, with fields {a=1, b=x y}, the body becomes "a=1&b=x+y&sign=...": values
			// are encoded, keys are written as they are.
			stringBuffer.append(key + "=" + URLEncoder.encode(stringParams.get(key), "UTF-8") + "&");
		}
    	// The sign is computed over the raw, unencoded values and is not itself part of the signed
    	// map.
    	stringBuffer.append("sign=" + getSign(stringParams));
    	return stringBuffer.toString();
	}
	
	public static String getSign(TreeMap<String, String> treeMap) {
		StringBuffer stringBuffer = new StringBuffer();
		// The sign builds "a=1&b=x y&key=" followed by the app key, in sorted key order. It then
		// takes the MD5 of that string in lowercase hex.
		for (String key : treeMap.keySet()) {
			stringBuffer.append(key + "=" + treeMap.get(key) + "&");
		}
		stringBuffer.append("key=" + ConfigUtils.getAppKey());
		String sign = stringBuffer.toString();
		return Md5.MD5(sign).toLowerCase();
	}
}
