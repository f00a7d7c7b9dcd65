/*
 * Sends POST requests for one screen and holds the server endpoint urls. Every request goes
 * through httpEncode, which turns a bare endpoint name into a full url on URL_BASE. httpEncode
 * also wraps the callback so that no result reaches the screen after close(). The upload helpers
 * put the current user's id and session from TableUser ahead of the file, and paramsEncode is a
 * separate static MD5 helper for signatures.
 */
package com.nortevo.improvegrades.network;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nortevo.improvegrades.db.TableUser;

/**
 * 网络请求。每个界面一个，界面销毁时 close()，之后它的请求不再回调。
 */
public class HttpRequest {

	/** 服务器地址（系统属性 improvegrades.server），以 / 结尾 */
	public static String URL_BASE = base(System.getProperty("improvegrades.server", "http://127.0.0.1:8080/"));

	/**
	 * All urls are built from URL_BASE when the class initializes. Fields ending in "=" take the
	 * id from string concatenation by the caller, for example URL_ArticleDetail plus an article
	 * id.
	 */
	public static String URL_AddAnalyse = URL_BASE + "AddAnalyse";
	public static String URL_AddOrder = URL_BASE + "AddOrder";
	public static String URL_AddSchool = URL_BASE + "AddSchool";
	public static String URL_Addtrain = URL_BASE + "Addtrain";
	public static String URL_ArticleDetail = URL_BASE + "ArticleDetail?id=";
	public static String URL_ArticleList = URL_BASE + "ArticleList";
	public static String URL_ASK = URL_BASE + "ASK";
	public static String URL_AskAdd = URL_BASE + "askadd";
	public static String URL_ASKEXPIRED = URL_BASE + "askexpired";
	public static String URL_AudioReadMark = URL_BASE + "AudioReadMark";
	public static String URL_Beginners = URL_BASE + "Beginners";
	public static String URL_BindingInviteCode = URL_BASE + "BindingInviteCode";
	public static String URL_BindPhone = URL_BASE + "BindPhone";
	public static String URL_BindPhoneAuthcode = URL_BASE + "BindPhoneAuthcode";
	public static String URL_CHANGEMOB = URL_BASE + "changemob";
	public static String URL_CHANGEMOBVERIFY = URL_BASE + "changemobverify";
	public static String URL_CurdUserFavor = URL_BASE + "CurdUserFavor";
	public static String URL_DeleteOrder = URL_BASE + "DeleteOrder";
	public static String URL_DelNotification = URL_BASE + "DelNotification";
	public static String URL_DISCUSSING = URL_BASE + "DISCUSSING";
	public static String URL_DXTZ = URL_BASE + "DXTZ?eduid=";
	public static String URL_EduSubjectList = URL_BASE + "EduSubjectList";
	public static String URL_FEEDBACK = URL_BASE + "FEEDBACK";
	public static String URL_GDFX = URL_BASE + "GDFX?eduid=";
	public static String URL_GetArea = URL_BASE + "GetArea";
	public static String URL_GetCity = URL_BASE + "GetCity";
	public static String URL_GetGrade = URL_BASE + "getgrade";
	public static String URL_GetSchool = URL_BASE + "GetSchool";
	public static String URL_GetSubject = URL_BASE + "getsubject";
	public static String URL_GGZC = URL_BASE + "GGZC?eduid=";
	public static String URL_InviteCode = URL_BASE + "InviteCode";
	public static String URL_KindlyReminder = URL_BASE + "KindlyReminder";
	public static String URL_LOGIN = URL_BASE + "login";
	public static String URL_LoginForOther = URL_BASE + "LoginForOther";
	public static String URL_MSWK = URL_BASE + "MSWK?eduid=";
	public static String URL_MyAskNum = URL_BASE + "MyAskNum";
	public static String URL_MyAskTotalNum = URL_BASE + "MyAskTotalNum";
	public static String URL_MyEduInfo = URL_BASE + "MyEduInfo";
	public static String URL_MyOrder = URL_BASE + "MyOrder";
	public static String URL_MyskList = URL_BASE + "MyskList";
	public static String URL_Notification = URL_BASE + "notificationlist";
	public static String URL_PaperSubject = URL_BASE + "PaperSubject";
	public static String URL_QueryAeduInfo = URL_BASE + "QueryAeduInfo";
	public static String URL_QueryAnaylseList = URL_BASE + "QueryAnaylseList";
	public static String URL_QueryGoodsType = URL_BASE + "QueryGoodsType";
	public static String URL_QueryUserStatus = URL_BASE + "QueryUserStatus";
	public static String URL_QueryUserTeaching = URL_BASE + "QueryUserTeaching";
	public static String URL_REG = URL_BASE + "REG";
	public static String URL_REGVERIFY = URL_BASE + "REGVERIFY";
	public static String URL_ReplyPreview = URL_BASE + "ReplyPreview";
	public static String URL_RESETPASSWORD = URL_BASE + "RESETPASSWORD";
	public static String URL_RESETPASSWORDSAVE = URL_BASE + "RESETPASSWORDSAVE";
	public static String URL_RESETPASSWORDVERIFY = URL_BASE + "RESETPASSWORDVERIFY";
	public static String URL_Signday = URL_BASE + "Signday";
	public static String URL_SquareAskList = URL_BASE + "SquareAskList";
	public static String URL_SubjectEduList = URL_BASE + "SubjectEduList";
	public static String URL_UPDATEFILE = URL_BASE + "UPDATEFILE";
	public static String URL_UpdateNewReply = URL_BASE + "UpdateNewReply";
	public static String URL_UserEduList = URL_BASE + "UserEduList";
	public static String URL_USEREXTENSION = URL_BASE + "userextensioninfoamend";
	public static String URL_USERINFO = URL_BASE + "userinfoamend";
	public static String URL_USERLIST = URL_BASE + "userlist";
	public static String URL_UserShareApp = URL_BASE + "UserShareApp";
	public static String URL_WeiXinPay = URL_BASE + "WeiXinPay";
	public static String URL_ZSSL = URL_BASE + "ZSSL?eduid=";

