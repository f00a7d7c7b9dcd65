package com.nortevo.improvegrades.api;

import com.nortevo.improvegrades.network.HttpRequest;

/**
 * 接口地址（服务器地址 + 接口名）
 */
public class ApiUrls {

	public static String GET_CONSIGNEE = HttpRequest.URL_BASE + "GET_CONSIGNEE";
	public static String SAVE_CONSIGNEE = HttpRequest.URL_BASE + "SAVE_CONSIGNEE";
}
