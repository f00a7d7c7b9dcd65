// Stand-in for xUtils' com.lidroid.xutils.HttpUtils: real HTTP with HttpURLConnection on a background
// thread; the callback runs on the main thread (start, then success or failure).
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 网络请求工具。传输失败或 HTTP 状态码 >= 400 时回调 onFailure。
 */
public class HttpUtils {

	private static final int TIMEOUT = 15000;

	/**
	 * 发送请求，回复正文（UTF-8）作为结果；callBack 可为 null。
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		request(method, url, params, null, callBack);
	}

	/**
	 * 下载到 target（缺少的目录先建好），该文件作为结果
	 */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		request(HttpRequest.HttpMethod.GET, url, null, new File(target), callBack);
	}

	private <T> void request(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final File target, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (callBack != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
					callBack.onStart(0);
				}
			});
		}
		// Each request gets its own new thread, so nothing limits how many run at once, unlike
		// xUtils, which runs requests on a shared thread pool.
		new Thread() {
			@Override
			public void run() {
				HttpException failure = null;
				Object body = null;
				try {
					body = fetch(method, url, params, target);
				} catch (HttpException e) {
					failure = e;
				} catch (Exception e) {
					failure = new HttpException(e);
				}
				final HttpException error = failure;
				@SuppressWarnings("unchecked")
				final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
				if (callBack != null) {
					// 在主线程上交付：先不带标记的回调，再带标记的
					main.post(new Runnable() {
						@Override
						public void run() {
							if (error != null) {
								callBack.onFailure(error, error.getMessage());
								callBack.onFailure(0, error, error.getMessage());
							} else {
								callBack.onSuccess(info);
								callBack.onSuccess(0, info);
							}
						}
					});
				}
			}
		}.start();
	}

	private static Object fetch(HttpRequest.HttpMethod method, String url, RequestParams params, File target)
			throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				(params == null ? new RequestParams() : params).writeTo(conn);
			}
			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new HttpException(status + " " + conn.getResponseMessage());
			}
			if (target != null) {
				target.getParentFile().mkdirs();
				OutputStream file = new FileOutputStream(target);
				try {
					copy(conn.getInputStream(), file);
				} finally {
					file.close();
				}
				return target;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(conn.getInputStream(), out);
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 把 in 全部写入 out，然后关闭 in
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
