// Stand-in for xUtils' com.lidroid.xutils.http.ResponseInfo: carries the reply body (or downloaded file).
package com.lidroid.xutils.http;

/**
 * 请求结果
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
