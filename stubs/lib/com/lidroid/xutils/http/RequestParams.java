// Stand-in for xUtils' com.lidroid.xutils.http.RequestParams: headers and body fields, written to an
// HttpURLConnection as a form (application/x-www-form-urlencoded) or, once a file or stream is
// added, as multipart/form-data.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.lidroid.xutils.HttpUtils;

/**
 * 请求参数。值为 null 的字段按空值发送。
 */
public class RequestParams {

	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<Part> body = new ArrayList<Part>();
	private boolean multipart = false;

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		body.add(new Part(name, value, null, null));
	}

	/**
	 * The charset argument is ignored here, so the part carries no charset, whereas xUtils passes
	 * it on to the file part it builds.
	 */
	public void addBodyParameter(String name, File file, String fileName, String mimeType, String charset) {
		addPart(new Part(name, file, fileName, mimeType));
	}

	/**
	 * The length argument is ignored and the stream is read to its end, whereas xUtils hands the
	 * length to the stream part it builds.
	 */
	public void addBodyParameter(String name, InputStream stream, long length, String fileName) {
		addPart(new Part(name, stream, fileName, null));
	}

	public void addBodyParameter(String name, InputStream stream, long length) {
		addPart(new Part(name, stream, null, null));
	}

	private void addPart(Part part) {
		body.add(part);
		multipart = true;
	}

	/**
	 * 把请求头和请求体写入连接（由 HttpUtils 调用）。文件流写完即关闭。
	 */
	public void writeTo(HttpURLConnection conn) throws IOException {
		for (String[] header : headers) {
			conn.addRequestProperty(header[0], header[1]);
		}
		String boundary = "----xutils" + System.nanoTime();
		conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		try {
			if (multipart) {
				writeParts(out, boundary);
			} else {
				StringBuilder form = new StringBuilder();
				for (Part part : body) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(part.name, "UTF-8"))
							.append('=').append(URLEncoder.encode(part.text(), "UTF-8"));
				}
				out.write(form.toString().getBytes("UTF-8"));
			}
		} finally {
			out.close();
		}
	}

	private void writeParts(OutputStream out, String boundary) throws IOException {
		for (Part part : body) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name + "\"";
			if (part.value == null || part.value instanceof String) {
				out.write((head + "\r\n\r\n" + part.text() + "\r\n").getBytes("UTF-8"));
				continue;
			}
			out.write((head + "; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.mimeType
					+ "\r\n\r\n").getBytes("UTF-8"));
			HttpUtils.copy(part.value instanceof File ? new FileInputStream((File) part.value)
					: (InputStream) part.value, out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}

	/**
	 * 一个字段：文字值，或文件/流及其文件名和类型
	 */
	private static class Part {
		final String name;
		final Object value;
		final String fileName;
		final String mimeType;

		Part(String name, Object value, String fileName, String mimeType) {
			this.name = name;
			this.value = value;
			boolean noName = fileName == null || fileName.length() == 0;
			this.fileName = !noName ? fileName : value instanceof File ? ((File) value).getName() : name;
			this.mimeType = mimeType == null || mimeType.length() == 0 ? "application/octet-stream" : mimeType;
		}

		String text() {
			return value == null ? "" : value.toString();
		}
	}
}
