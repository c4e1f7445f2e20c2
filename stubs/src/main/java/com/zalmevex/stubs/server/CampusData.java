// Stand-in for the campus servers: their data (campus-data.json) and the answers computed from it.
// Its main writes the app's bundled assets datab and group.txt from the same data.
package com.zalmevex.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CampusData {
	private static final double M_PER_DEG_LAT = 110540, M_PER_DEG_LON = 111320 * Math.cos(Math.toRadians(33.637));

	final JSONObject root;
	private final Map<String, JSONObject> students = new LinkedHashMap<>();
	private final Map<String, Dorm> dorms = new LinkedHashMap<>();
	/** Every bed, by its key areaname + buildname + room + bed number (上/下 removed). */
	private final Map<String, Bed> beds = new LinkedHashMap<>();
	private final Map<String, double[]> nodes = new LinkedHashMap<>();
	private final Map<String, Map<String, Double>> edges = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private final File feedbackFile;
	private int changes;

	static final class Dorm {
		String id, name, area, areaId;
		double[] rect;
		int floors, roomsPerFloor;
	}

	static final class Bed {
		Dorm dorm;
		String room, name, no, occupant;
		double[] ring;
	}

	CampusData(File feedbackFile) throws IOException, JSONException {
		this.feedbackFile = feedbackFile;
		try (InputStream in = CampusData.class.getResourceAsStream("campus-data.json")) {
			root = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONArray a = root.getJSONArray("students");
		for (int i = 0; i < a.length(); i++) {
			students.put(a.getJSONObject(i).getString("stuNum"), a.getJSONObject(i));
		}
		JSONArray bedNames = root.getJSONArray("bedNames");
		a = root.getJSONArray("dorms");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Dorm d = new Dorm();
			d.id = o.getString("id");
			d.name = o.getString("name");
			d.area = o.getString("area");
			d.areaId = o.getString("areaId");
			d.rect = doubles(o.getJSONArray("rect"));
			d.floors = o.getInt("floors");
			d.roomsPerFloor = o.getInt("roomsPerFloor");
			dorms.put(d.name, d);
			// Rooms side by side along x; each room split in four beds: 1 upper left, 2 lower left, 3 upper right, 4 lower right.
			double w = (d.rect[2] - d.rect[0]) / d.roomsPerFloor, y0 = d.rect[1], y1 = d.rect[3], ym = (y0 + y1) / 2;
			for (int f = 1; f <= d.floors; f++) {
				for (int r = 0; r < d.roomsPerFloor; r++) {
					double x0 = d.rect[0] + r * w, x1 = x0 + w, xm = x0 + w / 2;
					double[][] cells = { { x0, ym, xm, y1 }, { x0, y0, xm, ym }, { xm, ym, x1, y1 }, { xm, y0, x1, ym } };
					for (int b = 0; b < bedNames.length(); b++) {
						Bed bed = new Bed();
						bed.dorm = d;
						bed.room = String.valueOf(f * 100 + r + 1);
						bed.name = bedNames.getString(b);
						bed.no = bedNo(bed.name);
						bed.ring = ring(inset(cells[b % 4], w * 0.04));
						beds.put(key(d.area, d.name, bed.room, bed.no), bed);
					}
				}
			}
		}
		a = root.getJSONArray("taken");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Dorm d = dorms.get(o.getString("build"));
			beds.get(key(d.area, d.name, o.getString("room"), o.getString("bed"))).occupant = o.getString("stuNum");
		}
		JSONObject n = root.getJSONObject("nodes");
		for (Iterator<String> it = n.keys(); it.hasNext();) {
			String id = it.next();
			nodes.put(id, doubles(n.getJSONArray(id)));
			edges.put(id, new HashMap<>());
		}
		a = root.getJSONArray("roads");
		for (int i = 0; i < a.length(); i++) {
			JSONArray ids = a.getJSONObject(i).getJSONArray("nodes");
			for (int j = 1; j < ids.length(); j++) {
				String p = ids.getString(j - 1), q = ids.getString(j);
				double len = metres(nodes.get(p), nodes.get(q));
				edges.get(p).put(q, len);
				edges.get(q).put(p, len);
			}
		}
	}

	// ---- classify list ----

	String classify() throws JSONException {
		Map<String, JSONArray> groups = new LinkedHashMap<>();
		JSONArray order = root.getJSONArray("classifyGroups");
		for (int i = 0; i < order.length(); i++) {
			groups.put(order.getString(i), new JSONArray());
		}
		for (String list : new String[] { "buildings", "dorms", "models", "places" }) {
			JSONArray a = root.getJSONArray(list);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				if (!o.has("group")) {
					continue;
				}
				double[] c = o.has("x") ? new double[] { o.getDouble("x"), o.getDouble("y") } : center(shape(o));
				// The app's naming: "lat" holds x (longitude), "lon" holds y (latitude).
				groups.get(o.getString("group")).put(new JSONObject().put("childName", o.getString("name"))
						.put("lon", num(c[1])).put("lat", num(c[0])));
			}
		}
		JSONArray parents = new JSONArray();
		for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
			parents.put(new JSONObject().put("parenName", e.getKey()).put("childData", e.getValue()));
		}
		return new JSONObject().put("status", "true").put("parentData", parents).toString();
	}

	// ---- students and beds ----

	/** True when skey is the upper-case hex MD5 of stuNum + date + the call's salt, and date is today (±1 day). */
	boolean signed(String call, String stuNum, String date, String skey) throws JSONException {
		JSONObject salts = root.getJSONObject("salts");
		if (!salts.has(call)) {
			return true;
		}
		if (stuNum == null || date == null || skey == null) {
			return false;
		}
		LocalDate today = LocalDate.now();
		boolean dateOk = false;
		for (int d = -1; d <= 1; d++) {
			LocalDate x = today.plusDays(d);
			dateOk |= date.equals(x.getYear() + "-" + x.getMonthValue() + "-" + x.getDayOfMonth());
		}
		return dateOk && skey.equals(md5(stuNum + date + salts.getString(call)));
	}

	boolean validate(String stuNum, String passWord) throws JSONException {
		JSONObject s = students.get(stuNum);
		return s != null && s.getString("passWord").equals(passWord);
	}

	synchronized JSONObject studentInfo(String stuNum) throws JSONException {
		JSONObject s = students.get(stuNum);
		if (s == null) {
			return null;
		}
		Bed bed = bedOf(stuNum);
		Dorm allowed = dorms.get(s.getJSONArray("buildings").getString(0));
		double[] cls = center(shape(find("buildings", s.getString("classBuilding"))));
		JSONObject d = new JSONObject();
		for (String k : new String[] { "username", "adress", "userid", "teachername", "teacherphone", "classname",
				"userpro", "money" }) {
			d.put(k, s.getString(k));
		}
		d.put("usernum", stuNum);
		d.put("areaname", bed != null ? bed.dorm.area : allowed.area);
		d.put("areaid", bed != null ? bed.dorm.areaId : allowed.areaId);
		d.put("buildname", bed != null ? bed.dorm.name : JSONObject.NULL);
		d.put("buildid", bed != null ? bed.dorm.id : JSONObject.NULL);
		d.put("roomid", bed != null ? bed.room : JSONObject.NULL);
		d.put("roomstatus", bed != null ? "已入住" : "未入住");
		d.put("classlat", num(cls[0]));
		d.put("classlon", num(cls[1]));
		double[] room = bed != null ? roomCenter(bed) : null;
		d.put("roomlat", room != null ? num(room[0]) : JSONObject.NULL);
		d.put("roomlon", room != null ? num(room[1]) : JSONObject.NULL);
		return d;
	}

	/** Free beds in the student's buildings; none for an unknown or already housed student. */
	synchronized JSONArray roomList(String stuNum) throws JSONException {
		JSONArray list = new JSONArray();
		JSONObject s = students.get(stuNum);
		if (s == null || bedOf(stuNum) != null) {
			return list;
		}
		List<String> allowed = strings(s.getJSONArray("buildings"));
		for (Bed b : beds.values()) {
			if (b.occupant == null && allowed.contains(b.dorm.name)) {
				double[] c = center(b.ring);
				list.put(new JSONObject().put("areaname", b.dorm.area).put("buildname", b.dorm.name)
						.put("roomid", b.room).put("cwh", b.no).put("lat", num(c[0]))
						.put("lon", num(c[1])));
			}
		}
		return list;
	}

	/** Takes the bed for the student: a known student who has paid (money "true") and has no bed, a free bed in one of the student's buildings. */
	synchronized boolean checkIn(String stuNum, String area, String build, String room, String bedName)
			throws JSONException {
		JSONObject s = students.get(stuNum);
		if (s == null || !s.getString("money").equals("true") || bedName == null || bedOf(stuNum) != null) {
			return false;
		}
		Bed b = beds.get(key(area, build, room, bedNo(bedName)));
		if (b == null || b.occupant != null || !strings(s.getJSONArray("buildings")).contains(b.dorm.name)) {
			return false;
		}
		b.occupant = stuNum;
		changes++;
		return true;
	}

	private Bed bedOf(String stuNum) {
		for (Bed b : beds.values()) {
			if (stuNum.equals(b.occupant)) {
				return b;
			}
		}
		return null;
	}

	private double[] roomCenter(Bed bed) {
		double sx = 0, sy = 0;
		int n = 0;
		for (Bed b : beds.values()) {
			if (b.dorm == bed.dorm && b.room.equals(bed.room)) {
				double[] c = center(b.ring);
				sx += c[0];
				sy += c[1];
				n++;
			}
		}
		return new double[] { sx / n, sy / n };
	}

	// ---- notices and feedback ----

	/** Page (from 1) of the notices, newest first; null past the end. */
	JSONArray notices(int pageSize, int page) throws JSONException {
		List<JSONObject> all = noticeList();
		Collections.reverse(all);
		int from = (page - 1) * pageSize;
		if (pageSize < 1 || page < 1 || from >= all.size()) {
			return null;
		}
		JSONArray a = new JSONArray();
		for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
			JSONObject n = all.get(i);
			a.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title")).put("time",
					n.getString("time")));
		}
		return a;
	}

	JSONObject notice(String id) throws JSONException {
		for (JSONObject n : noticeList()) {
			if (n.getString("id").equals(id)) {
				return n;
			}
		}
		return null;
	}

	private List<JSONObject> noticeList() throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		JSONArray a = root.getJSONArray("notices");
		for (int i = 0; i < a.length(); i++) {
			all.add(a.getJSONObject(i));
		}
		return all;
	}

	synchronized void addFeedback(String content, String contact, String systemInfo) throws IOException {
		String line = clean(content) + "\t" + clean(contact) + "\t" + clean(systemInfo);
		feedback.add(line);
		if (feedbackFile != null) {
			try (Writer w = new OutputStreamWriter(new FileOutputStream(feedbackFile, true), StandardCharsets.UTF_8)) {
				w.write(line + "\n");
			}
		}
	}

	synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	private static String clean(String s) {
		return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
	}

	// ---- route ----

	/** "x,y,x,y,...," from the start point along the shortest road path to the end point; "" when the roads do not connect. */
	String route(double x1, double y1, double x2, double y2) {
		String from = nearestNode(x1, y1), to = nearestNode(x2, y2);
		Map<String, Double> dist = new HashMap<>();
		Map<String, String> prev = new HashMap<>();
		PriorityQueue<Object[]> queue = new PriorityQueue<>((p, q) -> Double.compare((Double) p[1], (Double) q[1]));
		dist.put(from, 0.0);
		queue.add(new Object[] { from, 0.0 });
		while (!queue.isEmpty()) {
			Object[] e = queue.poll();
			String u = (String) e[0];
			if ((Double) e[1] > dist.get(u)) {
				continue;
			}
			if (u.equals(to)) {
				break;
			}
			for (Map.Entry<String, Double> v : edges.get(u).entrySet()) {
				double d = dist.get(u) + v.getValue();
				if (d < dist.getOrDefault(v.getKey(), Double.MAX_VALUE)) {
					dist.put(v.getKey(), d);
					prev.put(v.getKey(), u);
					queue.add(new Object[] { v.getKey(), d });
				}
			}
		}
		if (!dist.containsKey(to)) {
			return "";
		}
		List<double[]> path = new ArrayList<>();
		for (String n = to; n != null; n = prev.get(n)) {
			path.add(0, nodes.get(n));
		}
		path.add(0, new double[] { x1, y1 });
		path.add(new double[] { x2, y2 });
		StringBuilder sb = new StringBuilder();
		double[] last = null;
		for (double[] p : path) {
			if (last == null || last[0] != p[0] || last[1] != p[1]) {
				sb.append(p[0]).append(',').append(p[1]).append(',');
			}
			last = p;
		}
		return sb.toString();
	}

	private String nearestNode(double x, double y) {
		String best = null;
		double bestD = Double.MAX_VALUE;
		for (Map.Entry<String, double[]> e : nodes.entrySet()) {
			double d = metres(e.getValue(), new double[] { x, y });
			if (d < bestD) {
				bestD = d;
				best = e.getKey();
			}
		}
		return best;
	}

	private static double metres(double[] p, double[] q) {
		return Math.hypot((p[0] - q[0]) * M_PER_DEG_LON, (p[1] - q[1]) * M_PER_DEG_LAT);
	}

	// ---- map data; the datab asset ----

	/** The version of the map data: it goes up with every check-in, so the app's cached copy is refreshed. */
	synchronized long mapVersion() throws JSONException {
		return root.getLong("mapVersion") + changes;
	}

	/** The record stream of one floor (1-6); markerIcon URLs start with base (ends in "/"). */
	synchronized byte[] mapData(int floor, String base) throws IOException, JSONException {
		JSONObject c = root.getJSONObject("colors");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MapRecords w = new MapRecords(bytes, StandardCharsets.UTF_8);
		int id = 1;
		w.version(mapVersion());
		String buildingOther = other("building", color(c, "buildingFont"), 14).toString();
		for (String list : new String[] { "buildings", "dorms" }) {
			JSONArray a = root.getJSONArray(list);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				int fill = o.optBoolean("water") ? color(c, "water") : color(c, "building");
				w.polygon(id++, o.getString("name"), shape(o), fill, 0, color(c, "buildingBorder"),
						color(c, "buildingBorder"), buildingOther);
			}
		}
		JSONArray a = root.getJSONArray("models");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			String name = o.isNull("name") ? null : o.getString("name");
			JSONObject other = new JSONObject().put("fontColor", color(c, "buildingFont")).put("fontSize", 14);
			w.model(id++, name, shape(o), color(c, "model"), color(c, "modelBorder"), (float) o.getDouble("height"),
					other.toString());
		}
		a = root.getJSONArray("roads");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			JSONArray ids = o.getJSONArray("nodes");
			double[] line = new double[ids.length() * 2];
			for (int j = 0; j < ids.length(); j++) {
				System.arraycopy(nodes.get(ids.getString(j)), 0, line, j * 2, 2);
			}
			String type = o.getString("type");
			w.road(id++, o.getString("name"), line, color(c, type), (float) o.getDouble("width"),
					other(type, color(c, "roadFont"), 12).toString());
		}
		String roomOther = other("buildingRoom", color(c, "roomFont"), 12).toString();
		for (Dorm d : dorms.values()) {
			if (floor < 1 || floor > d.floors) {
				continue;
			}
			double w0 = (d.rect[2] - d.rect[0]) / d.roomsPerFloor;
			for (int r = 0; r < d.roomsPerFloor; r++) {
				double x0 = d.rect[0] + r * w0;
				w.polygon(id++, String.valueOf(floor * 100 + r + 1), ring(new double[] { x0, d.rect[1], x0 + w0, d.rect[3] }),
						color(c, "room"), 0, color(c, "roomBorder"), color(c, "roomBorder"), roomOther);
			}
		}
		for (Bed b : beds.values()) {
			if (b.room.length() != 3 || b.room.charAt(0) - '0' != floor) {
				continue;
			}
			JSONObject other = other("roomBed", color(c, "bedFont"), 10).put("areaname", b.dorm.area)
					.put("buildname", b.dorm.name).put("roomnum", b.room);
			w.polygon(id++, b.name, b.ring, color(c, b.occupant == null ? "bedFree" : "bedTaken"), 0,
					color(c, "bedBorder"), color(c, "bedPressed"), other.toString());
		}
		a = root.getJSONArray("markers");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			w.point(id++, o.getString("name"), o.getDouble("x"), o.getDouble("y"), new JSONObject()
					.put("id", "marker").put("markerIcon", base + "icons/" + o.getString("icon")).toString());
		}
		w.flush();
		return bytes.toByteArray();
	}

	/** The overview's polygons (ZMDImageView): color1 is the colour of the name. */
	void writeDatab(OutputStream out) throws IOException, JSONException {
		JSONObject ov = root.getJSONObject("overview");
		int font = color(ov, "fontColor");
		MapRecords w = new MapRecords(out, StandardCharsets.UTF_8);
		w.version(root.getLong("mapVersion"));
		JSONArray a = ov.getJSONArray("polygons");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			w.polygon(i + 1, o.getString("name"), shape(o), font, 0, 0, 0, other("building", font, 16).toString());
		}
		w.flush();
	}

	/** SwClassifyActivity's records: "x y", name, detail, type (dq, xz, xy). */
	void writeGroupTxt(OutputStream out) throws IOException, JSONException {
		Writer w = new OutputStreamWriter(out, Charset.forName("GBK"));
		JSONArray a = root.getJSONObject("overview").getJSONArray("places");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			w.write(o.getDouble("x") + " " + o.getDouble("y") + "\n" + o.getString("name") + "\n"
					+ o.getString("detail") + "\n" + o.getString("type") + "\n");
		}
		w.flush();
	}

	/** Writes datab and group.txt into the folder given (the app's src/main/assets). */
	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "zalmevex/src/main/assets");
		dir.mkdirs();
		CampusData data = new CampusData(null);
		try (OutputStream out = new FileOutputStream(new File(dir, "datab"))) {
			data.writeDatab(out);
		}
		try (OutputStream out = new FileOutputStream(new File(dir, "group.txt"))) {
			data.writeGroupTxt(out);
		}
	}

	// ---- helpers ----

	private JSONObject find(String list, String name) throws JSONException {
		JSONArray a = root.getJSONArray(list);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("name").equals(name)) {
				return a.getJSONObject(i);
			}
		}
		throw new JSONException("no " + name + " in " + list);
	}

	private static JSONObject other(String id, int fontColor, int fontSize) throws JSONException {
		return new JSONObject().put("id", id).put("fontColor", fontColor).put("fontSize", fontSize);
	}

	static int color(JSONObject o, String name) throws JSONException {
		return (int) Long.parseLong(o.getString(name), 16);
	}

	/** An object's outline: its "points" ring or its "rect". */
	private static double[] shape(JSONObject o) throws JSONException {
		return o.has("points") ? doubles(o.getJSONArray("points")) : ring(doubles(o.getJSONArray("rect")));
	}

	private static double[] ring(double[] r) {
		return new double[] { r[0], r[1], r[2], r[1], r[2], r[3], r[0], r[3] };
	}

	private static double[] inset(double[] r, double d) {
		return new double[] { r[0] + d, r[1] + d, r[2] - d, r[3] - d };
	}

	private static double[] center(double[] ring) {
		double x = 0, y = 0;
		int n = ring.length / 2;
		for (int i = 0; i < n; i++) {
			x += ring[i * 2];
			y += ring[i * 2 + 1];
		}
		return new double[] { x / n, y / n };
	}

	private static double[] doubles(JSONArray a) throws JSONException {
		double[] d = new double[a.length()];
		for (int i = 0; i < d.length; i++) {
			d[i] = a.getDouble(i);
		}
		return d;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getString(i));
		}
		return l;
	}

	/** A coordinate as text, without binary noise (9 decimals at most). */
	private static String num(double d) {
		return BigDecimal.valueOf(d).setScale(9, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static String bedNo(String bedName) {
		return bedName.replace("上", "").replace("下", "");
	}

	static String key(String area, String build, String room, String bedNo) {
		return area + build + room + bedNo;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
