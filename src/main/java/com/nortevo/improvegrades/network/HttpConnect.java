/*
 * Offers a connectivity check and a plain POST through its own xUtils HttpUtils. Unlike
 * HttpRequest, the url is used exactly as given and the callback is called directly, even after
 * the screen is gone.
 */
package com.nortevo.improvegrades.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 网络状态与直接的 POST 请求
 */
public class HttpConnect {

	private final Context context;
	private final HttpUtils httpUtils = new HttpUtils();

	public HttpConnect(Context context) {
		this.context = context;
	}

	/**
	 * 是否有可用网络
	 */
	public boolean isNetWork() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; a network that exists but is not
		// connected also returns false.
		return info != null && info.isConnected();
	}

	public void httpPost(String url, RequestParams params, RequestCallBack<String> callBack) {
		httpUtils.send(HttpMethod.POST, url, params, callBack);
	}
}
