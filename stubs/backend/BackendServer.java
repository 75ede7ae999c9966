/*
 * Stand-in for the app's backend at media-host.example (the real one can't be had here): an HTTPS
 * server that keeps its accounts in memory and answers the two calls the app makes,
 * api/v1/auth/register.aspx and api/v1/person/invite.aspx, plus a 200 at "/".
 * Start: java -cp target/classes backend.BackendServer [port] [keystore.p12] [password]
 * (the build makes target/backend.p12; /etc/hosts points media-host.example at 127.0.0.1).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
	/** e-mail to session id of every registered account */
	private final Map<String, String> _accounts = new ConcurrentHashMap<String, String>();
	private final HttpsServer _server;

	public BackendServer(int port, String keystore, String password) throws Exception {
		final KeyStore kKeys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			kKeys.load(in, password.toCharArray());
		}
		final KeyManagerFactory kFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kFactory.init(kKeys, password.toCharArray());
		final SSLContext kTls = SSLContext.getInstance("TLS");
		kTls.init(kFactory.getKeyManagers(), null, null);
		_server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.setHttpsConfigurator(new HttpsConfigurator(kTls));
		_server.createContext("/", exchange -> answer(exchange,
			"/".equals(exchange.getRequestURI().getPath()) ? 200 : 404, "{}"));
		_server.createContext("/api/v1/auth/register.aspx", exchange -> post(exchange, this::register));
		_server.createContext("/api/v1/person/invite.aspx", exchange -> post(exchange, BackendServer::invite));
		_server.start();
	}

	public void stop() {
		_server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 443,
			args.length > 1 ? args[1] : "target/backend.p12", args.length > 2 ? args[2] : "changeit");
	}

	private interface Call {
		String run(Map<String, String> form);
	}

	private static void post(HttpExchange exchange, Call call) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, "{}");
			return;
		}
		final Map<String, String> kForm = new HashMap<String, String>();
		final String kBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : kBody.split("&")) {
			final int kAt = pair.indexOf('=');
			if (kAt > 0) {
				kForm.put(URLDecoder.decode(pair.substring(0, kAt), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(kAt + 1), StandardCharsets.UTF_8));
			}
		}
		answer(exchange, 200, call.run(kForm));
	}

	private static void answer(HttpExchange exchange, int code, String json) throws IOException {
		final byte[] kBody = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, kBody.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(kBody);
		}
	}

	private static String refuse(int status, String message) {
		return "{\"status\":" + status + ",\"message\":\"" + message + "\"}";
	}

	/** A string field of the userinfo JSON object; "" when it is missing. */
	private static String field(String json, String name) {
		final Matcher kMatch = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
			.matcher(json == null ? "" : json);
		return kMatch.find() ? kMatch.group(1) : "";
	}

	private String register(Map<String, String> form) {
		final String kType = form.getOrDefault("account_type", "");
		final String kInfo = form.get("userinfo");
		final String kEmail = field(kInfo, "email");
		if ("1".equals(kType)) {
			if (field(kInfo, "userName").isEmpty() || kEmail.isEmpty() || field(kInfo, "password").isEmpty()) {
				return refuse(1, "Name, e-mail and password are required.");
			}
		} else if ("3".equals(kType)) {
			if (form.getOrDefault("access_token", "").isEmpty()) return refuse(2, "A sign-in token is required.");
		} else {
			return refuse(4, "Unknown account type.");
		}
		final String kSession = UUID.randomUUID().toString();
		if (_accounts.putIfAbsent(kEmail, kSession) != null) return refuse(3, "This e-mail is already registered.");
		return "{\"status\":0,\"content\":{\"session_id\":\"" + kSession + "\"}}";
	}

	private static String invite(Map<String, String> form) {
		if (form.getOrDefault("phones", "").isEmpty() && form.getOrDefault("email", "").isEmpty()) {
			return refuse(1, "A phone number or an e-mail is required.");
		}
		return "{\"status\":0,\"content\":{}}";
	}
}
