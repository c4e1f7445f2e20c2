// Stand-in for the campus servers: the one writer of the map record stream (laid out as BinaryDataUtil.readData reads it),
// used by the map data call and by the generator of the app's datab asset.
package com.zalmevex.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes records as BinaryDataUtil.readData parses them: a 12-byte header (type, body length,
 * sum of the body's unsigned bytes) and the body (id, four colours, width, height, version,
 * point count in doubles, the doubles, name and other as length-prefixed strings, -1 for none).
 * All numbers big-endian. Every record after the version record carries the data's version, which
 * BinaryDataUtil saves from the last record it parsed.
 */
final class MapRecords {
	static final int POLYGON = 0, ROAD = 1, MODEL = 2, POINT = 3, VERSION = 5;

	private final DataOutputStream out;
	private final Charset charset;
	private long dataVersion;

	MapRecords(OutputStream out, Charset charset) {
		this.out = new DataOutputStream(out);
		this.charset = charset;
	}

	void version(long version) throws IOException {
		dataVersion = version;
		record(VERSION, 0, 0, 0, 0, 0, 0, 0, version, new double[0], null, null);
	}

	void polygon(int id, String name, double[] points, int color1, int color2, int borderColor1,
			int borderColor2, String other) throws IOException {
		record(POLYGON, id, color1, color2, borderColor1, borderColor2, 0, 0, dataVersion, points, name, other);
	}

	void road(int id, String name, double[] points, int color1, float width, String other) throws IOException {
		record(ROAD, id, color1, 0, 0, 0, width, 0, dataVersion, points, name, other);
	}

	void model(int id, String name, double[] points, int color1, int borderColor1, float height, String other)
			throws IOException {
		record(MODEL, id, color1, 0, borderColor1, 0, 0, height, dataVersion, points, name, other);
	}

	void point(int id, String name, double x, double y, String other) throws IOException {
		record(POINT, id, 0, 0, 0, 0, 0, 0, dataVersion, new double[] { x, y }, name, other);
	}

	void record(int type, int id, int color1, int color2, int borderColor1, int borderColor2, float width,
			float height, long version, double[] points, String name, String other) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bytes);
		body.writeInt(id);
		body.writeInt(color1);
		body.writeInt(color2);
		body.writeInt(borderColor1);
		body.writeInt(borderColor2);
		body.writeFloat(width);
		body.writeFloat(height);
		body.writeLong(version);
		body.writeInt(points.length);
		for (double d : points) {
			body.writeDouble(d);
		}
		writeString(body, name);
		writeString(body, other);
		body.flush();
		byte[] b = bytes.toByteArray();
		int check = 0;
		for (byte x : b) {
			check += x & 0xFF;
		}
		out.writeInt(type);
		out.writeInt(b.length);
		out.writeInt(check);
		out.write(b);
	}

	void flush() throws IOException {
		out.flush();
	}

	private void writeString(DataOutputStream body, String s) throws IOException {
		if (s == null) {
			body.writeInt(-1);
			return;
		}
		byte[] b = s.getBytes(charset);
		body.writeInt(b.length);
		body.write(b);
	}
}
