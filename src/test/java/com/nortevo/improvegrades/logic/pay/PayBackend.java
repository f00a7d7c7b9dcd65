package com.nortevo.improvegrades.logic.pay;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.nortevo.improvegrades.network.HttpRequest;

import stubserver.Store;

/** Requests to the backend stand-in as the app sends them, for a test's setup (orders, wrong questions). */
public final class PayBackend {

	private PayBackend() {
	}

	/** Posts name, value pairs to the action; gives the reply's data object. */
	public static JSONObject post(String action, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(HttpRequest.URL_BASE + action).openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		return reply.has("data") ? reply.getJSONObject("data") : reply.getJSONObject("result");
	}

	/** A new unpaid order of num copies for the user; gives the order as the app receives it. */
	public static JSONObject order(Store.User u, int num) throws Exception {
		return post("AddOrder", "uid", u.id, "goodsid", "1", "num", String.valueOf(num), "channels", "U-003")
				.getJSONArray("list").getJSONObject(0);
	}
}
