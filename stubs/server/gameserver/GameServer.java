/*
 * Stand-in for the game's server: a small HTTP server on 127.0.0.1 for the login and pay URLs that
 * Lua hands the app. It answers {"ret":"..."} from the posted form:
 *   /login  "0" when account and token are given, "111" otherwise;
 *   /pay    "0" for a new ordernumber, "151" for one seen before, "111" when a field is missing.
 * Start it with: java stubs/server/gameserver/GameServer.java [port]   (default 8080)
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GameServer {
	private static final String[] PAY_FIELDS = { "account", "roleId", "serverId", "ordernumber", "payitemid",
			"datasignature", "purchasedata", "platform_ordernumber" };
	private final HttpServer server;
	private final Set<String> orders = new HashSet<>();

	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/login", ex -> answer(ex, has(form(ex), "account", "token") ? "0" : "111"));
		server.createContext("/pay", ex -> answer(ex, pay(form(ex))));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String pay(Map<String, String> form) {
		if (!has(form, PAY_FIELDS)) {
			return "111";
		}
		return orders.add(form.get("ordernumber")) ? "0" : "151";
	}

	private static boolean has(Map<String, String> form, String... fields) {
		for (String field : fields) {
			String value = form.get(field);
			if (value == null || value.trim().isEmpty() || value.equals("null")) {
				return false;
			}
		}
		return true;
	}

	/** The app posts key=value pairs joined by "&", values as it has them. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("game server: " + ex.getRequestURI() + " <- " + body);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return form;
	}

	private static void answer(HttpExchange ex, String ret) throws IOException {
		byte[] reply = ("{\"ret\":\"" + ret + "\"}").getBytes(StandardCharsets.UTF_8);
		System.out.println("game server: " + ex.getRequestURI() + " -> ret " + ret);
		ex.sendResponseHeaders(200, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	public static void main(String[] args) throws IOException {
		GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("game server stand-in on http://127.0.0.1:" + s.port() + "/login and /pay");
	}
}
