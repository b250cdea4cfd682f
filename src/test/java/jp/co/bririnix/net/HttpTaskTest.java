/*
 * Tests HttpTask against a real HttpServer on a free loopback port, started fresh before each test
 * and stopped after. Its /api handler records the X-Connect-Session header and the raw body, then
 * answers 200 with a fixed JSON body. post builds a task, waits for its background work, then
 * drains the main looper so the HttpHandler callbacks land in completed or failed. The tests cover
 * success, single URL encoding, a 404 and a refused connection.
 */
package jp.co.bririnix.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

	private HttpServer server;
	private String sessionHeader;
	private String requestBody;
	private String completed;
	private String failed;
	/**
	 * Read by post when it builds the task; tests change these two before calling post.
	 */
	private boolean encode = false;
	private String value = "gem_100";

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, read back later through server.getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only /api has a context, so a request to any other path, such as /missing, gets the
		// server's 404.
		server.createContext("/api", ex -> {
			sessionHeader = ex.getRequestHeaders().getFirst("X-Connect-Session");
			requestBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = "{\"respondFlag\":1}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs one POST to url and lets its result reach the handler on the main thread. */
	private void post(String url, String sessionId) throws Exception {
		HttpTask task = new HttpTask(Robolectric.buildActivity(Activity.class).get(), url, new HttpHandler() {
			@Override
			public void onPostCompleted(String resp) {
				completed = resp;
			}

			@Override
			public void onPostFailed(String resp) {
				failed = resp;
			}
		}, encode);
		task.addPostParam("productId", value);
		if (sessionId != null) {
			task.setSessionID(sessionId);
		}
		// get waits for the background part only; the callbacks are posted to the main thread, so
		// without the idle below completed and failed stay null.
		task.execute().get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void postReachesCompletedWithBody() throws Exception {
		post("http://127.0.0.1:" + server.getAddress().getPort() + "/api", "sess-1");
		assertEquals("{\"respondFlag\":1}", completed);
		assertEquals("sess-1", sessionHeader);
		assertEquals("productId=gem_100", requestBody);
	}

	/** With encode on, the value reaches the server encoded once. */
	@Test
	public void encodedParamIsEncodedOnce() throws Exception {
		encode = true;
		value = "金 1&2";
		post("http://127.0.0.1:" + server.getAddress().getPort() + "/api", null);
		// URLEncoder turns the space into + and & into %26, so a value encoded twice would show
		// %2B and %2526 and fail this match.
		assertEquals("productId=" + java.net.URLEncoder.encode(value, "UTF-8"), requestBody);
	}

	@Test
	public void notFoundAndUnreachableReachFailed() throws Exception {
		post("http://127.0.0.1:" + server.getAddress().getPort() + "/missing", null);
		assertEquals("404 Not Found", failed);
		assertNull(completed);

		int closedPort;
		// The socket is closed at the end of the try, so the port is free and nothing listens
		// there when the task connects.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			closedPort = s.getLocalPort();
		}
		// Cleared so this assertion sees only the second call's outcome.
		failed = null;
		post("http://127.0.0.1:" + closedPort + "/api", null);
		assertEquals("IOエラー", failed);
		assertNull(completed);
	}
}
