/*
 * Stand-in for the app's backend server (the real one cannot be had): a small HTTP server
 * on the JDK's com.sun.net.httpserver, state in memory. It serves the ".do" paths and the
 * legacy gateway that picks its work by the "method" parameter. Each area of the app
 * registers its own paths and methods (see the register calls in the constructor).
 * Run by itself: java -cp ... stub.backend.Backend [port]
 */
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend {

	public interface Handler {
		/** The reply body: JSON, or a page when it starts with "<". */
		String handle(Request req) throws Exception;
	}

	public static class Request {
		public String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** A binary reply (a file) that the handler sets; sent instead of its text. */
		public byte[] raw;

		public String get(String name) {
			return params.get(name);
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (Exception e) {
				return def;
			}
		}
	}

	private static Backend running;

	private final Map<String, Handler> paths = new HashMap<String, Handler>();
	private final Map<String, Handler> methods = new HashMap<String, Handler>();
	private HttpServer server;

	public Backend() {
		StartApi.register(this);
		AnalyticsApi.register(this);
		CustomerApi.register(this);
		ImApi.register(this);
		WebApi.register(this);
		UserApi.register(this);
	}

	public void path(String path, Handler h) {
		paths.put(path, h);
	}

	public void method(String method, Handler h) {
		methods.put(method, h);
	}

	/** Starts the stand-in once per process on the given port (0 takes a free one). */
	public static synchronized Backend start(int port) throws IOException {
		if (running == null) {
			final Backend b = new Backend();
			b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			b.server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					b.serve(ex);
				}
			});
			b.server.start();
			running = b;
		}
		return running;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The stand-in's own address, before its paths. */
	public String base() {
		return "http://127.0.0.1:" + port();
	}

	private void serve(HttpExchange ex) throws IOException {
		Request req = new Request();
		req.path = ex.getRequestURI().getPath();
		parseQuery(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], req);
		} else if (body.length > 0) {
			parseQuery(new String(body, "UTF-8"), req.params);
		}
		Handler h = paths.get(req.path);
		int slash = req.path.lastIndexOf('/');
		if (h == null && slash > 0 && (h = paths.get(req.path.substring(0, slash))) != null) {// <path>/<id>: a kept file
			req.params.put("id", req.path.substring(slash + 1));
		}
		if (h == null && req.get("method") != null) {
			h = methods.get(req.get("method"));
		}
		int code = 200;
		String out;
		if (h == null) {
			code = 404;
			out = StartApi.result(404, "not found", null);
		} else {
			try {
				out = h.handle(req);
			} catch (Exception e) {
				code = 500;
				out = StartApi.result(500, String.valueOf(e), null);
			}
		}
		byte[] bytes = req.raw != null ? req.raw : out.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", req.raw != null ? "application/octet-stream" : (out.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static void parseQuery(String q, Map<String, String> into) throws IOException {
		if (q == null || q.length() == 0) {
			return;
		}
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request req) throws IOException {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			int n = headers.indexOf("name=\"");
			if (n < 0) {
				continue;
			}
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			if (headers.contains("filename=")) {
				req.files.put(name, value.getBytes("ISO-8859-1"));
			} else {
				req.params.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("backend stand-in on " + b.base());
	}
}
