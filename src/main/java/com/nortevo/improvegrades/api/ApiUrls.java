/*
 * Endpoint addresses as static strings, fixed once when the class loads. Most are
 * HttpRequest.URL_BASE with an uppercase endpoint name appended, while the two phone-binding ones
 * take HttpRequest's own constants as they are. The fields are not final, so later code can
 * reassign them.
 */
package com.nortevo.improvegrades.api;

import com.nortevo.improvegrades.network.HttpRequest;

/**
 * 接口地址（服务器地址 + 接口名）
 */
public class ApiUrls {

	/** 绑定手机号：与主版本的绑定手机号是同一个接口 */
	public static String BIND_MOBILE = HttpRequest.URL_BindPhone;
	/**
	 * Copies HttpRequest's auth-code address instead of building one from the base, just like the
	 * binding address above.
	 */
	public static String SEND_AUTH_CODE = HttpRequest.URL_BindPhoneAuthcode;
	public static String PERFECT_INFORMATION = HttpRequest.URL_BASE + "PERFECT_INFORMATION";
	public static String WRONGNB_GRADE_LIST = HttpRequest.URL_BASE + "WRONGNB_GRADE_LIST";
	public static String WRONGNB_NO_FINISHING_COUNT = HttpRequest.URL_BASE + "WRONGNB_NO_FINISHING_COUNT";
	public static String WRONGNB_REASON_LIST = HttpRequest.URL_BASE + "WRONGNB_REASON_LIST";
	public static String WRONGNB_UNIT_LIST = HttpRequest.URL_BASE + "WRONGNB_UNIT_LIST";
	public static String WRONGNB_UNIT_KNOWLEDGE_LIST = HttpRequest.URL_BASE + "WRONGNB_UNIT_KNOWLEDGE_LIST";
	public static String WRONGNB_TIME_LIST = HttpRequest.URL_BASE + "WRONGNB_TIME_LIST";
	public static String WRONGNB_KNOWLEDGE_LIST = HttpRequest.URL_BASE + "WRONGNB_KNOWLEDGE_LIST";
	public static String WRONGNB_QUESTION_LIST = HttpRequest.URL_BASE + "WRONGNB_QUESTION_LIST";
	public static String GET_CONSIGNEE = HttpRequest.URL_BASE + "GET_CONSIGNEE";
	public static String SAVE_CONSIGNEE = HttpRequest.URL_BASE + "SAVE_CONSIGNEE";
}
