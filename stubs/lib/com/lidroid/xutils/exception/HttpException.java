// Stand-in for xUtils' com.lidroid.xutils.exception.HttpException: the failure handed to onFailure.
package com.lidroid.xutils.exception;

/**
 * 网络请求失败
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
