package stubserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend server. Every request is a POST to {@code /<action>}; each endpoint
 * group registers its actions with {@link #on}. Uploaded files are served back at
 * {@code GET /tfb/<relative path>} whatever the host asked for, so it also answers as an HTTP proxy
 * for the image hosts written in the app.
 */
public class StubServer {

	/** One action: computes the reply body from the request and the stored data. */
	public interface Endpoint {
		String answer(Request r) throws Exception;
	}

	private static volatile StubServer running;

	private final HttpServer http;
	private final Store store;
	private final Path uploads;
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private int uploadCount;

	/** Starts the server on 127.0.0.1 (port 0 = a free port) with the data file stubs/server/data.json. */
	public static synchronized StubServer start(int port) throws IOException, JSONException {
		running = new StubServer(port);
		return running;
	}

	/** The running server, or null. */
	public static StubServer get() {
		return running;
	}

	/** The running server's store. */
	public static Store store() {
		return running.store;
	}

	private StubServer(int port) throws IOException, JSONException {
		store = new Store(Paths.get("stubs/server/data.json"));
		uploads = Files.createTempDirectory("stubserver");
		on("UPDATEFILE", this::upload);
		new AccountApi(store).install(this);
		new OthersApi(store).install(this);
		new TutorApi(store).install(this);
		new PayApi(store).install(this);
		new TrainApi(store).install(this);
		new StudyApi(store).install(this);
		new QuestionApi(store).install(this);
		new MyApi(store).install(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() throws IOException {
		http.stop(0);
		try (Stream<Path> files = Files.walk(uploads)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		if (running == this)
			running = null;
	}

	/** Registers an action: the path after the base URL, e.g. "login". */
	public void on(String action, Endpoint endpoint) {
		endpoints.put(action, endpoint);
	}

	/** What the network does: the next request of an action fails (the server answers 500); later ones are answered. */
	public void failNext(String action) {
		Endpoint answered = endpoints.get(action);
		on(action, r -> {
			on(action, answered);
			throw new IOException("connection lost");
		});
	}

	private void handle(HttpExchange ex) throws IOException {
		// The path of an absolute request URI too, as a proxy receives it.
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			Endpoint e = endpoints.get(path.substring(1));
			Path file = uploads.resolve(path.substring(Math.min(5, path.length()))).normalize();
			if (path.startsWith("/tfb/") && file.startsWith(uploads) && Files.isRegularFile(file)) {
				out = Files.readAllBytes(file);
				type = URLConnection.guessContentTypeFromName(file.toString());
				if (type == null)
					type = "application/octet-stream";
			} else if (e != null) {
				Request r = new Request(ex);
				String answer;
				synchronized (store) {
					answer = e.answer(r);
				}
				// An image endpoint gives its PNG bytes as ISO-8859-1 text.
				boolean png = answer.startsWith("\u0089PNG");
				out = answer.getBytes(png ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
				if (png)
					type = "image/png";
				if (out.length > 0 && out[0] == '<')
					type = "text/html; charset=utf-8";
			} else {
				status = 404;
				out = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			out = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** UPDATEFILE: stores the signed-in user's file parts. */
	private String upload(Request r) throws Exception {
		if (store.user(r.param("id"), r.param("session")) == null)
			return refuse(101, "请先登录");
		if (r.files.isEmpty())
			return refuse(101, "没有收到文件");
		return ok("上传成功", saveUploads(r));
	}

	/** A file that someone on the other side (a teacher) uploads; gives its relative path. */
	public String keep(String name, byte[] bytes) throws IOException {
		String rel = "upload/" + (++uploadCount) + "/" + name;
		Files.createDirectories(uploads.resolve(rel).getParent());
		Files.write(uploads.resolve(rel), bytes);
		return rel;
	}

	/** Stores every file part; gives {"files": part name -> relative path, "path": the first one}. */
	public JSONObject saveUploads(Request r) throws IOException, JSONException {
		JSONObject files = new JSONObject();
		String first = null;
		for (Map.Entry<String, Request.Part> p : r.files.entrySet()) {
			String name = p.getValue().fileName.replaceAll("[^A-Za-z0-9._-]", "");
			String rel = "upload/" + (++uploadCount) + "/" + (name.isEmpty() || name.startsWith(".") ? "file" + name : name);
			Path f = uploads.resolve(rel);
			Files.createDirectories(f.getParent());
			Files.write(f, p.getValue().bytes);
			files.put(p.getKey(), rel);
			if (first == null)
				first = rel;
		}
		return fields("files", files, "path", first);
	}

	/** A JSON object from name, value pairs (a null value leaves the name out). */
	public static JSONObject fields(Object... pairs) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2)
			o.put((String) pairs[i], pairs[i + 1]);
		return o;
	}

	/** The default reply: {"result":true,"data":{"code":100,"msg":msg,…pairs}}. */
	public static String ok(String msg, Object... pairs) throws JSONException {
		return ok(msg, fields(pairs));
	}

	/** The default reply with the given data object (code and msg are put into it). */
	public static String ok(String msg, JSONObject data) throws JSONException {
		return fields("result", true, "data", data.put("code", 100).put("msg", msg)).toString();
	}

	/** A refusal: {"result":true,"data":{"code":code,"msg":msg}}. */
	public static String refuse(int code, String msg) throws JSONException {
		return fields("result", true, "data", fields("code", code, "msg", msg)).toString();
	}

	/** The form some screens parse: {"result":{"code":code,"msg":msg,…pairs}}. */
	public static String resultForm(int code, String msg, Object... pairs) throws JSONException {
		return fields("result", fields(pairs).put("code", code).put("msg", msg)).toString();
	}

	/** The bare form without result (LoginForOther): {"data":{"code":code,"msg":msg,…pairs}}. */
	public static String bare(int code, String msg, Object... pairs) throws JSONException {
		return fields("data", fields(pairs).put("code", code).put("msg", msg)).toString();
	}
}
