/*
 * Three more endpoint addresses, each the HttpRequest server base with its endpoint name appended,
 * fixed when the class loads.
 */
package com.nortevo.improvegrades.config;

import com.nortevo.improvegrades.network.HttpRequest;

/**
 * 接口地址（服务器地址 + 接口名）
 */
public class ApiUrls {

	public static String COACH_LIST = HttpRequest.URL_BASE + "COACH_LIST";
	public static String WRONGNB_NOFINISHING_LIST = HttpRequest.URL_BASE + "WRONGNB_NOFINISHING_LIST";
	public static String PAY_STATUS = HttpRequest.URL_BASE + "PAY_STATUS";
}
