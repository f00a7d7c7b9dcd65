// Stand-in for xUtils' com.lidroid.xutils.http.client.HttpRequest: only the method names the app sends.
package com.lidroid.xutils.http.client;

/**
 * 请求方式
 */
public class HttpRequest {

	public enum HttpMethod {
		POST, GET
	}
}
