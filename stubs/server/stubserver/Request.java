package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the app's backend: one request as the server sees it, with the fields of an
 * application/x-www-form-urlencoded or multipart/form-data body (and of the query string), the
 * file parts and the headers.
 */
public class Request {

	/** A file part: the file name sent and its bytes. */
	public static class Part {
		public final String fileName;
		public final byte[] bytes;

		Part(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	/** Body fields in the order sent. */
	public final Map<String, String> params = new LinkedHashMap<>();
	/** File parts in the order sent: part name -> part. */
	public final Map<String, Part> files = new LinkedHashMap<>();
	private final Headers headers;

	Request(HttpExchange ex) throws IOException {
		headers = ex.getRequestHeaders();
		byte[] body = ex.getRequestBody().readAllBytes();
		parseForm(ex.getRequestURI().getRawQuery());
		String type = headers.getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, attr(type, "boundary"));
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** A body field, or null when it is absent or empty. */
	public String param(String name) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? null : v;
	}

	/** The first value of a request header, or null. */
	public String header(String name) {
		return headers.getFirst(name);
	}

	private void parseForm(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= data.length || data[start] == '-' && data[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(data, delim, start);
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (fileName != null) {
				files.put(name, new Part(fileName, content));
			} else {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	/** The value of {@code key=value} or {@code key="value"} in a header line, or null. */
	private static String attr(String line, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))", Pattern.CASE_INSENSITIVE).matcher(line);
		if (!m.find())
			return null;
		return m.group(1) != null ? m.group(1) : m.group(2);
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
