/*
 * Builds endpoint urls for the newer feature screens by appending each endpoint name to
 * HttpRequest.URL_BASE when the class initializes.
 */
package com.nortevo.improvegrades.net;

import com.nortevo.improvegrades.network.HttpRequest;

/**
 * 接口地址（服务器地址 + 接口名）
 */
public class ApiUrls {

	/**
	 * Each value is fixed when this class initializes, so changing HttpRequest.URL_BASE afterwards
	 * does not update these fields.
	 */
	public static String WRONG_DETAIL = HttpRequest.URL_BASE + "WRONG_DETAIL";
	public static String ANALYSE_DETAIL = HttpRequest.URL_BASE + "ANALYSE_DETAIL";
	public static String GRADE_SUBJECTS = HttpRequest.URL_BASE + "GRADE_SUBJECTS";
	public static String ANALYSE_LIST = HttpRequest.URL_BASE + "ANALYSE_LIST";
	public static String SUBMIT_TUTORSHIP = HttpRequest.URL_BASE + "SUBMIT_TUTORSHIP";
	/** 上传图片：与主版本的上传文件是同一个接口 */
	public static String UPLOAD_IMAGES = HttpRequest.URL_UPDATEFILE;
	public static String UPLOAD_ANALYSE_WRONG = HttpRequest.URL_BASE + "UPLOAD_ANALYSE_WRONG";
	public static String ADD_WRONG = HttpRequest.URL_BASE + "ADD_WRONG";
	public static String EDIT_WRONG = HttpRequest.URL_BASE + "EDIT_WRONG";
	public static String DELETE_WRONG = HttpRequest.URL_BASE + "DELETE_WRONG";
}
