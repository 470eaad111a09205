/*
 * Sends each call as a signed form POST on its own new thread and delivers the reply text to
 * HttpCallBack.onResponse on the UI thread. Calls marked isNeedLogin are not sent when LoginUtil
 * reports no login. The callback's context must be an Activity, because results are posted through
 * runOnUiThread.
 */
package com.velleto.utils.http;

import android.app.Activity;
import android.os.Handler;

import com.velleto.tools.CzToast;
import com.velleto.utils.CZLog;
import com.velleto.utils.ConfigUtils;
import com.velleto.utils.MResource;
import com.velleto.utils.login.LoginUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class HttpUtil {

	/**
	 * The read timeout in milliseconds, that is 8 seconds. Only the read timeout is set here.
	 */
	private static final int TimeoutTime = 8000;

	public static void post(final String url, final boolean isNeedLogin, final RequestParams params, final HttpCallBack httpCallBack) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;

				try {
					// Without a login, the request is not sent: the dialog closes and the user is
					// logged out, and neither onSuccess nor onFailure runs.
					if(isNeedLogin && !LoginUtil.isLogin(httpCallBack.getContext())) {
						httpCallBack.dismissDialog();
						LoginUtil.logout(httpCallBack.getContext());
						return;
					}
				
					URL httpUrl;

					// A url without "http" is treated as a path and appended to the configured
					// server url. For example, "api/user/register" becomes getServerUrl() +
					// "api/user/register". Full urls are used as they are.
					if (!url.contains("http")) {
						httpUrl = new URL(ConfigUtils.getServerUrl() + url);

					} else {
						httpUrl = new URL(url);
					}
					CZLog.d("发送接口start"+ httpUrl);
					conn = (HttpURLConnection) httpUrl.openConnection();
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Accept", "application/json");
					conn.setRequestProperty("SdkVersion", "1.0.0");
					// The Authorization header from LoginUtil is sent on every request, including
					// those that do not need a login.
					conn.setRequestProperty("Authorization", LoginUtil.getAuthorization(httpCallBack.getContext()));
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setReadTimeout(TimeoutTime);
					conn.connect();
				
					// The body is the url-encoded form from getUrlStr, with the sign as the last
					// field.
					String sendStr = params.getUrlStr();
					BufferedWriter writer = new BufferedWriter (new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
					writer.write(sendStr);
					writer.close();
					CZLog.d("发送接口"+ httpUrl);
					// Only the parameter keys are logged, not their values.
					CZLog.d("查看参数："+ params.getStringParameter().keySet());
					if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();
							// The reply is copied in chunks of up to 512 KB until read returns -1
							// at the end of the stream.
							byte[] b = new byte[1024*512];
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							int len = 0;
							while((len=is.read(b))>-1){
								os.write(b, 0, len);
							}
							String result = os.toString();
							CZLog.d("result============="+result);
							dataCallback(httpCallBack, result);
						} else {
							// A non-200 status passes the localized network-error text as if it
							// were the reply. If that text is not JSON, onResponse hands it
							// straight to onFailure.
							dataCallback(httpCallBack,httpCallBack.getContext().getResources().getString(new MResource(httpCallBack.getContext()).getResStr("newwork_error")));
						}
					
				} catch (final Exception e) {
						// On failure, show the network error after 3 seconds and hand it to the caller
						((Activity)httpCallBack.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The Handler is created on the UI thread. After 3000 ms the error
								// is toasted and fed to onResponse, so the caller still gets
								// onFailure.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										String error = httpCallBack.getContext().getResources().getString(new MResource(httpCallBack.getContext()).getResStr("newwork_error"));
										CzToast.show(httpCallBack.getContext(), error);
										httpCallBack.onResponse(error);
									}
								}, 3000);
							}
						});

				} finally {
					// The connection is closed on every path, including the early return for no
					// login.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static void dataCallback(final HttpCallBack httpCallBack, final String data) {
		((Activity)httpCallBack.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				httpCallBack.onResponse(data);
				CZLog.d("result============="+data);
			}
		});
	}

	private static void dataErrCallback(final HttpCallBack httpCallBack, final String msg) {
		((Activity)httpCallBack.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CzToast.show(httpCallBack.getContext(), msg);
				httpCallBack.dismissDialog();
				}
		});
	}

}
