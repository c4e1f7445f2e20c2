/*
 * Writes typed records in the byte layout that BinaryDataUtil.readData reads, serves them from a
 * local HttpServer in 333-byte writes, and checks that asyncGetData passes every field of each
 * record to an OnBinaryDataRecvAdapter. setUp builds the stream and starts the server, fetch runs
 * one download and waits for onRecvEnd, and Recorder turns each callback into a string. A second
 * fetch after the first checks that a stream whose version was read before produces no callbacks.
 */
package com.zalmevex.mapview.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.zalmevex.mapview.adapter.OnBinaryDataRecvAdapter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinaryDataUtilTest {
	private HttpServer server;
	private byte[] stream;
	/**
	 * 300 doubles take 2400 bytes alone, so the polygon record spans several of the server's
	 * 333-byte writes.
	 */
	private final double[] bigPolygon = new double[300];

	/** One record as BinaryDataUtil.readData reads it. */
	private static void record(DataOutputStream out, int type, int id, int[] colors, float width, float height,
			long version, double[] points, String name, String other) throws IOException {
		// The body is built apart first because the header carries its length and checksum ahead
		// of it.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		b.writeInt(id);
		for (int c : colors) {
			b.writeInt(c);
		}
		b.writeFloat(width);
		b.writeFloat(height);
		b.writeLong(version);
		b.writeInt(points.length);
		for (double d : points) {
			b.writeDouble(d);
		}
		for (String s : new String[] { name, other }) {
			// A null string is written as length -1 with no bytes; others as their GBK byte count
			// and bytes.
			if (s == null) {
				b.writeInt(-1);
			} else {
				byte[] bs = s.getBytes("GBK");
				b.writeInt(bs.length);
				b.write(bs);
			}
		}
		byte[] bytes = body.toByteArray();
		// The checksum adds each byte as unsigned: bytes 0x01 and 0xFF add 1 + 255 = 256, not 1 -
		// 1 = 0.
		int check = 0;
		for (byte x : bytes) {
			check += x & 0xff;
		}
		// Header order is type, body length, checksum, then the body.
		out.writeInt(type);
		out.writeInt(bytes.length);
		out.writeInt(check);
		out.write(bytes);
	}

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < bigPolygon.length; i++) {
			bigPolygon[i] = 114 + i * 0.001;
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(all);
		int[] none = { 0, 0, 0, 0 };
		// The first record, with no points or strings, yields only the "version 7" event in the
		// expected output.
		record(out, 5, 0, none, 0, 0, 7, new double[0], null, null);
		// The four colours reach onPolygonRecv as color1, color2, borderColor1 and borderColor2 in
		// this order.
		record(out, 0, 11, new int[] { 0xff102030, 0x80405060, 0xff708090, 0x01020304 }, 0, 0, 7, bigPolygon,
				"教学楼", "{\"id\":\"building\"}");
		record(out, 1, 12, new int[] { 0xffff0000, 0, 0, 0 }, 6.5f, 0, 7, new double[] { 1, 2, 3, 4 }, "路", null);
		// The expected output shows this record's third colour arriving as borderColor1 and its
		// height as 20.4.
		record(out, 2, 13, new int[] { 0xff00ff00, 0, 0xff0000ff, 0 }, 0, 20.4f, 7, new double[] { 5, 6, 7, 8, 9, 10 },
				null, "m");
		// The four doubles split into start (1.5, 2.5) and end (3.5, 4.5), read back as start[1]
		// and end[0].
		record(out, 4, 14, none, 0, 0, 7, new double[] { 1.5, 2.5, 3.5, 4.5 }, null, "stairs");
		stream = all.toByteArray();

		// Port 0 lets the system pick a free port, which fetch reads back from getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data", exchange -> {
			// Response length 0 sends the body chunked, so it ends only when the body stream is
			// closed.
			exchange.sendResponseHeaders(200, 0);
			// odd pieces, so records and headers straddle the reader's chunks
			try (OutputStream os = exchange.getResponseBody()) {
				for (int i = 0; i < stream.length; i += 333) {
					os.write(stream, i, Math.min(333, stream.length - i));
					os.flush();
				}
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Records every callback as one line of text in arrival order; end is released by onRecvEnd,
	 * which fetch waits on.
	 */
	class Recorder extends OnBinaryDataRecvAdapter {
		final List<String> events = new ArrayList<String>();
		final CountDownLatch end = new CountDownLatch(1);
		double[] polygonPoints;

		@Override
		public void onRecvVersion(long version) {
			events.add("version " + version);
		}

		@Override
		public void onPolygonRecv(int id, String name, double[] points, String other, int color1, int color2,
				int borderColor1, int borderColor2) {
			// Kept so the whole point array can be compared, since the event string names no
			// points.
			polygonPoints = points;
			events.add("polygon " + id + " " + name + " " + other + " " + Integer.toHexString(color1) + " "
					+ Integer.toHexString(color2) + " " + Integer.toHexString(borderColor1) + " "
					+ Integer.toHexString(borderColor2));
		}

		@Override
		public void onRoadRecv(int id, String name, double[] points, String other, int color1, float width) {
			events.add("road " + id + " " + name + " " + other + " " + points.length + " "
					+ Integer.toHexString(color1) + " " + width);
		}

		@Override
		public void onModelRecv(int id, String name, double[] points, String other, int color1, int borderColor1,
				float height) {
			events.add("model " + id + " " + name + " " + other + " " + points[5] + " " + Integer.toHexString(color1)
					+ " " + Integer.toHexString(borderColor1) + " " + height);
		}

		@Override
		public void onGuidRoadRecv(int id, String other, double[] start, double[] end) {
			events.add("guide " + id + " " + other + " " + start[1] + " " + end[0]);
		}

		@Override
		public void onRecvEnd() {
			end.countDown();
		}
	}

	private Recorder fetch(boolean onlyNewVersion) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BinaryDataUtil util = new BinaryDataUtil("test", context);
		// With this set to true, the second fetch of the same stream yields no events.
		util.setReadModel(onlyNewVersion);
		util.setRecvAsync(true);
		Recorder r = new Recorder();
		util.asyncGetData("http://127.0.0.1:" + server.getAddress().getPort() + "/data", r);
		// Fails rather than hangs if onRecvEnd is never called within ten seconds.
		assertTrue(r.end.await(10, TimeUnit.SECONDS));
		return r;
	}

	@Test
	public void recordsSplitAcrossChunksReachTheListenerAndAnUnchangedVersionStops() throws Exception {
		// More than 2400 bytes means at least eight writes of 333 bytes, so records cross write
		// boundaries.
		assertTrue(stream.length > 2400);
		Recorder first = fetch(true);
		assertEquals("[version 7, polygon 11 教学楼 {\"id\":\"building\"} ff102030 80405060 ff708090 1020304, "
				+ "road 12 路 null 4 ffff0000 6.5, model 13 null m 10.0 ff00ff00 ff0000ff 20.4, "
				+ "guide 14 stairs 2.5 3.5]", first.events.toString());
		assertArrayEquals(bigPolygon, first.polygonPoints, 0);

		// the saved version is 7, so the same stream stops at its version record
		Recorder second = fetch(true);
		// Even the version event is absent, yet fetch still saw onRecvEnd, since it asserted the
		// latch.
		assertEquals("[]", second.events.toString());
	}
}
