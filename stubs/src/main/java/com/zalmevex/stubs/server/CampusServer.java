// Stand-in for the campus servers (map/notice/update host, student validation host, student-info
// host, tile host): one small HTTP server on 127.0.0.1 that answers every call the app makes from
// campus-data.json, computing each answer per request.
package com.zalmevex.stubs.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Usage: {@code CampusServer s = new CampusServer(0); s.start(); s.getBaseUrl(); ... s.stop();}
 * or {@code java -cp stubs.jar:android-all.jar com.zalmevex.stubs.server.CampusServer PORT [FEEDBACK_FILE]}.
 * Every host the app calls may point at {@link #getBaseUrl()}: a call is picked by the last part
 * of its path (any prefix such as "yxxt/xtwh/" is accepted), "//" counts as "/", GET and POST alike.
 */
public class CampusServer {
	private static final Pattern TILE = Pattern.compile("(?:^|/)map/data/(\\d+)/(\\d+)/(\\d+)\\.jpg$");
	private static final Pattern ICON = Pattern.compile("(?:^|/)icons/([A-Za-z0-9_]+\\.png)$");

	private final int port;
	private final CampusData data;
	private HttpServer server;
	private ServerSocket front;
	private ExecutorService executor;
	private int boundPort;

	public CampusServer(int port) throws IOException {
		this(port, null);
	}

	/** feedbackFile, when not null, gets one line per feedback: content, contact, systemInfo (tab-separated). */
	public CampusServer(int port, File feedbackFile) throws IOException {
		this.port = port;
		try {
			this.data = new CampusData(feedbackFile);
		} catch (JSONException e) {
			throw new IOException("campus-data.json: " + e.getMessage(), e);
		}
	}

	public synchronized void start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "campus-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		boundPort = front.getLocalPort();
		ServerSocket accepting = front;
		executor.execute(() -> {
			while (!accepting.isClosed()) {
				try {
					Socket client = accepting.accept();
					executor.execute(() -> relay(client));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	/**
	 * The JDK HttpServer reads a request target that begins with "//" as a host with an empty path
	 * and answers 404 before any handler runs, so the bound port relays each connection to it: the
	 * target begun with one "/", one request per connection (Connection: close), the rest copied.
	 */
	private void relay(Socket client) {
		try (Socket c = client; Socket s = new Socket(InetAddress.getByName("127.0.0.1"), server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int last = 0; last != 0x0d0a0d0a;) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.write(b);
				last = last << 8 | b;
			}
			String h = head.toString(StandardCharsets.ISO_8859_1).replaceFirst("^(\\S+ )/+", "$1/")
					.replaceAll("(?im)^connection:.*\r\n", "").replaceFirst("\r\n", "\r\nConnection: close\r\n");
			s.getOutputStream().write(h.getBytes(StandardCharsets.ISO_8859_1));
			executor.execute(() -> {
				try {
					in.transferTo(s.getOutputStream());
				} catch (IOException e) {
					// the exchange is over
				}
			});
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// the client went away
		}
	}

	public synchronized void stop() {
		if (server != null) {
			try {
				front.close();
			} catch (IOException e) {
				// already closed
			}
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** "http://127.0.0.1:PORT/" (ends in "/"), the port bound by the last start. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + boundPort + "/";
	}

	/** The feedback received so far, one "content\tcontact\tsystemInfo" line each. */
	public List<String> getFeedback() {
		return data.feedback();
	}

	public static void main(String[] args) throws Exception {
		CampusServer s = new CampusServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? new File(args[1]) : null);
		s.start();
		System.out.println("campus server at " + s.getBaseUrl());
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			if (!method.equals("GET") && !method.equals("POST")) {
				send(ex, 405, "text/plain; charset=UTF-8", bytes("method not allowed"));
				return;
			}
			// The raw request target as sent, a "//" inside it kept (the relay made a leading "//" one "/").
			String target = ex.getRequestURI().toString();
			if (target.startsWith("http://") || target.startsWith("https://")) {
				int slash = target.indexOf('/', target.indexOf("//") + 2);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			int q = target.indexOf('?');
			String path = decode(q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
			Map<String, String> p = query(q < 0 ? "" : target.substring(q + 1));
			String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
					? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + boundPort) + "/";
			String last = path.substring(path.lastIndexOf('/') + 1);
			Matcher m;
			switch (last) {
			case "building!list":
				json(ex, data.classify());
				break;
			case "app!update":
				json(ex, new JSONObject().put("versionCode", String.valueOf(app().getInt("versionCode")))
						.put("downUrl", base + "app!downloadApp?versioncode=" + app().getInt("versionCode")).toString());
				break;
			case "app!downloadApp":
				ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + app().getString("fileName") + "\"");
				send(ex, 200, "application/vnd.android.package-archive", appPackage());
				break;
			case "wbjk_validateStuPassword.do":
				boolean ok = data.signed("validate", p.get("stuNum"), p.get("date"), p.get("skey"))
						&& data.validate(p.get("stuNum"), p.get("passWord"));
				json(ex, new JSONObject().put("result", String.valueOf(ok)).toString());
				break;
			case "wbjk_getStuInfo.do":
				JSONObject info = data.signed("stuInfo", p.get("stuNum"), p.get("date"), p.get("skey"))
						? data.studentInfo(p.get("stuNum")) : null;
				json(ex, (info == null ? new JSONObject().put("result", "false")
						: new JSONObject().put("result", "true").put("data", info)).toString());
				break;
			case "building!selectRoomList":
				JSONArray rooms = data.signed("roomList", p.get("stuNum"), p.get("date"), p.get("skey"))
						? data.roomList(p.get("stuNum")) : new JSONArray();
				json(ex, new JSONObject().put("data", rooms).toString());
				break;
			case "wbjk_updateStuRoomInfo.do":
				ok = data.signed("checkIn", p.get("stuNum"), p.get("date"), p.get("skey")) && data.checkIn(p.get("stuNum"),
						p.get("areaName"), p.get("buildName"), p.get("roomId"), p.get("roomNum"));
				json(ex, new JSONObject().put("result", String.valueOf(ok)).toString());
				break;
			case "notify!list":
				JSONArray page = data.notices(Integer.parseInt(p.get("pageSize")), Integer.parseInt(p.get("page")));
				json(ex, new JSONObject().put("status", String.valueOf(page != null))
						.put("notifyData", page != null ? page : new JSONArray()).toString());
				break;
			case "notify!view":
				notice(ex, p.get("id"));
				break;
			case "feedback!add":
				ok = p.get("content") != null && !p.get("content").trim().isEmpty() && p.get("contact") != null
						&& !p.get("contact").trim().isEmpty();
				if (ok) {
					data.addFeedback(p.get("content"), p.get("contact"), p.get("systemInfo"));
				}
				json(ex, new JSONObject().put("status", String.valueOf(ok)).toString());
				break;
			case "DataServlet":
				dataServlet(ex, p, base);
				break;
			default:
				if ((m = TILE.matcher(path)).find()) {
					tile(ex, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
				} else if ((m = ICON.matcher(path)).find()) {
					icon(ex, m.group(1));
				} else {
					send(ex, 404, "text/plain; charset=UTF-8", bytes("not found: " + path));
				}
			}
		} catch (NumberFormatException | NullPointerException e) {
			send(ex, 400, "text/plain; charset=UTF-8", bytes("bad request: " + e));
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=UTF-8", bytes("error: " + e));
		} finally {
			ex.close();
		}
	}

	private void dataServlet(HttpExchange ex, Map<String, String> p, String base) throws Exception {
		String action = p.get("action");
		if ("getMapData".equals(action)) {
			send(ex, 200, "application/octet-stream", data.mapData(Integer.parseInt(p.get("floorid")), base));
		} else if ("searchRoad".equals(action)) {
			String[] s = p.get("start").split(","), e = p.get("end").split(",");
			String points = data.route(Double.parseDouble(s[0]), Double.parseDouble(s[1]), Double.parseDouble(e[0]),
					Double.parseDouble(e[1]));
			json(ex, new JSONArray().put(new JSONObject().put("points", points)).toString());
		} else {
			send(ex, 400, "text/plain; charset=UTF-8", bytes("unknown action: " + action));
		}
	}

	private void notice(HttpExchange ex, String id) throws IOException, JSONException {
		JSONObject n = data.notice(id);
		if (n == null) {
			send(ex, 404, "text/html; charset=UTF-8", bytes("<html><body><p>通知不存在</p></body></html>"));
			return;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
				.append(html(n.getString("title"))).append("</title></head><body><h3>").append(html(n.getString("title")))
				.append("</h3><p>").append(html(n.getString("time"))).append("</p>");
		for (String para : n.getString("content").split("\n")) {
			html.append("<p>").append(html(para)).append("</p>");
		}
		send(ex, 200, "text/html; charset=UTF-8", bytes(html.append("</body></html>").toString()));
	}

	private JSONObject app() throws JSONException {
		return data.root.getJSONObject("app");
	}

	// ---- generated files: package, icons, tiles ----

	/** A small zip standing for the new version's package. */
	private byte[] appPackage() throws IOException, JSONException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(b)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(bytes("versionCode=" + app().getInt("versionCode") + "\nversionName=" + app().getString("versionName") + "\n"));
			zip.closeEntry();
		}
		return b.toByteArray();
	}

	private void icon(HttpExchange ex, String file) throws IOException, JSONException {
		JSONArray icons = data.root.getJSONArray("icons");
		for (int i = 0; i < icons.length(); i++) {
			JSONObject o = icons.getJSONObject(i);
			if (o.getString("file").equals(file)) {
				BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = img.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(new Color(CampusData.color(o, "color"), true));
				switch (o.getString("shape")) {
				case "circle":
					g.fillOval(2, 2, 28, 28);
					break;
				case "triangle":
					g.fillPolygon(new Polygon(new int[] { 16, 30, 2 }, new int[] { 2, 29, 29 }, 3));
					break;
				case "diamond":
					g.fillPolygon(new Polygon(new int[] { 16, 30, 16, 2 }, new int[] { 2, 16, 30, 16 }, 4));
					break;
				case "cross":
					g.fillRect(11, 2, 10, 28);
					g.fillRect(2, 11, 28, 10);
					break;
				default:
					g.fillRect(3, 3, 26, 26);
				}
				g.dispose();
				send(ex, 200, "image/png", image(img, "png"));
				return;
			}
		}
		send(ex, 404, "text/plain; charset=UTF-8", bytes("no icon " + file));
	}

	/**
	 * A 256x256 placeholder tile: a colour from level/x/y, a frame, and level, x and y as three rows
	 * of 8 bits (filled square = 1), so no fonts are needed to tell tiles apart.
	 */
	private void tile(HttpExchange ex, int level, int x, int y) throws IOException, JSONException {
		JSONObject ov = data.root.getJSONObject("overview");
		JSONArray levels = ov.getJSONArray("levels"), region = ov.getJSONArray("tileRegion");
		double side = ov.getDouble("maxResolution") * 256 / (1 << Math.min(level, 30));
		int maxX = (int) ((region.getDouble(2) - region.getDouble(0)) / side);
		int maxY = (int) ((region.getDouble(3) - region.getDouble(1)) / side);
		if (level < levels.getInt(0) || level > levels.getInt(1) || x > maxX || y > maxY) {
			send(ex, 404, "text/plain; charset=UTF-8", bytes("no tile " + level + "/" + x + "/" + y));
			return;
		}
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(((level * 97 + x * 31 + y * 17) % 360) / 360f, 0.25f, 0.95f));
		g.fillRect(0, 0, 256, 256);
		g.setColor(Color.DARK_GRAY);
		g.setStroke(new BasicStroke(2));
		g.drawRect(1, 1, 253, 253);
		int[] numbers = { level, x, y };
		for (int row = 0; row < numbers.length; row++) {
			for (int bit = 0; bit < 8; bit++) {
				if ((numbers[row] >> (7 - bit) & 1) != 0) {
					g.fillRect(26 + bit * 26, 66 + row * 50, 22, 22);
				} else {
					g.drawRect(26 + bit * 26, 66 + row * 50, 22, 22);
				}
			}
		}
		g.dispose();
		send(ex, 200, "image/jpeg", image(img, "jpg"));
	}

	private static byte[] image(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, format, b);
		return b.toByteArray();
	}

	// ---- HTTP helpers ----

	/** Query values as sent: percent-decoded as UTF-8 when that works, else GBK, else the raw text; "+" stays "+". */
	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		for (String part : raw.split("&")) {
			if (!part.isEmpty()) {
				int eq = part.indexOf('=');
				m.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
			}
		}
		return m;
	}

	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c < 0x100) {
				b.write(c);
			} else {
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		for (Charset cs : new Charset[] { StandardCharsets.UTF_8, Charset.forName("GBK") }) {
			try {
				return cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b.toByteArray())).toString();
			} catch (CharacterCodingException e) {
				// try the next one
			}
		}
		return s;
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", bytes(body));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// the relay passes one request per connection
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
