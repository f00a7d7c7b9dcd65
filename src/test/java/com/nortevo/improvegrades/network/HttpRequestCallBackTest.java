/*
 * Shares one HttpRequestCallBack among several requests, changing its code tag with setCodeTag
 * before each send. It checks that each reply reaches the listener under the tag its request was
 * sent with. The listener records each outcome as text: tag, kind and message. The second test
 * checks that a reply to a closed HttpRequest never reaches the listener.
 */
package com.nortevo.improvegrades.network;

import static org.junit.Assert.assertEquals;

import com.lidroid.xutils.http.RequestParams;
import com.nortevo.improvegrades.testing.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestCallBackTest {

	/**
	 * The listener adds to this list while the test polls its size; the synchronized list keeps
	 * the two consistent.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * onRequestStart is not recorded, so the list holds only final outcomes.
	 */
	private final HttpRequestCallBack callBack = new HttpRequestCallBack(null, new HttpRequestCallBack.OnRequestCallBackListener() {

		@Override
		public void onRequestStart(int codeTag) {
		}

		@Override
		public void onRequestFailure(int codeTag) {
			calls.add(codeTag + " failure");
		}

		@Override
		public void onRequestSuccess(int codeTag, JSONObject data) {
			calls.add(codeTag + " success " + data.optString("msg"));
		}

		@Override
		public void onRequestParseFailed(int codeTag, JSONObject jsonObj) {
			// A refused reply carries its message under data.msg. A null object is recorded as
			// "null".
			calls.add(codeTag + " refused " + (jsonObj == null ? null : jsonObj.optJSONObject("data").optString("msg")));
		}
	});

	@Test
	public void eachReplyReachesTheScreenUnderItsOwnTag() {
		Backend.server();
		HttpRequest http = new HttpRequest(RuntimeEnvironment.getApplication());
		RequestParams unknown = new RequestParams();
		unknown.addBodyParameter("mob", "13700000000");
		unknown.addBodyParameter("password", "x");
		// Each request gets its own tag. Tag 1 is a grade request that succeeds. Tag 2 is a login
		// with an unregistered number, which is refused. Tag 3 is an article detail with no
		// message. Tag 4 is an unknown action that fails outright.
		http.httpEncode(HttpRequest.URL_GetGrade, null, callBack.setCodeTag(1));
		http.httpEncode(HttpRequest.URL_LOGIN, unknown, callBack.setCodeTag(2));
		http.httpEncode(HttpRequest.URL_ArticleDetail + "1", null, callBack.setCodeTag(3));
		http.httpEncode("NoSuchAction", null, callBack.setCodeTag(4));
		Backend.until(() -> calls.size() == 4);
		// Replies come in any order, so the list is sorted before it is compared.
		Collections.sort(calls);
		assertEquals(Arrays.asList("1 success 获取成功", "2 refused 该手机号未注册", "3 refused null", "4 failure"), calls);
	}

	@Test
	public void aClosedScreenGetsNoLaterReply() {
		Backend.server();
		HttpRequest closed = new HttpRequest(RuntimeEnvironment.getApplication());
		closed.httpEncode(HttpRequest.URL_GetGrade, null, callBack.setCodeTag(1));
		// Closed right after sending, before its reply can arrive.
		closed.close();
		new HttpRequest(RuntimeEnvironment.getApplication()).httpEncode(HttpRequest.URL_GetGrade, null, callBack.setCodeTag(2));
		Backend.until(() -> calls.contains("2 success 获取成功"));
		// settle() waits until no request thread is alive and the looper is idle. By then tag 1's
		// reply would have been handled if it were passed on.
		Backend.settle();
		assertEquals(Arrays.asList("2 success 获取成功"), calls);
	}
}