	private final HttpUtils httpUtils = new HttpUtils();
	/**
	 * volatile so that a write in close() is seen by callbacks running on any thread. Nothing sets
	 * it back to false, so a closed instance drops every later callback too.
	 */
	private volatile boolean closed = false;

	/**
	 * The context is not stored; the upload methods take their own context argument.
	 */
	public HttpRequest(Context context) {
	}

	private static String base(String url) {
		// Adds the trailing slash that endpoint names rely on, so a base of "api" becomes "api/"
		// and URL_BASE + "login" reads "api/login".
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * POST 请求。url 为完整地址或接口名（前面加 URL_BASE）；params 可为 null。
	 */
	public void httpEncode(String url, RequestParams params, RequestCallBack<String> callBack) {
		// A url that contains "://" is used as it is, so the URL_ constants pass through
		// unchanged; anything else, such as "login", gets URL_BASE prepended.
		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				url.contains("://") ? url : URL_BASE + url, params, owed(callBack));
	}

	/**
	 * POST 请求，keys 与 values 按位置配对（多出的值不发送）
	 */
	public void httpEncode(String url, String[] keys, String[] values, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		// The loop stops at the shorter array: keys {"a","b"} with values {"1"} send only a=1, so
		// extra keys are dropped as well as extra values.
		for (int i = 0; i < keys.length && i < values.length; i++) {
			params.addBodyParameter(keys[i], values[i]);
		}
		httpEncode(url, params, callBack);
	}

	/**
	 * 上传文件流，字段名 name，带当前用户的 id 和 session
	 */
	public void updateFile(Context context, String name, InputStream stream, int size,
			RequestCallBack<String> callBack) {
		// Fresh params are built on each call, so the user id and session sent are the ones stored
		// in TableUser at upload time.
		RequestParams params = userParams(context);
		// The field name is also used as the part's file name, and size is passed with the stream
		// as its length.
		params.addBodyParameter(name, stream, size, name);
		httpEncode(URL_UPDATEFILE, params, callBack);
	}

	/**
	 * 上传文件，字段名 name，带当前用户的 id 和 session
	 */
	public void updateFile(Context context, String name, File file, int size, RequestCallBack<String> callBack) {
		RequestParams params = userParams(context);
		params.addBodyParameter(name, file, file.getName(), "", "");
		httpEncode(URL_UPDATEFILE, params, callBack);
	}

	private static RequestParams userParams(Context context) {
		TableUser user = TableUser.getTableUser(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", user.getUserId());
		params.addBodyParameter("session", user.getSessionId());
		return params;
	}

	/**
	 * 请求签名：MD5（小写十六进制）
	 */
	public static String paramsEncode(String text) {
		try {
			// The text is encoded as UTF-8 before hashing, so the digest does not depend on the
			// device's default charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// A signum of 1 reads the 16 bytes as a non-negative number. "%032x" pads with leading
			// zeros to 32 hex digits, which toString(16) alone would drop when the first byte is
			// small.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Checked exceptions for a missing MD5 or UTF-8 become an unchecked one; the Java
			// platform requires both, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 不再回调本界面尚未返回的请求
	 */
	public void close() {
		// Requests already sent still run to completion; only their callbacks are suppressed.
		closed = true;
	}

	/**
	 * 包装回调：close() 之后不再转交
	 */
	private RequestCallBack<String> owed(final RequestCallBack<String> callBack) {
		// All six overloads are passed on so the wrapped callback receives whichever form the
		// library calls. Each overload checks closed at delivery time, so a result arriving after
		// close() is dropped even for a request sent before it.
		return new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (!closed) callBack.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!closed) callBack.onSuccess(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!closed) callBack.onFailure(error, msg);
			}

			@Override
			public void onStart(int codeTag) {
				if (!closed) callBack.onStart(codeTag);
			}

			@Override
			public void onSuccess(int codeTag, ResponseInfo<String> responseInfo) {
				if (!closed) callBack.onSuccess(codeTag, responseInfo);
			}

			@Override
			public void onFailure(int codeTag, HttpException error, String msg) {
				if (!closed) callBack.onFailure(codeTag, error, msg);
			}
		};
	}
}
