// Stand-in for the web server that the app signs in to: a small JDK HttpServer on 127.0.0.1 that
// does what the app calls. Sign-in for known accounts (302 with the role's session cookie, 401 for
// a wrong password, 429 after repeated failures), sign-out, push-token registration for a valid
// session, the update feed with an APK of bytes it makes, and an image for the brand logo.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class WebServer implements AutoCloseable {
	/** Failed sign-ins in a row after which an account gets 429. */
	public static final int MAX_FAILURES = 3;

	public final HttpServer http;
	/** "role:username" to password. */
	public final Map<String, String> accounts = new ConcurrentHashMap<>();
	public final Map<String, Integer> failures = new ConcurrentHashMap<>();
	/** Session cookie value to role. */
	public final Map<String, String> sessions = new ConcurrentHashMap<>();
	public final Set<String> pushTokens = ConcurrentHashMap.newKeySet();
	/** "METHOD path" of every request, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	public volatile String updateVersion = "1.1.4";
	public volatile byte[] apk = ("APK of the stand-in server " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
	/** The feed's hash; null gives the SHA-256 of the APK. */
	public volatile String feedSha256;

	private WebServer(HttpServer http) {
		this.http = http;
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on a free port of 127.0.0.1 with the accounts customer "alice" and admin "root", password "secret". */
	public static WebServer start() throws IOException {
		WebServer server = new WebServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		server.accounts.put("customer:alice", "secret");
		server.accounts.put("admin:root", "secret");
		return server;
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@Override
	public void close() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		requests.add(method + " " + path);
		boolean admin = path.startsWith("/admin/");
		String role = admin ? "admin" : "customer";
		String local = admin ? path.substring("/admin".length()) : path;
		try {
			if (method.equals("POST") && local.equals("/login")) {
				login(exchange, role);
			} else if (local.equals("/logout")) {
				String session = session(exchange, role);
				if (session != null) {
					sessions.remove(session);
				}
				exchange.getResponseHeaders().add("Location", admin ? "/admin/login" : "/login");
				send(exchange, 302, new byte[0]);
			} else if (method.equals("POST") && local.equals("/app/push")) {
				push(exchange, role);
			} else if (path.equals("/app/version.json")) {
				String hash = feedSha256 != null ? feedSha256 : sha256(apk);
				send(exchange, 200, ("{\"version\":\"" + updateVersion + "\",\"url\":\"" + base() + "/app/samm.apk\",\"sha256\":\""
						+ hash + "\"}").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/app/samm.apk")) {
				send(exchange, 200, apk);
			} else if (path.equals("/brand/logo.png")) {
				// The logo is for signed-in users, as the page that names it.
				boolean signedIn = session(exchange, "customer") != null || session(exchange, "admin") != null;
				send(exchange, signedIn ? 200 : 401, signedIn ? logo() : new byte[0]);
			} else {
				send(exchange, 404, new byte[0]);
			}
		} catch (Exception e) {
			send(exchange, 500, new byte[0]);
		}
	}

	private void login(HttpExchange exchange, String role) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String account = role + ":" + form.getOrDefault("username", "");
		int failed = failures.getOrDefault(account, 0);
		if (failed >= MAX_FAILURES) {
			send(exchange, 429, new byte[0]);
			return;
		}
		if (!form.getOrDefault("password", "").equals(accounts.get(account))) {
			failures.put(account, failed + 1);
			send(exchange, 401, new byte[0]);
			return;
		}
		failures.remove(account);
		String id = UUID.randomUUID().toString();
		sessions.put(id, role);
		exchange.getResponseHeaders().add("Set-Cookie", role + "_session=" + id + "; Path=/; HttpOnly");
		exchange.getResponseHeaders().add("Location", role.equals("admin") ? "/admin/" : "/info");
		send(exchange, 302, new byte[0]);
	}

	private void push(HttpExchange exchange, String role) throws IOException {
		if (session(exchange, role) == null) {
			send(exchange, 401, new byte[0]);
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher token = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
		if (!token.find()) {
			send(exchange, 400, new byte[0]);
			return;
		}
		if (body.matches("(?s).*\"remove\"\\s*:\\s*true.*")) {
			pushTokens.remove(token.group(1));
		} else {
			pushTokens.add(token.group(1));
		}
		send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
	}

	/** The request's session for the role, when the server knows it; else null. */
	private String session(HttpExchange exchange, String role) {
		String prefix = role + "_session=";
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				String c = cookie.trim();
				if (c.startsWith(prefix) && role.equals(sessions.get(c.substring(prefix.length())))) {
					return c.substring(prefix.length());
				}
			}
		}
		return null;
	}

	private static byte[] logo() throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x00897B));
		g.fillOval(0, 0, 32, 32);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static String sha256(byte[] bytes) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
