/*
 * Stand-in for the shop's backend server. It answers the app's fictitious hosts (api.*.example,
 * app.*.example, img.shop.example) from an in-memory store loaded from seed.json, for tests and by
 * hand. It is an HTTP server that is also an HTTP proxy: plain requests arrive with the absolute
 * URI in the request line, https ones as CONNECT host:443 and are then served inside a server-mode
 * TLS socket (keystore: -Dapi.keystore, default target/tls/server.p12; -Dapi.storepass, default
 * changeit). One request per connection. Requests to api.* hosts (and to /shipments/api/) must carry
 * a valid hawk-authorization header. Run by hand: java stubs/api/ApiServer.java [port]
 * (seed: -Dapi.seed, default stubs/api/seed.json). JDK only, Java 8 syntax.
 */
package api;

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.*;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ApiServer {
	static final Charset UTF8 = StandardCharsets.UTF_8, LATIN = StandardCharsets.ISO_8859_1;
	static final String HAWK_ID = "producer-app", HAWK_KEY = "f3Kq9vZ2mW7xR4tB8nL6pY1cH5jD0sGa";
	/** Served for every image that was not uploaded (an 8x8 grey PNG). */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mM4gwMwDC0JAMg9mQGdaa52AAAAAElFTkSuQmCC");
	/** The update download: some bytes. */
	static final byte[] APK = new byte[4096];
	static {
		byte[] t = "stand-in producer.apk\n".getBytes(LATIN);
		for (int i = 0; i < APK.length; i++) APK[i] = t[i % t.length];
	}

	/** The store: table name -> rows. Tests may read and change it (lock on it while doing so). */
	public final Map<String, List<Map<String, Object>>> db;
	private final ServerSocket server;
	private final Thread acceptor;
	private final Random random = new Random();
	private SSLSocketFactory tls;

	private ApiServer(ServerSocket server, Map<String, List<Map<String, Object>>> db) {
		this.server = server;
		this.db = db;
		acceptor = new Thread(this::accept, "ApiServer-accept");
		acceptor.setDaemon(true);
	}

	/** Loads the seed, listens on 127.0.0.1:port and returns once listening. */
	public static ApiServer start(int port) {
		try {
			String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("api.seed", "stubs/api/seed.json"))), UTF8);
			Map<String, List<Map<String, Object>>> db = Collections.synchronizedMap((Map<String, List<Map<String, Object>>>) (Map<?, ?>) new Json(seed).value());
			ServerSocket s = new ServerSocket();
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
			ApiServer api = new ApiServer(s, db);
			api.normalize();
			api.acceptor.start();
			return api;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Closes the listening socket; the port is free again at once. */
	public void stop() {
		try { server.close(); } catch (IOException ignored) { }
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18480;
		ApiServer api = start(port);
		System.out.println("ApiServer (backend stand-in) listening on 127.0.0.1:" + port + "; use it as the HTTP/HTTPS proxy");
		api.acceptor.join();
	}

	// ---------------------------------------------------------------- connections

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket c = server.accept();
				Thread t = new Thread(() -> serve(c), "ApiServer-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (server.isClosed()) return;
			}
		}
	}

	static final class Req {
		String method, target, host, path, query = "";
		int port;
		byte[] body = new byte[0];
		final Map<String, String> headers = new HashMap<>(), params = new LinkedHashMap<>();

		String p(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
	}

	private void serve(Socket plain) {
		Socket s = plain;
		try {
			plain.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(plain.getInputStream());
			OutputStream out = plain.getOutputStream();
			Req r = read(in);
			if (r == null) return;
			String host = null;
			int port = plain.getLocalPort();
			if ("CONNECT".equals(r.method)) {
				int c = r.target.lastIndexOf(':');
				host = c < 0 ? r.target : r.target.substring(0, c);
				port = c < 0 ? 443 : Integer.parseInt(r.target.substring(c + 1));
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(LATIN));
				out.flush();
				SSLSocket ssl = (SSLSocket) tls().createSocket(plain, host, port, true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				s = ssl;
				in = new BufferedInputStream(ssl.getInputStream());
				out = ssl.getOutputStream();
				if ((r = read(in)) == null) return;
			}
			String t = r.target;
			if (t.startsWith("http://") || t.startsWith("https://")) {
				boolean secure = t.startsWith("https://");
				t = t.substring(secure ? 8 : 7);
				int sl = t.indexOf('/');
				String auth = sl < 0 ? t : t.substring(0, sl);
				t = sl < 0 ? "/" : t.substring(sl);
				int c = auth.lastIndexOf(':');
				host = c < 0 ? auth : auth.substring(0, c);
				port = c < 0 ? (secure ? 443 : 80) : Integer.parseInt(auth.substring(c + 1));
			} else if (host == null) {
				String h = r.headers.containsKey("host") ? r.headers.get("host") : "localhost";
				host = h.replaceAll(":\\d+$", "");
			}
			r.target = t;
			r.host = host.toLowerCase(Locale.ROOT);
			r.port = port;
			int q = t.indexOf('?');
			r.path = q < 0 ? t : t.substring(0, q);
			r.query = q < 0 ? "" : t.substring(q + 1);
			out.write(respond(r));
			out.flush();
		} catch (Throwable e) {
			if (!(e instanceof IOException)) { System.err.println("ApiServer: " + e); e.printStackTrace(); }
		} finally {
			try { s.close(); } catch (IOException ignored) { }
			try { plain.close(); } catch (IOException ignored) { }
		}
	}

	private synchronized SSLSocketFactory tls() throws Exception {
		if (tls == null) {
			char[] pw = System.getProperty("api.storepass", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("api.keystore", "target/tls/server.p12"));
			try { ks.load(in, pw); } finally { in.close(); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			// Inside Robolectric, Conscrypt is the first provider and the JDK's own TLS server fails there.
			Provider conscrypt = Security.getProvider("Conscrypt");
			SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			tls = ctx.getSocketFactory();
		}
		return tls;
	}

	static Req read(InputStream in) throws IOException {
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		int c, last = 0;
		while ((c = in.read()) >= 0) {
			h.write(c);
			last = (last << 8) | c;
			if (last == 0x0d0a0d0a) break;
			if (h.size() > 65536) return null;
		}
		if (c < 0) return null;
		String[] lines = new String(h.toByteArray(), LATIN).split("\r\n");
		String[] rl = lines[0].split(" ");
		if (rl.length < 2) return null;
		Req r = new Req();
		r.method = rl[0].toUpperCase(Locale.ROOT);
		r.target = rl[1];
		for (int i = 1; i < lines.length; i++) {
			int k = lines[i].indexOf(':');
			if (k > 0) r.headers.put(lines[i].substring(0, k).trim().toLowerCase(Locale.ROOT), lines[i].substring(k + 1).trim());
		}
		DataInputStream d = new DataInputStream(in);
		if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int len; (len = Integer.parseInt(line(d).split(";")[0].trim(), 16)) > 0; line(d)) {
				byte[] x = new byte[len];
				d.readFully(x);
				b.write(x);
			}
			r.body = b.toByteArray();
		} else if (r.headers.containsKey("content-length")) {
			r.body = new byte[Integer.parseInt(r.headers.get("content-length"))];
			d.readFully(r.body);
		}
		return r;
	}

	static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.append((char) c);
		return b.toString();
	}

	static byte[] http(int status, String type, byte[] body) {
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Error")
				+ "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		byte[] h = head.getBytes(LATIN), all = Arrays.copyOf(h, h.length + body.length);
		System.arraycopy(body, 0, all, h.length, body.length);
		return all;
	}

	static byte[] json(int status, Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return http(status, "application/json; charset=UTF-8", b.toString().getBytes(UTF8));
	}

	static byte[] html(int status, String title, String body) {
		return http(status, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>").getBytes(UTF8));
	}

	boolean hawk(Req r) {
		String h = r.headers.get("hawk-authorization");
		if (h == null || !h.trim().startsWith("Hawk ")) return false;
		Map<String, String> a = new HashMap<>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(h);
		while (m.find()) a.put(m.group(1), m.group(2));
		if (!HAWK_ID.equals(a.get("id")) || a.get("ts") == null || a.get("nonce") == null || a.get("mac") == null) return false;
		String norm = "hawk.1.header\n" + a.get("ts") + "\n" + a.get("nonce") + "\n" + r.method + "\n" + r.target + "\n"
				+ r.host + "\n" + r.port + "\n\n\n";
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(HAWK_KEY.getBytes(UTF8), "HmacSHA256"));
			String want = Base64.getEncoder().encodeToString(mac.doFinal(norm.getBytes(UTF8)));
			return MessageDigest.isEqual(want.getBytes(LATIN), a.get("mac").getBytes(LATIN));
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	byte[] respond(Req r) throws IOException {
		if ((r.host.startsWith("api.") || r.path.startsWith("/shipments/api/")) && !hawk(r)) return json(200, fail(401, "认证失败"));
		decode(r.query, r.params);
		String type = r.headers.containsKey("content-type") ? r.headers.get("content-type") : "";
		if (!type.startsWith("multipart/")) decode(new String(r.body, UTF8), r.params);
		Object o;
		synchronized (db) {
			try {
				o = route(r);
			} catch (RuntimeException e) {
				e.printStackTrace();
				o = fail(500, "服务器错误");
			}
		}
		if (o instanceof byte[]) return (byte[]) o;
		return o == null ? json(404, fail(404, "接口不存在")) : json(200, o);
	}

	/** Query or form body (UTF-8); empty pieces, like Volley's trailing "&", are skipped; keys are trimmed. */
	static void decode(String s, Map<String, String> into) throws UnsupportedEncodingException {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8").trim();
			if (!k.isEmpty()) into.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	// ---------------------------------------------------------------- routes

	Object route(Req r) throws IOException {
		String path = r.path.replaceAll("/+$", "");
		if (path.length() < 2) return null;
		String[] s = path.substring(1).split("/");
		int n = s.length;
		boolean get = "GET".equals(r.method), post = "POST".equals(r.method);
		String a = s[0], b = n > 1 ? s[1] : "", c = n > 2 ? s[2] : "", d = n > 3 ? s[3] : "";
		if (a.equals("regions") && get) return regions(b, c);
		if (a.equals("producer")) {
			if (b.equals("user") && post) return user(r, c, d);
			if (b.equals("product")) return product(r, get, post, c, d, n);
			if (b.equals("category") && get && n == 3) return categories(c);
			if (b.equals("shipping") && get && n == 3) return templates(c);
			if (b.equals("details") && n == 3) return get ? company(c) : post ? saveCompany(r, c) : null;
			if (b.equals("update") && get && n == 2) return update();
		}
		if (a.equals("sms") && post && c.equals("captcha")) return captcha(r);
		if (a.equals("order")) {
			if (b.equals("reason") && get) return ok(pick(t("reasons").isEmpty() ? obj() : t("reasons").get(0), "producer_close_reason"));
			if (b.equals("cancellation") && post && n == 3) return cancel(r, c);
			if (b.equals("amount") && post && n == 4) return amount(r, c, d);
			if (b.equals("producer") && get && c.equals("details") && n == 5) return orderDetails(d, s[4]);
			if (b.equals("producer") && get && n == 3) return orders(r, c);
			if (b.equals("producer") && get && n == 4) return customerOrders(r, c, d);
		}
		if (a.equals("shipments")) {
			if (b.equals("express") && get) return express();
			if (b.equals("api") && get && n == 4) return tracking(c, d);
			if (b.equals("query") && get && n == 4) return trackingPage(c, d);
			if (post && n == 3) return ship(r, b, c);
		}
		if (a.equals("refund") && b.equals("details") && get && n == 3) return refund(r, c);
		if (a.equals("customer")) {
			if (b.equals("details") && get && n == 3) return customer(r, c);
			if (get && n == 2) return customers(r, b);
			if (post && n == 2) return memo(r, b);
		}
		if (a.equals("chat")) {
			if (b.equals("producer") && get && n == 3) return news(r, c);
			if (b.equals("producer") && post && n == 3) return send(r, c);
			if (b.equals("producer") && post && c.equals("delete") && n == 4) return deleteConversation(r, d);
			if (b.equals("producer") && get && c.equals("content") && n == 5) return chat(r, d, s[4]);
			if (b.equals("single") && post && c.equals("producer") && d.equals("delete") && n == 5) return deleteMessage(r, s[4]);
		}
		if (a.equals("feedback") && post && n == 1) return feedback(r);
		if (a.equals("image") && b.equals("uploadTmp") && post && n == 3) return upload(r, c);
		if (a.equals("image") && get && n > 1) return image(path.substring(7));
		if (a.equals("download") && get) return http(200, "application/vnd.android.package-archive", APK);
		if (a.equals("product") && b.equals("info") && get && n == 3) return productPage(c);
		return null;
	}

	// --- users

	Object user(Req r, String op, String id) {
		if (op.equals("login")) {
			Map f = find("factories", "account", r.p("account"));
			if (f == null || r.p("account").isEmpty() || !s(f, "password").equals(r.p("password"))) return fail("账号或密码错误");
			return ok(userInfo(f));
		}
		String mobile = r.p("mobile"), pw = r.p("password");
		if (op.equals("register")) {
			if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
			if (find("factories", "account", mobile) != null) return fail("该手机号已注册");
			if (pw.length() < 6 || pw.length() > 16) return fail("密码必须为6-16个字符");
			if (r.p("factory_name").isEmpty()) return fail("请填写公司名称");
			if (regionName(r.p("region_id")).isEmpty()) return fail("请选择所在城市");
			Map f = obj("factory_id", nextId("factories", "factory_id"), "account", mobile, "password", pw,
					"factory_name", r.p("factory_name"), "region_id", r.p("region_id"), "address", "", "factory_tel", r.p("factory_tel"), "logo", "");
			t("factories").add(f);
			return ok(userInfo(f));
		}
		if (op.equals("forget")) {
			Map f = find("factories", "account", mobile);
			if (f == null) return fail("该手机号未注册");
			if (pw.length() < 6 || pw.length() > 16) return fail("密码必须为6-16个字符");
			f.put("password", pw);
			return ok(userInfo(f));
		}
		Map f = find("factories", "factory_id", id);
		if (f == null) return fail("用户不存在");
		if (op.equals("changepassword")) {
			if (!s(f, "password").equals(pw)) return fail("原密码错误");
			String np = r.p("newpassword");
			if (np.length() < 6 || np.length() > 16) return fail("密码必须为6-16个字符");
			f.put("password", np);
			return ok(userInfo(f));
		}
		if (op.equals("changeaccount")) {
			if (!s(f, "password").equals(pw)) return fail("密码错误");
			if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
			Map other = find("factories", "account", mobile);
			if (other != null && other != f) return fail("该手机号已注册");
			f.put("account", mobile);
			return ok(userInfo(f));
		}
		return null;
	}

	Map userInfo(Map f) {
		Map u = pick(f, "factory_id", "account", "factory_name", "logo", "region_id", "factory_tel");
		u.put("region", regionName(s(f, "region_id")));
		return u;
	}

	Object captcha(Req r) {
		String mobile = r.p("mobile");
		if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
		boolean known = find("factories", "account", mobile) != null;
		if ("2".equals(r.p("type")) && !known) return fail("该手机号未注册");
		if (!"2".equals(r.p("type")) && known) return fail("该手机号已注册");
		String code = String.valueOf(100000 + random.nextInt(900000));
		t("captchas").add(obj("mobile", mobile, "type", r.p("type"), "code", code, "create_time", now()));
		return ok(obj("code", code));
	}

	// --- regions, company, lists

	Object regions(String kind, String id) {
		String table = kind.equals("province") ? "provinces" : kind.equals("city") ? "cities" : kind.equals("district") ? "districts" : null;
		if (table == null) return null;
		String key = kind.equals("city") ? "province_id" : "city_id";
		List<Object> out = new ArrayList<>();
		for (Map row : t(table)) if (kind.equals("province") || id.equals(s(row, key))) out.add(pick(row, "id", "name"));
		return ok(out);
	}

	/** "广东省 广州市 越秀区" for a district id, shorter for a city or province id; "" if unknown. */
	String regionName(String id) {
		Map dis = find("districts", "id", id), city = find("cities", "id", dis != null ? s(dis, "city_id") : id);
		Map prov = find("provinces", "id", city != null ? s(city, "province_id") : id);
		String out = (prov == null ? "" : s(prov, "name")) + (city == null ? "" : " " + s(city, "name")) + (dis == null ? "" : " " + s(dis, "name"));
		return out.trim();
	}

	Object company(String id) {
		Map f = find("factories", "factory_id", id);
		if (f == null) return fail("用户不存在");
		Map c = pick(f, "factory_id", "factory_name", "logo", "region_id", "address", "factory_tel");
		c.put("region", regionName(s(f, "region_id")));
		return ok(c);
	}

	Object saveCompany(Req r, String id) {
		Map f = find("factories", "factory_id", id);
		if (f == null) return fail("用户不存在");
		if (r.p("factory_name").isEmpty()) return fail("请填写公司名称");
		if (regionName(r.p("region_id")).isEmpty()) return fail("请选择所在城市");
		if (r.params.containsKey("logo") && !r.p("logo").isEmpty()) f.put("logo", r.p("logo"));
		f.put("factory_name", r.p("factory_name"));
		f.put("region_id", r.p("region_id"));
		f.put("address", r.p("address"));
		f.put("factory_tel", r.p("tel"));
		return ok(obj("factory_id", id));
	}

	Object categories(String factory) {
		List<Object> out = new ArrayList<>();
		for (Map c : where("categories", "factory_id", factory)) out.add(pick(c, "category_id", "category_name"));
		return ok(obj("total", "" + out.size(), "list", out));
	}

	Object templates(String factory) {
		List<Object> out = new ArrayList<>();
		for (Map c : where("templates", "factory_id", factory)) out.add(pick(c, "tmpl_id", "name"));
		return ok(out);
	}

	Object express() {
		List<Object> out = new ArrayList<>();
		for (Map e : t("express")) out.add(pick(e, "shipping_id", "shipping_name", "shipping_code"));
		return ok(obj("total", "" + out.size(), "list", out));
	}

	Object update() {
		if (t("update").isEmpty()) return fail("暂无更新");
		Map u = pick(t("update").get(0), "version", "description", "url", "length", "is_update");
		if (s(u, "length").isEmpty()) u.put("length", "" + APK.length);
		if (s(u, "is_update").isEmpty()) u.put("is_update", "0");
		return ok(u);
	}

	Object feedback(Req r) {
		if (r.p("content").isEmpty()) return fail("请填写反馈内容");
		String id = nextId("feedback", "feedback_id");
		t("feedback").add(obj("feedback_id", id, "content", r.p("content"), "app_id", r.p("app_id"), "create_time", now()));
		return ok(obj("feedback_id", id));
	}

	// --- products

	Object product(Req r, boolean get, boolean post, String op, String id, int n) {
		if (get && n == 2) {
			String status = r.p("status"), cat = r.p("category_id"), key = r.p("keywords");
			List<Object> out = new ArrayList<>();
			for (Map p : where("products", "factory_id", r.p("factory_id"))) {
				if (!status.isEmpty() && !status.equals(s(p, "is_sale"))) continue;
				if (!cat.isEmpty() && !cat.equals("0") && !cat.equals(s(p, "category_id"))) continue;
				if (!key.isEmpty() && !s(p, "product_name").contains(key) && !s(p, "model").contains(key)) continue;
				Map o = pick(p, "product_id", "product_name", "order_number", "inventories", "is_sale");
				List<Map> w = tiers(p);
				o.put("price", w.isEmpty() ? "0.00" : s(w.get(0), "price"));
				o.put("img_path", images(p).isEmpty() ? "" : images(p).get(0));
				out.add(o);
			}
			return ok(page(r, out));
		}
		if (post && n == 3 && op.equals("info")) return saveProduct(r);
		Map p = find("products", "product_id", id);
		if (n != 4) return null;
		if (p == null || (!r.p("factory_id").isEmpty() && !r.p("factory_id").equals(s(p, "factory_id")))) return fail("产品不存在");
		if (post && op.equals("sale")) {
			String sale = r.p("is_sale");
			if (!sale.equals("0") && !sale.equals("1")) return fail("参数错误");
			if (s(p, "is_sale").equals("2")) return fail("产品未通过审核，不能上下架");
			p.put("is_sale", sale);
			return ok(obj("product_id", id, "is_sale", sale));
		}
		if (post && op.equals("delete")) {
			t("products").remove(p);
			return ok(obj("product_id", id));
		}
		if (!get) return null;
		Map tmpl = find("templates", "tmpl_id", s(p, "tmpl_id"));
		List<Object> ws = new ArrayList<>(), gallery = new ArrayList<>();
		List<Map> w = tiers(p);
		for (int i = 0; i < w.size(); i++) {
			String min = s(w.get(i), "minimum"), max = i + 1 < w.size() ? "" + (Long.parseLong(s(w.get(i + 1), "minimum")) - 1) : "0";
			ws.add(obj("id", "" + (i + 1), "minimum", min, "maximum", max, "price", s(w.get(i), "price"),
					"name", max.equals("0") ? "≥" + min + s(p, "unit") : min + "-" + max + s(p, "unit")));
		}
		List<String> img = images(p);
		for (int i = 0; i < img.size(); i++) gallery.add(obj("img_id", "" + (i + 1), "img_path", img.get(i)));
		if (op.equals("details")) {
			Map o = pick(p, "product_id", "product_name", "unit", "order_number", "inventories", "audit_status",
					"audit_remark", "is_sale", "content", "params");
			o.put("shipping_fee", tmpl == null ? "0.00" : s(tmpl, "shipping_fee"));
			o.put("wholesale", ws);
			o.put("gallery", gallery);
			return ok(o);
		}
		if (op.equals("info")) {
			Map o = pick(p, "product_id", "product_name", "unit", "inventories", "is_sale", "tmpl_id", "model");
			o.put("tmpl_name", tmpl == null ? "" : s(tmpl, "name"));
			o.put("wholesale", ws);
			o.put("gallery", gallery);
			return ok(o);
		}
		return null;
	}

	Object saveProduct(Req r) {
		String id = r.p("product_id"), factory = r.p("factory_id");
		if (find("factories", "factory_id", factory) == null) return fail("用户不存在");
		Map p = id.isEmpty() || id.equals("0") || id.equals("null") ? null : find("products", "product_id", id);
		if (p == null && !(id.isEmpty() || id.equals("0") || id.equals("null"))) return fail("产品不存在");
		if (p != null && !factory.equals(s(p, "factory_id"))) return fail("产品不存在");
		if (r.p("product_name").isEmpty()) return fail("请填写产品名称");
		if (!r.p("inventories").matches("\\d{1,9}")) return fail("请填写正确的库存数量");
		Map tmpl = find("templates", "tmpl_id", r.p("tmpl_id"));
		if (tmpl == null || !factory.equals(s(tmpl, "factory_id"))) return fail("请选择运费模板");
		// The app sends its three tiers unquoted, so an empty field gives {"minimum":,"price":}: read it leniently.
		List<Object> ws = new ArrayList<>();
		Matcher m = Pattern.compile("\"minimum\"\\s*:\\s*\"?([^,\"}]*?)\"?\\s*,\\s*\"price\"\\s*:\\s*\"?([^,\"}]*?)\"?\\s*}").matcher(r.p("wholesale"));
		long prev = 0;
		while (m.find()) {
			String min = m.group(1).trim(), price = m.group(2).trim();
			if (min.isEmpty() && price.isEmpty()) continue;
			BigDecimal pr = num(price);
			if (!min.matches("\\d{1,9}") || Long.parseLong(min) <= prev || pr == null || pr.signum() <= 0) return fail("批发价格填写不正确");
			prev = Long.parseLong(min);
			ws.add(obj("minimum", min, "price", money(pr)));
		}
		if (ws.isEmpty()) return fail("请填写批发价格");
		StringBuilder images = new StringBuilder();
		for (String i : r.p("images").split(",")) if (!i.trim().isEmpty()) images.append(images.length() > 0 ? "," : "").append(i.trim());
		if (p == null) {
			p = obj("product_id", id = nextId("products", "product_id"), "factory_id", factory, "category_id", "0", "order_number", "0",
					"audit_status", "2", "audit_remark", "", "content", "", "params", new ArrayList<>());
			t("products").add(p);
		}
		p.put("product_name", r.p("product_name"));
		p.put("tmpl_id", r.p("tmpl_id"));
		p.put("model", r.p("model"));
		p.put("inventories", r.p("inventories"));
		p.put("images", images.toString());
		p.put("wholesale", ws);
		if (s(p, "is_sale").equals("2")) {
			p.put("audit_status", "0");
			p.put("audit_remark", "产品信息已修改，等待审核");
		} else {
			p.put("is_sale", r.p("is_sale").equals("1") ? "1" : "0");
		}
		normalize();
		return ok(obj("product_id", id));
	}

	static List<Map> tiers(Map p) {
		Object w = p.get("wholesale");
		return w instanceof List ? (List<Map>) w : new ArrayList<>();
	}

	static List<String> images(Map p) {
		List<String> out = new ArrayList<>();
		for (String i : s(p, "images").split(",")) if (!i.trim().isEmpty()) out.add(i.trim());
		return out;
	}

	byte[] productPage(String id) {
		Map p = find("products", "product_id", id);
		if (p == null) return html(404, "产品详情", "<p>产品不存在</p>");
		StringBuilder b = new StringBuilder("<h3>" + esc(s(p, "product_name")) + "</h3><div>" + s(p, "content") + "</div><table>");
		for (Object o : (List<?>) p.get("params")) b.append("<tr><td>").append(esc(s((Map<?, ?>) o, "name"))).append("</td><td>").append(esc(s((Map<?, ?>) o, "value"))).append("</td></tr>");
		for (String i : images(p)) b.append("<img src=\"http://img.shop.example/image/").append(esc(i)).append("\">");
		return html(200, s(p, "product_name"), b.append("</table>").toString());
	}

	// --- uploads and images

	Object upload(Req r, String kind) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.headers.containsKey("content-type") ? r.headers.get("content-type") : "");
		if (!bm.find()) return fail("没有上传文件");
		byte[] b = r.body, delim = ("\r\n--" + bm.group(1)).getBytes(LATIN), sep = "\r\n\r\n".getBytes(LATIN);
		byte[] file = null;
		String name = "", ctype = "";
		Map<String, String> fields = new HashMap<>();
		int i = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (i >= 0) {
			int hs = i + delim.length - 2;
			if (hs + 1 < b.length && b[hs] == '-' && b[hs + 1] == '-') break;
			int he = indexOf(b, sep, hs), next = he < 0 ? -1 : indexOf(b, delim, he + 4);
			if (next < 0) break;
			String head = new String(b, hs, he - hs, UTF8);
			byte[] data = Arrays.copyOfRange(b, he + 4, next);
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head), nm = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
			String field = nm.find() ? nm.group(1) : "";
			if (fn.find() && (file == null || field.equals("file"))) {
				file = data;
				name = fn.group(1);
				Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
				ctype = ct.find() ? ct.group(1) : "";
			} else {
				fields.put(field, new String(data, UTF8));
			}
			i = next + 2;
		}
		if (file == null || file.length == 0) return fail("没有上传文件");
		String ext = name.matches(".*\\.(?i)(png|gif|jpeg|webp)$") ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
		String path = kind + "/org/" + System.currentTimeMillis() + (1000 + random.nextInt(9000)) + ext;
		t("files").add(obj("file_path", path, "name", name, "type", fields.containsKey("type") ? fields.get("type") : "",
				"content_type", ctype, "size", "" + file.length, "bytes", file, "create_time", now()));
		List<Object> out = new ArrayList<>();
		out.add(obj("file_path", path));
		return ok(out);
	}

	byte[] image(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map f = find("files", "file_path", path);
		if (f == null) for (Map row : t("files")) if (s(row, "file_path").endsWith("/" + name)) f = row;
		if (f == null) return http(200, "image/png", PNG);
		String ct = s(f, "content_type");
		return http(200, ct.startsWith("image/") ? ct : path.endsWith(".png") ? "image/png" : "image/jpeg", (byte[]) f.get("bytes"));
	}

	static int indexOf(byte[] b, byte[] x, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - x.length; i++) {
			for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
			return i;
		}
		return -1;
	}

	// --- orders

	Map order(String factory, String id) {
		Map o = find("orders", "order_id", id);
		return o != null && (factory.isEmpty() || factory.equals(s(o, "factory_id"))) ? o : null;
	}

	List<Object> orderProducts(Map o) {
		List<Object> out = new ArrayList<>();
		for (Object x : (List<?>) o.get("products")) out.add(pick((Map<?, ?>) x, "product_id", "product_name", "price", "quantity", "img_path"));
		return out;
	}

	Object orders(Req r, String factory) {
		String st = r.p("status");
		List<Object> out = new ArrayList<>();
		for (Map o : newest(where("orders", "factory_id", factory))) {
			if (!st.isEmpty() && !st.equals("9") && !st.equals(s(o, "order_status"))) continue;
			Map x = pick(o, "order_id", "order_sn", "order_status", "shipping_fee", "invoice_no");
			Map shop = find("customers", "shop_id", s(o, "shop_id")), e = find("express", "shipping_id", s(o, "shipping_id"));
			long q = 0;
			for (Object p : (List<?>) o.get("products")) q += lng(s((Map<?, ?>) p, "quantity"));
			x.put("shop_name", s(shop, "shop_name"));
			x.put("total_amount", money(num(s(o, "amount")).add(num(s(o, "shipping_fee")))));
			x.put("total_quantity", "" + q);
			x.put("shipping_code", s(e, "shipping_code"));
			x.put("products", orderProducts(o));
			out.add(x);
		}
		return ok(page(r, out));
	}

	Object orderDetails(String factory, String id) {
		Map o = order(factory, id);
		if (o == null) return fail("订单不存在");
		Map x = pick(o, "order_id", "order_sn", "shop_id", "original_amount", "shipping_fee", "create_time", "payment_time",
				"shipping_time", "receipt_time", "order_status", "is_changed", "shipping_id", "invoice_no", "consignee", "mobile", "region", "address", "message");
		Map shop = find("customers", "shop_id", s(o, "shop_id")), e = find("express", "shipping_id", s(o, "shipping_id"));
		Map rf = find("refunds", "order_sn", s(o, "order_sn"));
		x.put("account", s(shop, "mobile"));
		x.put("total_amount", s(o, "amount"));
		x.put("shipping_code", s(e, "shipping_code"));
		x.put("shipping_name", s(e, "shipping_name"));
		x.put("sys_close_time", "" + (lng(s(o, "create_time")) + 3 * 86400));
		x.put("sys_receipt_time", lng(s(o, "shipping_time")) > 0 ? "" + (lng(s(o, "shipping_time")) + 10 * 86400) : "0");
		x.put("sys_refund_time", rf != null ? "" + (lng(s(rf, "create_time")) + 5 * 86400) : "0");
		x.put("products", orderProducts(o));
		return ok(x);
	}

	Object customerOrders(Req r, String factory, String shop) {
		List<Object> out = new ArrayList<>();
		for (Map o : newest(where("orders", "factory_id", factory))) {
			if (!shop.equals(s(o, "shop_id"))) continue;
			Map x = pick(o, "order_id", "order_status", "create_time");
			x.put("total_amount", money(num(s(o, "amount")).add(num(s(o, "shipping_fee")))));
			x.put("products", orderProducts(o));
			out.add(x);
		}
		return ok(page(r, out));
	}

	Object cancel(Req r, String id) {
		Map o = order(r.p("factory_id"), id);
		if (o == null) return fail("订单不存在");
		if (!"1".equals(s(o, "order_status"))) return fail("该订单当前状态不能关闭");
		if (r.p("reason").isEmpty()) return fail("请选择关闭原因");
		o.put("order_status", "7");
		o.put("close_reason", r.p("reason"));
		o.put("close_time", now());
		return ok(obj("order_id", id, "order_status", "7"));
	}

	Object amount(Req r, String factory, String id) {
		Map o = order(factory, id);
		if (o == null) return fail("订单不存在");
		if (!"1".equals(s(o, "order_status"))) return fail("只有待付款订单可以修改金额");
		BigDecimal a = num(r.p("amount")), fee = num(r.p("shipping_fee"));
		if (a == null || fee == null || a.signum() <= 0 || fee.signum() < 0) return fail("金额填写不正确");
		o.put("amount", money(a));
		o.put("shipping_fee", money(fee));
		o.put("is_changed", "1");
		return ok(obj("order_id", id, "total_amount", money(a.add(fee))));
	}

	Object ship(Req r, String factory, String id) {
		Map o = order(factory, id), e = find("express", "shipping_id", r.p("shipping_id"));
		if (o == null) return fail("订单不存在");
		if (!"2".equals(s(o, "order_status"))) return fail("该订单当前状态不能发货");
		if (e == null) return fail("请选择快递公司");
		if (r.p("invoice_no").isEmpty()) return fail("请填写快递单号");
		o.put("order_status", "3");
		o.put("shipping_id", r.p("shipping_id"));
		o.put("invoice_no", r.p("invoice_no"));
		o.put("shipping_time", now());
		return ok(obj("order_id", id, "order_status", "3"));
	}

	Object refund(Req r, String sn) {
		for (Map rf : where("refunds", "order_sn", sn))
			if (r.p("factory_id").isEmpty() || r.p("factory_id").equals(s(rf, "factory_id")))
				return ok(pick(rf, "refund_id", "return_goods", "refund_reason", "amount", "create_time", "status", "reject_reason"));
		return fail("暂无退款信息");
	}

	/** Tracking entries of a shipped order, newest first: {time (seconds), text}. */
	List<String[]> track(Map o) {
		List<String[]> out = new ArrayList<>();
		long sh = lng(s(o, "shipping_time")), now = lng(now());
		if (sh <= 0) return out;
		Map e = find("express", "shipping_id", s(o, "shipping_id"));
		out.add(new String[]{"" + sh, "卖家已发货，" + s(e, "shipping_name") + "已揽件，运单号 " + s(o, "invoice_no")});
		if (sh + 8 * 3600 <= now) out.add(0, new String[]{"" + (sh + 8 * 3600), "快件已从始发地转运中心发出，发往" + s(o, "region")});
		if ("6".equals(s(o, "order_status"))) out.add(0, new String[]{s(o, "receipt_time"), "快件已签收，签收人：" + s(o, "consignee")});
		return out;
	}

	Map shipped(String code, String invoice) {
		for (Map o : where("orders", "invoice_no", invoice)) {
			Map e = find("express", "shipping_id", s(o, "shipping_id"));
			if (!invoice.isEmpty() && (code.equals(s(e, "shipping_code")) || code.equals(s(e, "shipping_id")))) return o;
		}
		return null;
	}

	Object tracking(String code, String invoice) {
		Map o = shipped(code, invoice);
		List<String[]> t = o == null ? new ArrayList<>() : track(o);
		if (t.isEmpty()) return fail("暂无物流信息");
		return ok(obj("context", t.get(0)[1], "dateline", date(t.get(0)[0])));
	}

	byte[] trackingPage(String code, String invoice) {
		Map o = shipped(code, invoice);
		if (o == null) return html(200, "物流查询", "<p>暂无物流信息</p>");
		StringBuilder b = new StringBuilder("<h3>" + esc(s(find("express", "shipping_id", s(o, "shipping_id")), "shipping_name"))
				+ " " + esc(invoice) + "</h3><ul>");
		for (String[] t : track(o)) b.append("<li>").append(date(t[0])).append(" ").append(esc(t[1])).append("</li>");
		return html(200, "物流查询", b.append("</ul>").toString());
	}

	// --- customers

	Map customerRow(Map c) {
		Map x = pick(c, "customer_id", "contact", "shop_id", "shop_name", "mobile", "tel", "memo");
		BigDecimal sum = BigDecimal.ZERO;
		int count = 0, chats = 0;
		for (Map o : where("orders", "shop_id", s(c, "shop_id"))) {
			if (!s(o, "factory_id").equals(s(c, "factory_id"))) continue;
			count++;
			if (in(s(o, "order_status"), "2", "3", "4", "6")) sum = sum.add(num(s(o, "amount"))).add(num(s(o, "shipping_fee")));
		}
		for (Map m : where("chats", "shop_id", s(c, "shop_id"))) if (s(m, "factory_id").equals(s(c, "factory_id"))) chats++;
		x.put("order_number", "" + count);
		x.put("total_amount", money(sum));
		x.put("chat_number", "" + chats);
		return x;
	}

	Object customers(Req r, String factory) {
		List<Object> out = new ArrayList<>();
		for (Map c : where("customers", "factory_id", factory)) out.add(customerRow(c));
		return ok(page(r, out));
	}

	Object customer(Req r, String id) {
		Map c = find("customers", "customer_id", id);
		if (c == null || (!r.p("factory_id").isEmpty() && !r.p("factory_id").equals(s(c, "factory_id")))) return fail("客户不存在");
		return ok(customerRow(c));
	}

	Object memo(Req r, String id) {
		Map c = find("customers", "customer_id", id);
		if (c == null || !r.p("factory_id").equals(s(c, "factory_id"))) return fail("客户不存在");
		if (r.p("memo").length() > 200) return fail("备注最多200个字符");
		c.put("memo", r.p("memo"));
		return ok(obj("customer_id", id, "memo", r.p("memo")));
	}

	// --- chat

	Object news(Req r, String factory) {
		Map<String, Map> latest = new LinkedHashMap<>();
		for (Map m : newest(where("chats", "factory_id", factory)))
			if (!latest.containsKey(s(m, "shop_id"))) latest.put(s(m, "shop_id"), m);
		List<Object> out = new ArrayList<>();
		for (Map m : latest.values()) {
			Map shop = find("customers", "shop_id", s(m, "shop_id"));
			out.add(obj("shop_id", s(m, "shop_id"), "shop_name", s(shop, "shop_name"), "shop_logo", s(shop, "shop_logo"),
					"message", s(m, "message"), "create_time", s(m, "create_time")));
		}
		return ok(page(r, out));
	}

	Object chat(Req r, String factory, String shop) {
		Map f = find("factories", "factory_id", factory), sh = find("customers", "shop_id", shop);
		List<Object> out = new ArrayList<>();
		for (Map m : newest(where("chats", "factory_id", factory))) {
			if (!shop.equals(s(m, "shop_id"))) continue;
			boolean own = "1".equals(s(m, "oneself"));
			Map x = pick(m, "chat_id", "message", "oneself", "create_time");
			x.put("name", own ? s(f, "factory_name") : s(sh, "shop_name"));
			x.put("logo", own ? s(f, "logo") : s(sh, "shop_logo"));
			out.add(x);
		}
		return ok(page(r, out));
	}

	Object send(Req r, String factory) {
		Map f = find("factories", "factory_id", factory);
		if (f == null) return fail("用户不存在");
		if (find("customers", "shop_id", r.p("shop_id")) == null) return fail("商户不存在");
		String msg = r.p("message");
		if (msg.isEmpty()) return fail("消息不能为空");
		if (msg.length() > 300) return fail("字符超出限制，最多300个字符");
		String id = nextId("chats", "chat_id"), time = now();
		t("chats").add(obj("chat_id", id, "factory_id", factory, "shop_id", r.p("shop_id"), "oneself", "1", "message", msg, "create_time", time));
		return ok(obj("chat_id", id, "logo", s(f, "logo"), "create_time", time));
	}

	Object deleteConversation(Req r, String factory) {
		boolean any = false;
		for (Iterator<Map> it = t("chats").iterator(); it.hasNext(); ) {
			Map m = it.next();
			if (factory.equals(s(m, "factory_id")) && r.p("shop_id").equals(s(m, "shop_id"))) { it.remove(); any = true; }
		}
		return any ? ok(obj("shop_id", r.p("shop_id"))) : fail("会话不存在");
	}

	Object deleteMessage(Req r, String factory) {
		Map m = find("chats", "chat_id", r.p("chat_id"));
		if (m == null || !factory.equals(s(m, "factory_id"))) return fail("消息不存在");
		t("chats").remove(m);
		return ok(obj("chat_id", r.p("chat_id")));
	}

	// ---------------------------------------------------------------- store helpers

	/** Fills the fields the seed may leave out. */
	void normalize() {
		for (Map p : t("products")) {
			String id = s(p, "product_id");
			def(p, "factory_id", "1", "category_id", "0", "unit", "件", "model", "HM-" + id, "inventories", "0", "order_number", "0",
					"is_sale", "0", "audit_remark", "", "tmpl_id", "1", "content", "<p>" + esc(s(p, "product_name")) + "</p>",
					"images", "product_image/org/p" + id + "a.jpg,product_image/org/p" + id + "b.jpg");
			def(p, "audit_status", "2".equals(s(p, "is_sale")) ? "0" : "2", "wholesale", new ArrayList<>(), "params", new ArrayList<>());
		}
		for (Map c : t("customers"))
			def(c, "factory_id", "1", "memo", "", "tel", "", "mobile", "", "shop_logo", "shop_logo/org/s" + s(c, "shop_id") + ".png");
		for (Map m : t("chats")) def(m, "factory_id", "1", "oneself", "0");
		for (Map o : t("orders")) {
			String st = s(o, "order_status");
			long c = lng(s(o, "create_time"));
			def(o, "factory_id", "1", "is_changed", "0", "message", "", "shipping_id", "", "invoice_no", "", "close_reason", "", "shipping_fee", "0.00",
					"region", "广东省 广州市 天河区", "address", "", "consignee", "", "mobile", "", "payment_time", in(st, "2", "3", "4", "6") ? "" + (c + 1800) : "0");
			def(o, "shipping_time", in(st, "3", "6") ? "" + (lng(s(o, "payment_time")) + 86400) : "0");
			def(o, "receipt_time", "6".equals(st) ? "" + (lng(s(o, "shipping_time")) + 2 * 86400) : "0");
			BigDecimal sum = BigDecimal.ZERO;
			for (Object x : (List<?>) o.get("products")) {
				Map op = (Map) x;
				Map p = find("products", "product_id", s(op, "product_id"));
				List<String> img = p == null ? new ArrayList<>() : images(p);
				def(op, "product_name", s(p, "product_name"), "img_path", img.isEmpty() ? "" : img.get(0), "quantity", "1",
						"price", p == null || tiers(p).isEmpty() ? "0.00" : s(tiers(p).get(0), "price"));
				sum = sum.add(num(s(op, "price")).multiply(new BigDecimal(lng(s(op, "quantity")))));
			}
			def(o, "amount", money(sum));
			def(o, "original_amount", money(num(s(o, "amount")).add(num(s(o, "shipping_fee")))));
		}
	}

	static boolean in(String v, String... options) { return Arrays.asList(options).contains(v); }

	static void def(Map m, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) if (!m.containsKey((String) kv[i])) m.put((String) kv[i], kv[i + 1]);
	}

	List<Map> t(String table) {
		List rows = db.get(table);
		if (rows == null) db.put(table, rows = new ArrayList<>());
		return rows;
	}

	Map find(String table, String key, String value) {
		for (Map row : t(table)) if (s(row, key).equals(value)) return row;
		return null;
	}

	List<Map> where(String table, String key, String value) {
		List<Map> out = new ArrayList<>();
		for (Map row : t(table)) if (s(row, key).equals(value)) out.add(row);
		return out;
	}

	/** Newest first by create_time, then by id (the first field). */
	static List<Map> newest(List<Map> rows) {
		rows.sort((a, b) -> {
			int c = Long.compare(lng(s(b, "create_time")), lng(s(a, "create_time")));
			return c != 0 ? c : Long.compare(lng(first(b)), lng(first(a)));
		});
		return rows;
	}

	static String first(Map m) { return m.isEmpty() ? "" : String.valueOf(m.values().iterator().next()); }

	String nextId(String table, String key) {
		long max = 0;
		for (Map row : t(table)) max = Math.max(max, lng(s(row, key)));
		return "" + (max + 1);
	}

	static Map page(Req r, List<Object> rows) {
		int offset = (int) Math.max(0, lng(r.p("offset"))), limit = r.p("limit").isEmpty() ? 10 : (int) Math.max(0, lng(r.p("limit")));
		List<Object> list = new ArrayList<Object>(rows.subList(Math.min(offset, rows.size()), Math.min(rows.size(), offset + limit)));
		return obj("total", "" + rows.size(), "list", list);
	}

	static Map ok(Object result) { return obj("code", 0, "message", "成功", "result", result); }

	static Map fail(String message) { return fail(1, message); }

	static Map fail(int code, String message) { return obj("code", code, "message", message); }

	static Map obj(Object... kv) {
		Map m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A copy of the given fields; missing ones become "". */
	static Map pick(Map<?, ?> row, String... keys) {
		Map m = new LinkedHashMap<>();
		for (String k : keys) {
			Object v = row.get(k);
			m.put(k, v == null ? "" : v instanceof String || v instanceof List || v instanceof Map ? v : v.toString());
		}
		return m;
	}

	static String s(Map<?, ?> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	static long lng(String v) {
		try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { return 0; }
	}

	static BigDecimal num(String v) {
		try { return new BigDecimal(v.trim()); } catch (NumberFormatException e) { return v.trim().isEmpty() ? BigDecimal.ZERO : null; }
	}

	static String money(BigDecimal v) { return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(); }

	static String now() { return "" + System.currentTimeMillis() / 1000; }

	static String date(String seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date(lng(seconds) * 1000));
	}

	static String esc(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	// ---------------------------------------------------------------- JSON

	/** Writes JSON in ASCII (other characters as \\uXXXX). */
	static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (e.getValue() instanceof byte[]) continue;
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			for (Object x : (List<?>) o) {
				if (b.charAt(b.length() - 1) != '[') b.append(',');
				write(b, x);
			}
			b.append(']');
		} else if (o == null || o instanceof Boolean || o instanceof Number) {
			b.append(o);
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}

	/** Reads JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as their text. */
	static final class Json {
		final String s;
		int i;

		Json(String s) { this.s = s; }

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map m = new LinkedHashMap<>();
				i++;
				if (ws() == '}') { i++; return m; }
				do {
					ws();
					String k = (String) value();
					if (ws() != ':') throw error();
					i++;
					m.put(k, value());
				} while (next(','));
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				if (ws() == ']') { i++; return l; }
				do l.add(value()); while (next(','));
				return l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"'; ) {
					if (c != '\\') { b.append(c); continue; }
					c = s.charAt(i++);
					if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
					else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
				}
				return b.toString();
			}
			for (String lit : new String[]{"true", "false", "null"})
				if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			if (start == i) throw error();
			return s.substring(start, i);
		}

		/** Skips white space, ends on the closing bracket or the separator. */
		boolean next(char sep) {
			char c = ws();
			i++;
			if (c == sep) return true;
			if (c == '}' || c == ']') return false;
			throw error();
		}

		char ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
			if (i >= s.length()) throw error();
			return s.charAt(i);
		}

		IllegalArgumentException error() { return new IllegalArgumentException("bad JSON at " + i); }
	}
}
