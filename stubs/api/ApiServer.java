/*
 * Stand-in for the shop's backend server. It answers the app's fictitious hosts (api.*.example,
 * app.*.example, img.shop.example) from an in-memory store loaded from seed.json, for tests and by
 * hand. It is an HTTP server that is also an HTTP proxy: plain requests arrive with the absolute
 * URI in the request line, https ones as CONNECT host:443 and are then served inside a server-mode
 * TLS socket (keystore -Dapi.keystore, default target/tls/server.p12; -Dapi.storepass, default
 * changeit). One request per connection. Requests to api.* hosts and to /shipments/api/ must carry
 * a valid hawk-authorization header. Replies: {"code":0,"message":..,"result":..}; a failure is a
 * non-zero code with a message. Run by hand: java stubs/api/ApiServer.java [port] (seed: -Dapi.seed,
 * default stubs/api/seed.json). JDK only, Java 8 syntax.
 */
package api;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mM4gwMwDC0JAMg9mQGdaa52AAAAAElFTkSuQmCC");
	/** The update download: some bytes. */
	static final byte[] APK = new byte[4096];
	static {
		byte[] t = "stand-in producer.apk\n".getBytes(LATIN);
		for (int i = 0; i < APK.length; i++) APK[i] = t[i % t.length];
	}

	/** The store: table name -> rows (values are strings, lists and maps). Tests may read and change it, locking on it. */
	public final Map<String, List<Map<String, Object>>> db;
	private final ServerSocket server;
	private final Thread acceptor = new Thread(this::accept, "ApiServer-accept");
	private final Random random = new Random();
	private SSLSocketFactory tls;

	private ApiServer(ServerSocket server, Map db) {
		this.server = server;
		this.db = db;
	}

	/** Loads the seed, listens on 127.0.0.1:port and returns once listening. */
	public static ApiServer start(int port) {
		try {
			String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("api.seed", "stubs/api/seed.json"))), UTF8);
			ServerSocket s = new ServerSocket();
			s.setReuseAddress(true);
			for (int i = 0; ; i++) {
				try {
					s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
					break;
				} catch (BindException e) {  // a server stopped just now may hold the port for a moment
					if (i == 40) throw e;
					Thread.sleep(50);
				}
			}
			ApiServer api = new ApiServer(s, Collections.synchronizedMap((Map) new Json(seed).value()));
			api.normalize();
			api.acceptor.setDaemon(true);
			api.acceptor.start();
			return api;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes the listening socket and waits for the accept thread to end, so the port is free again. */
	public void stop() {
		try {
			server.close();
			acceptor.join(2000);
		} catch (IOException | InterruptedException ignored) {
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18480;
		ApiServer api = start(port);
		System.out.println("ApiServer (backend stand-in) listening on 127.0.0.1:" + port + "; use it as the HTTP/HTTPS proxy");
		api.acceptor.join();
	}

	// ---------------------------------------------------------------- HTTP, proxy, TLS, Hawk

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket c = server.accept();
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

		String header(String k) { String v = headers.get(k); return v == null ? "" : v; }
	}

	private void serve(Socket plain) {
		Socket s = plain;
		try {
			plain.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(plain.getInputStream());
			OutputStream out = plain.getOutputStream();
			Req r = read(in);
			if (r == null) return;
			String host = null, t = r.target;
			int port = plain.getLocalPort(), c;
			if ("CONNECT".equals(r.method)) {
				c = t.lastIndexOf(':');
				host = c < 0 ? t : t.substring(0, c);
				port = c < 0 ? 443 : Integer.parseInt(t.substring(c + 1));
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(LATIN));
				out.flush();
				SSLSocket ssl = (SSLSocket) tls().createSocket(plain, host, port, true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				s = ssl;
				in = new BufferedInputStream(ssl.getInputStream());
				out = ssl.getOutputStream();
				if ((r = read(in)) == null) return;
				t = r.target;
			}
			if (t.startsWith("http://") || t.startsWith("https://")) {
				boolean secure = t.startsWith("https://");
				t = t.substring(secure ? 8 : 7);
				int sl = t.indexOf('/');
				String auth = sl < 0 ? t : t.substring(0, sl);
				t = sl < 0 ? "/" : t.substring(sl);
				c = auth.lastIndexOf(':');
				host = c < 0 ? auth : auth.substring(0, c);
				port = c < 0 ? (secure ? 443 : 80) : Integer.parseInt(auth.substring(c + 1));
			} else if (host == null) {
				host = r.header("host").replaceAll(":\\d+$", "");
			}
			r.target = t;
			r.host = host.toLowerCase(Locale.ROOT);
			r.port = port;
			c = t.indexOf('?');
			r.path = c < 0 ? t : t.substring(0, c);
			r.query = c < 0 ? "" : t.substring(c + 1);
			out.write(respond(r));
			out.flush();
		} catch (Throwable e) {
			if (!(e instanceof IOException)) { System.err.println("ApiServer: " + e); e.printStackTrace(); }
		} finally {
			try { s.close(); plain.close(); } catch (IOException ignored) { }
		}
	}

	private synchronized SSLSocketFactory tls() throws Exception {
		if (tls == null) {
			char[] pw = System.getProperty("api.storepass", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("api.keystore", "target/tls/server.p12"))) { ks.load(in, pw); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			// Under Robolectric, Conscrypt is the first provider and the JDK's own TLS server fails there: use Conscrypt then.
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
		while ((c = in.read()) >= 0 && (last = (last << 8) | c) != 0x0d0a0d0a) {
			h.write(c);
			if (h.size() > 65536) return null;
		}
		String[] lines = new String(h.toByteArray(), LATIN).split("\r\n"), rl = lines[0].split(" ");
		if (c < 0 || rl.length < 2) return null;
		Req r = new Req();
		r.method = rl[0].toUpperCase(Locale.ROOT);
		r.target = rl[1];
		for (String l : Arrays.asList(lines).subList(1, lines.length)) if (l.indexOf(':') > 0) r.headers.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(Locale.ROOT), l.substring(l.indexOf(':') + 1).trim());
		DataInputStream d = new DataInputStream(in);
		if ("chunked".equalsIgnoreCase(r.header("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int len; (len = Integer.parseInt(line(d).split(";")[0].trim(), 16)) > 0; line(d)) {
				byte[] x = new byte[len];
				d.readFully(x);
				b.write(x);
			}
			r.body = b.toByteArray();
		} else if (!r.header("content-length").isEmpty()) {
			d.readFully(r.body = new byte[Integer.parseInt(r.header("content-length"))]);
		}
		return r;
	}

	static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.append((char) c);
		return b.toString();
	}

	static byte[] http(int status, String type, byte[] body) {
		byte[] h = ("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n").getBytes(LATIN), all = Arrays.copyOf(h, h.length + body.length);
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

	/** Hawk header check: id, and mac = HmacSHA256 over the normalized request (method, resource as sent, host, port). */
	boolean hawk(Req r) {
		Map<String, String> a = new HashMap<>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(r.header("hawk-authorization"));
		while (m.find()) a.put(m.group(1), m.group(2));
		if (!r.header("hawk-authorization").trim().startsWith("Hawk ") || !HAWK_ID.equals(a.get("id")) || a.get("mac") == null) return false;
		String norm = "hawk.1.header\n" + a.get("ts") + "\n" + a.get("nonce") + "\n" + r.method + "\n" + r.target + "\n" + r.host + "\n" + r.port + "\n\n\n";
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(HAWK_KEY.getBytes(UTF8), "HmacSHA256"));
			return MessageDigest.isEqual(Base64.getEncoder().encode(mac.doFinal(norm.getBytes(UTF8))), a.get("mac").getBytes(LATIN));
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	byte[] respond(Req r) throws IOException {
		if ((r.host.startsWith("api.") || r.path.startsWith("/shipments/api/")) && !hawk(r)) return json(200, fail(401, "认证失败"));
		decode(r.query, r.params);
		if (!r.header("content-type").startsWith("multipart/")) decode(new String(r.body, UTF8), r.params);
		Object o;
		synchronized (db) {
			try {
				o = route(r);
			} catch (RuntimeException e) {
				e.printStackTrace();
				o = fail(500, "服务器错误");
			}
		}
		return o instanceof byte[] ? (byte[]) o : o == null ? json(404, fail(404, "接口不存在")) : json(200, o);
	}

	/** Query or form body (UTF-8); empty pieces, like Volley's trailing "&", are skipped; keys are trimmed. */
	static void decode(String s, Map<String, String> into) throws UnsupportedEncodingException {
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8").trim();
			if (!k.isEmpty()) into.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	// ---------------------------------------------------------------- routes (F = factory id)

	Object route(Req r) {
		String path = r.path.replaceAll("/+$", "");
		String[] s = (path + "/////").substring(1).split("/", -1);
		int n = path.split("/").length - 1;
		boolean get = "GET".equals(r.method), post = "POST".equals(r.method);
		String a = s[0], b = s[1], c = s[2], d = s[3], e = s[4];
		switch (n == 0 ? "" : a) {
		case "regions": return get ? regions(b, c) : null;
		case "producer":
			if (b.equals("user") && post) return user(r, c, d);
			if (b.equals("product")) return product(r, get, post, c, d, n);
			if (b.equals("category") && get && n == 3) return ok(list(where("categories", "factory_id", c), "category_id", "category_name"));
			if (b.equals("shipping") && get && n == 3) return ok(list(where("templates", "factory_id", c), "tmpl_id", "name").get("list"));
			if (b.equals("details") && n == 3) return get ? company(c) : post ? saveCompany(r, c) : null;
			if (b.equals("update") && get && n == 2) return update();
			return null;
		case "sms": return post && c.equals("captcha") ? captcha(r) : null;
		case "order":
			if (b.equals("reason") && get) return ok(pick(t("reasons").isEmpty() ? obj() : t("reasons").get(0), "producer_close_reason"));
			if (b.equals("cancellation") && post && n == 3) return cancel(r, c);
			if (b.equals("amount") && post && n == 4) return amount(r, c, d);
			if (!b.equals("producer") || !get) return null;
			return c.equals("details") && n == 5 ? orderDetails(d, e) : n == 3 ? orders(r, c, null) : n == 4 ? orders(r, c, d) : null;
		case "shipments":
			if (b.equals("express") && get) return ok(list(t("express"), "shipping_id", "shipping_name", "shipping_code"));
			if (b.equals("api") && get && n == 4) return tracking(c, d);
			if (b.equals("query") && get && n == 4) return trackingPage(c, d);
			return post && n == 3 ? ship(r, b, c) : null;
		case "refund": return b.equals("details") && get && n == 3 ? refund(r, c) : null;
		case "customer":
			if (b.equals("details") && get && n == 3) return customer(r, c);
			return n != 2 ? null : get ? customers(r, b) : post ? memo(r, b) : null;
		case "chat":
			if (b.equals("producer") && n == 3) return get ? news(r, c) : post ? send(r, c) : null;
			if (b.equals("producer") && post && c.equals("delete") && n == 4) return deleteConversation(r, d);
			if (b.equals("producer") && get && c.equals("content") && n == 5) return chat(r, d, e);
			return b.equals("single") && post && d.equals("delete") && n == 5 ? deleteMessage(r, e) : null;
		case "feedback": return post && n == 1 ? feedback(r) : null;
		case "image":
			if (b.equals("uploadTmp") && post && n == 3) return upload(r, c);
			return get && n > 1 ? image(path.substring(7)) : null;
		case "download": return get ? http(200, "application/vnd.android.package-archive", APK) : null;
		case "product": return b.equals("info") && get && n == 3 ? productPage(c) : null;
		default: return null;
		}
	}

	// --- users

	Object user(Req r, String op, String id) {
		String mobile = r.p("mobile"), pw = r.p("password"), np = r.p("newpassword");
		Map f = find("factories", "account", op.equals("login") ? r.p("account") : mobile), me = find("factories", "factory_id", id);
		switch (op) {
		case "login":
			return f == null || r.p("account").isEmpty() || !s(f, "password").equals(pw) ? fail("账号或密码错误") : ok(userInfo(f));
		case "register":
			String bad = !mobile.matches("1\\d{10}") ? "手机号格式不正确" : f != null ? "该手机号已注册" : pw.length() < 6 || pw.length() > 16 ? "密码必须为6-16个字符"
					: r.p("factory_name").isEmpty() ? "请填写公司名称" : regionName(r.p("region_id")).isEmpty() ? "请选择所在城市" : null;
			if (bad != null) return fail(bad);
			t("factories").add(f = obj("factory_id", nextId("factories", "factory_id"), "account", mobile, "password", pw, "factory_name", r.p("factory_name"),
					"region_id", r.p("region_id"), "address", "", "factory_tel", r.p("factory_tel"), "logo", ""));
			return ok(userInfo(f));
		case "forget":
			if (f == null) return fail("该手机号未注册");
			if (pw.length() < 6 || pw.length() > 16) return fail("密码必须为6-16个字符");
			return ok(userInfo(put(f, "password", pw)));
		case "changepassword":
			if (me == null || !s(me, "password").equals(pw)) return fail("原密码错误");
			if (np.length() < 6 || np.length() > 16) return fail("密码必须为6-16个字符");
			return ok(userInfo(put(me, "password", np)));
		case "changeaccount":
			if (me == null || !s(me, "password").equals(pw)) return fail("密码错误");
			if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
			if (f != null && f != me) return fail("该手机号已注册");
			return ok(userInfo(put(me, "account", mobile)));
		default: return null;
		}
	}

	Map userInfo(Map f) {
		return put(pick(f, "factory_id", "account", "factory_name", "logo", "region_id", "factory_tel"), "region", regionName(s(f, "region_id")));
	}

	/** type 2 = password reset (the mobile must be registered), else register or new phone (it must not be). */
	Object captcha(Req r) {
		String mobile = r.p("mobile"), code = String.valueOf(100000 + random.nextInt(900000));
		boolean known = find("factories", "account", mobile) != null;
		if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
		if ("2".equals(r.p("type")) != known) return fail(known ? "该手机号已注册" : "该手机号未注册");
		t("captchas").add(obj("mobile", mobile, "type", r.p("type"), "code", code, "create_time", now()));
		return ok(obj("code", code));
	}

	// --- regions, company, update, feedback

	Object regions(String kind, String id) {
		String key = kind.equals("city") ? "province_id" : "city_id";
		List<Map> rows = kind.equals("province") ? t("provinces") : kind.equals("city") ? where("cities", key, id) : kind.equals("district") ? where("districts", key, id) : null;
		return rows == null ? null : ok(list(rows, "id", "name").get("list"));
	}

	/** "广东省 广州市 越秀区" for a district id, shorter for a city or province id; "" if unknown. */
	String regionName(String id) {
		Map dis = find("districts", "id", id), city = find("cities", "id", dis != null ? s(dis, "city_id") : id);
		Map prov = find("provinces", "id", city != null ? s(city, "province_id") : id);
		return (s(prov, "name") + " " + s(city, "name") + " " + s(dis, "name")).trim().replaceAll(" +", " ");
	}

	Object company(String id) {
		Map f = find("factories", "factory_id", id);
		return f == null ? fail("用户不存在") : ok(put(pick(f, "factory_id", "factory_name", "logo", "region_id", "address", "factory_tel"), "region", regionName(s(f, "region_id"))));
	}

	/** logo only when sent; tel goes to factory_tel. */
	Object saveCompany(Req r, String id) {
		Map f = find("factories", "factory_id", id);
		if (f == null) return fail("用户不存在");
		if (r.p("factory_name").isEmpty()) return fail("请填写公司名称");
		if (regionName(r.p("region_id")).isEmpty()) return fail("请选择所在城市");
		if (!r.p("logo").isEmpty()) f.put("logo", r.p("logo"));
		put(f, "factory_name", r.p("factory_name"), "region_id", r.p("region_id"), "address", r.p("address"), "factory_tel", r.p("tel"));
		return ok(obj("factory_id", id));
	}

	Object update() {
		if (t("update").isEmpty()) return fail("暂无更新");
		Map u = pick(t("update").get(0), "version", "description", "url", "length", "is_update");
		return ok(put(u, "length", s(u, "length").isEmpty() ? "" + APK.length : s(u, "length"), "is_update", s(u, "is_update").isEmpty() ? "0" : s(u, "is_update")));
	}

	Object feedback(Req r) {
		if (r.p("content").isEmpty()) return fail("请填写反馈内容");
		String id = nextId("feedback", "feedback_id");
		t("feedback").add(obj("feedback_id", id, "content", r.p("content"), "app_id", r.p("app_id"), "create_time", now()));
		return ok(obj("feedback_id", id));
	}

	// --- products (is_sale 0 off sale, 1 on sale, 2 under audit; audit_status 0 waiting, 1 refused, 2 passed)

	Object product(Req r, boolean get, boolean post, String op, String id, int n) {
		if (get && n == 2) {
			String status = r.p("status"), cat = r.p("category_id"), key = r.p("keywords");
			List<Object> out = new ArrayList<>();
			for (Map p : where("products", "factory_id", r.p("factory_id"))) {
				if (!status.isEmpty() && !status.equals(s(p, "is_sale")) || !cat.isEmpty() && !cat.equals("0") && !cat.equals(s(p, "category_id"))
						|| !key.isEmpty() && !s(p, "product_name").contains(key) && !s(p, "model").contains(key)) continue;
				List<Map> w = tiers(p);
				out.add(put(pick(p, "product_id", "product_name", "order_number", "inventories", "is_sale"),
						"price", w.isEmpty() ? "0.00" : s(w.get(0), "price"), "img_path", images(p).isEmpty() ? "" : images(p).get(0)));
			}
			return ok(page(r, out));
		}
		if (post && n == 3 && op.equals("info")) return saveProduct(r);
		Map p = find("products", "product_id", id);
		if (n != 4) return null;
		if (p == null || !r.p("factory_id").isEmpty() && !r.p("factory_id").equals(s(p, "factory_id"))) return fail("产品不存在");
		if (post && op.equals("sale")) {
			if (!in(r.p("is_sale"), "0", "1")) return fail("参数错误");
			if (s(p, "is_sale").equals("2")) return fail("产品未通过审核，不能上下架");
			return ok(obj("product_id", id, "is_sale", put(p, "is_sale", r.p("is_sale")).get("is_sale")));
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
			String min = s(w.get(i), "minimum"), max = i + 1 < w.size() ? "" + (lng(s(w.get(i + 1), "minimum")) - 1) : "0";
			ws.add(obj("id", "" + (i + 1), "minimum", min, "maximum", max, "price", s(w.get(i), "price"),
					"name", max.equals("0") ? "≥" + min + s(p, "unit") : min + "-" + max + s(p, "unit")));
		}
		List<String> img = images(p);
		for (int i = 0; i < img.size(); i++) gallery.add(obj("img_id", "" + (i + 1), "img_path", img.get(i)));
		if (op.equals("details")) return ok(put(pick(p, "product_id", "product_name", "unit", "order_number", "inventories", "audit_status", "audit_remark",
				"is_sale", "content", "params"), "shipping_fee", tmpl == null ? "0.00" : s(tmpl, "shipping_fee"), "wholesale", ws, "gallery", gallery));
		if (op.equals("info")) return ok(put(pick(p, "product_id", "product_name", "unit", "inventories", "is_sale", "tmpl_id", "model"),
				"tmpl_name", s(tmpl, "name"), "wholesale", ws, "gallery", gallery));
		return null;
	}

	/** Edits product_id, or creates a product when it is empty/0. */
	Object saveProduct(Req r) {
		String id = r.p("product_id"), factory = r.p("factory_id");
		boolean create = in(id, "", "0", "null");
		Map p = create ? null : find("products", "product_id", id), tmpl = find("templates", "tmpl_id", r.p("tmpl_id"));
		if (find("factories", "factory_id", factory) == null) return fail("用户不存在");
		if (!create && (p == null || !factory.equals(s(p, "factory_id")))) return fail("产品不存在");
		if (r.p("product_name").isEmpty()) return fail("请填写产品名称");
		if (!r.p("inventories").matches("\\d{1,9}")) return fail("请填写正确的库存数量");
		if (tmpl == null || !factory.equals(s(tmpl, "factory_id"))) return fail("请选择运费模板");
		// The tiers are a JSON array of {minimum, price}; a tier with both blank is skipped.
		List<Object> ws = new ArrayList<>();
		Object sent;
		try { sent = new Json(r.p("wholesale")).value(); } catch (RuntimeException e) { sent = null; }
		if (!(sent instanceof List)) return fail("批发价格填写不正确");
		long prev = 0;
		for (Object tier : (List) sent) {
			if (!(tier instanceof Map)) return fail("批发价格填写不正确");
			String min = s((Map) tier, "minimum").trim(), given = s((Map) tier, "price");
			BigDecimal price = num(given);
			if (min.isEmpty() && given.trim().isEmpty()) continue;
			if (!min.matches("\\d{1,9}") || lng(min) <= prev || price == null || price.signum() <= 0) return fail("批发价格填写不正确");
			ws.add(obj("minimum", min, "price", money(price)));
			prev = lng(min);
		}
		if (ws.isEmpty()) return fail("请填写批发价格");
		if (create) t("products").add(p = obj("product_id", id = nextId("products", "product_id"), "factory_id", factory, "category_id", "0"));
		put(p, "product_name", r.p("product_name"), "tmpl_id", r.p("tmpl_id"), "model", r.p("model"), "inventories", r.p("inventories"),
				"images", String.join(",", images(obj("images", r.p("images")))), "wholesale", ws);
		if (s(p, "is_sale").equals("2")) put(p, "audit_status", "0", "audit_remark", "产品信息已修改，等待审核");
		else p.put("is_sale", r.p("is_sale").equals("1") ? "1" : "0");
		normalize();
		return ok(obj("product_id", id));
	}

	static List<Map> tiers(Map p) {
		return p.get("wholesale") instanceof List ? (List<Map>) p.get("wholesale") : new ArrayList<>();
	}

	static List<String> images(Map p) {
		List<String> out = new ArrayList<>();
		for (String i : s(p, "images").split(",")) if (!i.trim().isEmpty()) out.add(i.trim());
		return out;
	}

	byte[] productPage(String id) {
		Map p = find("products", "product_id", id);
		if (p == null) return html(404, "产品详情", "<p>产品不存在</p>");
		StringBuilder b = new StringBuilder("<h3>" + esc(s(p, "product_name")) + "</h3><div>" + s(p, "content") + "</div>");
		for (String i : images(p)) b.append("<img src=\"http://img.shop.example/image/").append(esc(i)).append("\">");
		b.append("<table>");
		for (Map x : (List<Map>) p.get("params")) b.append("<tr><td>").append(esc(s(x, "name"))).append("</td><td>").append(esc(s(x, "value"))).append("</td></tr>");
		return html(200, s(p, "product_name"), b.append("</table>").toString());
	}

	// --- uploads and images

	/** Multipart: the part named "file" (or the first one with a file name) is stored; replies [{"file_path":"<kind>/org/<name>"}]. */
	Object upload(Req r, String kind) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.header("content-type"));
		byte[] b = r.body, delim = ("\r\n--" + (bm.find() ? bm.group(1) : "\u0000")).getBytes(LATIN), file = null;
		String name = "", ctype = "", type = "";
		for (int i = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0), hs, he, next; i >= 0; i = next + 2) {
			hs = i + delim.length - 2;
			he = indexOf(b, "\r\n\r\n".getBytes(LATIN), hs);
			next = he < 0 ? -1 : indexOf(b, delim, he + 4);
			if (next < 0) break;
			String head = new String(b, hs, he - hs, UTF8), field = group(head, "\\bname=\"([^\"]*)\""), fn = group(head, "filename=\"([^\"]*)\"");
			byte[] data = Arrays.copyOfRange(b, he + 4, next);
			if (head.contains("filename=") && (file == null || field.equals("file"))) {
				file = data;
				name = fn;
				ctype = group(head, "(?i)content-type:\\s*(\\S+)");
			} else if (field.equals("type")) {
				type = new String(data, UTF8);
			}
		}
		if (file == null || file.length == 0) return fail("没有上传文件");
		String path = kind + "/org/" + System.currentTimeMillis() + (1000 + random.nextInt(9000))
				+ (name.matches("(?i).*\\.(png|gif|jpeg|webp)$") ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg");
		t("files").add(obj("file_path", path, "name", name, "type", type, "content_type", ctype, "size", "" + file.length, "bytes", file, "create_time", now()));
		return ok(Collections.singletonList(obj("file_path", path)));
	}

	/** An uploaded file (by path, or by file name), else the stand-in PNG. */
	byte[] image(String path) {
		Map f = find("files", "file_path", path);
		if (f == null) for (Map row : t("files")) if (s(row, "file_path").endsWith(path.substring(path.lastIndexOf('/')))) f = row;
		if (f == null) return http(200, "image/png", PNG);
		return http(200, s(f, "content_type").startsWith("image/") ? s(f, "content_type") : path.endsWith(".png") ? "image/png" : "image/jpeg", (byte[]) f.get("bytes"));
	}

	static int indexOf(byte[] b, byte[] x, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - x.length; i++) {
			for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
			return i;
		}
		return -1;
	}

	static String group(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group(1) : "";
	}

	// --- orders (status 1 unpaid, 2 paid, 3 shipped, 4 refund asked, 5 invalid, 6 received, 7 closed; 9 = all in lists)

	Map order(String factory, String id) {
		Map o = find("orders", "order_id", id);
		return o != null && (factory.isEmpty() || factory.equals(s(o, "factory_id"))) ? o : null;
	}

	/** The factory's orders newest first, or those of one shop (a customer's orders); paged. */
	Object orders(Req r, String factory, String shop) {
		String st = r.p("status");
		List<Object> out = new ArrayList<>();
		for (Map o : newest(where("orders", "factory_id", factory))) {
			if (shop != null ? !shop.equals(s(o, "shop_id")) : !in(st, "", "9", s(o, "order_status"))) continue;
			String total = money(num(s(o, "amount")).add(num(s(o, "shipping_fee"))));
			if (shop != null) {
				out.add(put(pick(o, "order_id", "order_status", "create_time"), "total_amount", total, "products", list((List<Map>) o.get("products"), PRODUCT).get("list")));
				continue;
			}
			long q = 0;
			for (Map p : (List<Map>) o.get("products")) q += lng(s(p, "quantity"));
			out.add(put(pick(o, "order_id", "order_sn", "order_status", "shipping_fee", "invoice_no"), "shop_name", s(find("customers", "shop_id", s(o, "shop_id")), "shop_name"),
					"total_amount", total, "total_quantity", "" + q, "shipping_code", s(find("express", "shipping_id", s(o, "shipping_id")), "shipping_code"),
					"products", list((List<Map>) o.get("products"), PRODUCT).get("list")));
		}
		return ok(page(r, out));
	}

	static final String[] PRODUCT = {"product_id", "product_name", "price", "quantity", "img_path"};

	/** total_amount here is the goods amount; the app adds shipping_fee itself. */
	Object orderDetails(String factory, String id) {
		Map o = order(factory, id);
		if (o == null) return fail("订单不存在");
		Map e = find("express", "shipping_id", s(o, "shipping_id")), rf = find("refunds", "order_sn", s(o, "order_sn"));
		long shipped = lng(s(o, "shipping_time"));
		return ok(put(pick(o, "order_id", "order_sn", "shop_id", "original_amount", "shipping_fee", "create_time", "payment_time", "shipping_time", "receipt_time",
				"order_status", "is_changed", "shipping_id", "invoice_no", "consignee", "mobile", "region", "address", "message"),
				"account", s(find("customers", "shop_id", s(o, "shop_id")), "mobile"), "total_amount", s(o, "amount"),
				"shipping_code", s(e, "shipping_code"), "shipping_name", s(e, "shipping_name"),
				"sys_close_time", "" + (lng(s(o, "create_time")) + 3 * 86400), "sys_receipt_time", shipped > 0 ? "" + (shipped + 10 * 86400) : "0",
				"sys_refund_time", rf != null ? "" + (lng(s(rf, "create_time")) + 5 * 86400) : "0", "products", list((List<Map>) o.get("products"), PRODUCT).get("list")));
	}

	Object cancel(Req r, String id) {
		Map o = order(r.p("factory_id"), id);
		if (o == null) return fail("订单不存在");
		if (!"1".equals(s(o, "order_status"))) return fail("该订单当前状态不能关闭");
		if (r.p("reason").isEmpty()) return fail("请选择关闭原因");
		put(o, "order_status", "7", "close_reason", r.p("reason"), "close_time", now());
		return ok(obj("order_id", id, "order_status", "7"));
	}

	Object amount(Req r, String factory, String id) {
		Map o = order(factory, id);
		BigDecimal a = num(r.p("amount")), fee = num(r.p("shipping_fee"));
		if (o == null) return fail("订单不存在");
		if (!"1".equals(s(o, "order_status"))) return fail("只有待付款订单可以修改金额");
		if (a == null || fee == null || a.signum() <= 0 || fee.signum() < 0) return fail("金额填写不正确");
		put(o, "amount", money(a), "shipping_fee", money(fee), "is_changed", "1");
		return ok(obj("order_id", id, "total_amount", money(a.add(fee))));
	}

	Object ship(Req r, String factory, String id) {
		Map o = order(factory, id);
		if (o == null) return fail("订单不存在");
		if (!"2".equals(s(o, "order_status"))) return fail("该订单当前状态不能发货");
		if (find("express", "shipping_id", r.p("shipping_id")) == null) return fail("请选择快递公司");
		if (r.p("invoice_no").isEmpty()) return fail("请填写快递单号");
		put(o, "order_status", "3", "shipping_id", r.p("shipping_id"), "invoice_no", r.p("invoice_no"), "shipping_time", now());
		return ok(obj("order_id", id, "order_status", "3"));
	}

	Object refund(Req r, String sn) {
		for (Map rf : where("refunds", "order_sn", sn))
			if (r.p("factory_id").isEmpty() || r.p("factory_id").equals(s(rf, "factory_id")))
				return ok(pick(rf, "refund_id", "return_goods", "refund_reason", "amount", "create_time", "status", "reject_reason"));
		return fail("暂无退款信息");
	}

	/** Tracking entries of a shipped order, newest first: {time (seconds), text}; none in the future. */
	List<String[]> track(Map o) {
		List<String[]> out = new ArrayList<>();
		long sh = lng(s(o, "shipping_time"));
		if (sh <= 0) return out;
		out.add(new String[]{"" + sh, "卖家已发货，" + s(find("express", "shipping_id", s(o, "shipping_id")), "shipping_name") + "已揽件，运单号 " + s(o, "invoice_no")});
		if (sh + 8 * 3600 <= lng(now())) out.add(0, new String[]{"" + (sh + 8 * 3600), "快件已从始发地转运中心发出，发往" + s(o, "region")});
		if ("6".equals(s(o, "order_status"))) out.add(0, new String[]{s(o, "receipt_time"), "快件已签收，签收人：" + s(o, "consignee")});
		return out;
	}

	/** The order shipped with that express company (code or id) and invoice number. */
	Map shipped(String code, String invoice) {
		for (Map o : where("orders", "invoice_no", invoice)) {
			Map e = find("express", "shipping_id", s(o, "shipping_id"));
			if (!invoice.isEmpty() && e != null && in(code, s(e, "shipping_code"), s(e, "shipping_id"))) return o;
		}
		return null;
	}

	Object tracking(String code, String invoice) {
		Map o = shipped(code, invoice);
		List<String[]> t = o == null ? new ArrayList<>() : track(o);
		return t.isEmpty() ? fail("暂无物流信息") : ok(obj("context", t.get(0)[1], "dateline", date(t.get(0)[0])));
	}

	byte[] trackingPage(String code, String invoice) {
		Map o = shipped(code, invoice);
		if (o == null) return html(200, "物流查询", "<p>暂无物流信息</p>");
		StringBuilder b = new StringBuilder("<h3>" + esc(s(find("express", "shipping_id", s(o, "shipping_id")), "shipping_name")) + " " + esc(invoice) + "</h3><ul>");
		for (String[] t : track(o)) b.append("<li>").append(date(t[0])).append(" ").append(esc(t[1])).append("</li>");
		return html(200, "物流查询", b.append("</ul>").toString());
	}

	// --- customers (each has one shop; the shop's orders and chats are counted)

	Map customerRow(Map c) {
		BigDecimal sum = BigDecimal.ZERO;
		int count = 0, chats = 0;
		for (Map o : where("orders", "shop_id", s(c, "shop_id"))) {
			if (!s(o, "factory_id").equals(s(c, "factory_id"))) continue;
			count++;
			if (in(s(o, "order_status"), "2", "3", "4", "6")) sum = sum.add(num(s(o, "amount"))).add(num(s(o, "shipping_fee")));
		}
		for (Map m : where("chats", "shop_id", s(c, "shop_id"))) if (s(m, "factory_id").equals(s(c, "factory_id"))) chats++;
		return put(pick(c, "customer_id", "contact", "shop_id", "shop_name", "mobile", "tel", "memo"), "order_number", "" + count, "total_amount", money(sum), "chat_number", "" + chats);
	}

	Object customers(Req r, String factory) {
		List<Object> out = new ArrayList<>();
		for (Map c : where("customers", "factory_id", factory)) out.add(customerRow(c));
		return ok(page(r, out));
	}

	Object customer(Req r, String id) {
		Map c = find("customers", "customer_id", id);
		return c == null || !r.p("factory_id").isEmpty() && !r.p("factory_id").equals(s(c, "factory_id")) ? fail("客户不存在") : ok(customerRow(c));
	}

	Object memo(Req r, String id) {
		Map c = find("customers", "customer_id", id);
		if (c == null || !r.p("factory_id").equals(s(c, "factory_id"))) return fail("客户不存在");
		if (r.p("memo").length() > 200) return fail("备注最多200个字符");
		return ok(obj("customer_id", id, "memo", put(c, "memo", r.p("memo")).get("memo")));
	}

	// --- chat (oneself 1 = sent by the factory, 0 = by the shop)

	Object news(Req r, String factory) {
		Map<String, Map> latest = new LinkedHashMap<>();
		for (Map m : newest(where("chats", "factory_id", factory))) latest.putIfAbsent(s(m, "shop_id"), m);
		List<Object> out = new ArrayList<>();
		for (Map m : latest.values()) {
			Map shop = find("customers", "shop_id", s(m, "shop_id"));
			out.add(put(pick(m, "shop_id", "message", "create_time"), "shop_name", s(shop, "shop_name"), "shop_logo", s(shop, "shop_logo")));
		}
		return ok(page(r, out));
	}

	/** A shop's messages newest first, paged. */
	Object chat(Req r, String factory, String shop) {
		Map f = find("factories", "factory_id", factory), sh = find("customers", "shop_id", shop);
		List<Object> out = new ArrayList<>();
		for (Map m : newest(where("chats", "factory_id", factory))) {
			boolean own = "1".equals(s(m, "oneself"));
			if (shop.equals(s(m, "shop_id"))) out.add(put(pick(m, "chat_id", "message", "oneself", "create_time"),
					"name", own ? s(f, "factory_name") : s(sh, "shop_name"), "logo", own ? s(f, "logo") : s(sh, "shop_logo")));
		}
		return ok(page(r, out));
	}

	Object send(Req r, String factory) {
		Map f = find("factories", "factory_id", factory);
		String msg = r.p("message"), id = nextId("chats", "chat_id"), time = now();
		if (f == null) return fail("用户不存在");
		if (find("customers", "shop_id", r.p("shop_id")) == null) return fail("商户不存在");
		if (msg.isEmpty() || msg.length() > 300) return fail(msg.isEmpty() ? "消息不能为空" : "字符超出限制，最多300个字符");
		t("chats").add(obj("chat_id", id, "factory_id", factory, "shop_id", r.p("shop_id"), "oneself", "1", "message", msg, "create_time", time, "channel_id", r.p("channel_id"), "app_id", r.p("app_id")));
		return ok(obj("chat_id", id, "logo", s(f, "logo"), "create_time", time));
	}

	Object deleteConversation(Req r, String factory) {
		List<Map> gone = where("chats", "shop_id", r.p("shop_id"));
		gone.retainAll(where("chats", "factory_id", factory));
		t("chats").removeAll(gone);
		return gone.isEmpty() ? fail("会话不存在") : ok(obj("shop_id", r.p("shop_id")));
	}

	Object deleteMessage(Req r, String factory) {
		Map m = find("chats", "chat_id", r.p("chat_id"));
		if (m == null || !factory.equals(s(m, "factory_id"))) return fail("消息不存在");
		t("chats").remove(m);
		return ok(obj("chat_id", r.p("chat_id")));
	}

	// ---------------------------------------------------------------- store helpers

	/** Fills the fields the seed may leave out (defaults and derived values). */
	void normalize() {
		for (Map p : t("products")) {
			String id = s(p, "product_id");
			def(p, "factory_id", "1", "category_id", "0", "unit", "件", "model", "HM-" + id, "inventories", "0", "order_number", "0", "is_sale", "0",
					"audit_remark", "", "tmpl_id", "1", "content", "<p>" + esc(s(p, "product_name")) + "</p>", "params", new ArrayList<>(), "wholesale", new ArrayList<>(),
					"images", "product_image/org/p" + id + "a.jpg,product_image/org/p" + id + "b.jpg");
			def(p, "audit_status", "2".equals(s(p, "is_sale")) ? "0" : "2");
		}
		for (Map c : t("customers")) def(c, "factory_id", "1", "memo", "", "tel", "", "mobile", "", "shop_logo", "shop_logo/org/s" + s(c, "shop_id") + ".png");
		for (Map m : t("chats")) def(m, "factory_id", "1", "oneself", "0");
		for (Map o : t("orders")) {
			String st = s(o, "order_status");
			def(o, "factory_id", "1", "is_changed", "0", "message", "", "shipping_id", "", "invoice_no", "", "close_reason", "", "shipping_fee", "0.00", "address", "",
					"region", "广东省 广州市 天河区", "consignee", "", "mobile", "", "products", new ArrayList<>(),
					"payment_time", in(st, "2", "3", "4", "6") ? "" + (lng(s(o, "create_time")) + 1800) : "0");
			def(o, "shipping_time", in(st, "3", "6") ? "" + (lng(s(o, "payment_time")) + 86400) : "0");
			def(o, "receipt_time", "6".equals(st) ? "" + (lng(s(o, "shipping_time")) + 2 * 86400) : "0");
			BigDecimal sum = BigDecimal.ZERO;
			for (Map op : (List<Map>) o.get("products")) {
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

	List<Map> t(String table) {
		List rows = db.get(table);
		if (rows == null) db.put(table, rows = new ArrayList<>());
		return rows;
	}

	Map find(String table, String key, String value) {
		List<Map> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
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
			return c != 0 ? c : Long.compare(lng(String.valueOf(b.values().iterator().next())), lng(String.valueOf(a.values().iterator().next())));
		});
		return rows;
	}

	String nextId(String table, String key) {
		long max = 0;
		for (Map row : t(table)) max = Math.max(max, lng(s(row, key)));
		return "" + (max + 1);
	}

	/** {"total": "n", "list": [the rows reduced to the keys]} */
	static Map list(List<Map> rows, String... keys) {
		List<Object> out = new ArrayList<>();
		for (Map row : rows) out.add(pick(row, keys));
		return obj("total", "" + out.size(), "list", out);
	}

	/** {"total": "n", "list": [one page]} by the offset and limit parameters. */
	static Map page(Req r, List<Object> rows) {
		int offset = (int) Math.max(0, lng(r.p("offset"))), limit = r.p("limit").isEmpty() ? 10 : (int) Math.max(0, lng(r.p("limit")));
		return obj("total", "" + rows.size(), "list", new ArrayList<>(rows.subList(Math.min(offset, rows.size()), Math.min(rows.size(), offset + limit))));
	}

	static Map ok(Object result) { return obj("code", 0, "message", "成功", "result", result); }

	static Map fail(String message) { return fail(1, message); }

	static Map fail(int code, String message) { return obj("code", code, "message", message); }

	static Map obj(Object... kv) { return put(new LinkedHashMap<>(), kv); }

	static Map put(Map m, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	static void def(Map m, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) m.putIfAbsent(kv[i], kv[i + 1]);
	}

	/** A copy of the given fields (scalars as strings; missing ones ""). */
	static Map pick(Map row, String... keys) {
		Map m = new LinkedHashMap<>();
		for (String k : keys) m.put(k, row.get(k) instanceof List || row.get(k) instanceof Map ? row.get(k) : s(row, k));
		return m;
	}

	static String s(Map m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	static boolean in(String v, String... options) { return Arrays.asList(options).contains(v); }

	static long lng(String v) {
		try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { return 0; }
	}

	/** The number, 0 for "", null if not a number. */
	static BigDecimal num(String v) {
		try { return new BigDecimal(v.trim()); } catch (NumberFormatException e) { return v.trim().isEmpty() ? BigDecimal.ZERO : null; }
	}

	static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	static String now() { return "" + System.currentTimeMillis() / 1000; }

	static String date(String seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date(lng(seconds) * 1000));
	}

	static String esc(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	// ---------------------------------------------------------------- JSON

	/** Writes JSON in ASCII (other characters as \\uXXXX); byte[] values are left out. */
	static void write(StringBuilder b, Object o) {
		if (o instanceof Map || o instanceof List) {
			boolean map = o instanceof Map;
			b.append(map ? '{' : '[');
			for (Object x : map ? ((Map) o).entrySet() : (List) o) {
				if (map && ((Map.Entry) x).getValue() instanceof byte[]) continue;
				if (b.charAt(b.length() - 1) != (map ? '{' : '[')) b.append(',');
				if (map) {
					write(b, String.valueOf(((Map.Entry) x).getKey()));
					b.append(':');
					x = ((Map.Entry) x).getValue();
				}
				write(b, x);
			}
			b.append(map ? '}' : ']');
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
			char c = ws();
			if (c == '{' || c == '[') {
				Map m = new LinkedHashMap<>();
				List l = new ArrayList<>();
				i++;
				if (ws() == (c == '{' ? '}' : ']')) { i++; return c == '{' ? m : l; }
				do {
					if (c == '[') { l.add(value()); continue; }
					String k = (String) value();
					if (ws() != ':') throw error();
					i++;
					m.put(k, value());
				} while (next());
				return c == '{' ? m : l;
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

		/** After a member: true on ',', false on the closing bracket. */
		boolean next() {
			char c = ws();
			i++;
			if (c == ',') return true;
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
