/*
 * Builds its replies from a text catalogue and tree rows parsed from SQL INSERT statements, which
 * the constructor loads and cross-checks before any socket opens. After listen, an accept thread
 * passes each connection to relay, which rewrites request heads for an internal HttpServer and
 * pumps that server's answers back on a pooled thread. handle logs each request and routes it by
 * host: audio, lyrics and images take no lock, while api runs under synchronized(this), which
 * guards users, sessions, tokens, play counts and the serial counter. Tests can read statistics
 * and requests while requests arrive; stop closes the socket, the server and the pool.
 */
package stubs;

/*
 * MusicServer: a stand-in for the music provider's HTTP servers (tv.music.example, media.music.example,
 * lyric.music.example, img.music.example, nettest.example, messages.example), for development and tests.
 * The real servers cannot be reached here. The app's code is unchanged: its requests reach this server through
 * the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort), so each request line carries an absolute URI
 * and the server routes on host + path.
 *
 * Every answer is computed from the request and from two data files: stubs/catalogue.txt (artists, albums,
 * songs with lyrics, toplists, categories, radios, the lists a new user starts with, user profiles) and
 * src/main/sql/hycsdb_tree.sql (the operations tree; the same file builds the app's asset
 * src/main/assets/hycsdb_tree). Users, sessions, favourites, custom lists, favourite radios, traces and the
 * statistics the app sends are kept in memory. Sign-in is a plain stand-in: registration really decrypts the
 * RSA crypt made with the key from getPK, but login accepts any crypt and makes unknown users on the fly.
 *
 * By hand (from the project root):  java stubs/MusicServer.java 8090 [catalogue.txt tree.sql]
 *                            then:  curl -x http://127.0.0.1:8090 'http://tv.music.example/music/song?ids=101'
 * From tests:  MusicServer s = MusicServer.start(0); ... s.port() ... s.statistics() ... s.stop();
 * Paths are relative to the working directory unless the system properties musicserver.catalogue and
 * musicserver.treesql say otherwise; musicserver.bind sets the listening address (default 127.0.0.1).
 *
 * com.sun.net.httpserver refuses request lines whose URI holds characters such as < > | (HTTP 400), and the
 * app's statistics URLs carry them raw; it also finds no context for "GET http://nettest.example HTTP/1.1".
 * So the listening socket is a small relay that percent-encodes those characters in each request line (and adds
 * the missing "/"), passes the original target along in the X-Raw-Target header, and hands the connection to the
 * HttpServer on an internal loopback port.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.interfaces.RSAPublicKey;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Cipher;

public final class MusicServer {
	private static final Charset U8 = StandardCharsets.UTF_8, L1 = StandardCharsets.ISO_8859_1;
	private static final String TV = "http://tv.music.example", IMG = "http://img.music.example";
	private static final int BITRATE = 128;
	private static final int[] MP3_BITRATES = {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	// ---- catalogue (read-only after start)
	record Artist(int id, String name, int region, String desc) {}
	record Album(int id, String name, int artist, String date, String company) {}
	record Song(int id, String title, int artist, int album, int length, String genre, String lang, List<String> lyrics) {}
	record SongList(String kind, int id, String name, String desc, List<Integer> songs) {}

	private final Map<Integer, Artist> artists = new LinkedHashMap<>();
	private final Map<Integer, Album> albums = new LinkedHashMap<>();
	private final Map<Integer, Song> songs = new LinkedHashMap<>();
	private final Map<String, Map<Integer, SongList>> lists = new HashMap<>(); // toplist, category, radio, userlist
	private final Map<Integer, Map<String, Object>> nodes = new LinkedHashMap<>(); // tree rows by id
	private final Map<Integer, List<Integer>> children = new HashMap<>();         // child ids by seqno
	private final Map<Integer, Integer> baseHeat = new HashMap<>();
	private final Map<String, String[]> profiles = new HashMap<>(); // profile records by user name

	// ---- state (guarded by this)
	static final class Trace { final int id; int count; String time; Trace(int id) { this.id = id; } }
	static final class UserList { int id; String name, desc, created, updated; List<Integer> songs = new ArrayList<>(); }
	static final class User {
		int uid; String name, password;
		final Map<Integer, UserList> lists = new LinkedHashMap<>();
		final List<Trace> favRadios = new ArrayList<>(), radioTrace = new ArrayList<>(), songTrace = new ArrayList<>();
		final List<String> feedback = new ArrayList<>();
	}
	/** One statistics report: event from the path, segment name from "<NAME>", the key:value fields decoded. */
	public record Stat(String event, String segment, Map<String, String> fields, long time) {}

	private final Map<String, User> users = new HashMap<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final Set<String> tokens = new HashSet<>();     // "T&R" pairs issued by getPK, spent by register
	private final Map<Integer, Integer> plays = new HashMap<>();
	private int nextUid = 1001, nextSerino = 1;
	private final List<Stat> stats = new CopyOnWriteArrayList<>();
	private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final KeyPair rsa;

	/** Whether the device config names a statistics server (the app's start is gated on one). */
	public volatile boolean statServer = true;
	/** Whether nettest.example answers (false: 503, as when the internet is unreachable behind the LAN). */
	public volatile boolean netTest = true;
	/** A newer build the update check offers (null: none), served as a package at its verurl. */
	public volatile String offeredVersion;

	private ServerSocket front;
	private HttpServer backend;
	private ExecutorService pool;

	// ================================================================ public API

	/** Starts on port (0 = any free port) with the data files named by the system properties or the defaults. */
	public static MusicServer start(int port) throws IOException {
		return start(port, Paths.get(System.getProperty("musicserver.catalogue", "stubs/catalogue.txt")),
				Paths.get(System.getProperty("musicserver.treesql", "src/main/sql/hycsdb_tree.sql")));
	}

	public static MusicServer start(int port, Path catalogue, Path treeSql) throws IOException {
		MusicServer s = new MusicServer(catalogue, treeSql);
		s.listen(port);
		return s;
	}

	/** The port to use as http.proxyPort (host 127.0.0.1 unless musicserver.bind says otherwise). */
	public int port() { return front.getLocalPort(); }

	public void stop() {
		try { front.close(); } catch (IOException ignored) { }
		backend.stop(0);
		pool.shutdownNow();
	}

	/** Every statistics report received so far, in order. */
	public List<Stat> statistics() { return List.copyOf(stats); }

	/** Renames a node of the operations tree, as the provider's editors would. */
	public synchronized void renameNode(int id, String name) { nodes.get(id).put("name", name); }

	/** Every request received so far, as "METHOD http://host/path?query". */
	public List<String> requests() { synchronized (requestLog) { return List.copyOf(requestLog); } }

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		MusicServer s = args.length > 2 ? start(port, Paths.get(args[1]), Paths.get(args[2])) : start(port);
		System.out.println("MusicServer: proxy on " + s.front.getInetAddress().getHostAddress() + ":" + s.port()
				+ " (" + s.songs.size() + " songs, " + s.nodes.size() + " tree nodes)");
		Thread.currentThread().join();
	}

	// ================================================================ loading

	private MusicServer(Path catalogue, Path treeSql) throws IOException {
		loadCatalogue(Files.readAllLines(catalogue, U8));
		loadTree(Files.readString(treeSql, U8));
		check();
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			rsa = g.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private void loadCatalogue(List<String> lines) {
		for (String line : lines) {
			String t = line.strip();
			if (t.isEmpty() || t.startsWith("#")) continue;
			String[] f = t.split("\\|", -1);
			for (int i = 0; i < f.length; i++) f[i] = f[i].strip();
			try {
				switch (f[0]) {
					case "artist" -> artists.put(num(f[1]), new Artist(num(f[1]), f[2], num(f[3]), f[4]));
					case "album" -> albums.put(num(f[1]), new Album(num(f[1]), f[2], num(f[3]), f[4], f[5]));
					case "song" -> songs.put(num(f[1]), new Song(num(f[1]), f[2], num(f[3]), num(f[4]), num(f[5]),
							f[6], f[7], Arrays.stream(f[8].split("/")).map(String::strip).filter(s -> !s.isEmpty()).toList()));
					case "profile" -> profiles.put(f[1], f);
					case "toplist", "category", "radio", "userlist" -> lists.computeIfAbsent(f[0], k -> new LinkedHashMap<>())
							.put(num(f[1]), new SongList(f[0], num(f[1]), f[2], f[3], ids(f[4])));
					default -> throw new IllegalArgumentException("unknown record");
				}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("catalogue line \"" + line + "\": " + e, e);
			}
		}
		for (String kind : List.of("toplist", "category", "radio"))
			for (SongList l : lists(kind)) for (int id : l.songs()) baseHeat.merge(id, 100, Integer::sum);
	}

	/** "101-105 110" -> [101..105, 110] */
	private static List<Integer> ids(String s) {
		List<Integer> out = new ArrayList<>();
		for (String tok : s.trim().split("[\\s,]+")) {
			if (tok.isEmpty()) continue;
			int d = tok.indexOf('-');
			if (d > 0) for (int i = num(tok.substring(0, d)); i <= num(tok.substring(d + 1)); i++) out.add(i);
			else out.add(num(tok));
		}
		return out;
	}

	/** Reads the rows of every "INSERT INTO HycsTree (cols) VALUES (...),(...);" statement of the SQL file. */
	private void loadTree(String sql) {
		List<String[]> toks = sqlTokens(sql);
		for (int k = 0; k < toks.size(); k++) {
			if (!word(toks, k, "INSERT") || !word(toks, k + 1, "INTO") || !word(toks, k + 2, "HycsTree")) continue;
			k += 3;
			List<String> cols = new ArrayList<>();
			for (k++; !punct(toks, k, ")"); k++) if (!punct(toks, k, ",")) cols.add(toks.get(k)[1].toLowerCase());
			k++; // VALUES
			while (punct(toks, k + 1, "(")) {
				Map<String, Object> row = new HashMap<>();
				int c = 0;
				for (k += 2; !punct(toks, k, ")"); k++) {
					if (punct(toks, k, ",")) continue;
					String[] t = toks.get(k);
					row.put(cols.get(c++), t[0].equals("s") ? t[1] : t[0].equals("n") ? Long.valueOf(t[1]) : null);
				}
				int id = ((Long) row.get("id")).intValue();
				if (nodes.put(id, row) != null) throw new IllegalArgumentException("tree: duplicate id " + id);
				if (!punct(toks, k + 1, ",")) break;
				k++;
			}
		}
		for (Map.Entry<Integer, Map<String, Object>> e : nodes.entrySet()) // insertion order breaks seqno ties
			if (e.getValue().get("parentid") != null)
				children.computeIfAbsent(((Long) e.getValue().get("parentid")).intValue(), x -> new ArrayList<>()).add(e.getKey());
		children.values().forEach(l -> l.sort(Comparator.comparingLong(id -> longOf(nodes.get(id).get("seqno")))));
	}

	private static final Pattern SQL_TOKEN = Pattern.compile(
			"\\s+|--[^\\n]*|/\\*.*?\\*/|'((?:[^']|'')*+)'|\"((?:[^\"]|\"\")*+)\"|(-?\\d+)|([A-Za-z_]\\w*)|(.)", Pattern.DOTALL);

	/** Tokens as {kind, text}: s = string literal, n = integer, w = word or quoted name, p = punctuation. */
	private static List<String[]> sqlTokens(String sql) {
		List<String[]> out = new ArrayList<>();
		for (Matcher m = SQL_TOKEN.matcher(sql); m.find(); ) {
			if (m.group(1) != null) out.add(new String[]{"s", m.group(1).replace("''", "'")});
			else if (m.group(2) != null) out.add(new String[]{"w", m.group(2).replace("\"\"", "\"")});
			else if (m.group(3) != null) out.add(new String[]{"n", m.group(3)});
			else if (m.group(4) != null) out.add(new String[]{"w", m.group(4)});
			else if (m.group(5) != null) out.add(new String[]{"p", m.group(5)});
		}
		return out;
	}

	private static boolean word(List<String[]> t, int k, String w) { return k < t.size() && t.get(k)[0].equals("w") && t.get(k)[1].equalsIgnoreCase(w); }
	private static boolean punct(List<String[]> t, int k, String p) { return k < t.size() && t.get(k)[0].equals("p") && t.get(k)[1].equals(p); }

	/** Fails the start when the data do not hold together (so a test sees it at once). */
	private void check() {
		List<String> bad = new ArrayList<>();
		artists.values().forEach(a -> { if (a.name().contains(",")) bad.add("artist name with a comma: " + a.name()); });
		if (artists.size() < 23) bad.add("fewer than 23 artists (the search screen reads 23 hot singers)");
		songs.values().forEach(s -> {
			if (!artists.containsKey(s.artist()) || !albums.containsKey(s.album())) bad.add("song " + s.id() + ": unknown artist or album");
			if (s.lyrics().stream().anyMatch(l -> l.contains("Error")) || s.title().contains("Error")) bad.add("song " + s.id() + ": the app drops lyrics holding \"Error\"");
		});
		lists.values().forEach(m -> m.values().forEach(l -> l.songs().forEach(id -> {
			if (!songs.containsKey(id)) bad.add(l.kind() + " " + l.id() + ": unknown song " + id);
		})));
		if (!nodes.containsKey(0)) bad.add("tree: no root row (id 0)");
		for (Map<String, Object> row : nodes.values()) {
			if (row.get("nodetypesub") == null) bad.add("tree " + row.get("id") + ": no nodetypesub");
			if (!"leaf".equalsIgnoreCase(String.valueOf(row.get("nodetype")))) continue;
			String kind = leafKind(String.valueOf(row.get("nodetypesub")));
			int res = (int) longOf(row.get("resourceid"));
			if (kind != null && list(kind, res) == null) bad.add("tree " + row.get("id") + ": no " + kind + " " + res + " in the catalogue");
		}
		if (!bad.isEmpty()) throw new IllegalStateException("MusicServer data: " + String.join("; ", bad));
	}

	/** What a leaf plays, by the app's Type_LeafEnum prefix order; null for leaves without catalogue data. */
	private static String leafKind(String sub) {
		for (String p : new String[]{"folder", "fl", "sb"}) if (sub.startsWith(p)) return "category";
		if (sub.startsWith("b")) return "toplist";
		if (sub.startsWith("rl")) return "radio";
		for (String p : new String[]{"test", "mlove", "playl", "mlistp", "usbdep"}) if (sub.startsWith(p)) return null;
		return "category";
	}

	// ================================================================ network

	private void listen(int port) throws IOException {
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "music-server"); t.setDaemon(true); return t; });
		backend = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 64);
		backend.createContext("/", this::handle);
		backend.setExecutor(pool);
		backend.start();
		front = new ServerSocket(port, 64, InetAddress.getByName(System.getProperty("musicserver.bind", "127.0.0.1")));
		Thread t = new Thread(() -> {
			while (!front.isClosed()) {
				try { Socket c = front.accept(); pool.execute(() -> relay(c)); } catch (IOException | RejectedExecutionException ignored) { }
			}
		}, "music-server-accept");
		t.setDaemon(true);
		t.start();
	}

	/** Passes one client connection to the HttpServer, repairing each request line on the way. */
	private void relay(Socket client) {
		Socket back = null;
		try {
			back = new Socket(InetAddress.getLoopbackAddress(), backend.getAddress().getPort());
			Socket b = back;
			pool.execute(() -> { // answers go back untouched; when the HttpServer closes, both sockets close
				try (client; b) { b.getInputStream().transferTo(client.getOutputStream()); } catch (IOException ignored) { }
			});
			InputStream in = new BufferedInputStream(client.getInputStream());
			OutputStream out = back.getOutputStream();
			String who = client.getInetAddress().getHostAddress();
			for (byte[] head; (head = readHead(in)) != null; ) {
				String h = new String(head, L1);
				int eol = h.indexOf('\n'), a = h.indexOf(' '), z = h.lastIndexOf(' ', eol);
				if (a > 0 && z > a) {
					String target = h.substring(a + 1, z);
					h = h.substring(0, a + 1) + pct(target, true).replaceFirst("^([A-Za-z]+://[^/?]*)(?=$|\\?)", "$1/") + h.substring(z, eol + 1)
							+ "X-Raw-Target: " + pct(target, false) + "\r\nX-Forwarded-For: " + who + "\r\n" + h.substring(eol + 1);
				}
				out.write(h.getBytes(L1));
				Matcher m = Pattern.compile("(?im)^content-length:\\s*(\\d+)").matcher(h);
				for (long n = m.find() ? Long.parseLong(m.group(1)) : 0; n > 0; n--) {
					int c = in.read();
					if (c < 0) break;
					out.write(c);
				}
				out.flush();
			}
			back.shutdownOutput();
		} catch (IOException e) {
			try { client.close(); if (back != null) back.close(); } catch (IOException ignored) { }
		}
	}

	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c, nl = 0; (c = in.read()) >= 0; ) {
			if (b.size() == 0 && (c == '\r' || c == '\n')) continue;
			b.write(c);
			if (c == '\n') { if (++nl == 2) return b.toByteArray(); } else if (c != '\r') nl = 0;
			if (b.size() > 65536) throw new IOException("request head too long");
		}
		return null;
	}

	/** Percent-encodes non-ASCII bytes (chars of an ISO-8859-1 string) and, if strict, the characters java.net.URI refuses. */
	private static String pct(String s, boolean strict) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			b.append(c <= ' ' || c > '~' || (strict && "\"<>\\^`{|}".indexOf(c) >= 0) ? String.format("%%%02X", (int) c) : String.valueOf(c));
		return b.toString();
	}

	static final class Req {
		String method, host, path, target, client;
		final Map<String, String> q = new HashMap<>();
		String get(String k) { return q.get(k); }
		int num(String k, int def) { try { return Integer.parseInt(q.get(k).trim()); } catch (RuntimeException e) { return def; } }
	}

	record Reply(int status, String type, byte[] body) {
		static Reply xml(String body) { return new Reply(200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(U8)); }
		static Reply text(int status, String s) { return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(U8)); }
	}

	private void handle(HttpExchange ex) {
		try {
			Req r = parse(ex);
			synchronized (requestLog) { if (requestLog.size() < 100000) requestLog.add(r.method + " http://" + r.host + r.target); }
			Reply rep;
			switch (r.host) {
				case "media.music.example" -> { audio(ex, r); return; }
				case "img.music.example" -> rep = new Reply(200, "image/png", png(r.path));
				case "lyric.music.example" -> rep = lyric(r);
				case "nettest.example" -> rep = netTest ? Reply.text(200, "ok") : Reply.text(503, "unreachable");
				case "tv.music.example", "messages.example" -> { synchronized (this) { rep = api(r); } }
				default -> rep = Reply.text(404, "MusicServer does not serve host " + r.host);
			}
			send(ex, rep);
		} catch (Exception e) {
			try { send(ex, Reply.text(500, String.valueOf(e))); } catch (IOException ignored) { }
		} finally {
			ex.close();
		}
	}

	private static Req parse(HttpExchange ex) {
		Req r = new Req();
		Headers h = ex.getRequestHeaders();
		r.method = ex.getRequestMethod();
		r.client = h.getFirst("X-Forwarded-For");
		String t = h.getFirst("X-Raw-Target") != null ? h.getFirst("X-Raw-Target") : ex.getRequestURI().toString();
		String host = h.getFirst("Host"), rest = t;
		if (t.startsWith("http://") || t.startsWith("https://")) {
			rest = t.substring(t.indexOf("://") + 3);
			int p = rest.indexOf('/'), qm = rest.indexOf('?');
			if (p < 0 || (qm >= 0 && qm < p)) p = qm;
			host = p < 0 ? rest : rest.substring(0, p);
			rest = p < 0 ? "/" : rest.substring(p);
		}
		host = host == null ? "" : host.toLowerCase(Locale.ROOT);
		if (host.indexOf(':') >= 0) host = host.substring(0, host.lastIndexOf(':'));
		r.host = host;
		r.target = rest.startsWith("/") ? rest : "/" + rest;
		int qm = r.target.indexOf('?');
		r.path = dec((qm < 0 ? r.target : r.target.substring(0, qm)).replace("+", "%2B"));
		if (qm >= 0) for (String kv : r.target.substring(qm + 1).split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			r.q.putIfAbsent(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
		}
		return r;
	}

	private static String dec(String s) {
		try { return URLDecoder.decode(s, U8); } catch (IllegalArgumentException e) { return s; }
	}

	private static void send(HttpExchange ex, Reply r) throws IOException {
		ex.getResponseHeaders().set("Content-Type", r.type());
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(r.status(), head || r.body().length == 0 ? -1 : r.body().length);
		if (!head) ex.getResponseBody().write(r.body());
	}

	// ================================================================ tv.music.example

	private Reply api(Req r) {
		String p = r.path.replaceAll("/+", "/");
		if (p.lastIndexOf('.') > p.lastIndexOf('/')) p = p.substring(0, p.lastIndexOf('.')); // tolerate song.xml, login.do
		if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
		if (r.host.equals("messages.example"))
			return p.equals("/message/getmessages") ? Reply.xml("<response><messages></messages></response>") : notFound(p);
		if (p.startsWith("/hycsstat/")) return stat(r, p.substring("/hycsstat/".length()));
		if (p.startsWith("/familydev/package/")) return updatePackage(r.path.substring(r.path.lastIndexOf('/') + 1));
		return switch (p) {
			case "/hycsconfig/deviceconfig" -> config(r);
			case "/hycsconfig/serinonew" -> Reply.xml(String.format("<response><serino>SN%06d</serino></response>", nextSerino++));
			case "/hycsadv/getadvpics" -> adv();
			case "/familydev/isupdate" -> update(r);
			case "/registration/registration/getPK", "/registration/getPK" -> getPK();
			case "/registration/registration/register", "/registration/register" -> register(r);
			case "/registration/getRT" -> Reply.xml("<response><ecode>0</ecode><registration><T>" + token() + "</T><R>" + token()
					+ "</R></registration></response>");
			case "/registration/login" -> login(r);
			case "/registration/logout" -> ecode(sessions.remove(String.valueOf(r.get("session"))) != null ? 0 : -4);
			case "/registration/chpw" -> session(r) == null ? ecode(-4) : ecode(r.get("crypt") == null || r.get("crypt").isEmpty() ? -6 : 0);
			case "/userprofile/query" -> profile(r);
			case "/opertree/versiontree" -> tree(r);
			case "/music/song" -> songsById(r);
			case "/music/playlist" -> songList(r, "toplist", "toplists");
			case "/music/category" -> songList(r, "category", "categorys");
			case "/music/artistindex" -> artistIndex(r);
			case "/music/artist" -> artistDetails(r);
			case "/music/album" -> albumDetails(r);
			case "/search/song" -> search(r);
			case "/aime/radio/fetch" -> radio(r);
			case "/userfm/up_collect_channel", "/userfm/del_collect_channel", "/userfm/get_collect_channel",
				 "/userfm/up_dislike_song", "/userfm/up_next_song" -> userfm(r, p.substring("/userfm/".length()));
			case "/fmtrace/puttrace_fm", "/fmtrace/gettrace_fm", "/playtrace/puttrace1", "/playtrace/gettrace" -> trace(r, p);
			case "/list/getlists", "/list/getsongs", "/list/addsong", "/list/delsong", "/list/crlist", "/list/dellist" ->
					customList(r, p.substring("/list/".length()));
			default -> notFound(p);
		};
	}

	private static Reply notFound(String p) { return Reply.text(404, "MusicServer: no such endpoint " + p); }
	private static Reply ecode(int code) { return Reply.xml("<response><ecode>" + code + "</ecode></response>"); }

	private Reply config(Req r) {
		StringBuilder b = new StringBuilder("<config>");
		els(b, "requestip", r.client, "isstat", 1, "statserver", statServer ? TV + "/hycsstat/" : null, "musicserver", TV,
				"loginserver", TV + "/registration", "userlistserver", TV + "/list", "imgserver", IMG,
				"mediaserver", "http://media.music.example", "statusfollow", 1, "loginlogtime", 30, "pveverytime", 15,
				"songchosen", 1, "versionid", 20);
		return Reply.xml(b.append("</config>").toString());
	}

	/** The carousel shows the covers of the albums of the first toplist (5 of them, as the app needs >= 5). */
	private Reply adv() {
		Set<Integer> ids = new LinkedHashSet<>();
		lists("toplist").stream().findFirst().ifPresent(l -> l.songs().forEach(id -> ids.add(songs.get(id).album())));
		ids.addAll(albums.keySet());
		StringBuilder b = new StringBuilder("<pics>");
		ids.stream().limit(5).forEach(id -> el(b, "pic", IMG + "/img/album/" + id + ".jpg"));
		return Reply.xml(b.append("</pics>").toString());
	}

	/** "null" (no update) unless a newer build is offered; then its version, 0 (cover update) and where to fetch it. */
	private Reply update(Req r) {
		String v = offeredVersion;
		StringBuilder b = new StringBuilder("<update>");
		els(b, "deviceno", r.get("deviceno"), "verno", r.get("verno"), "newverno", v == null ? "null" : v,
				"verurl", v == null ? null : TV + "/familydev/package/hycs_" + v + ".apk",
				"isupdate", v == null ? 3 : 0, "versiondesc", v == null ? "已是最新版本" : "新版本 " + v);
		return Reply.xml(b.append("</update>").toString());
	}

	/** The offered build's package: 200000 bytes made from its version (the app keeps only packages over 100000). */
	private Reply updatePackage(String file) {
		String v = offeredVersion;
		if (v == null || !file.equals("hycs_" + v + ".apk")) return notFound("/familydev/package/" + file);
		byte[] b = new byte[200000];
		new Random(v.hashCode()).nextBytes(b);
		return new Reply(200, "application/vnd.android.package-archive", b);
	}

	// ---- statistics: /hycsstat/<event>?logsegment=<EVENT>key:value|key:value (values URL-encoded)
	private Reply stat(Req r, String event) {
		String seg = null, t = r.target;
		for (String kv : (t.indexOf('?') < 0 ? "" : t.substring(t.indexOf('?') + 1)).split("&"))
			if (kv.startsWith("logsegment=")) seg = kv.substring("logsegment=".length());
		String name = "";
		Map<String, String> f = new LinkedHashMap<>();
		if (seg != null) {
			if (!seg.startsWith("<")) seg = seg.replaceAll("(?i)%3C", "<").replaceAll("(?i)%3E", ">").replaceAll("(?i)%7C", "|");
			int gt = seg.indexOf('>');
			if (seg.startsWith("<") && gt > 0) { name = seg.substring(1, gt); seg = seg.substring(gt + 1); }
			for (String kv : seg.split("\\|")) {
				int c = kv.indexOf(':');
				if (!kv.isEmpty()) f.put(c < 0 ? kv : kv.substring(0, c), c < 0 ? "" : dec(kv.substring(c + 1)));
			}
		}
		stats.add(new Stat(event, name, Collections.unmodifiableMap(f), System.currentTimeMillis()));
		return Reply.text(200, "ok");
	}

	// ---- registration, login, profile
	private String token() {
		String s = new BigInteger(40, random).toString(36);
		return s.isEmpty() ? "0" : s;
	}

	private Reply getPK() {
		String t = token(), r = token();
		tokens.add(t + "&" + r);
		RSAPublicKey k = (RSAPublicKey) rsa.getPublic();
		return Reply.xml("<response><ecode>0</ecode><T>" + t + "</T><R>" + r + "</R><PK>" + k.getModulus().toString(16) + "#"
				+ k.getPublicExponent().toString(16) + "</PK></response>");
	}

	/** crypt = hex of RSA/PKCS1 over "T=..&R=..&name=..&passwd=.." with the getPK key; T and R must be an issued pair. */
	private Reply register(Req r) {
		Map<String, String> f = new HashMap<>();
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
			byte[] plain = c.doFinal(hexBytes(r.get("crypt")));
			for (String kv : new String(plain, U8).split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) f.put(kv.substring(0, e), kv.substring(e + 1));
			}
		} catch (Exception e) {
			return ecode(-6);
		}
		if (!tokens.remove(f.get("T") + "&" + f.get("R"))) return ecode(-5);
		String name = f.get("name"), logno = r.get("userlogno");
		if (name == null || name.isEmpty() || f.get("passwd") == null) return ecode(-6);
		if (logno != null && !logno.isEmpty() && !logno.equals(name)) return ecode(-6);
		user(name).password = f.get("passwd");
		return ecode(0);
	}

	private static byte[] hexBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private Reply login(Req r) {
		String name = r.get("user"), crypt = r.get("crypt");
		if (name == null || name.isEmpty() || crypt == null || crypt.isEmpty()) return ecode(-6);
		User u = user(name);
		String s = "S" + new BigInteger(96, random).toString(16);
		sessions.put(s, u);
		StringBuilder b = new StringBuilder("<response><ecode>0</ecode>");
		el(b, "session", s).append("<user>");
		el(el(b, "uid", u.uid), "name", u.name);
		return Reply.xml(b.append("</user></response>").toString());
	}

	private Reply profile(Req r) {
		User u = session(r);
		if (u == null) return ecode(-4);
		StringBuilder b = new StringBuilder("<response><ecode>0</ecode><profile>");
		String[] p = profiles.getOrDefault(u.name, new String[]{"profile", u.name, u.name, null, null, null});
		els(b, "uid", u.uid, "name", u.name, "nick", p[2], "district", p[3], "birthday", p[4], "email", p[5],
				"image", IMG + "/img/user/" + u.uid + ".jpg", "user_status", 1);
		return Reply.xml(b.append("</profile></response>").toString());
	}

	private User session(Req r) { return r.get("session") == null ? null : sessions.get(r.get("session")); }

	/** The user of that name, made on first sight with the lists of the catalogue's "userlist" records. */
	private User user(String name) {
		return users.computeIfAbsent(name, n -> {
			User u = new User();
			u.uid = nextUid++;
			u.name = n;
			for (SongList t : lists("userlist")) {
				UserList l = new UserList();
				l.id = t.id(); l.name = t.name(); l.desc = t.desc(); l.created = l.updated = now();
				l.songs.addAll(t.songs());
				u.lists.put(l.id, l);
			}
			return u;
		});
	}

	// ---- operations tree
	private static final String[] TREE_FIELDS = {"id", "resourceid", "name", "desc", "nodetype", "nodetypesub", "iconurl",
			"seqno", "childnumlimit", "publishtime", "downtime", "publishdate", "downdate", "parentid", "childnumber"};
	private static final Set<String> TREE_INTS = Set.of("id", "resourceid", "seqno", "childnumlimit", "parentid", "childnumber");

	/** versiontree?id=&floor=&startpos=(1-based)&count=: node id itself, with its children down to floor levels. */
	private Reply tree(Req r) {
		int id = r.num("id", 0);
		if (!nodes.containsKey(id)) return ecode(-7);
		StringBuilder b = new StringBuilder();
		tree(b, id, r.num("floor", 1), Math.max(1, r.num("startpos", 1)) - 1, r.num("count", 1000));
		return Reply.xml(b.toString());
	}

	private void tree(StringBuilder b, int id, int floor, int start, int count) {
		Map<String, Object> row = nodes.get(id);
		List<Integer> kids = children.getOrDefault(id, List.of());
		b.append("<tree>");
		for (String f : TREE_FIELDS) {
			Object v = f.equals("childnumber") ? kids.size() : row.get(f.equals("publishdate") ? "publisdate" : f);
			el(b, f, v == null && TREE_INTS.contains(f) ? 0 : v);
		}
		if (floor > 0 && !kids.isEmpty()) {
			b.append("\n<trees>\n");
			for (int k : page(kids, start, count)) tree(b, k, floor - 1, 0, Integer.MAX_VALUE);
			b.append("</trees>");
		}
		b.append("</tree>\n");
	}

	// ---- music
	private Reply songsById(Req r) {
		StringBuilder b = new StringBuilder("<songs>\n");
		for (int id : ints(r.get("ids"))) if (songs.containsKey(id)) song(b, songs.get(id)).append('\n');
		return Reply.xml(b.append("</songs>").toString());
	}

	/** playlist / category: ids=&startpos=(0-based)&count=; total is the whole list so the app fetches the rest. */
	private Reply songList(Req r, String kind, String root) {
		StringBuilder b = new StringBuilder("<" + root + ">\n");
		for (int id : ints(r.get("ids"))) {
			SongList l = list(kind, id);
			if (l == null) continue;
			List<Integer> pg = page(l.songs(), r.num("startpos", 0), r.num("count", 100));
			b.append('<').append(kind).append('>');
			els(b, "id", l.id(), "name", l.name(), "description", l.desc(),
					"picurl", IMG + "/img/" + kind + "/" + l.id() + ".jpg");
			if (kind.equals("toplist")) el(b, "updatetime", LocalDate.now().toString());
			els(b, "total", l.songs().size(), "fetchtotal", pg.size());
			b.append("<songs>\n");
			for (int s : pg) song(b, songs.get(s)).append('\n');
			b.append("</songs></").append(kind).append(">\n");
		}
		return Reply.xml(b.append("</").append(root).append('>').toString());
	}

	/** Hot singers: artists of the asked regions, hottest first (heat = sum of their songs' heat). */
	private Reply artistIndex(Req r) {
		Set<Integer> regions = new HashSet<>(ints(r.get("region")));
		List<Artist> all = artists.values().stream().filter(a -> regions.isEmpty() || regions.contains(a.region()))
				.sorted(Comparator.comparingInt((Artist a) -> -artistHeat(a.id())).thenComparingInt(Artist::id)).toList();
		List<Artist> pg = page(all, r.num("startpos", 0), r.num("count", 23));
		StringBuilder b = new StringBuilder("<artistindex>");
		els(b, "total", all.size(), "fetchtotal", pg.size());
		b.append("<artists>\n");
		pg.forEach(a -> artist(b, a).append('\n'));
		return Reply.xml(b.append("</artists></artistindex>").toString());
	}

	private Reply artistDetails(Req r) {
		StringBuilder b = new StringBuilder("<artists>\n");
		for (int id : ints(r.get("ids"))) {
			Artist a = artists.get(id);
			if (a == null) continue;
			b.append("<artist>");
			els(b, "id", a.id(), "name", a.name(), "picurl", "/img/artist/" + a.id() + ".jpg", "description", a.desc(),
					"stagename", a.name(), "globalheat", artistHeat(a.id()));
			b.append("<allsongs>");
			songs.values().stream().filter(s -> s.artist() == id).forEach(s -> song(b, s));
			b.append("</allsongs><allalbums>");
			albums.values().stream().filter(al -> al.artist() == id).forEach(al -> album(b, al, false));
			b.append("</allalbums></artist>\n");
		}
		return Reply.xml(b.append("</artists>").toString());
	}

	private Reply albumDetails(Req r) {
		StringBuilder b = new StringBuilder("<albums>\n");
		for (int id : ints(r.get("ids"))) if (albums.containsKey(id)) album(b, albums.get(id), true).append('\n');
		return Reply.xml(b.append("</albums>").toString());
	}

	/** search/song: keyword in the title (searchPosition 2) or the artist's name (1); page pagenum (0-based) of numperpage. */
	private Reply search(Req r) {
		String kw = r.get("keyword"), pos = String.valueOf(r.get("searchPosition"));
		String k = String.valueOf(kw == null ? "" : kw).trim().toLowerCase(Locale.ROOT);
		List<Song> hits = k.isEmpty() ? List.of() : songs.values().stream().filter(s ->
						(!pos.equals("1") && s.title().toLowerCase(Locale.ROOT).contains(k))
						|| (!pos.equals("2") && artists.get(s.artist()).name().toLowerCase(Locale.ROOT).contains(k)))
				.sorted(Comparator.comparingInt((Song s) -> -heat(s.id())).thenComparingInt(Song::id)).toList();
		int per = Math.max(1, r.num("numperpage", 10));
		StringBuilder b = new StringBuilder("<searchresponse>");
		el(b, "resultnum", hits.size());
		b.append("<songs>\n");
		page(hits, Math.max(0, r.num("pagenum", 0)) * per, per).forEach(s -> song(b, s).append('\n'));
		return Reply.xml(b.append("</songs></searchresponse>").toString());
	}

	/** aime/radio/fetch?id=&startpos=&count=: the radio's song ids (the app then asks music/song for each). */
	private Reply radio(Req r) {
		SongList l = list("radio", r.num("id", -1));
		StringBuilder b = new StringBuilder("<radio>");
		el(b, "id", r.num("id", -1));
		if (l != null) {
			List<Integer> pg = page(l.songs(), r.num("startpos", 0), r.num("count", 200));
			els(b, "type", 0, "name", l.name(), "picurl", "/img/radio/" + l.id() + ".jpg", "total", l.songs().size(),
					"fetchtotal", pg.size(), "startpos", r.num("startpos", 0), "desc", l.desc());
			b.append("<songs>");
			pg.forEach(id -> el(b, "song", id));
			b.append("</songs><artistnames>");
			pg.stream().map(id -> artists.get(songs.get(id).artist()).name()).distinct().forEach(n -> el(b, "artistname", n));
			b.append("</artistnames>");
		} else el(b, "total", 0);
		return Reply.xml(b.append("</radio>").toString());
	}

	// ---- favourite radios and song feedback (ret: 0 ok, -1 request, -3 no data, -4 session)
	private Reply userfm(Req r, String op) {
		User u = session(r);
		if (u == null) return Reply.xml("<response><ret>-4</ret></response>");
		int radio = r.num("radioid", -1), ret = 0;
		switch (op) {
			case "up_collect_channel" -> {
				if (list("radio", radio) == null) ret = -3;
				else if (u.favRadios.stream().noneMatch(t -> t.id == radio)) {
					Trace t = new Trace(radio);
					t.time = now();
					u.favRadios.add(0, t);
				}
			}
			case "del_collect_channel" -> ret = u.favRadios.removeIf(t -> t.id == radio) ? 0 : -3;
			case "up_dislike_song", "up_next_song" -> {
				if (!songs.containsKey(r.num("songid", -1))) ret = -1;
				else u.feedback.add(op + " radio=" + radio + " song=" + r.num("songid", -1));
			}
			default -> {
				int per = Math.max(1, r.num("numperpage", 100));
				StringBuilder b = new StringBuilder("<response>\n<ret>0</ret>\n<radioinfos>\n");
				for (Trace t : page(u.favRadios, Math.max(0, r.num("pagenum", 0)) * per, per)) radioInfo(b, t).append('\n');
				return Reply.xml(b.append("</radioinfos>\n</response>").toString());
			}
		}
		return Reply.xml("<response><ret>" + ret + "</ret></response>");
	}

	// ---- traces: newest first, one entry per radio/song with its play count (ec: 0 ok, -4 request, -5 session)
	private Reply trace(Req r, String p) {
		User u = session(r);
		if (u == null) return Reply.xml("<res><ec>-5</ec></res>");
		boolean radio = p.startsWith("/fmtrace"), put = p.contains("put");
		List<Trace> list = radio ? u.radioTrace : u.songTrace;
		if (put) {
			int id = r.num(radio ? "radioid" : "songid", -1);
			if (radio ? list("radio", id) == null : !songs.containsKey(id)) return Reply.xml("<res><ec>-4</ec></res>");
			Trace t = list.stream().filter(x -> x.id == id).findFirst().orElseGet(() -> new Trace(id));
			list.remove(t);
			list.add(0, t);
			t.count++;
			t.time = now();
			if (!radio) plays.merge(id, 1, Integer::sum);
			return Reply.xml("<res><ec>0</ec></res>");
		}
		List<Trace> pg = page(list, r.num("startpos", 0), r.num("num", 10));
		StringBuilder b = new StringBuilder("<res>\n<ec>0</ec>\n<ts>");
		els(b, "tn", list.size(), "nu", pg.size());
		if (!pg.isEmpty()) {
			b.append("<sc>\n");
			for (Trace t : pg) {
				b.append("<st>");
				els(b, "dev", r.get("devname") != null ? r.get("devname") : "hycs_cwtv", "pt", t.count, "tm", t.time);
				if (radio) radioInfo(b, t); else song(b, songs.get(t.id));
				b.append("</st>\n");
			}
			b.append("</sc>");
		}
		return Reply.xml(b.append("</ts>\n</res>").toString());
	}

	private StringBuilder radioInfo(StringBuilder b, Trace t) {
		SongList l = list("radio", t.id);
		b.append("<radioinfo>");
		els(b, "id", t.id, "name", l.name(), "picurl", "/img/radio/" + t.id + ".jpg", "desc", l.desc(), "tm", t.time);
		return b.append("</radioinfo>");
	}

	// ---- custom lists (ecode: 0 ok, -4 session, -6 param, -7 no data); list 1 is the favourites
	private Reply customList(Req r, String op) {
		User u = session(r);
		if (u == null) return ecode(-4);
		UserList l = u.lists.get(r.num("listid", -1));
		switch (op) {
			case "getlists" -> {
				StringBuilder b = new StringBuilder("<response>\n<ecode>0</ecode>\n<lists>\n");
				for (UserList x : u.lists.values()) listHead(b.append("<list>"), u, x).append("</list>\n");
				return Reply.xml(b.append("</lists>\n</response>").toString());
			}
			case "getsongs" -> {
				if (l == null) return ecode(-7);
				StringBuilder b = new StringBuilder("<response>\n<ecode>0</ecode>\n<list>");
				listHead(b, u, l).append("<song_cata>\n");
				for (int id : page(l.songs, r.num("startpos", 0), r.num("count", 100))) song(b, songs.get(id)).append('\n');
				return Reply.xml(b.append("</song_cata></list>\n</response>").toString());
			}
			case "addsong", "delsong" -> {
				if (l == null) return ecode(-7);
				List<Integer> ids = ints(r.get("songid"));
				ids.retainAll(songs.keySet());
				if (ids.isEmpty()) return ecode(-6);
				l.songs.removeAll(ids);
				if (op.equals("addsong")) {
					if (r.get("order") != null) l.songs.addAll(Math.min(Math.max(0, r.num("order", 0)), l.songs.size()), ids);
					else l.songs.addAll(ids);
				}
				l.updated = now();
				return ecode(0);
			}
			case "crlist" -> {
				String name = r.get("name");
				if (name == null || name.isEmpty() || name.equals("null")) return ecode(-6);
				if (l == null) {
					l = new UserList();
					l.id = u.lists.keySet().stream().max(Integer::compare).orElse(0) + 1;
					if (l.id == 99) l.id = 100;
					l.created = now();
					u.lists.put(l.id, l);
				}
				l.name = name;
				l.desc = "null".equals(r.get("desc")) ? null : r.get("desc");
				l.updated = now();
				return Reply.xml("<response><ecode>0</ecode><list><listid>" + l.id + "</listid></list></response>");
			}
			default -> { // dellist
				if (l == null) return ecode(-7);
				if (l.id == 1) return ecode(-6);
				u.lists.remove(l.id);
				return ecode(0);
			}
		}
	}

	private StringBuilder listHead(StringBuilder b, User u, UserList l) {
		els(b, "listid", l.id, "name", l.name, "img", IMG + "/img/list/" + u.uid + "_" + l.id + ".jpg", "desc", l.desc,
				"create_tm", l.created, "update_tm", l.updated);
		return el(b, "song_count", l.songs.size());
	}

	// ================================================================ XML pieces

	private StringBuilder song(StringBuilder b, Song s) {
		Album al = albums.get(s.album());
		b.append("<song>");
		els(b, "id", s.id(), "title", s.title(), "mediaurl", "/media/" + s.id() + ".mp3",
				"lyricurl", "lrc/" + s.id() + ".lrc", "albumpicurl", "/img/album/" + s.album() + ".jpg",
				"artistpicurl", "/img/artist/" + s.artist() + ".jpg", "playlength", s.length(), "maxbitrate", BITRATE,
				"globalheat", heat(s.id()), "genre", s.genre(), "language", s.lang(), "publishdate", al.date());
		b.append("<medialists><medialist><mediatype>3</mediatype><bitrate>").append(BITRATE).append("</bitrate></medialist></medialists>");
		artist(b.append("<artists>"), artists.get(s.artist())).append("</artists>");
		return album(b.append("<albums>"), al, false).append("</albums></song>");
	}

	private StringBuilder artist(StringBuilder b, Artist a) {
		b.append("<artist>");
		els(b, "id", a.id(), "name", a.name());
		return el(b, "picurl", "/img/artist/" + a.id() + ".jpg").append("</artist>");
	}

	private StringBuilder album(StringBuilder b, Album al, boolean details) {
		b.append("<album>");
		els(b, "id", al.id(), "name", al.name(), "picurl", "/img/album/" + al.id() + ".jpg", "publishdate", al.date(),
				"companyname", al.company());
		if (details) {
			artist(b.append("<artists>"), artists.get(al.artist())).append("</artists><songs>");
			songs.values().stream().filter(s -> s.album() == al.id()).forEach(s -> song(b, s));
			b.append("</songs>");
		}
		return b.append("</album>");
	}

	/** els(b, tag1, value1, tag2, value2, ...): el for each pair. */
	private static StringBuilder els(StringBuilder b, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) el(b, (String) kv[i], kv[i + 1]);
		return b;
	}

	/** <tag>value</tag> with the value escaped; nothing for null. */
	private static StringBuilder el(StringBuilder b, String tag, Object v) {
		if (v == null) return b;
		b.append('<').append(tag).append('>');
		for (char c : String.valueOf(v).toCharArray())
			b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
		return b.append("</").append(tag).append('>');
	}

	// ================================================================ lyrics, images, audio

	/** lyric.music.example/lrc/<id>.lrc: the song's lines spread over its length, each with a [mm:ss.xx] stamp. */
	private Reply lyric(Req r) {
		Matcher m = Pattern.compile("/(\\d+)\\.lrc$").matcher(r.path);
		Song s = m.find() ? songs.get(Integer.parseInt(m.group(1))) : null;
		if (s == null) return Reply.text(404, "");
		String artist = artists.get(s.artist()).name();
		StringBuilder b = new StringBuilder();
		b.append("[ti:").append(s.title()).append("]\n[ar:").append(artist).append("]\n[al:")
				.append(albums.get(s.album()).name()).append("]\n[by:MusicServer]\n");
		b.append(stamp(0)).append(s.title()).append(" - ").append(artist).append('\n');
		List<String> lines = s.lyrics();
		double step = (s.length() - 15) / (double) (lines.size() + 1);
		for (int i = 0; i < lines.size(); i++) b.append(stamp(8 + step * (i + 1))).append(lines.get(i)).append('\n');
		b.append(stamp(s.length() - 4)).append("（完）\n");
		return new Reply(200, "text/plain; charset=UTF-8", b.toString().getBytes(U8));
	}

	private static String stamp(double sec) {
		int cs = (int) Math.round(Math.max(0, sec) * 100);
		return String.format("[%02d:%02d.%02d]", cs / 6000, cs / 100 % 60, cs % 100);
	}

	private static final int[] PALETTE = {0x3B82F6, 0xEF4444, 0x10B981, 0xF59E0B, 0x8B5CF6, 0xEC4899,
			0x14B8A6, 0xF97316, 0x6366F1, 0x84CC16, 0x06B6D4, 0xE11D48};

	/** Any path on img.music.example: a 300x300 PNG, a vertical shade of a colour picked from the path. */
	private byte[] png(String path) {
		if (pngs.size() > 2000) pngs.clear();
		return pngs.computeIfAbsent(path, p -> {
			int w = 300, h = 300, rgb = PALETTE[Math.floorMod(p.hashCode(), PALETTE.length)];
			try {
				ByteArrayOutputStream raw = new ByteArrayOutputStream();
				try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
					byte[] row = new byte[1 + 3 * w];
					for (int y = 0; y < h; y++) {
						double k = 1.3 - 0.55 * y / h;
						for (int x = 0; x < w; x++)
							for (int c = 0; c < 3; c++) row[1 + 3 * x + c] = (byte) Math.min(255, (int) (((rgb >> (16 - 8 * c)) & 255) * k));
						z.write(row);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
				chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
				chunk(out, "IDAT", raw.toByteArray());
				chunk(out, "IEND", new byte[0]);
				return out.toByteArray();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(L1));
		crc.update(data);
		d.writeInt(data.length);
		d.write(type.getBytes(L1));
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/**
	 * media.music.example/mp3_<bitrate>/media/<id>.mp3: silent MPEG-1 Layer III frames (48 kHz mono, 24 ms each)
	 * for the song's playlength; Range gives 206 with Content-Range.
	 */
	private void audio(HttpExchange ex, Req r) throws IOException {
		Matcher m = Pattern.compile("^/+mp3_(\\d+)/.*?(\\d+)\\.mp3$").matcher(r.path);
		int idx = -1;
		Song s = null;
		if (m.find()) {
			s = songs.get(Integer.parseInt(m.group(2)));
			for (int i = 0; i < MP3_BITRATES.length; i++) if (String.valueOf(MP3_BITRATES[i]).equals(m.group(1))) idx = i;
		}
		if (s == null || idx < 0) { send(ex, Reply.text(404, "no such media " + r.path)); return; }
		int frameLen = 3 * MP3_BITRATES[idx]; // 144 * bitrate / 48 kHz bytes, no padding
		byte[] block = new byte[frameLen * 32];
		for (int f = 0; f < 32; f++) {
			int o = f * frameLen;
			block[o] = (byte) 0xFF;
			block[o + 1] = (byte) 0xFB;                        // MPEG-1, Layer III, no CRC
			block[o + 2] = (byte) (((idx + 1) << 4) | 0x04);   // bitrate index, 48 kHz, no padding
			block[o + 3] = (byte) 0xC4;                        // mono, original; side info and main data all zero
		}
		long total = (s.length() * 1000L + 23) / 24 * frameLen, from = 0, to = total - 1;
		int status = 200;
		Headers h = ex.getResponseHeaders();
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher rm = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range);
		if (rm.find() && !(rm.group(1).isEmpty() && rm.group(2).isEmpty())) {
			if (rm.group(1).isEmpty()) from = Math.max(0, total - Long.parseLong(rm.group(2)));
			else {
				from = Long.parseLong(rm.group(1));
				if (!rm.group(2).isEmpty()) to = Math.min(to, Long.parseLong(rm.group(2)));
			}
			if (from > to) {
				h.set("Content-Range", "bytes */" + total);
				send(ex, new Reply(416, "text/plain", new byte[0]));
				return;
			}
			status = 206;
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + total);
		}
		h.set("Content-Type", "audio/mpeg");
		h.set("Accept-Ranges", "bytes");
		if ("HEAD".equals(ex.getRequestMethod())) { ex.sendResponseHeaders(status, -1); return; }
		ex.sendResponseHeaders(status, to - from + 1);
		try {
			OutputStream o = ex.getResponseBody();
			for (long pos = from; pos <= to; ) {
				int off = (int) (pos % block.length), n = (int) Math.min(block.length - off, to - pos + 1);
				o.write(block, off, n);
				pos += n;
			}
		} catch (IOException ignored) { } // the player let go of the stream
	}

	// ================================================================ helpers

	private Collection<SongList> lists(String kind) { return lists.getOrDefault(kind, Map.of()).values(); }
	private SongList list(String kind, int id) { return lists.getOrDefault(kind, Map.of()).get(id); }
	private int heat(int song) { return baseHeat.getOrDefault(song, 0) + plays.getOrDefault(song, 0); }
	private int artistHeat(int artist) { return songs.values().stream().filter(s -> s.artist() == artist).mapToInt(s -> heat(s.id())).sum(); }
	private static String now() { return LocalDateTime.now().format(TIME); }
	private static int num(String s) { return Integer.parseInt(s.trim()); }
	private static long longOf(Object o) { return o instanceof Long l ? l : 0L; }

	/** "3,7,x" -> [3, 7]; null -> [] */
	private static List<Integer> ints(String csv) {
		List<Integer> out = new ArrayList<>();
		for (String s : String.valueOf(csv).split(",")) try { out.add(Integer.parseInt(s.trim())); } catch (NumberFormatException ignored) { }
		return out;
	}

	private static <T> List<T> page(List<T> all, int start, int count) {
		int from = Math.min(Math.max(0, start), all.size());
		return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), (long) from + Math.max(0, count))));
	}
}
