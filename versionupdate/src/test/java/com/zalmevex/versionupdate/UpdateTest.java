/*
 * Runs Update.update under Robolectric against a local HTTP server, with the installed versionCode
 * forced to 5. Only a higher server code should return true and set downUrl; an equal code, a
 * lower code or a stopped server should return false.
 */
package com.zalmevex.versionupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private HttpServer server;
	private String reply;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Fixes the installed package's versionCode at 5, the baseline that every server reply in
		// these tests is compared against.
		Shadows.shadowOf(context.getPackageManager())
				.getInternalMutablePackageInfo(context.getPackageName()).versionCode = 5;
		// Port 0 lets the system pick a free port, which url() reads back from the running server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request gets status 200 with whatever text the current test last stored in reply,
		// so each test must set reply before it calls update.
		server.createContext("/app!update", exchange -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/app!update";
	}

	@Test
	public void newerVersionOnServerOffersItsDownload() {
		reply = "{\"versionCode\":\"6\",\"downUrl\":\"http://127.0.0.1/zksf.apk\"}";
		Update update = new Update();
		assertTrue(update.update(context, url()));
		assertEquals("http://127.0.0.1/zksf.apk", update.downUrl);
	}

	@Test
	public void sameOrOlderVersionIsNoUpdate() {
		reply = "{\"versionCode\":\"5\",\"downUrl\":\"http://127.0.0.1/zksf.apk\"}";
		Update update = new Update();
		assertFalse(update.update(context, url()));
		assertEquals("", update.downUrl);
		// A fresh Update is used, so the lower code 4 is checked with no webCode or downUrl left
		// over from the earlier call.
		reply = "{\"versionCode\":\"4\",\"downUrl\":\"http://127.0.0.1/zksf.apk\"}";
		assertFalse(new Update().update(context, url()));
	}

	@Test
	public void unreachableServerIsNoUpdate() {
		// The URL is built while the server is still running, because url() needs its port; after
		// the stop the post fails and update must return false.
		String url = url();
		server.stop(0);
		assertFalse(new Update().update(context, url));
	}
}
