/*
 * Replacement backend: a stand-in for the app's servers (the station API, the shop API, the news
 * API and the image, stream and version hosts), which can't be had here. A small HTTP server on
 * 127.0.0.1; the JVM's proxy setting (http.proxyHost/http.proxyPort) sends every host the app
 * names to it, so it sees absolute request URIs and answers by path. The APIs that the app reaches
 * over https (station, shop and store APIs) come through the proxy's CONNECT tunnel to an HTTPS
 * server beside it, whose certificate (backend.p12, for those hosts) the JVM is set to trust; that
 * server answers the same way. Its state lives in memory,
 * seeded from seed.json (stubs/backend/data), and every answer is computed from that state.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {

	public interface Route {
		Object handle(Request r) throws Exception;
	}

	/** A request: its path, host and the query and form parameters together. */
	public static class Request {
		public String method, path, host;
		public final Map<String, String> params = new HashMap<>();
		public final List<String> paramOrder = new ArrayList<>();
		public com.sun.net.httpserver.Headers headers;

		public String param(String name) {
			return params.get(name);
		}

		public String param(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	/** A body that is not JSON (images, streams, documents). */
	public static class Raw {
		final byte[] body;
		final String type;
		final int code;
		final Map<String, String> headers = new HashMap<>();

		public Raw(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	public static final Gson GSON = new Gson();
	static final Map<String, Route> ROUTES = new HashMap<>();
	/** The whole state: the seed's top-level arrays and objects, changed by the requests. */
	public static JsonObject state;
	/** Requests seen, newest last, as "path?param=value&..." (tests and counters read it). */
	public static final List<String> LOG = new ArrayList<>();
	private static HttpServer server;
	private static ServerSocket tunnels;

	/** Starts the backend once on a free port and points the JVM's proxy setting at it. */
	public static synchronized int start() throws Exception {
		if (server == null) {
			reset();
			Station.register();
			NewsRoutes.register();
			MediaRoutes.register();
			AccountRoutes.register();
			ShopRoutes.register();
			CartRoutes.register();
			OrderRoutes.register();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Backend::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			startHttps();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
		return port;
	}

	/**
	 * The HTTPS server (same routes) and the proxy port for https: each CONNECT is answered and its
	 * tunnel piped to the HTTPS server. The JVM's https connections trust backend.p12's certificate.
	 */
	private static void startHttps() throws Exception {
		java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
		char[] pass = "backend-tls".toCharArray();
		try (InputStream in = Backend.class.getResourceAsStream("/backend.p12")) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", Backend::serve);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		final int httpsPort = https.getAddress().getPort();
		tunnels = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				final Socket client = tunnels.accept();
				daemon(() -> {
					InputStream in = client.getInputStream();
					// the CONNECT request's head ends with an empty line
					for (int breaks = 0, c; breaks < 4 && (c = in.read()) >= 0; ) {
						breaks = c == '\r' || c == '\n' ? breaks + 1 : 0;
					}
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					final Socket target = new Socket("127.0.0.1", httpsPort);
					daemon(() -> pipe(target.getInputStream(), client.getOutputStream(), client, target));
					pipe(in, target.getOutputStream(), client, target);
				});
			}
		});
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void daemon(final Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception ignored) {
				// a closed tunnel
			}
		}, "backend-tunnel");
		t.setDaemon(true);
		t.start();
	}

	/** Copies until either side closes, then closes both. */
	private static void pipe(InputStream from, OutputStream to, Socket a, Socket b) throws Exception {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = from.read(buf)) >= 0; ) {
				to.write(buf, 0, n);
				to.flush();
			}
		} finally {
			a.close();
			b.close();
		}
	}

	/** The seed files (stubs/backend/data), one a part of the backend; their top-level keys make the state. */
	static final String[] SEEDS = { "seed", "news", "media", "account", "shop", "cart", "orders" };

	/** Drops every change: the state is the seed again. */
	public static synchronized void reset() throws Exception {
		state = new JsonObject();
		for (String seed : SEEDS) {
			try (InputStream in = Backend.class.getResourceAsStream("/" + seed + ".json")) {
				if (in != null) {
					JsonObject part = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
					for (Map.Entry<String, JsonElement> e : part.entrySet()) {
						state.add(e.getKey(), e.getValue());
					}
				}
			}
		}
		synchronized (LOG) {
			LOG.clear();
		}
	}

	static void route(String path, Route route) {
		ROUTES.put(path, route);
	}

	public static JsonArray array(String name) {
		if (!state.has(name)) {
			state.add(name, new JsonArray());
		}
		return state.getAsJsonArray(name);
	}

	/** The next id for a new row of the named array (one more than the largest "id"). */
	static int nextId(String name) {
		int max = 0;
		for (JsonElement e : array(name)) {
			max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
		}
		return max + 1;
	}

	static JsonObject find(String array, String key, String value) {
		for (JsonElement e : array(array)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The station API's envelope: status "000001" on success (Abs/AbsObject.isSuccess()). */
	static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", "000001");
		m.put("msg", "ok");
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	static Map<String, Object> fail(String status, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("msg", msg);
		return m;
	}

	/** One page (1-based) of a list, with the list's size as "total". */
	static Map<String, Object> page(List<?> all, int page, int size, String okStatus) {
		List<Object> part = new ArrayList<>();
		int from = Math.max(0, (page - 1) * size);
		for (int i = from; i < all.size() && i < from + size; i++) {
			part.add(all.get(i));
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", okStatus);
		m.put("msg", "ok");
		m.put("total", String.valueOf(all.size()));
		m.put("data", part);
		return m;
	}

	private static void serve(HttpExchange ex) {
		try {
			Request r = new Request();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			r.host = ex.getRequestHeaders().getFirst("Host");
			r.headers = ex.getRequestHeaders();
			parse(r, ex.getRequestURI().getRawQuery());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				parse(r, body.toString("UTF-8"));
			}
			StringBuilder line = new StringBuilder(r.path);
			for (String k : r.paramOrder) {
				line.append(line.indexOf("?") < 0 ? '?' : '&').append(k).append('=').append(r.params.get(k));
			}
			synchronized (LOG) {
				LOG.add(line.toString());
			}
			Route route = r.param("r") == null ? null : ROUTES.get(r.path + "?r=" + r.param("r"));
			if (route == null) {
				route = ROUTES.get(r.path);
			}
			if (route == null) {
				route = Station.fallback(r);
			}
			Object out;
			if (route == null) {
				out = new Raw(404, "application/json", GSON.toJson(fail("404", "no such path")).getBytes(StandardCharsets.UTF_8));
			} else {
				synchronized (Backend.class) {
					out = route.handle(r);
				}
			}
			Raw raw = out instanceof Raw ? (Raw) out
					: new Raw(200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", raw.type);
			for (Map.Entry<String, String> h : raw.headers.entrySet()) {
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			ex.sendResponseHeaders(raw.code, raw.body.length == 0 ? -1 : raw.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(raw.body);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				byte[] b = GSON.toJson(fail("500", String.valueOf(t))).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(500, b.length);
				ex.getResponseBody().write(b);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void parse(Request r, String query) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!r.params.containsKey(k)) {
				r.paramOrder.add(k);
			}
			r.params.put(k, v);
		}
	}
}
