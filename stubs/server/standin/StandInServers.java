/*
 * Stand-in: the servers the app and the referral SDK talk to, run in this JVM on 127.0.0.1 -
 * HTTPS on port 443 and HTTP on port 80 - for the host names in stubs/hosts. Requests are routed
 * by path: /webservices/ to the app's backend, /AVService.svc/ to the referral service, /uas/ and
 * /v1/ to LinkedIn. The TLS key is target/stubs.jks, made by keytool at build time.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

	private static boolean sStarted;
	public static final BackendService BACKEND = new BackendService();
	public static final ReferralService REFERRAL = new ReferralService();
	public static final LinkedInService LINKEDIN = new LinkedInService();

	/** Starts both listeners once per JVM; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (sStarted)
			return;
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		for (HttpServer server : new HttpServer[] { https, http }) {
			server.createContext("/webservices/", handler(BACKEND));
			server.createContext("/AVService.svc/", handler(REFERRAL));
			server.createContext("/uas/", handler(LINKEDIN));
			server.createContext("/v1/", handler(LINKEDIN));
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
		}
		sStarted = true;
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** A file under stubs/data. */
	public static File dataFile(String name) {
		return new File(System.getProperty("stubs.dir", "stubs"), "data/" + name);
	}

	public static String readData(String name) {
		try {
			return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in data " + name, e);
		}
	}

	/**
	 * One service: answers a request with a JSON text (or with the request's replyBytes), or with
	 * null for an unknown path (404).
	 */
	public interface Service {
		String answer(Request request) throws Exception;
	}

	private static HttpHandler handler(final Service service) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					Request request = new Request(exchange);
					String reply = service.answer(request);
					byte[] body = request.replyBytes != null ? request.replyBytes
							: (reply != null ? reply : "not found").getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", reply != null || request.replyBytes != null
							? request.replyType : "text/plain");
					exchange.sendResponseHeaders(reply != null || request.replyBytes != null ? request.replyStatus
							: 404, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					try {
						exchange.sendResponseHeaders(500, -1);
					} catch (Exception ignored) {
					}
				} finally {
					exchange.close();
				}
			}
		};
	}

	/** A request with its fields: a JSON body, a url-encoded form, or a multipart form with files. */
	public static final class Request {
		public final String host;
		public final String path;
		public final String body;
		public final Map<String, String> fields = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** How the service answers, when not with JSON text and status 200. */
		public int replyStatus = 200;
		public String replyType = "application/json; charset=utf-8";
		public byte[] replyBytes;

		Request(HttpExchange exchange) throws Exception {
			String hostHeader = exchange.getRequestHeaders().getFirst("Host");
			host = hostHeader != null ? hostHeader.replaceAll(":\\d+$", "") : "";
			path = exchange.getRequestURI().getPath();
			parseForm(exchange.getRequestURI().getRawQuery());
			byte[] raw = readAll(exchange.getRequestBody());
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
				body = fields.containsKey("json") ? fields.get("json") : "";
			} else {
				body = new String(raw, StandardCharsets.UTF_8);
				if (type.startsWith("application/x-www-form-urlencoded"))
					parseForm(body);
			}
		}

		private void parseForm(String form) throws Exception {
			if (form == null)
				return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		/** The JSON object a client sent: the body itself, or the "json" form field. */
		public org.json.JSONObject json() throws Exception {
			String text = fields.containsKey("json") ? fields.get("json") : body;
			return new org.json.JSONObject(text.trim().isEmpty() ? "{}" : text);
		}

		private void parseMultipart(byte[] raw, String boundary) {
			String text = new String(raw, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0)
					continue;
				String head = part.substring(0, split);
				String content = part.substring(split + 4);
				if (content.endsWith("\r\n"))
					content = content.substring(0, content.length() - 2);
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!name.find())
					continue;
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=\""))
					files.put(name.group(1), bytes);
				else
					fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
