package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * A stand-in for the app's API server: in memory, seeded at start from the
 * data file stubs/server/stub/seed.txt (or the file named by the system property stub.seed), listening
 * on 127.0.0.1 only. Every answer is computed from that state and the request. The SMS that would carry
 * a code is the one outside service: codes go to the log (System.out) and to lastCode(phone).
 * Images it hands out are served at /img/name: uploaded avatars as given, anything else one placeholder PNG.
 *
 * For tests: start(port) (0 = any free port), port(), baseUrl(), stop(), lastCode(phone),
 * setLatestVersion(code, name, url) (name null: upgrade fails); copies of the state:
 * user(username) = the user's row (userid, username, password, member_ni, member_avatar, membertruename,
 * membersex, memberbirthday, memberxue, memberbaba, membermama, provinceid, cityid, areaid, memberaddress, cid);
 * orders(username) (order_id, goods_id, order_amount, state_type, pay_sn, goods_name …),
 * favorites(username) (fav_id, goods_id …), notices(username) (message_id, message_open, message_title …).
 * Standalone: java stub.ApiServer [port]
 */
public class ApiServer {
	private final HttpServer server;
	private final String host;
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), last = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final byte[] placeholder;
	private int versionCode = 1, uploads;
	private String versionName = "1.0", versionUrl;

	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API server stand-in at " + s.baseUrl());
	}

	private ApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		host = "http://127.0.0.1:" + port();
		versionUrl = host + "/download/app.apk";
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++)
			for (int y = 0; y < 120; y++)
				img.setRGB(x, y, new Color(0x8BC34A).getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		placeholder = png.toByteArray();
		load(Paths.get(System.getProperty("stub.seed", "stubs/server/stub/seed.txt")).toString());
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return host + "/index.php?";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String lastCode(String phone) {
		return last.get(phone);
	}

	public synchronized void setLatestVersion(int code, String name, String url) {
		versionCode = code;
		versionName = name;
		versionUrl = url;
	}

	public synchronized Map<String, String> user(String username) {
		Map<String, String> u = row("user", "username", username);
		return u == null ? null : new LinkedHashMap<>(u);
	}

	public List<Map<String, String>> orders(String username) {
		return mine("order", username);
	}

	public List<Map<String, String>> favorites(String username) {
		return mine("fav", username);
	}

	public List<Map<String, String>> notices(String username) {
		return mine("msg", username);
	}

	private synchronized List<Map<String, String>> mine(String table, String username) {
		List<Map<String, String>> l = new ArrayList<>();
		Map<String, String> u = row("user", "username", username);
		for (Map<String, String> r : u == null ? l : rows(table, "userid", u.get("userid")))
			l.add(new LinkedHashMap<>(r));
		return l;
	}

	// 读种子文件: "@table|col|…" 定义列, "table|value|…" 是一行
	private void load(String file) throws IOException {
		Map<String, String[]> cols = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] v = line.split("\\|", -1);
			if (v[0].startsWith("@")) {
				cols.put(v[0].substring(1), v);
				continue;
			}
			String[] c = cols.get(v[0]);
			Map<String, String> r = new LinkedHashMap<>();
			for (int i = 1; i < c.length; i++) {
				String s = i < v.length ? v[i].trim() : "";
				r.put(c[i], s.startsWith("/img/") ? host + s : s);
			}
			tables.computeIfAbsent(v[0], k -> new ArrayList<>()).add(r);
		}
		for (Map<String, String> g : rows("goods", null, null)) {
			Map<String, String> s = row("store", "store_id", g.get("store_id"));
			for (String k : new String[] { "store_name", "x", "y" })
				g.put(k, s.get(k));
		}
		for (String t : new String[] { "order", "fav" })
			for (Map<String, String> o : rows(t, null, null)) {
				Map<String, String> g = row("goods", "goods_id", o.get("goods_id"));
				for (String k : new String[] { "goods_name", "goods_image", "goods_price" })
					o.putIfAbsent(k, g.get(k));
			}
	}

	private List<Map<String, String>> rows(String table, String col, String value) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : tables.getOrDefault(table, new ArrayList<>()))
			if (col == null || r.get(col).equals(value))
				l.add(r);
		return l;
	}

	private Map<String, String> row(String table, String col, String value) {
		List<Map<String, String>> l = rows(table, col, value);
		return l.isEmpty() ? null : l.get(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		if (path.startsWith("/img/")) {
			out = images.getOrDefault(path.substring(5), placeholder);
			type = out == placeholder ? "image/png" : "image/jpeg";
		} else if (path.equals("/index.php")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			Object answer;
			try {
				Map<String, String> q = body.startsWith("{") ? parse(body) : form(body);
				q.putAll(form(ex.getRequestURI().getRawQuery()));
				answer = map("status", 1, "datas", answer(q));
			} catch (Fail f) {
				answer = map("status", f.status, "error", f.getMessage());
			} catch (RuntimeException e) {
				answer = map("status", 0, "error", "服务器错误: " + e);
			}
			out = json(answer).getBytes(StandardCharsets.UTF_8);
		} else {
			out = new byte[0];
			code = 404;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object answer(Map<String, String> q) {
		String act = f(q, "act"), op = f(q, "op"), phone = f(q, "_p");
		Map<String, String> u;
		switch (op.isEmpty() ? act : act + "/" + op) {
		case "login":
			u = row("user", "username", f(q, "username"));
			if (u == null || !u.get("password").equals(f(q, "password")))
				throw new Fail(0, "用户名或密码错误");
			u.put("cid", f(q, "cid"));
			return map("userid", u.get("userid"), "username", u.get("username"), "token", login(u));
		case "user/sendRegCode":
			if (!phone.matches("1\\d{10}"))
				throw new Fail(0, "手机号码格式不正确");
			if (row("user", "username", phone) != null)
				throw new Fail(0, "该手机号已注册");
			return sms("reg", phone);
		case "user/sendResetCode":
			if (row("user", "username", phone) == null)
				throw new Fail(0, "该手机号未注册");
			return sms("reset", phone);
		case "register":
			phone = f(q, "username");
			String pwd = f(q, "password");
			if (phone.isEmpty() || pwd.isEmpty() || f(q, "codeapp").isEmpty())
				throw new Fail(0, "请填写完整信息");
			if (!pwd.equals(f(q, "password_confirm")))
				throw new Fail(0, "两次输入的密码不一致");
			if (row("user", "username", phone) != null)
				throw new Fail(0, "该手机号已注册");
			check("reg", phone, f(q, "codeapp"));
			int id = 0;
			for (Map<String, String> r : rows("user", null, null))
				id = Math.max(id, Integer.parseInt(r.get("userid")));
			u = new LinkedHashMap<>();
			for (String k : tables.get("user").get(0).keySet())
				u.put(k, "");
			u.putAll(Map.of("userid", "" + (id + 1), "username", phone, "password", pwd, "member_ni", phone,
					"member_avatar", host + "/img/avatar.png", "membersex", "0", "cid", f(q, "cid")));
			tables.get("user").add(u);
			return map("userid", u.get("userid"), "username", phone, "token", login(u));
		case "user/findPwd":
			u = row("user", "username", phone);
			if (u == null)
				throw new Fail(0, "该手机号未注册");
			check("reset", phone, f(q, "_c"));
			u.put("password", digits());
			return map("newpassword", u.get("password"));
		case "resetpwd/updatepwd":
			u = me(q);
			if (f(q, "password").isEmpty())
				throw new Fail(0, "密码不能为空");
			u.put("password", f(q, "password"));
			return map();
		case "upgrade":
			if (versionName == null)
				throw new Fail(0, "获取版本信息失败");
			return map("versionCode", versionCode, "versionName", versionName, "url", versionUrl, "must", "0",
					"intro", "版本 " + versionName);
		case "getni":
			u = me(q);
			return map("member_ni", u.get("member_ni"), "member_avatar", u.get("member_avatar"));
		case "updateni":
			u = row("user", "userid", f(q, "userid"));
			if (u == null)
				throw new Fail(0, "用户不存在");
			if (f(q, "userni").isEmpty())
				throw new Fail(0, "昵称不能为空");
			u.put("member_ni", f(q, "userni"));
			return map("member_ni", u.get("member_ni"));
		case "upload":
			u = me(q);
			byte[] jpeg;
			try {
				jpeg = Base64.getMimeDecoder().decode(f(q, "streamData"));
			} catch (IllegalArgumentException e) {
				jpeg = new byte[0];
			}
			if (jpeg.length == 0)
				throw new Fail(0, "图片数据错误");
			String name = "avatar" + u.get("userid") + "_" + (++uploads) + ".jpg";
			images.put(name, jpeg);
			u.put("member_avatar", host + "/img/" + name);
			return map("member_avatar", u.get("member_avatar"));
		case "getmember":
			u = me(q);
			Map<String, Object> m = map("username", u.get("membertruename"), "membersex",
					Integer.parseInt(u.get("membersex")));
			for (String k : new String[] { "memberbirthday", "memberxue", "memberbaba", "membermama",
					"memberaddress", "provinceid", "cityid", "areaid" })
				m.put(k, u.get(k));
			for (String k : new String[] { "province", "city", "area" }) {
				Map<String, String> a = row("area", "area_id", u.get(k + "id"));
				m.put(k + "Name", a == null ? "" : a.get("area_name"));
			}
			return m;
		case "updatemember":
			u = me(q);
			if (!f(q, "membersex").matches("[0-2]"))
				throw new Fail(0, "性别不正确");
			for (String k : new String[] { "provinceid", "cityid", "areaid" })
				if (!f(q, k).isEmpty() && row("area", "area_id", f(q, k)) == null)
					throw new Fail(0, "地区不存在");
			for (String k : new String[] { "membertruename", "membersex", "memberbirthday", "memberxue",
					"memberbaba", "membermama", "provinceid", "cityid", "areaid", "memberaddress" })
				u.put(k, f(q, k));
			return map();
		case "area/getprovince":
			return rows("area", "area_parent_id", "0");
		case "area/getcity":
		case "area/getarea":
			Map<String, String> a = row("area", "area_name", f(q, op.equals("getcity") ? "provincename" : "cityname"));
			if (a == null)
				throw new Fail(0, "地区不存在");
			return rows("area", "area_parent_id", a.get("area_id"));
		case "index/advbanner":
			return rows("banner", null, null);
		case "index/gg":
			return rows("article", null, null);
		case "index/kc":
			return rows("goods", "tj", "1");
		case "index/advhf":
			return rows("adv", null, null);
		case "index/jg":
			return near(rows("store", "tj", "1"), q);
		case "getCat":
			return rows("cat", "parent_id", "0");
		case "getChildCat":
			return rows("cat", "parent_id", f(q, "parent_id"));
		case "getSearch":
			List<Map<String, String>> l = new ArrayList<>();
			String gc = f(q, "gc_id"), store = f(q, "store_id"), key = f(q, "key"), word = f(q, "keyword").toLowerCase();
			for (Map<String, String> g : near(rows("goods", null, null), q)) {
				Map<String, String> c = row("cat", "gc_id", g.get("gc_id"));
				if ((gc.isEmpty() || gc.equals(g.get("gc_id")) || gc.equals(c.get("parent_id")))
						&& (store.isEmpty() || store.equals(g.get("store_id")))
						&& g.get("goods_name").toLowerCase().contains(word))
					l.add(g);
			}
			String col = Map.of("0", "distance", "1", "goods_salenum", "2", "goods_price").get(key);
			if (col != null) {
				Comparator<Map<String, String>> by = Comparator.comparingDouble(g -> Double.parseDouble(g.get(col)));
				l.sort("0".equals(f(q, "order")) ? by.reversed() : by);
			}
			return page(l, q);
		case "getMine":
			u = me(q);
			m = map("member_avatar", u.get("member_avatar"), "member_ni", u.get("member_ni"));
			String[] states = { "orderB", "state_new", "orderC", "state_send", "orderD", "state_noeval" };
			for (int i = 0; i < states.length; i += 2) {
				int n = 0;
				for (Map<String, String> o : rows("order", "userid", u.get("userid")))
					n += states[i + 1].equals(o.get("state_type")) ? 1 : 0;
				m.put(states[i], n);
			}
			return m;
		case "order":
			u = me(q);
			l = new ArrayList<>();
			for (Map<String, String> o : rows("order", "userid", u.get("userid")))
				if (f(q, "state_type").isEmpty() || f(q, "state_type").equals(o.get("state_type")))
					l.add(o);
			return page(l, q);
		case "updateorder":
			Map<String, String> o = owned(q, "order", "order_id", "订单不存在");
			String[] move = Map.of("order_cancel", new String[] { "state_new", "state_cancel" }, "order_receive",
					new String[] { "state_send", "state_noeval" }).get(f(q, "state_type"));
			if (move == null || !move[0].equals(o.get("state_type")))
				throw new Fail(0, "订单当前状态不能进行此操作");
			o.put("state_type", move[1]);
			return map("order_id", o.get("order_id"), "state_type", move[1]);
		case "getFavorites":
			return page(rows("fav", "userid", me(q).get("userid")), q);
		case "delFavorites":
			tables.get("fav").remove(owned(q, "fav", "fav_id", "收藏不存在"));
			return map();
		case "message":
			return page(rows("msg", "userid", me(q).get("userid")), q);
		case "delmessage":
			tables.get("msg").remove(owned(q, "msg", "message_id", "消息不存在"));
			return map();
		case "messageunread":
			return map("count", rows("msg", "userid", me(q).get("userid")).stream()
					.filter(r -> "1".equals(r.get("message_open"))).count());
		default:
			throw new Fail(0, "未知接口: " + act + " " + op);
		}
	}

	private Map<String, String> me(Map<String, String> q) {
		Map<String, String> u = row("user", "userid", tokens.get(f(q, "token")));
		if (u == null)
			throw new Fail(-1, "请先登录");
		return u;
	}

	// 登录用户自己的一行 (订单/收藏/消息), 否则失败
	private Map<String, String> owned(Map<String, String> q, String table, String col, String error) {
		for (Map<String, String> r : rows(table, "userid", me(q).get("userid")))
			if (r.get(col).equals(f(q, col)))
				return r;
		throw new Fail(0, error);
	}

	private String login(Map<String, String> u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.get("userid"));
		return t;
	}

	private String digits() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private Object sms(String purpose, String phone) {
		String c = digits();
		codes.put(purpose + phone, c);
		last.put(phone, c);
		System.out.println("[stub sms] to " + phone + ": code " + c);
		return map();
	}

	private void check(String purpose, String phone, String code) {
		if (!code.equals(codes.get(purpose + phone)))
			throw new Fail(0, "验证码错误");
		codes.remove(purpose + phone);
	}

	// 距离 (km, x 经度 y 纬度), 请求没给坐标时从种子的 pos 算起
	private List<Map<String, String>> near(List<Map<String, String>> l, Map<String, String> q) {
		Map<String, String> pos = rows("pos", null, null).get(0);
		double x = num(f(q, "x"), Double.parseDouble(pos.get("x"))), y = num(f(q, "y"), Double.parseDouble(pos.get("y")));
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : l) {
			double dx = (Double.parseDouble(r.get("x")) - x) * 111.32 * Math.cos(Math.toRadians(y));
			double dy = (Double.parseDouble(r.get("y")) - y) * 110.57;
			Map<String, String> c = new LinkedHashMap<>(r);
			c.put("distance", String.format(Locale.ROOT, "%.1f", Math.sqrt(dx * dx + dy * dy)));
			out.add(c);
		}
		return out;
	}

	private static List<Map<String, String>> page(List<Map<String, String>> l, Map<String, String> q) {
		long size = (long) num(f(q, "page"), 10), cur = (long) num(f(q, "curpage"), 1);
		size = size < 1 ? 10 : size;
		int from = (int) Math.min(l.size(), (Math.max(cur, 1) - 1) * size);
		return new ArrayList<>(l.subList(from, (int) Math.min(l.size(), from + size)));
	}

	private static double num(String s, double def) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String f(Map<String, String> q, String k) {
		String v = q.get(k);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String p : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = p.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	// 只读平面 JSON 对象: 字符串、数字、true/false/null
	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<>();
		int[] i = { s.indexOf('{') + 1 };
		while (true) {
			while (i[0] < s.length() && " \t\r\n,".indexOf(s.charAt(i[0])) >= 0)
				i[0]++;
			if (i[0] >= s.length() || s.charAt(i[0]) != '"')
				return m;
			String k = string(s, i);
			i[0] = s.indexOf(':', i[0]) + 1;
			while (Character.isWhitespace(s.charAt(i[0])))
				i[0]++;
			if (s.charAt(i[0]) == '"') {
				m.put(k, string(s, i));
			} else {
				int e = i[0];
				while (e < s.length() && ",}".indexOf(s.charAt(e)) < 0)
					e++;
				String v = s.substring(i[0], e).trim();
				m.put(k, v.equals("null") ? "" : v);
				i[0] = e;
			}
		}
	}

	private static String string(String s, int[] i) {
		StringBuilder b = new StringBuilder();
		for (int p = i[0] + 1;; p++) {
			char c = s.charAt(p);
			if (c == '"') {
				i[0] = p + 1;
				return b.toString();
			}
			if (c == '\\') {
				c = s.charAt(++p);
				if (c == 'u') {
					b.append((char) Integer.parseInt(s.substring(p + 1, p + 5), 16));
					p += 4;
				} else {
					int j = "bfnrt".indexOf(c);
					b.append(j < 0 ? c : "\b\f\n\r\t".charAt(j));
				}
			} else {
				b.append(c);
			}
		}
	}

	private static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Number) {
			b.append(o);
		} else if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			b.append(b.length() == 0 ? "{}" : "}");
		} else if (o instanceof List) {
			for (Object e : (List<?>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(e));
			b.append(b.length() == 0 ? "[]" : "]");
		} else {
			b.append('"');
			for (char c : String.valueOf(o).toCharArray())
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
			b.append('"');
		}
		return b.toString();
	}

	private static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String error) {
			super(error);
			this.status = status;
		}
	}
}
