/*
 * Stand-in for the game server's payment API (the server is not rebuilt), for tests and the
 * example: a small HTTP server on loopback (127.0.0.1, a free port) answering the calls of
 * jp.co.bririnix.ea.EaTransactionManager with the JSON that BillingManager reads.
 *   POST /api/payment/nonce        productId, target; header X-Connect-Session
 *        -> {"respondFlag":"1","paymentId":"<fresh id>"}  ("0" without a session)
 *   POST /api/payment/transaction  purchaseData, signature, target; header X-Connect-Session
 *   POST /api/payment/restore      the same
 *        -> {"respondFlag":"1"} once for a purchase whose developerPayload is a paymentId issued
 *           to that session and not yet accepted, else {"respondFlag":"0"}
 * The app reaches it through SystemInfo.SetDebugDomain("127.0.0.1:" + server.port).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GameServer implements HttpHandler {

	public final int port;
	private final HttpServer server;
	/** paymentId -> the session it was issued to, until a transaction or restore accepts it */
	private final Map<String, String> issued = new ConcurrentHashMap<String, String>();

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/payment/", this);
		server.start();
		port = server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String session = exchange.getRequestHeaders().getFirst("X-Connect-Session");
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String flag = "0";
		String paymentId = null;
		if (path.equals("/api/payment/nonce")) {
			if (session != null) {
				paymentId = UUID.randomUUID().toString();
				issued.put(paymentId, session);
				flag = "1";
			}
		} else if (path.equals("/api/payment/transaction") || path.equals("/api/payment/restore")) {
			String payload = null;
			try {
				payload = new JSONObject(params.get("purchaseData")).getString("developerPayload");
			} catch (Exception e) {
				// 読めない purchaseData は受け付けない
			}
			if (session != null && payload != null && issued.remove(payload, session)) {
				flag = "1";
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String reply = "{\"respondFlag\":\"" + flag + "\"" + (paymentId != null ? ",\"paymentId\":\"" + paymentId + "\"" : "") + "}";
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
