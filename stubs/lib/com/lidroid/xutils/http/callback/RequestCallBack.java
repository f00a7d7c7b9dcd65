// Stand-in for xUtils' com.lidroid.xutils.http.callback.RequestCallBack, in the app's forked form:
// both the plain and the code-tagged callbacks, neither abstract, plus setCodeTag.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 请求回调。HttpUtils 在主线程上依次调用两组方法：先不带标记的，再带标记的（未设标记时为 0）。
 */
public class RequestCallBack<T> {

	public void onStart() {
	}

	/**
	 * An empty body in this stub; in xUtils, onSuccess and onFailure are abstract, so every
	 * subclass has to implement them.
	 */
	public void onSuccess(ResponseInfo<T> responseInfo) {
	}

	public void onFailure(HttpException error, String msg) {
	}

	public void onStart(int codeTag) {
	}

	public void onSuccess(int codeTag, ResponseInfo<T> responseInfo) {
	}

	public void onFailure(int codeTag, HttpException error, String msg) {
	}

	/**
	 * 返回绑定了 codeTag 的回调，只用于一次请求：它把回调转给本对象，带标记的方法收到 codeTag。
	 */
	public RequestCallBack<T> setCodeTag(final int codeTag) {
		final RequestCallBack<T> target = this;
		return new RequestCallBack<T>() {

			@Override
			public void onStart() {
				target.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<T> responseInfo) {
				target.onSuccess(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				target.onFailure(error, msg);
			}

			@Override
			public void onStart(int tag) {
				target.onStart(codeTag);
			}

			@Override
			public void onSuccess(int tag, ResponseInfo<T> responseInfo) {
				target.onSuccess(codeTag, responseInfo);
			}

			@Override
			public void onFailure(int tag, HttpException error, String msg) {
				target.onFailure(codeTag, error, msg);
			}
		};
	}
}
