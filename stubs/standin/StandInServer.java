/*
 * Stand-in server (not part of the app): one in-process HTTP and HTTPS server that plays every outside
 * host the app and the map engine reach. The hosts file stubs/hosts (given to the JVM as
 * -Djdk.net.hosts.file) maps those hosts to this machine; requests are routed by their Host header to
 * the handler registered for that host, which does the work on the sample data under stubs/data.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

	private static final Map<String, HttpHandler> HOSTS = new HashMap<>();
	private static boolean sStarted;

	static {
		// one line per stand-in host (or host and path prefix)
		route("content.example/android/v2_0/deals", new DealsHandler());
		route("content.example", new ContentHostHandler());
		route("smartmaps.torreria.com/iphone/v2_0/touchstream", new TouchstreamHandler());
		route("services.example", new ServicesHandler());
		route("graph.facebook.com", new FeedHandler());
		route("localhost", new VenueCmsHandler());
		route("api2.silverpop.com", new SilverpopHandler());
		route("game.example", new PlayADayGameHandler());
		route("api.example", new PlayADayGameHandler());
		route("redeem.example", new RedeemHandler());
	}

	/** Registers a handler for a host, or for "host/path-prefix" (the longest registered prefix wins). */
	private static void route(String hostAndPrefix, HttpHandler handler) {
		HOSTS.put(hostAndPrefix, handler);
	}

	private StandInServer() {
	}

	/** Starts the server once per JVM on ports 80 and 443 of -Dstandin.address (default 127.0.0.1). */
	public static synchronized void start() throws Exception {
		if (sStarted) {
			return;
		}
		String address = System.getProperty("standin.address", "127.0.0.1");
		HttpHandler router = StandInServer::route;
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
			http.createContext("/", router);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", router);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		} catch (BindException alreadyUp) {
			// started by another class loader of this JVM (a test sandbox): it serves the same hosts
		}
		sStarted = true;
	}

	private static SSLContext sslContext() throws Exception {
		String store = System.getProperty("javax.net.ssl.trustStore", "target/standin.jks");
		char[] password = "standin".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void route(HttpExchange exchange) throws IOException {
		try {
			String host = host(exchange);
			String key = host + exchange.getRequestURI().getPath();
			HttpHandler handler = null;
			while (handler == null && !key.isEmpty()) {
				handler = HOSTS.get(key);
				key = key.contains("/") ? key.substring(0, key.lastIndexOf('/')) : "";
			}
			if (handler == null) {
				send(exchange, 404, "text/plain", "no stand-in for host " + host);
			} else {
				handler.handle(exchange);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** Sends a whole reply. */
	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	/** The request body as UTF-8 text. */
	public static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Decoded name=value pairs of a query string or form body (null gives none). */
	public static Map<String, String> params(String encoded) {
		Map<String, String> params = new LinkedHashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	public static Map<String, String> query(HttpExchange exchange) {
		return params(exchange.getRequestURI().getRawQuery());
	}

	/** The host a request names: its Host header without the port, in lower case. */
	public static String host(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
	}

	/** The stand-ins' day (of a play, of yesterday's winner): -Dstandin.today (yyyy-mm-dd) when set, else the system's. */
	public static LocalDate today() {
		String day = System.getProperty("standin.today");
		return day == null ? LocalDate.now() : LocalDate.parse(day);
	}

	/** A sample data file or folder under stubs/data. */
	public static Path path(String name) {
		return Paths.get(System.getProperty("standin.data", "stubs/data"), name);
	}

	/** A sample data file under stubs/data. */
	public static byte[] data(String name) throws IOException {
		return Files.readAllBytes(path(name));
	}

	/** A sample data file under stubs/data, parsed as JSON. */
	public static JsonElement json(String name) throws IOException {
		return JsonParser.parseString(new String(data(name), StandardCharsets.UTF_8));
	}
}
