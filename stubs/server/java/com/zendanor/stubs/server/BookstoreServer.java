/*
 * Server stand-in: the bookstore server, on 127.0.0.1:18080 (JDK HttpServer), answering the calls of
 * the app from the data in stubs/server/data (catalogue.json, books/, covers/, imageshelf/).
 * Accounts, ownership and bookmark/highlight records live in memory; a new start() begins empty.
 * Users own nothing: only test code gives a user a book, through grantBook(userName, bookId).
 * Command line (from the project folder): java -cp <test classes> com.zendanor.stubs.server.BookstoreServer
 * starts this server and the EntitlementServer. -Dstubs.data and -Dstubs.config change the data folder
 * and the deviceconfig.properties that holds the password key.
 */
package com.zendanor.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BookstoreServer {

	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	static final String INVALID_USER = "Invalid user credentials";

	private static BookstoreServer running;

	private final HttpServer http;
	private final File data = new File(System.getProperty("stubs.data", "stubs/server/data"));
	private final List<Map<String, Object>> books;
	private final Object categories;
	private final Map<String, Long> bookChanged = new LinkedHashMap<String, Long>();
	/** user name -> {uid, pass} */
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	/** uid -> (book id -> time granted) */
	private final Map<String, Map<String, Long>> owned = new LinkedHashMap<String, Map<String, Long>>();
	/** "userId/Bookmarks" or "userId/Highlights" -> records */
	private final Map<String, List<Rec>> records = new LinkedHashMap<String, List<Rec>>();
	private long clock;
	private int nextUid = 1001, nextServerId = 1;

	/** A synced bookmark or highlight: the fields the app sent, with its serverId. */
	static class Rec {
		Map<String, Object> f;
		long created, modified;
		boolean deleted;
	}

	@SuppressWarnings("unchecked")
	private BookstoreServer() throws IOException {
		Map<String, Object> cat = (Map<String, Object>) Json.parse(read(new File(data, "catalogue.json")));
		books = (List<Map<String, Object>>) cat.get("books");
		categories = cat.get("categories");
		long now = tick();
		for (Map<String, Object> b : books) {
			String id = (String) b.get("id");
			b.put("thumbImageUrl", BASE + "/covers/" + id + ".png");
			b.put("mediumImageUrl", BASE + "/covers/" + id + ".png");
			b.put("productUrl", BASE + "/product/" + id);
			bookChanged.put(id, now);
		}
		users.put("reader@example.com", new String[] { "1000", "secret1" });
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "bookstore-stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the server on port 18080, or returns the one already running. */
	public static synchronized BookstoreServer start() {
		if (running == null) {
			try {
				running = new BookstoreServer();
			} catch (IOException e) {
				throw new IllegalStateException("bookstore stand-in: " + e, e);
			}
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	/** Test only: the user (by user name) now owns the book; it shows on his shelf and can be downloaded. */
	public static void grantBook(String userName, String bookId) {
		BookstoreServer s = start();
		synchronized (s) {
			String[] u = s.users.get(userName);
			if (u == null)
				throw new IllegalArgumentException("no such user: " + userName);
			s.owned.computeIfAbsent(u[0], k -> new LinkedHashMap<String, Long>()).put(bookId, s.tick());
		}
	}

	/** Test only: marks a catalogue book changed, so the next sync with lastUpdated returns it. */
	public static void touchBook(String bookId) {
		BookstoreServer s = start();
		synchronized (s) {
			s.bookChanged.put(bookId, s.tick());
		}
	}

	public static void main(String[] args) {
		start();
		EntitlementServer.start();
		System.out.println("bookstore stand-in on " + BASE + ", entitlement stand-in on "
				+ EntitlementServer.BASE + " (Ctrl-C stops)");
	}

	/** A time stamp that grows with every change (wall-clock milliseconds, never the same twice; read through
	 * Instant because Robolectric turns System.currentTimeMillis() calls into its paused test clock). */
	private long tick() {
		clock = Math.max(java.time.Instant.now().toEpochMilli(), clock + 1);
		return clock;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/files/")) {
				String[] p = path.split("/");
				sendFile(ex, p.length == 4 ? bookFile(p[2], p[3]) : null, "application/octet-stream");
			} else if (path.startsWith("/covers/")) {
				sendFile(ex, file("covers/" + name), "image/png");
			} else if (path.startsWith("/contents/imageshelf/xml/")) {
				File f = file("imageshelf/" + name);
				if (f != null)
					ex.getResponseHeaders().set("Last-Modified", httpDate(f.lastModified()));
				sendFile(ex, f, "text/xml");
			} else {
				@SuppressWarnings("unchecked")
				Map<String, Object> q = body.length == 0 ? new LinkedHashMap<String, Object>()
						: (Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8));
				Object reply;
				synchronized (this) {
					reply = call(name, q);
				}
				if (reply == null) {
					send(ex, 404, "text/plain", ("no such call: " + path).getBytes());
				} else {
					send(ex, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The JSON calls; null for an unknown one. */
	private Object call(String name, Map<String, Object> q) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		String uid = str(q.get("uid"));
		switch (name) {
		case "login": {
			String[] u = users.get(str(q.get("uname")));
			if (u != null && u[1].equals(decrypt(str(q.get("pass")))))
				r.put("uid", u[0]);
			else
				r.put("message", INVALID_USER);
			return r;
		}
		case "register": {
			String user = str(q.get("newusername")), pass = decrypt(str(q.get("newpassword")));
			if (user == null || user.trim().isEmpty() || pass == null || pass.isEmpty())
				r.put("message", "User name and password are required");
			else if (users.containsKey(user.trim()))
				r.put("message", "User already exists");
			else {
				String id = String.valueOf(nextUid++);
				users.put(user.trim(), new String[] { id, pass });
				r.put("uid", id);
			}
			return r;
		}
		case "deregisterdevice":
			r.put("success", true);
			return r;
		case "getcategories":
			r.put("categories", categories);
			return r;
		case "synccatalogue": {
			String since = str(q.get("lastUpdated"));
			List<Object> changed = new ArrayList<Object>();
			for (Map<String, Object> b : books)
				if (since == null || bookChanged.get(b.get("id")) > num(since, 0))
					changed.add(b);
			int start = (int) num(q.get("startIndex"), 0), count = (int) num(q.get("count"), 20);
			r.put("syncAnchor", String.valueOf(tick()));
			r.put("totalCount", changed.size());
			r.put("books", changed.subList(Math.min(start, changed.size()), Math.min(start + count, changed.size())));
			return r;
		}
		case "mybookshelf": {
			String since = str(q.get("lastUpdated"));
			List<Object> list = new ArrayList<Object>();
			SimpleDateFormat f = new SimpleDateFormat("dd-MM-yy|HH:mm|z", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			Map<String, Long> mine = owned.getOrDefault(uid, new LinkedHashMap<String, Long>());
			for (Map<String, Object> b : books) {
				Long t = mine.get(b.get("id"));
				if (t != null && (since == null || t > num(since, 0))) {
					Map<String, Object> s = new LinkedHashMap<String, Object>(b);
					s.put("userId", uid);
					s.put("subscriptionStartDate", f.format(new Date(t)));
					s.put("subscriptionEndDate", f.format(new Date(t + 365L * 24 * 3600 * 1000)));
					s.put("downloadStatus", 7);
					list.add(s);
				}
			}
			r.put("syncAnchor", String.valueOf(tick()));
			r.put("books", list);
			return r;
		}
		case "bookdownloadurl": {
			String bid = str(q.get("bid"));
			if (owned.getOrDefault(uid, new LinkedHashMap<String, Long>()).containsKey(bid))
				r.put("url", BASE + "/files/" + uid + "/" + bid + (format(bid) == 8 ? ".pdf" : ".epub"));
			return r;
		}
		case "syncOnlineBookmarks":
		case "syncOnlineHighlights":
			return online(str(q.get("userId")) + "/" + name.substring(10), num(q.get("lastSyncTime"), 0));
		case "syncOfflineBookmarks":
		case "syncOfflineHighlights":
			return offline(str(q.get("userId")) + "/" + name.substring(11), q.get(name.endsWith("Bookmarks") ? "bookmarks" : "highlights"));
		}
		return null;
	}

	/** The user's records changed since the given time, split into inserts, updates and deletes. */
	private Map<String, Object> online(String key, long since) {
		List<Object> ins = new ArrayList<Object>(), upd = new ArrayList<Object>(), del = new ArrayList<Object>();
		for (Rec rec : records.getOrDefault(key, new ArrayList<Rec>())) {
			if (rec.deleted) {
				if (rec.created <= since && rec.modified > since)
					del.add(deleted(rec));
			} else if (rec.created > since) {
				ins.add(rec.f);
			} else if (rec.modified > since) {
				upd.add(rec.f);
			}
		}
		return syncReply(ins, upd, del);
	}

	/** Stores the records the app sends and answers them with their serverId (and the app's offlineId). */
	@SuppressWarnings("unchecked")
	private Map<String, Object> offline(String key, Object sent) {
		Map<String, Object> m = sent instanceof Map ? (Map<String, Object>) sent : new LinkedHashMap<String, Object>();
		List<Rec> mine = records.computeIfAbsent(key, k -> new ArrayList<Rec>());
		List<Object> ins = new ArrayList<Object>(), upd = new ArrayList<Object>(), del = new ArrayList<Object>();
		for (String kind : new String[] { "insertRecord", "updateRecord", "deleteRecord" }) {
			for (Object o : (List<Object>) m.getOrDefault(kind, new ArrayList<Object>())) {
				Map<String, Object> f = (Map<String, Object>) o;
				Rec rec = null;
				for (Rec x : mine)
					if (!kind.equals("insertRecord") && x.f.get("serverId").equals(num(f.get("serverId"), -1)))
						rec = x;
				long now = tick();
				if (kind.equals("deleteRecord")) {
					if (rec != null) {
						rec.deleted = true;
						rec.modified = now;
						del.add(deleted(rec));
					}
					continue;
				}
				if (rec == null) {
					rec = new Rec();
					rec.created = now;
					mine.add(rec);
					f.put("serverId", (long) nextServerId++);
				} else {
					f.put("serverId", rec.f.get("serverId"));
				}
				rec.f = new LinkedHashMap<String, Object>(f);
				rec.modified = now;
				(kind.equals("insertRecord") ? ins : upd).add(f);
			}
		}
		return syncReply(ins, upd, del);
	}

	private static Map<String, Object> deleted(Rec rec) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "serverId", "damsId", "type" })
			if (rec.f.containsKey(k))
				d.put(k, rec.f.get(k));
		return d;
	}

	private Map<String, Object> syncReply(List<Object> ins, List<Object> upd, List<Object> del) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("lastSyncTime", String.valueOf(tick()));
		r.put("insertRecord", ins);
		r.put("updateRecord", upd);
		r.put("deleteRecord", del);
		return r;
	}

	private int format(String bookId) {
		for (Map<String, Object> b : books)
			if (b.get("id").equals(bookId))
				return (int) num(b.get("format"), 7);
		return 0;
	}

	/** The key and IV of content packs (<id>.ief): an entitlement made by test code hands them on as bk and biv. */
	public static final String CP_BK = "cpbookkey0123456", CP_BIV = "cpbookiv01234567";

	/** The book file for /files/<uid>/<id>.<ext>, only if that user owns the book: the PDF, or the EPUB zipped.
	 * A content pack (.ief) has its pages, or the whole PDF, encrypted with CP_BK and CP_BIV. */
	private synchronized Object bookFile(String uid, String file) throws IOException {
		String id = file.substring(0, Math.max(file.lastIndexOf('.'), 0));
		boolean cp = file.endsWith(".ief");
		if (!owned.getOrDefault(uid, new LinkedHashMap<String, Long>()).containsKey(id))
			return null;
		if (format(id) == 8)
			return cp ? cp(Files.readAllBytes(file("books/" + id + ".pdf").toPath())) : file("books/" + id + ".pdf");
		File dir = file("books/" + id);
		if (dir == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry e = new ZipEntry("mimetype");
			e.setMethod(ZipEntry.STORED);
			e.setSize(mime.length);
			CRC32 crc = new CRC32();
			crc.update(mime);
			e.setCrc(crc.getValue());
			zip.putNextEntry(e);
			zip.write(mime);
			zip.closeEntry();
			addTree(zip, dir, "", cp);
		}
		return out.toByteArray();
	}

	private static byte[] cp(byte[] plain) throws IOException {
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(CP_BK.getBytes(StandardCharsets.US_ASCII), "AES"),
					new javax.crypto.spec.IvParameterSpec(CP_BIV.getBytes(StandardCharsets.US_ASCII)));
			return c.doFinal(plain);
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void addTree(ZipOutputStream zip, File dir, String prefix, boolean cp) throws IOException {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addTree(zip, f, prefix + f.getName() + "/", cp);
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				byte[] data = Files.readAllBytes(f.toPath());
				zip.write(cp && f.getName().matches(".*\\.x?html?") ? cp(data) : data);
				zip.closeEntry();
			}
		}
	}

	/** A file (or folder) under the data folder, or null; names with ".." are refused. */
	private File file(String rel) {
		File f = new File(data, rel);
		return rel.contains("..") || !f.exists() ? null : f;
	}

	private static void sendFile(HttpExchange ex, Object what, String type) throws IOException {
		if (what == null || what instanceof File && ((File) what).isDirectory())
			send(ex, 404, "text/plain", "not found".getBytes());
		else
			send(ex, 200, type, what instanceof File ? Files.readAllBytes(((File) what).toPath()) : (byte[]) what);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	/** The password the app sent: AES/ECB/PKCS5Padding, key = deviceconfig "privatekey" bytes, Base64 (see AESEncryption). */
	private static String decrypt(String sent) {
		if (sent == null)
			return null;
		try (InputStream in = new FileInputStream(System.getProperty("stubs.config", "src/main/assets/deviceconfig.properties"))) {
			Properties p = new Properties();
			p.load(in);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(p.getProperty("privatekey").trim().getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(sent)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static String httpDate(long t) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(t));
	}

	static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	static long num(Object o, long def) {
		if (o instanceof Number)
			return ((Number) o).longValue();
		try {
			return Long.parseLong(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
