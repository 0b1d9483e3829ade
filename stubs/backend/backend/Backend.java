/*
 * Stand-in for the servers the app talks to: its SOAP web service (POST /Service.asmx), the push provider
 * (/push/register, /push/fetch, /push), the file store for voice and image messages (/files/...), the avatar store
 * (/head/<pn>/<name>.jpg), the update package (/apk/<file>) and an operator entry (/operator/message) through which
 * a test or a person plays customer service, a band or a meter. Plain JDK (com.sun.net.httpserver), 127.0.0.1 only.
 * Run: java -cp <classes> backend.Backend [port]   (port 8765 by default). State lives in Store, seeded from
 * stubs/backend/seed.txt (or the file named by -Dbackend.seed).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;


public class Backend {
	private final Store store = new Store();
	private HttpServer server;
	private ExecutorService pool;
	private final Map<String, Integer> downloads = new java.util.concurrent.ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("backend stand-in on http://127.0.0.1:" + b.port() + "/Service.asmx");
		Thread.currentThread().join();
	}

	/** Seeds a new state and serves it on 127.0.0.1:port (0 = any free port). */
	public static Backend start(int port) throws Exception {
		Backend b = new Backend();
		b.store.load(seedFile());
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.store.base = "http://127.0.0.1:" + b.port();
		b.store.files.put(b.store.splashName, png(240, 382));
		b.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
		b.server.setExecutor(b.pool);
		b.server.createContext("/Service.asmx", b::soapRequest);
		b.server.createContext("/push/register", x -> reply(x, 200, "text/plain", b.store.register()));
		b.server.createContext("/push/fetch", x -> reply(x, 200, "application/json", Json.array(b.store.fetch(query(x).get("clientid")))));
		b.server.createContext("/push", b::push);
		b.server.createContext("/operator/message", x -> {
			b.store.deliver(query(x).get("account"), new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply(x, 200, "text/plain", "ok");
		});
		b.server.createContext("/files/", b::files);
		b.server.createContext("/head/", x -> get(x, b.store.heads.get(x.getRequestURI().getPath().substring("/head/".length()))));
		b.server.createContext("/apk/", x -> get(x, x.getRequestURI().getPath().equals("/apk/" + b.store.apkName)
				? ("PK\3\4 update package " + b.store.apkName).getBytes(StandardCharsets.UTF_8) : null));
		b.server.start();
		return b;
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	// ---------------------------------------------------------------- helpers for tests (playing the other side)
	/** Runs an operation's logic directly: soap("GetUserInfo", "pn", "1001"). null for an operation not served. */
	public String soap(String op, String... nameValuePairs) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) p.put(nameValuePairs[i], nameValuePairs[i + 1]);
		return call(op, p);
	}

	/** A new push client id, as /push/register gives one. */
	public String registerClient() { return store.register(); }

	/** Takes the payloads queued for a push client, as /push/fetch does. */
	public List<String> fetch(String clientId) { return store.fetch(clientId); }

	/** Queues a message JSON (SendMessage.objectToJson form) for an account, as /operator/message does. */
	public void operatorMessage(String account, String json) { store.deliver(account, json); }

	/** The text of the last code SMS sent to that mobile (LoginByIDCode, addForRegistration_410, addForFogetPwd_410). */
	public String lastSms(String mobile) { synchronized (store) { return store.lastSms.get(mobile); } }

	/** Changes the newest app version that CustomerSwConfig reports (the seed ships the app's own version). */
	public void setNewestVersion(int code, String name) { synchronized (store) { store.setVersion(code, name); } }

	/** The schedules customerSchedule_Add411 kept, each as the members of its strJson, oldest first. */
	public List<Map<String, String>> schedules() { synchronized (store) { return new ArrayList<>(store.schedules); } }

	/** How many times GET /files/<name> was asked for that name. */
	public int downloads(String name) { return downloads.getOrDefault(name, 0); }

	/** The message texts the server keeps for an account (OffLineMes) until its next SelectPushOffLine_Bind, oldest first. */
	public List<String> kept(String account) { synchronized (store) { return new ArrayList<>(store.offline.getOrDefault(account, new ArrayList<>())); } }

	// ---------------------------------------------------------------- HTTP handlers
	private String call(String op, Map<String, String> params) {
		Map<String, String> p = new HashMap<String, String>(params) {
			@Override public String get(Object k) { String v = super.get(k); return v == null ? "" : v; }
		};
		String r = store.call(op, p);
		if (System.getProperty("backend.log") != null) System.out.println("[backend] " + op + " " + params + " -> " + r);
		return r;
	}

	private void soapRequest(HttpExchange x) throws IOException {
		String op = null, result;
		try {
			// the operation is the first element inside soap Body; its child elements are the parameters
			String in = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher body = Pattern.compile("<(?:[\\w.-]+:)?Body[^>]*>").matcher(in);
			body.find();
			Matcher opTag = Pattern.compile("<(?:[\\w.-]+:)?([\\w.-]+)[^>]*?(/?)>").matcher(in);
			opTag.find(body.end());
			op = opTag.group(1);
			Map<String, String> p = new HashMap<>();
			if (opTag.group(2).isEmpty()) {
				Matcher close = Pattern.compile("</(?:[\\w.-]+:)?" + Pattern.quote(op) + "\\s*>").matcher(in);
				// the last closing tag: a parameter may bear the operation's name (InvitationCode)
				int end = opTag.end();
				while (close.find()) end = close.start();
				Matcher child = CHILD.matcher(in).region(opTag.end(), end);
				while (child.find()) p.put(child.group(1), child.group(2) == null ? "" : unxml(child.group(2)));
			}
			result = call(op, p);
		} catch (Exception e) {
			result = null;
		}
		String env = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
		if (result == null) {
			reply(x, 500, "text/xml; charset=utf-8", env + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ xml("operation not served: " + op) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
		} else {
			reply(x, 200, "text/xml; charset=utf-8", env + "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>"
					+ xml(result) + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>");
		}
	}

	/** GetuiSdkHttpPost's request: checks the sign with the master secret, then queues data for clientid. */
	private void push(HttpExchange x) throws IOException {
		Map<String, String> m;
		try {
			m = Json.parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			reply(x, 400, "application/json", "{\"result\":\"bad_request\"}");
			return;
		}
		StringBuilder s = new StringBuilder(store.masterSecret);
		for (String k : new TreeSet<>(m.keySet())) if (!k.equals("sign")) s.append(k).append(m.get(k));
		if (!md5(s.toString()).equalsIgnoreCase(String.valueOf(m.get("sign")))) {
			reply(x, 200, "application/json", "{\"result\":\"sign_error\"}");
			return;
		}
		synchronized (store) { store.queue(m.get("clientid"), m.get("data")); }
		reply(x, 200, "application/json", "{\"result\":\"ok\"}");
	}

	private void files(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		if (path.equals("/files/upload")) {
			String name = query(x).get("name");
			name = name.substring(name.lastIndexOf('/') + 1);
			byte[] data = x.getRequestBody().readAllBytes();
			store.files.put(name, data);
			reply(x, 200, "text/plain", store.base + "/files/" + name);
		} else {
			downloads.merge(path.substring("/files/".length()), 1, Integer::sum);
			get(x, store.files.get(path.substring("/files/".length())));
		}
	}

	// ---------------------------------------------------------------- plumbing
	static Path seedFile() {
		String prop = System.getProperty("backend.seed");
		if (prop != null) return Paths.get(prop);
		List<Path> starts = new ArrayList<>();
		starts.add(Paths.get("").toAbsolutePath());
		try {
			starts.add(Paths.get(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception | Error ignored) {
		}
		for (Path s : starts)
			for (Path d = s; d != null; d = d.getParent())
				if (Files.isRegularFile(d.resolve("stubs/backend/seed.txt"))) return d.resolve("stubs/backend/seed.txt");
		throw new IllegalStateException("stubs/backend/seed.txt not found (set -Dbackend.seed)");
	}

	/** One parameter element: empty (<x/>, <x i:nil="true" />) or holding text. */
	private static final Pattern CHILD = Pattern.compile("<(?:[\\w.-]+:)?([\\w.-]+)(?:\\s[^>]*?)?(?:/>|>(.*?)</(?:[\\w.-]+:)?\\1\\s*>)", Pattern.DOTALL);

	static String unxml(String s) {
		Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|amp|quot|apos);").matcher(s);
		StringBuilder b = new StringBuilder();
		while (m.find()) {
			String e = m.group(1);
			String r = e.startsWith("#x") ? new String(Character.toChars(Integer.parseInt(e.substring(2), 16)))
					: e.startsWith("#") ? new String(Character.toChars(Integer.parseInt(e.substring(1))))
					: e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\"" : "'";
			m.appendReplacement(b, Matcher.quoteReplacement(r));
		}
		return m.appendTail(b).toString();
	}

	static Map<String, String> query(HttpExchange x) {
		Map<String, String> q = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery();
		if (raw != null) for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void get(HttpExchange x, byte[] data) throws IOException {
		if (data == null) { reply(x, 404, "text/plain", "not found"); return; }
		String p = x.getRequestURI().getPath().toLowerCase(Locale.ROOT);
		reply(x, 200, p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") ? "image/jpeg" : p.endsWith(".amr") ? "audio/amr"
				: p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", data);
	}

	static void reply(HttpExchange x, int code, String type, String body) throws IOException {
		reply(x, code, type.contains("charset") ? type : type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) x.getResponseBody().write(body);
		x.close();
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte v : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", v));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small RGB PNG (the splash image): a blue-to-green gradient. */
	static byte[] png(int w, int h) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int i = 0; i < w; i++) { raw.write(30); raw.write(100 + 120 * y / h); raw.write(200 - 100 * y / h); }
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
