/*
 * Turns raw request callbacks into four listener events keyed by codeTag: start, network failure,
 * success with the content object, or a reply that is not a success. onSuccess parses the body and
 * picks the content object according to the reply's shape.
 */
package com.nortevo.improvegrades.network;

import org.json.JSONException;
import org.json.JSONObject;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nortevo.improvegrades.base.BaseActivity;

/**
 * 界面的请求回调，按回复内容转给 OnRequestCallBackListener（主线程）。
 * 成功：result 是 code 为 100 的对象（交出 result），或 result 为 true 且 data 是 code 为 100 的对象（交出 data）；
 * 其他回复交给 onRequestParseFailed（整个回复，不是 JSON 时为 null）。本类不显示任何提示。
 */
public class HttpRequestCallBack extends RequestCallBack<String> {

	private final OnRequestCallBackListener listener;

	public HttpRequestCallBack(BaseActivity activity, OnRequestCallBackListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStart(int codeTag) {
		listener.onRequestStart(codeTag);
	}

	@Override
	public void onFailure(int codeTag, HttpException error, String msg) {
		listener.onRequestFailure(codeTag);
	}

	@Override
	public void onSuccess(int codeTag, ResponseInfo<String> responseInfo) {
		JSONObject root;
		try {
			root = new JSONObject(responseInfo.result);
		} catch (JSONException e) {
			listener.onRequestParseFailed(codeTag, null);
			return;
		}
		JSONObject result = root.optJSONObject("result");
		JSONObject data = root.optJSONObject("data");
		// The nested result object is tried first, so {"result":{"code":100}} succeeds with that
		// object. {"result":true,"data":{"code":100}} fails this first test because result is not
		// an object, then succeeds with data.
		if (result != null && result.optInt("code") == 100) {
			listener.onRequestSuccess(codeTag, result);
		} else if (root.optBoolean("result") && data != null && data.optInt("code") == 100) {
			listener.onRequestSuccess(codeTag, data);
		} else {
			// Any other parsed reply, including codes other than 100, lands here with the whole
			// root, for example {"result":{"code":101}}.
			listener.onRequestParseFailed(codeTag, root);
		}
	}

	/**
	 * 请求各阶段的回调，codeTag 为发请求时 setCodeTag 的值
	 */
	public interface OnRequestCallBackListener {

		/** 请求开始 */
		public void onRequestStart(int codeTag);

		/** 网络或 HTTP 失败 */
		public void onRequestFailure(int codeTag);

		/** 成功，data 为回复中的内容对象 */
		public void onRequestSuccess(int codeTag, JSONObject data);

		/** 回复不是成功（拒绝、格式不对或不是 JSON） */
		public void onRequestParseFailed(int codeTag, JSONObject jsonObj);
	}
}
