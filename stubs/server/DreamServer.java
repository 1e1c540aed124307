/*
 * Stand-in for Dream Time's backend, for the tests and the local start: an HTTP server on
 * 127.0.0.1 that answers the app's JSON commands (CommandDream.ashx), takes image uploads
 * (UpLoadImgDream.ashx), serves images and the update file, all from an in-memory store that
 * starts from seed.json.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs every request through one lock on the server object: onCommand parses the body as a JSON
 * object, command picks a handler by its "Command" number, records that number in received, and
 * sends back the handler's reply with "Command" added, while a body that fails to parse gets
 * Result -1 and no Command. The handlers read and change the single store object, a map of named
 * JsonArray tables that reset rebuilds, and also the files map of served bytes, so outside code
 * that changes either must hold the same lock. Uploads are saved in files under a new /upload/img/
 * path. Paths under /download/ that are not in files get a small generated zip, other unknown
 * paths get 404, and a HEAD request gets headers only.
 */
public class DreamServer {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern RELATIVE_DATE = Pattern.compile("^today([+-]\\d+)?(.*)$");
	private static final long CODE_LIFETIME = 5 * 60 * 1000L;

	private HttpServer http;
	private ExecutorService pool;
	private JsonObject store;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random random = new Random();
	/** The command numbers received, in order. */
	public final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());

	private DreamServer() {
	}

	public static DreamServer start(int port) throws IOException {
		final DreamServer server = new DreamServer();
		server.reset();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "dream-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.http.setExecutor(server.pool);
		server.http.createContext("/CommandDream.ashx", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.onCommand(exchange);
			}
		});
		server.http.createContext("/UpLoadImgDream.ashx", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.onUpload(exchange);
			}
		});
		server.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.onFile(exchange);
			}
		});
		server.http.start();
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Throws away every change and starts again from the seed. */
	public synchronized void reset() {
		store = loadSeed();
		resolveDates(store);
		for (String key : new String[] { "verifyCodes", "uploads", "likes", "applications", "favourites",
				"accounts", "walletRecords", "redPackets", "messages", "dreams", "students" }) {
			if (!store.has(key))
				store.add(key, new JsonArray());
		}
		files.clear();
		addSeedImages(store);
	}

	/** The whole live store (tables as JsonArrays of JsonObjects); change it under synchronized (server). */
	public synchronized JsonObject store() {
		return store;
	}

	public synchronized JsonArray table(String name) {
		return store.getAsJsonArray(name);
	}

	public synchronized JsonObject row(String table, String key, int value) {
		return find(table, key, value);
	}

	public synchronized JsonObject student(int userId) {
		return find("students", "userId", userId);
	}

	public synchronized JsonObject studentByPhone(String phone) {
		for (JsonObject s : rows("students"))
			if (str(s, "phone").equals(phone))
				return s;
		return null;
	}

	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		DreamServer server = start(port);
		System.out.println(server.baseUrl());
	}

	// ---------------------------------------------------------------- HTTP

	private void onCommand(HttpExchange exchange) throws IOException {
		JsonObject reply;
		try {
			String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
			JsonElement parsed = new JsonParser().parse(body);
			if (!parsed.isJsonObject())
				throw new IllegalArgumentException("not an object");
			JsonObject q = parsed.getAsJsonObject();
			synchronized (this) {
				reply = command(q);
			}
			if (Boolean.getBoolean("dreamtime.log"))
				System.err.println("[dream-server] " + body + " -> " + GSON.toJson(reply));
		} catch (RuntimeException e) {
			reply = fail(-1, "请求格式错误");
		}
		send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes("UTF-8"));
	}

	private void onUpload(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String[] nameAndType = new String[1];
		byte[] image = filePart(body, exchange.getRequestHeaders().getFirst("Content-Type"), nameAndType);
		JsonObject reply;
		synchronized (this) {
			reply = upload(query, image, nameAndType[0]);
		}
		send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes("UTF-8"));
	}

	private void onFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] data;
		synchronized (this) {
			data = files.get(path);
		}
		if (data == null && path.startsWith("/download/") && path.length() > "/download/".length())
			data = placeholderApk(path);
		if (data == null) {
			send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
			return;
		}
		send(exchange, 200, contentType(path, data), data);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head ? -1 : data.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	/** The uploaded file: the first multipart part with a file name (else the first non-empty one), or the raw body. */
	private static byte[] filePart(byte[] body, String contentType, String[] fileName) throws IOException {
		if (contentType == null || !contentType.toLowerCase(Locale.US).startsWith("multipart/"))
			return body;
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!m.find())
			return body;
		byte[] delimiter = ("--" + m.group(1)).getBytes("ISO-8859-1");
		byte[] fallback = null;
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(body, start, headersEnd - start, "UTF-8");
				int end = next;
				if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
					end -= 2;
				byte[] content = new byte[Math.max(0, end - headersEnd - 4)];
				System.arraycopy(body, headersEnd + 4, content, 0, content.length);
				Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				if (name.find()) {
					fileName[0] = name.group(1);
					return content;
				}
				if (fallback == null && content.length > 0)
					fallback = content;
			}
			at = next;
		}
		return fallback != null ? fallback : new byte[0];
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static String contentType(String path, byte[] data) {
		if (path.startsWith("/download/"))
			return "application/vnd.android.package-archive";
		if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G')
			return "image/png";
		if (data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8)
			return "image/jpeg";
		if (data.length > 2 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F')
			return "image/gif";
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- seed, files

	private static JsonObject loadSeed() {
		try {
			String path = System.getProperty("dreamtime.seed");
			InputStream in = null;
			if (path != null) {
				in = new FileInputStream(path);
			} else if (new File("stubs/server/seed.json").isFile()) {
				in = new FileInputStream("stubs/server/seed.json");
			} else {
				in = DreamServer.class.getClassLoader().getResourceAsStream("server/seed.json");
			}
			if (in == null)
				throw new IllegalStateException("seed.json not found");
			return new JsonParser().parse(new String(readAll(in), "UTF-8")).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
	}

	/** "today", "today+3", "today-20 10:00:00" in the seed become dates relative to the day the store is loaded. */
	private static void resolveDates(JsonElement element) {
		if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			for (String key : new ArrayList<String>(object.keySet())) {
				JsonElement value = object.get(key);
				if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
					String resolved = resolveDate(value.getAsString());
					if (resolved != null)
						object.addProperty(key, resolved);
				} else {
					resolveDates(value);
				}
			}
		} else if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray())
				resolveDates(child);
		}
	}

	private static String resolveDate(String text) {
		Matcher m = RELATIVE_DATE.matcher(text);
		if (!m.matches())
			return null;
		Calendar c = Calendar.getInstance();
		if (m.group(1) != null)
			c.add(Calendar.DATE, Integer.parseInt(m.group(1).replace("+", "")));
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + m.group(2);
	}

	private void addSeedImages(JsonElement element) {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet())
				addSeedImages(e.getValue());
		} else if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray())
				addSeedImages(child);
		} else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			for (String part : element.getAsString().split(";")) {
				if (part.startsWith("/upload/") && !files.containsKey(part))
					files.put(part, png(part.hashCode()));
			}
		}
	}

	/** A 32x32 PNG of one colour. */
	static byte[] png(int colour) {
		try {
			int size = 32;
			byte[] raw = new byte[size * (1 + size * 3)];
			for (int y = 0, i = 0; y < size; y++) {
				raw[i++] = 0;
				for (int x = 0; x < size; x++) {
					raw[i++] = (byte) (colour >> 16);
					raw[i++] = (byte) (colour >> 8);
					raw[i++] = (byte) colour;
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw);
			deflater.finish();
			byte[] buffer = new byte[raw.length + 64];
			int length = deflater.deflate(buffer);
			deflater.end();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			writeInt(header, size);
			writeInt(header, size);
			header.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", header.toByteArray());
			byte[] idat = new byte[length];
			System.arraycopy(buffer, 0, idat, 0, length);
			chunk(out, "IDAT", idat);
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] typeBytes = type.getBytes("ISO-8859-1");
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private static byte[] placeholderApk(String path) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("placeholder.txt"));
		zip.write(("Dream Time update placeholder: " + path + "\n").getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- store helpers

	private List<JsonObject> rows(String table) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray array = store.getAsJsonArray(table);
		if (array != null)
			for (JsonElement e : array)
				list.add(e.getAsJsonObject());
		return list;
	}

	private JsonObject find(String table, String key, int value) {
		for (JsonObject row : rows(table))
			if (row.has(key) && num(row, key, Integer.MIN_VALUE) == value)
				return row;
		return null;
	}

	private int nextId(String table, String key) {
		int max = 0;
		for (JsonObject row : rows(table))
			max = Math.max(max, num(row, key, 0));
		return max + 1;
	}

	private void insert(String table, JsonObject row) {
		store.getAsJsonArray(table).add(row);
	}

	private void remove(String table, JsonObject row) {
		JsonArray array = store.getAsJsonArray(table);
		for (int i = array.size() - 1; i >= 0; i--)
			if (array.get(i) == row)
				array.remove(i);
	}

	private static boolean isNull(JsonElement e) {
		return e == null || e.isJsonNull();
	}

	private static int num(JsonObject o, String key, int def) {
		JsonElement e = o.get(key);
		if (isNull(e) || !e.isJsonPrimitive())
			return def;
		try {
			if (e.getAsJsonPrimitive().isNumber())
				return e.getAsNumber().intValue();
			String s = e.getAsString().trim();
			return s.isEmpty() ? def : (int) Double.parseDouble(s);
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	private static double dbl(JsonObject o, String key, double def) {
		JsonElement e = o.get(key);
		if (isNull(e) || !e.isJsonPrimitive())
			return def;
		try {
			String s = e.getAsString().trim();
			return s.isEmpty() ? def : Double.parseDouble(s);
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return isNull(e) || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static Number money(double v) {
		double rounded = Math.round(v * 100) / 100.0;
		if (rounded == Math.rint(rounded))
			return Long.valueOf((long) rounded);
		return Double.valueOf(rounded);
	}

	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String key : keys)
			to.add(key, isNull(from.get(key)) ? JsonNull.INSTANCE : from.get(key).deepCopy());
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static String daysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " 23:59:59";
	}

	/** "2024-6-1", "2024/06/01" or "2024-06-01 10:00" as "2024-06-01"; null if it is no date. */
	private static String day(String text) {
		String s = text.trim().replace('/', '-');
		int space = s.indexOf(' ');
		if (space > 0)
			s = s.substring(0, space);
		String[] parts = s.split("-");
		if (parts.length != 3)
			return null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.US);
			sdf.setLenient(false);
			Date d = sdf.parse(Integer.parseInt(parts[0]) + "-" + Integer.parseInt(parts[1]) + "-" + Integer.parseInt(parts[2]));
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
		} catch (NumberFormatException e) {
			return null;
		} catch (ParseException e) {
			return null;
		}
	}

	private static JsonArray page(List<JsonObject> list, JsonObject q) {
		int size = num(q, "PageSize", 10);
		int index = num(q, "PageIndex", 1);
		if (size < 1)
			size = 10;
		if (index < 1)
			index = 1;
		JsonArray array = new JsonArray();
		for (int i = (index - 1) * size; i < list.size() && i < index * size; i++)
			array.add(list.get(i));
		return array;
	}

	private static JsonObject ok(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("Result", 1);
		r.addProperty("ErrorMsg", msg);
		return r;
	}

	private static JsonObject fail(int result, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("Result", result);
		r.addProperty("ErrorMsg", msg);
		return r;
	}

	private static Comparator<JsonObject> byDesc(final String key) {
		return new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return num(b, key, 0) - num(a, key, 0);
			}
		};
	}

	private static final Comparator<JsonObject> OPEN_JOBS_FIRST = new Comparator<JsonObject>() {
		@Override
		public int compare(JsonObject a, JsonObject b) {
			int c = num(a, "jobState", 0) - num(b, "jobState", 0);
			return c != 0 ? c : num(b, "jobId", 0) - num(a, "jobId", 0);
		}
	};

	private JsonObject jobType(int id) {
		for (JsonElement e : store.getAsJsonObject("enums").getAsJsonArray("jobType"))
			if (num(e.getAsJsonObject(), "id", -1) == id)
				return e.getAsJsonObject();
		return null;
	}

	private JsonObject enumValue(String evCode, int id) {
		JsonArray values = store.getAsJsonObject("enums").getAsJsonArray(evCode);
		if (values != null)
			for (JsonElement e : values)
				if (num(e.getAsJsonObject(), "id", -1) == id)
					return e.getAsJsonObject();
		return null;
	}

	private String newInviteCode() {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder code = new StringBuilder("DT");
			for (int i = 0; i < 4; i++)
				code.append(letters.charAt(random.nextInt(letters.length())));
			if (studentByInviteCode(code.toString()) == null)
				return code.toString();
		}
	}

	private JsonObject studentByInviteCode(String code) {
		String wanted = code.replace(" ", "");
		for (JsonObject s : rows("students"))
			if (!wanted.isEmpty() && str(s, "inviteCode").equalsIgnoreCase(wanted))
				return s;
		return null;
	}

	private void addRedPacket(int userId, String rule) {
		JsonObject r = store.getAsJsonObject("redPacketRules").getAsJsonObject(rule);
		JsonObject p = new JsonObject();
		p.addProperty("id", nextId("redPackets", "id"));
		p.addProperty("UserId", userId);
		p.addProperty("remark", str(r, "remark"));
		p.addProperty("rp_money_one", money(dbl(r, "money", 0)));
		p.addProperty("validity_type", num(r, "validity_type", 1));
		p.addProperty("validity_endTime", num(r, "validity_type", 1) == 1 ? "" : daysFromNow(num(r, "validDays", 30)));
		p.addProperty("addtime", now());
		p.addProperty("state", 0);
		insert("redPackets", p);
	}

	private void addRecord(int userId, String typeName, String title, double amount, int state, int direction) {
		JsonObject w = new JsonObject();
		w.addProperty("id", nextId("walletRecords", "id"));
		w.addProperty("UserId", userId);
		w.addProperty("typeName", typeName);
		w.addProperty("title", title);
		w.addProperty("money", money(amount));
		w.addProperty("givePayTime", now());
		w.addProperty("state", state);
		w.addProperty("direction", direction);
		insert("walletRecords", w);
	}

	private boolean codeMatches(String phone, int type, String code) {
		JsonObject row = verifyCode(phone, type);
		return row != null && str(row, "verifyCode").equals(code)
				&& System.currentTimeMillis() - row.get("time").getAsLong() <= CODE_LIFETIME;
	}

	private JsonObject verifyCode(String phone, int type) {
		for (JsonObject row : rows("verifyCodes"))
			if (str(row, "phone").equals(phone) && num(row, "verifyCodeType", 0) == type)
				return row;
		return null;
	}

	private static boolean isPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	// ---------------------------------------------------------------- commands

	private JsonObject command(JsonObject q) {
		int command = num(q, "Command", 0);
		received.add(command);
		JsonObject r;
		switch (command) {
		case 101: r = login(q); break;
		case 102: r = changePassword(q); break;
		case 103: r = register(q); break;
		case 104: r = resetPassword(q); break;
		case 105: r = sendCode(q); break;
		case 114: r = apply(q); break;
		case 115: r = cancelApply(q); break;
		case 117: r = resign(q); break;
		case 129: r = enumValues(q); break;
		case 132: r = sendMessage(q); break;
		case 133: r = messages(q); break;
		case 136: r = studentCenter(q); break;
		case 137: r = saveProfile(q); break;
		case 138: r = profile(q); break;
		case 139: r = submitVerification(q); break;
		case 140: r = verification(q); break;
		case 141: r = myJobs(q); break;
		case 142: r = signIn(q); break;
		case 143: r = jobList(q); break;
		case 144: r = jobDetail(q); break;
		case 145: r = company(q); break;
		case 146: r = follow(q); break;
		case 147: r = unfollow(q); break;
		case 148: r = favourites(q); break;
		case 149: r = publishDream(q); break;
		case 150: case 153: r = currentDream(q); break;
		case 151: r = editClock(q); break;
		case 154: r = giveUpDream(q); break;
		case 155: r = dreamWall(q); break;
		case 156: r = like(q); break;
		case 157: r = unlike(q); break;
		case 158: r = saveAccount(q); break;
		case 159: r = accounts(q); break;
		case 162: r = withdraw(q); break;
		case 163: r = walletRecords(q); break;
		case 164: r = dreamRecords(q); break;
		case 167: r = template(q); break;
		case 168: r = inviteCode(q); break;
		case 169: r = version(q); break;
		case 173: r = stats(); break;
		case 176: r = limits(q); break;
		case 178: r = basicProfile(q); break;
		case 179: r = payPasswordStatus(q); break;
		case 180: r = setPayPassword(q); break;
		case 181: r = changePayPassword(q); break;
		case 182: r = redPackets(q); break;
		case 183: r = openRedPacket(q); break;
		case 185: r = applicationDays(q); break;
		default: r = fail(-1, "未知的命令"); break;
		}
		r.addProperty("Command", command);
		return r;
	}

	private JsonObject login(JsonObject q) {
		JsonObject s = studentByPhone(str(q, "phone"));
		if (s == null || !str(s, "pwd").equals(str(q, "pwd")) || num(q, "userType", 0) != num(s, "userType", 0))
			return fail(-1, "手机号或密码错误");
		JsonObject r = ok("登录成功");
		JsonObject u = new JsonObject();
		u.addProperty("userId", num(s, "userId", 0));
		u.addProperty("phone", str(s, "phone"));
		u.add("balance", s.get("balance"));
		r.add("UserLogin", u);
		return r;
	}

	private JsonObject changePassword(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "用户Id有误");
		if (!str(s, "pwd").equals(str(q, "oldPass")))
			return fail(-2, "原密码输入错误");
		if (str(q, "newPass").length() < 6)
			return fail(-3, "新密码至少六位");
		s.addProperty("pwd", str(q, "newPass"));
		return ok("密码修改成功");
	}

	private JsonObject register(JsonObject q) {
		String phone = str(q, "phone");
		if (!isPhone(phone))
			return fail(-1, "手机号不规范");
		if (studentByPhone(phone) != null)
			return fail(-2, "该手机号已注册");
		if (!codeMatches(phone, 1, str(q, "verifyCode")))
			return fail(-3, "验证码错误或已失效");
		if (str(q, "pwd").length() < 6)
			return fail(-1, "密码至少六位");
		JsonObject inviter = null;
		if (!str(q, "presenter_Code").trim().isEmpty()) {
			inviter = studentByInviteCode(str(q, "presenter_Code"));
			if (inviter == null)
				return fail(-4, "邀请码不存在");
		}
		int userId = nextId("students", "userId");
		JsonObject s = new JsonObject();
		s.addProperty("userId", userId);
		s.addProperty("stuId", 1000 + userId);
		s.addProperty("phone", phone);
		s.addProperty("pwd", str(q, "pwd"));
		s.addProperty("payPwd", "");
		s.addProperty("userType", num(q, "userType", 0));
		s.addProperty("userFrom", num(q, "userFrom", 1));
		s.addProperty("balance", 0);
		s.addProperty("inviteCode", newInviteCode());
		s.addProperty("presenterCode", inviter == null ? "" : str(inviter, "inviteCode"));
		s.addProperty("logoImgUrl", "");
		s.addProperty("status", 0);
		s.addProperty("cardNum", "");
		s.addProperty("cardImgs", "");
		s.addProperty("sumWork", 0);
		s.addProperty("evalStar", 0);
		s.addProperty("StuName", "");
		s.addProperty("StuSex", 0);
		s.addProperty("birthday", "");
		s.addProperty("StuHeight", 0);
		s.addProperty("stuCity", 0);
		s.addProperty("stuScholl", "");
		s.addProperty("profession", "");
		s.addProperty("isstudent", 0);
		s.addProperty("enterYear", 0);
		s.addProperty("selfIntro", "");
		s.addProperty("positionTypes", "");
		s.addProperty("freeTime", "");
		s.addProperty("addtime", now());
		insert("students", s);
		addRedPacket(userId, "register");
		if (inviter != null)
			addRedPacket(num(inviter, "userId", 0), "invite");
		remove("verifyCodes", verifyCode(phone, 1));
		JsonObject r = ok("注册成功");
		r.addProperty("UserId", userId);
		return r;
	}

	private JsonObject resetPassword(JsonObject q) {
		String phone = str(q, "phone");
		JsonObject s = studentByPhone(phone);
		if (s == null)
			return fail(-1, "该手机号未注册");
		if (!codeMatches(phone, 2, str(q, "verifyCode")))
			return fail(-3, "验证码错误或已失效");
		if (str(q, "newPass").length() < 6)
			return fail(-4, "新密码至少六位");
		s.addProperty("pwd", str(q, "newPass"));
		remove("verifyCodes", verifyCode(phone, 2));
		return ok("密码重置成功");
	}

	private JsonObject sendCode(JsonObject q) {
		String phone = str(q, "phone");
		int type = num(q, "verifyCodeType", 0);
		if (!isPhone(phone))
			return fail(-1, "手机号不规范");
		if (type == 1 && studentByPhone(phone) != null)
			return fail(-2, "该手机号已注册");
		if (type == 2 && studentByPhone(phone) == null)
			return fail(-2, "该手机号未注册");
		if (type != 1 && type != 2)
			return fail(-1, "验证码类型有误");
		JsonObject row = verifyCode(phone, type);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("phone", phone);
			row.addProperty("verifyCodeType", type);
			insert("verifyCodes", row);
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		row.addProperty("verifyCode", code);
		row.addProperty("time", System.currentTimeMillis());
		return ok("验证码已发送");
	}

	// ---- jobs and applications

	private JsonObject jobRow(JsonObject job) {
		JsonObject row = new JsonObject();
		JsonObject type = jobType(num(job, "jobType", 0));
		JsonObject company = find("companies", "c_userId", num(job, "c_userId", 0));
		row.addProperty("jobTypeImage", type == null ? "" : str(type, "image"));
		row.addProperty("jobTypeName", type == null ? "" : str(type, "ev_title"));
		copy(job, row, "jobId", "jobTitle", "money", "moneyUnit", "payment", "personNum", "applyNum", "alreadyNum",
				"beginDate", "endDate", "jobState", "c_userId", "jobTel", "areaName");
		row.addProperty("comName", company == null ? "" : str(company, "comName"));
		return row;
	}

	private List<JsonObject> applications(int userId, int jobId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : rows("applications"))
			if (num(a, "s_userId", 0) == userId && (jobId == 0 || num(a, "jobId", 0) == jobId))
				list.add(a);
		return list;
	}

	private JsonObject apply(JsonObject q) {
		JsonObject s = student(num(q, "s_userId", -1));
		if (s == null)
			return fail(-1, "请先登录");
		JsonObject job = find("jobs", "jobId", num(q, "jobId", -1));
		if (job == null)
			return fail(-1, "职位不存在");
		if (str(s, "StuName").isEmpty())
			return fail(-4, "请先完善基本资料");
		if (num(job, "jobState", 0) != 1)
			return fail(-3, "该职位已停止招聘");
		List<JsonObject> mine = applications(num(s, "userId", 0), num(job, "jobId", 0));
		for (JsonObject a : mine)
			if (num(a, "applyState", 0) == 3)
				return fail(-3, "辞职过后，无法再次报名该职位");
		List<String> days = new ArrayList<String>();
		for (String part : str(q, "jobdate").split(";")) {
			if (part.trim().isEmpty())
				continue;
			String d = day(part);
			if (d == null)
				return fail(-2, "报名日期格式不正确");
			if (d.compareTo(day(str(job, "beginDate"))) < 0 || d.compareTo(day(str(job, "endDate"))) > 0)
				return fail(-2, "报名日期不在工作时间内");
			if (d.compareTo(today()) < 0)
				return fail(-2, "不能报名已过去的日期");
			for (JsonObject a : mine)
				if (str(a, "jobdate").equals(d))
					return fail(-2, "已报名过" + d);
			if (!days.contains(d))
				days.add(d);
		}
		if (days.isEmpty())
			return fail(-2, "请选择报名日期");
		for (String d : days) {
			JsonObject a = new JsonObject();
			a.addProperty("id", nextId("applications", "id"));
			a.addProperty("s_userId", num(s, "userId", 0));
			a.addProperty("jobId", num(job, "jobId", 0));
			a.addProperty("c_userId", num(job, "c_userId", 0));
			a.addProperty("jobdate", d);
			a.addProperty("applyState", num(q, "applyState", 0));
			a.addProperty("signinState", 0);
			a.addProperty("addtime", now());
			insert("applications", a);
		}
		if (mine.isEmpty())
			job.addProperty("applyNum", num(job, "applyNum", 0) + 1);
		return ok("报名成功，请等待商家审核");
	}

	private JsonObject cancelApply(JsonObject q) {
		int userId = num(q, "s_userId", -1);
		int jobId = num(q, "jobId", -1);
		int removed = 0;
		for (JsonObject a : applications(userId, jobId)) {
			if (num(a, "applyState", -9) == 0) {
				remove("applications", a);
				removed++;
			}
		}
		if (removed == 0)
			return fail(-1, "没有可以取消的报名");
		JsonObject job = find("jobs", "jobId", jobId);
		if (job != null && applications(userId, jobId).isEmpty())
			job.addProperty("applyNum", Math.max(0, num(job, "applyNum", 0) - 1));
		return ok("已取消报名");
	}

	private JsonObject resign(JsonObject q) {
		int userId = num(q, "s_userId", -1);
		int jobId = num(q, "jobId", -1);
		int changed = 0;
		for (JsonObject a : applications(userId, jobId)) {
			if (num(a, "applyState", -9) == 1) {
				a.addProperty("applyState", 3);
				changed++;
			}
		}
		if (changed == 0)
			return fail(-1, "没有可以辞去的工作");
		JsonObject job = find("jobs", "jobId", jobId);
		if (job != null)
			job.addProperty("alreadyNum", Math.max(0, num(job, "alreadyNum", 0) - 1));
		return ok("辞职成功");
	}

	/** One row per job; applyState -1 lists the closed ones (refused, dismissed, resigned). */
	private JsonObject myJobs(JsonObject q) {
		int userId = num(q, "s_userId", -1);
		int wanted = num(q, "applyState", 0);
		List<JsonObject> apps = applications(userId, 0);
		Collections.sort(apps, byDesc("id"));
		Map<Integer, Integer> states = new LinkedHashMap<Integer, Integer>();
		for (JsonObject a : apps) {
			int state = num(a, "applyState", 0);
			boolean match = wanted == -1 ? (state == -1 || state == 2 || state == 3) : state == wanted;
			if (match && !states.containsKey(num(a, "jobId", 0)))
				states.put(num(a, "jobId", 0), state);
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map.Entry<Integer, Integer> e : states.entrySet()) {
			JsonObject job = find("jobs", "jobId", e.getKey());
			if (job == null)
				continue;
			JsonObject row = jobRow(job);
			row.addProperty("applyState", e.getValue());
			list.add(row);
		}
		JsonObject r = ok("查询成功");
		r.add("ListGetStuJob", page(list, q));
		return r;
	}

	private JsonObject signIn(JsonObject q) {
		int changed = 0;
		for (JsonObject a : applications(num(q, "s_userId", -1), num(q, "jobId", -1))) {
			if (num(a, "applyState", 0) == 1 && str(a, "jobdate").equals(today())) {
				a.addProperty("signinState", 1);
				a.addProperty("signinTime", str(q, "signinTime"));
				a.addProperty("signinAddress", str(q, "signinAddress"));
				changed++;
			}
		}
		return changed == 0 ? fail(-1, "今天没有需要签到的工作") : ok("签到成功");
	}

	private JsonObject jobList(JsonObject q) {
		int type = num(q, "jobType", 0);
		int payment = num(q, "payment", 0);
		String date = str(q, "jobdate").trim().isEmpty() ? null : day(str(q, "jobdate"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject job : rows("jobs")) {
			if (num(job, "jobState", 0) < 1)
				continue;
			if (type != 0 && num(job, "jobType", 0) != type)
				continue;
			if (payment != 0 && num(job, "payment", 0) != payment)
				continue;
			if (date != null && (date.compareTo(day(str(job, "beginDate"))) < 0 || date.compareTo(day(str(job, "endDate"))) > 0))
				continue;
			list.add(job);
		}
		Collections.sort(list, OPEN_JOBS_FIRST);
		JsonArray rows = new JsonArray();
		for (JsonElement e : page(list, q))
			rows.add(jobRow(e.getAsJsonObject()));
		JsonObject r = ok("查询成功");
		r.add("ListGetStuJob", rows);
		return r;
	}

	private JsonObject jobDetail(JsonObject q) {
		JsonObject job = find("jobs", "jobId", num(q, "jobId", -1));
		if (job == null)
			return fail(-1, "职位不存在");
		JsonObject d = jobRow(job);
		copy(job, d, "jobAddress", "jobtimes", "jobDetails", "gatherAddress", "jobSex", "jobHeight", "isOral",
				"oralTime", "oralAddress", "jobLinkMan");
		JsonArray welfare = new JsonArray();
		JsonArray ids = job.getAsJsonArray("welfare");
		if (ids != null) {
			for (JsonElement id : ids) {
				JsonObject w = enumValue("welfare", id.getAsInt());
				if (w != null) {
					JsonObject item = new JsonObject();
					copy(w, item, "id", "ev_title");
					welfare.add(item);
				}
			}
		}
		d.add("Listwelfare", welfare);
		JsonArray dates = new JsonArray();
		for (JsonObject a : applications(num(q, "s_userId", -1), num(job, "jobId", 0))) {
			JsonObject item = new JsonObject();
			copy(a, item, "jobdate", "applyState");
			dates.add(item);
		}
		d.add("ListApplyJobDate", dates);
		JsonObject r = ok("查询成功");
		r.add("StudentJob", d);
		return r;
	}

	private JsonObject applicationDays(JsonObject q) {
		JsonObject job = find("jobs", "jobId", num(q, "jobId", -1));
		if (job == null)
			return fail(-1, "职位不存在");
		List<JsonObject> apps = applications(num(q, "s_userId", -1), num(job, "jobId", 0));
		if (apps.isEmpty())
			return fail(-2, "没有该职位的报名记录");
		Collections.sort(apps, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return str(a, "jobdate").compareTo(str(b, "jobdate"));
			}
		});
		JsonObject g = new JsonObject();
		copy(job, g, "jobTitle", "money", "moneyUnit", "payment", "beginDate", "endDate", "jobState");
		JsonArray days = new JsonArray();
		for (JsonObject a : apps) {
			JsonObject item = new JsonObject();
			copy(a, item, "jobdate", "applyState", "signinState");
			days.add(item);
		}
		g.add("ListApplyJobDate", days);
		JsonObject r = ok("查询成功");
		r.add("GetJobApplyList", g);
		return r;
	}

	private JsonObject enumValues(JsonObject q) {
		JsonArray values = store.getAsJsonObject("enums").getAsJsonArray(str(q, "evCode"));
		if (values == null)
			return fail(-1, "没有该类型的数据");
		JsonArray list = new JsonArray();
		for (JsonElement e : values) {
			JsonObject item = new JsonObject();
			copy(e.getAsJsonObject(), item, "id", "ev_title");
			list.add(item);
		}
		JsonObject r = ok("查询成功");
		r.add("ListEnumValues", list);
		return r;
	}

	private JsonObject stats() {
		int hired = 0;
		for (JsonObject job : rows("jobs"))
			hired += num(job, "alreadyNum", 0);
		JsonObject r = ok("查询成功");
		r.addProperty("CompanyNum", rows("companies").size());
		r.addProperty("FoundJobNum", hired);
		return r;
	}

	private JsonObject template(JsonObject q) {
		String index = str(q, "call_index");
		JsonObject found = null;
		for (JsonObject t : rows("templates"))
			if (str(t, "call_index").equals(index))
				found = t;
		if (found == null)
			for (JsonObject t : rows("templates"))
				if (str(t, "call_index").trim().equals(index.trim()))
					found = t;
		if (found == null)
			return fail(-1, "没有该消息模板");
		JsonObject r = ok("查询成功");
		r.addProperty("SMSTmpTitle", str(found, "SMSTmpTitle"));
		r.addProperty("SMSTmpContent", str(found, "SMSTmpContent"));
		return r;
	}

	// ---- companies and messages

	private JsonObject company(JsonObject q) {
		JsonObject c = find("companies", "c_userId", num(q, "UserId", -1));
		if (c == null)
			return fail(-1, "公司不存在");
		List<JsonObject> jobs = new ArrayList<JsonObject>();
		int wanted = 0;
		for (JsonObject job : rows("jobs")) {
			if (num(job, "c_userId", 0) == num(c, "c_userId", 0) && num(job, "jobState", 0) >= 1) {
				jobs.add(job);
				wanted += num(job, "personNum", 0);
			}
		}
		Collections.sort(jobs, OPEN_JOBS_FIRST);
		JsonArray list = new JsonArray();
		for (JsonObject job : jobs)
			list.add(jobRow(job));
		JsonObject d = new JsonObject();
		copy(c, d, "c_userId", "logoImg", "comName", "state", "eval_avg", "linkman", "address");
		d.addProperty("isNotTalent", favourite(num(q, "s_userId", -1), num(c, "c_userId", 0)) == null ? 0 : 1);
		d.addProperty("jobNum", jobs.size());
		d.addProperty("personNum", wanted);
		d.add("ListStuJob", list);
		JsonObject r = ok("查询成功");
		r.add("StuComDetail", d);
		return r;
	}

	private JsonObject favourite(int userId, int companyId) {
		for (JsonObject f : rows("favourites"))
			if (num(f, "s_userId", 0) == userId && num(f, "c_userId", 0) == companyId)
				return f;
		return null;
	}

	private JsonObject follow(JsonObject q) {
		int userId = num(q, "s_userId", -1);
		int companyId = num(q, "c_userId", -1);
		if (student(userId) == null)
			return fail(-1, "请先登录");
		if (find("companies", "c_userId", companyId) == null)
			return fail(-1, "公司不存在");
		if (favourite(userId, companyId) != null)
			return ok("已关注该公司");
		JsonObject f = new JsonObject();
		f.addProperty("s_userId", userId);
		f.addProperty("c_userId", companyId);
		f.addProperty("addtime", now());
		insert("favourites", f);
		return ok("关注成功");
	}

	private JsonObject unfollow(JsonObject q) {
		JsonObject f = favourite(num(q, "s_userId", -1), num(q, "c_userId", -1));
		if (f == null)
			return fail(-1, "尚未关注该公司");
		remove("favourites", f);
		return ok("已取消关注");
	}

	private JsonObject favourites(JsonObject q) {
		int userId = num(q, "s_userId", -1);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject f : rows("favourites")) {
			if (num(f, "s_userId", 0) != userId)
				continue;
			JsonObject c = find("companies", "c_userId", num(f, "c_userId", 0));
			if (c == null)
				continue;
			JsonObject row = new JsonObject();
			copy(c, row, "c_userId", "logoImg", "comName");
			list.add(0, row);
		}
		JsonObject r = ok("查询成功");
		r.add("ListAutoTalent", page(list, q));
		return r;
	}

	private JsonObject sendMessage(JsonObject q) {
		if (find("companies", "c_userId", num(q, "msg_receiver", -1)) == null)
			return fail(-1, "接收方不存在");
		if (student(num(q, "msg_publisher", -1)) == null)
			return fail(-1, "发送方不存在");
		JsonObject m = new JsonObject();
		m.addProperty("id", nextId("messages", "id"));
		m.addProperty("msg_title", str(q, "msg_title"));
		m.addProperty("msg_content", str(q, "msg_content"));
		m.addProperty("msg_publisher", num(q, "msg_publisher", 0));
		m.addProperty("msg_receiver", num(q, "msg_receiver", 0));
		m.addProperty("msg_type", str(q, "msg_type"));
		m.addProperty("msg_is_send", num(q, "msg_is_send", 0));
		m.addProperty("msg_phone", str(q, "msg_phone"));
		m.addProperty("publish_time", now());
		m.addProperty("toCompany", true);
		insert("messages", m);
		return ok("消息发送成功");
	}

	private JsonObject messages(JsonObject q) {
		int userId = num(q, "msg_receiver", -1);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject m : rows("messages")) {
			if (num(m, "msg_receiver", 0) != userId || (m.has("toCompany") && m.get("toCompany").getAsBoolean()))
				continue;
			JsonObject row = new JsonObject();
			copy(m, row, "id", "publish_time", "msg_title", "msg_content", "msg_type", "msg_publisher");
			list.add(row);
		}
		Collections.sort(list, byDesc("id"));
		JsonObject r = ok("查询成功");
		r.add("ListMessage", page(list, q));
		return r;
	}

	// ---- student profile

	private JsonObject studentCenter(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "用户不存在");
		JsonObject r = ok("查询成功");
		copy(s, r, "sumWork", "phone", "evalStar", "status", "stuId", "logoImgUrl");
		r.addProperty("stuName", str(s, "StuName"));
		return r;
	}

	private JsonObject saveProfile(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "用户不存在");
		if (str(q, "StuName").trim().isEmpty())
			return fail(-2, "请填写姓名");
		for (String key : new String[] { "StuName", "birthday", "stuScholl", "profession", "selfIntro", "positionTypes", "freeTime" })
			if (q.has(key))
				s.addProperty(key, str(q, key));
		for (String key : new String[] { "StuSex", "stuCity", "isstudent", "enterYear", "StuHeight" })
			if (q.has(key))
				s.addProperty(key, num(q, key, 0));
		return ok("资料保存成功");
	}

	private JsonObject basicProfile(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "用户不存在");
		if (str(q, "StuName").trim().isEmpty())
			return fail(-2, "请填写姓名");
		s.addProperty("StuName", str(q, "StuName"));
		s.addProperty("StuSex", num(q, "StuSex", 0));
		s.addProperty("birthday", str(q, "birthday"));
		return ok("资料保存成功");
	}

	private JsonObject profile(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "用户不存在");
		JsonObject info = new JsonObject();
		copy(s, info, "stuId", "StuName", "StuHeight", "stuScholl", "profession", "selfIntro", "stuCity", "StuSex",
				"enterYear", "birthday", "freeTime");
		JsonObject city = find("cities", "id", num(s, "stuCity", 0));
		info.add("CityName", city == null ? JsonNull.INSTANCE : new JsonPrimitive(str(city, "CityName")));
		JsonArray resume = new JsonArray();
		for (String id : str(s, "positionTypes").split(",")) {
			if (id.trim().isEmpty())
				continue;
			try {
				JsonObject type = jobType(Integer.parseInt(id.trim()));
				if (type != null) {
					JsonObject item = new JsonObject();
					copy(type, item, "id", "ev_title");
					resume.add(item);
				}
			} catch (NumberFormatException e) {
				// skipped
			}
		}
		info.add("ListResume", resume);
		JsonObject r = ok("查询成功");
		r.add("StudentInfo", info);
		return r;
	}

	private JsonObject submitVerification(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "用户不存在");
		if (num(s, "status", 0) == 2)
			return fail(-2, "已认证，无需重复提交");
		String[] images = str(q, "cardImgs").split(";");
		if (str(q, "cardNum").trim().isEmpty() || images.length != 2 || images[0].isEmpty() || images[1].isEmpty())
			return fail(-3, "请填写身份证号并上传正反面照片");
		s.addProperty("cardNum", str(q, "cardNum"));
		s.addProperty("cardImgs", str(q, "cardImgs"));
		s.addProperty("status", 1);
		return ok("提交成功，等待审核");
	}

	private JsonObject verification(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null) {
			JsonObject r = fail(-1, "用户不存在");
			r.addProperty("state", 0);
			r.addProperty("cardNum", "");
			r.addProperty("cardImgs", "");
			return r;
		}
		JsonObject r = ok("查询成功");
		r.addProperty("state", num(s, "status", 0));
		r.addProperty("cardNum", str(s, "cardNum"));
		r.addProperty("cardImgs", str(s, "cardImgs"));
		return r;
	}

	private JsonObject upload(Map<String, String> query, byte[] image, String fileName) {
		int action;
		int userId;
		try {
			action = Integer.parseInt(query.get("Action"));
			userId = Integer.parseInt(query.get("UserId"));
		} catch (RuntimeException e) {
			return imageReply(0, -1, "参数错误", "");
		}
		JsonObject s = student(userId);
		if (s == null)
			return imageReply(action, -1, "用户不存在", "");
		if (action < 1 || action > 3)
			return imageReply(action, -1, "上传类型有误", "");
		if (image == null || image.length == 0)
			return imageReply(action, -2, "没有收到图片", "");
		String ext = "jpg";
		String type = contentType("", image);
		if (type.equals("image/png"))
			ext = "png";
		else if (type.equals("image/gif"))
			ext = "gif";
		else if (fileName != null && fileName.toLowerCase(Locale.US).endsWith(".png"))
			ext = "png";
		String path = "/upload/img/" + userId + "_" + action + "_" + nextId("uploads", "id") + "." + ext;
		files.put(path, image);
		JsonObject u = new JsonObject();
		u.addProperty("id", nextId("uploads", "id"));
		u.addProperty("path", path);
		u.addProperty("UserId", userId);
		u.addProperty("Action", action);
		u.addProperty("size", image.length);
		u.addProperty("addtime", now());
		insert("uploads", u);
		if (action == 1)
			s.addProperty("logoImgUrl", path);
		return imageReply(action, 1, "上传成功", path);
	}

	private static JsonObject imageReply(int action, int result, String msg, String path) {
		JsonObject r = new JsonObject();
		r.addProperty("Command", action);
		r.addProperty("Result", result);
		r.addProperty("ErrorMsg", msg);
		r.addProperty("ImgPath", path);
		return r;
	}

	// ---- dreams

	private JsonObject latestDream(int userId) {
		JsonObject latest = null;
		for (JsonObject d : rows("dreams"))
			if (num(d, "d_userid", 0) == userId && (latest == null || num(d, "dreamId", 0) > num(latest, "dreamId", 0)))
				latest = d;
		return latest;
	}

	private static JsonObject dreamEntity(JsonObject d) {
		JsonObject e = new JsonObject();
		copy(d, e, "dreamId", "d_userid", "d_state", "d_content", "d_value", "dreamMoney", "d_beginDate", "d_endDate",
				"d_clock", "d_repeat", "d_likeCount");
		return e;
	}

	private JsonObject publishDream(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "请先登录");
		JsonObject current = latestDream(num(s, "userId", 0));
		if (current != null && num(current, "d_state", 0) == 0)
			return fail(-2, "你已有正在实现的梦想");
		double value = dbl(q, "d_value", 0);
		String begin = day(str(q, "d_beginDate"));
		String end = day(str(q, "d_endDate"));
		if (str(q, "d_content").trim().isEmpty())
			return fail(-3, "请填写梦想内容");
		if (value <= 0)
			return fail(-3, "梦想价值不能为零");
		if (begin == null || end == null || begin.compareTo(end) > 0)
			return fail(-3, "梦想日期有误");
		JsonObject d = new JsonObject();
		d.addProperty("dreamId", nextId("dreams", "dreamId"));
		d.addProperty("d_userid", num(s, "userId", 0));
		d.addProperty("d_content", str(q, "d_content"));
		d.addProperty("d_value", money(value));
		d.addProperty("d_beginDate", begin);
		d.addProperty("d_endDate", end);
		d.addProperty("d_clock", str(q, "d_clock"));
		d.addProperty("d_repeat", str(q, "d_repeat"));
		d.addProperty("d_state", 0);
		d.addProperty("dreamMoney", 0);
		d.addProperty("d_likeCount", 0);
		d.addProperty("addtime", now());
		insert("dreams", d);
		return ok("梦想发布成功");
	}

	private JsonObject currentDream(JsonObject q) {
		JsonObject d = latestDream(num(q, "UserId", -1));
		JsonObject r = ok("查询成功");
		r.add("DreamEntity", d == null ? JsonNull.INSTANCE : dreamEntity(d));
		return r;
	}

	private JsonObject editClock(JsonObject q) {
		JsonObject d = find("dreams", "dreamId", num(q, "dreamId", -1));
		if (d == null)
			return fail(-1, "梦想不存在");
		if (num(d, "d_state", 0) != 0)
			return fail(-2, "该梦想已结束");
		d.addProperty("d_clock", str(q, "d_clock"));
		d.addProperty("d_repeat", str(q, "d_repeat"));
		return ok("梦想提醒更新成功");
	}

	private JsonObject giveUpDream(JsonObject q) {
		JsonObject d = find("dreams", "dreamId", num(q, "dreamId", -1));
		if (d == null)
			return fail(-1, "梦想不存在");
		if (num(d, "d_state", 0) != 0)
			return fail(-2, "该梦想已结束");
		d.addProperty("d_state", 2);
		return ok("已放弃梦想");
	}

	private List<JsonObject> ranking() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : rows("dreams"))
			if ((num(d, "d_state", 0) == 0 || num(d, "d_state", 0) == 1) && student(num(d, "d_userid", 0)) != null)
				list.add(d);
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = num(b, "d_likeCount", 0) - num(a, "d_likeCount", 0);
				if (c == 0)
					c = Double.compare(dbl(b, "dreamMoney", 0), dbl(a, "dreamMoney", 0));
				return c != 0 ? c : num(a, "dreamId", 0) - num(b, "dreamId", 0);
			}
		});
		return list;
	}

	private JsonObject like(int dreamId, int userId) {
		for (JsonObject l : rows("likes"))
			if (num(l, "dream_id", 0) == dreamId && num(l, "l_userid", 0) == userId)
				return l;
		return null;
	}

	private JsonObject wallRow(JsonObject d, int rank, int viewer) {
		JsonObject owner = student(num(d, "d_userid", 0));
		JsonObject row = new JsonObject();
		row.addProperty("RowNumber", rank);
		row.addProperty("logoImg", str(owner, "logoImgUrl"));
		row.addProperty("stuName", str(owner, "StuName"));
		row.addProperty("phone", str(owner, "phone"));
		row.addProperty("stuSex", num(owner, "StuSex", 0));
		double value = dbl(d, "d_value", 0);
		row.addProperty("dreamJinDu", value <= 0 ? 0 : Math.min(100, Math.round(dbl(d, "dreamMoney", 0) * 1000 / value) / 10.0));
		copy(d, row, "d_value", "dreamMoney", "d_likeCount", "d_userid", "dreamId", "d_content", "d_state");
		row.addProperty("isNotLike", like(num(d, "dreamId", 0), viewer) == null ? 0 : 1);
		return row;
	}

	private JsonObject dreamWall(JsonObject q) {
		int viewer = num(q, "s_userId", 0);
		String search = str(q, "phoneOrName").trim();
		List<JsonObject> ranking = ranking();
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonObject mine = null;
		JsonObject current = latestDream(viewer);
		for (int i = 0; i < ranking.size(); i++) {
			JsonObject d = ranking.get(i);
			JsonObject owner = student(num(d, "d_userid", 0));
			if (d == current)
				mine = wallRow(d, i + 1, viewer);
			if (search.isEmpty() || str(owner, "phone").contains(search) || str(owner, "StuName").contains(search))
				list.add(wallRow(d, i + 1, viewer));
		}
		if (mine == null) {
			mine = new JsonObject();
			mine.addProperty("RowNumber", 0);
			mine.addProperty("logoImg", "");
			mine.addProperty("stuName", "");
			mine.addProperty("phone", "");
			mine.addProperty("stuSex", 0);
			mine.addProperty("dreamJinDu", 0);
			mine.addProperty("d_value", 0);
			mine.addProperty("dreamMoney", 0);
			mine.addProperty("d_likeCount", 0);
			mine.addProperty("d_userid", viewer);
			mine.addProperty("dreamId", 0);
			mine.addProperty("d_content", "");
			mine.addProperty("d_state", 0);
			mine.addProperty("isNotLike", 0);
		}
		JsonObject r = ok("查询成功");
		r.add("MyDreamEntity", mine);
		r.add("ListDreamWall", page(list, q));
		return r;
	}

	private JsonObject like(JsonObject q) {
		JsonObject d = find("dreams", "dreamId", num(q, "dream_id", -1));
		int userId = num(q, "l_userid", -1);
		JsonObject r;
		if (d == null || student(userId) == null) {
			r = fail(-1, "点赞失败");
			r.addProperty("isSuccess", false);
			r.addProperty("likeCount", d == null ? 0 : num(d, "d_likeCount", 0));
			return r;
		}
		if (like(num(d, "dreamId", 0), userId) == null) {
			JsonObject l = new JsonObject();
			l.addProperty("dream_id", num(d, "dreamId", 0));
			l.addProperty("l_userid", userId);
			insert("likes", l);
			d.addProperty("d_likeCount", num(d, "d_likeCount", 0) + 1);
		}
		r = ok("点赞成功");
		r.addProperty("isSuccess", true);
		r.addProperty("likeCount", num(d, "d_likeCount", 0));
		return r;
	}

	private JsonObject unlike(JsonObject q) {
		JsonObject d = find("dreams", "dreamId", num(q, "dream_id", -1));
		JsonObject r;
		if (d == null) {
			r = fail(-1, "取消失败");
			r.addProperty("isSuccess", false);
			r.addProperty("likeCount", 0);
			return r;
		}
		JsonObject l = like(num(d, "dreamId", 0), num(q, "l_userid", -1));
		if (l != null) {
			remove("likes", l);
			d.addProperty("d_likeCount", Math.max(0, num(d, "d_likeCount", 0) - 1));
		}
		r = ok("已取消点赞");
		r.addProperty("isSuccess", true);
		r.addProperty("likeCount", num(d, "d_likeCount", 0));
		return r;
	}

	private JsonObject dreamRecords(JsonObject q) {
		int userId = num(q, "UserId", -1);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : rows("dreams"))
			if (num(d, "d_userid", 0) == userId)
				list.add(dreamEntity(d));
		Collections.sort(list, byDesc("dreamId"));
		JsonObject r = ok("查询成功");
		r.add("ListDreamRecord", page(list, q));
		return r;
	}

	// ---- wallet

	private JsonObject saveAccount(JsonObject q) {
		int userId = num(q, "UserId", -1);
		int type = num(q, "accountType", 0);
		if (student(userId) == null)
			return fail(-1, "用户不存在");
		if (type != 1 && type != 2)
			return fail(-2, "账户类型有误");
		if (str(q, "account").trim().isEmpty() || str(q, "accountName").trim().isEmpty())
			return fail(-3, "请填写账号和真实姓名");
		if (type == 2 && str(q, "openBank").trim().isEmpty())
			return fail(-3, "请填写开户行");
		JsonObject a = null;
		if (q.has("accountId")) {
			a = find("accounts", "accountId", num(q, "accountId", -1));
			if (a == null || num(a, "UserId", 0) != userId)
				return fail(-4, "账户不存在");
		} else {
			for (JsonObject row : rows("accounts"))
				if (num(row, "UserId", 0) == userId && num(row, "accountType", 0) == type)
					a = row;
		}
		if (a == null) {
			a = new JsonObject();
			a.addProperty("accountId", nextId("accounts", "accountId"));
			a.addProperty("UserId", userId);
			insert("accounts", a);
		}
		a.addProperty("accountType", type);
		a.addProperty("account", str(q, "account").trim());
		a.addProperty("accountName", str(q, "accountName").trim());
		a.addProperty("openBank", type == 2 ? str(q, "openBank").trim() : "");
		return ok("账户保存成功");
	}

	private JsonObject accounts(JsonObject q) {
		int userId = num(q, "UserId", -1);
		int type = num(q, "accountType", 0);
		JsonObject s = student(userId);
		JsonObject r = s == null ? fail(-1, "用户不存在") : ok("查询成功");
		r.add("balance", s == null ? new JsonPrimitive(0) : s.get("balance"));
		JsonArray list = new JsonArray();
		for (JsonObject a : rows("accounts")) {
			if (num(a, "UserId", 0) == userId && num(a, "accountType", 0) == type) {
				JsonObject item = new JsonObject();
				copy(a, item, "accountId", "account", "accountName", "accountType", "openBank");
				list.add(item);
			}
		}
		r.add("ListAccountEntit", list);
		return r;
	}

	private JsonObject withdraw(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "用户不存在");
		if (num(s, "status", 0) != 2)
			return fail(-3, "通过认证才可以提现");
		if (str(s, "payPwd").isEmpty() || !str(s, "payPwd").equals(str(q, "payPwd")))
			return fail(-6, "支付密码不正确");
		double amount = dbl(q, "drawMoney", 0);
		double balance = dbl(s, "balance", 0);
		JsonObject limits = limitsOf(num(q, "userType", 0));
		if (amount <= 0 || amount > balance + 0.001)
			return fail(-2, "余额不足");
		if (limits != null && (amount > dbl(limits, "Max_draw", Double.MAX_VALUE) || amount < dbl(limits, "Min_draw", 0)))
			return fail(-4, "提现金额超出限制");
		int type = num(q, "drawType", 0);
		if ((type != 1 && type != 2) || str(q, "account").isEmpty())
			return fail(-5, "请选择提现账户");
		s.addProperty("balance", money(balance - amount));
		addRecord(num(s, "userId", 0), "余额提现", type == 1 ? "提现到支付宝" : "提现到银行卡", amount, 0, -1);
		JsonArray records = store.getAsJsonArray("walletRecords");
		JsonObject record = records.get(records.size() - 1).getAsJsonObject();
		record.addProperty("drawType", type);
		record.addProperty("account", str(q, "account"));
		record.addProperty("accountName", str(q, "accountName"));
		return ok("提现申请已提交，等待审核");
	}

	private JsonObject limitsOf(int userType) {
		return find("withdrawLimits", "userType", userType);
	}

	private JsonObject limits(JsonObject q) {
		JsonObject l = limitsOf(num(q, "userType", 0));
		if (l == null)
			return fail(-1, "没有提现限额配置");
		JsonObject r = ok("查询成功");
		copy(l, r, "Max_draw", "Min_draw");
		return r;
	}

	private JsonObject walletRecords(JsonObject q) {
		int userId = num(q, "UserId", -1);
		int display = num(q, "displayType", 0);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject w : rows("walletRecords")) {
			if (num(w, "UserId", 0) != userId || (display != 0 && num(w, "direction", 1) != display))
				continue;
			JsonObject item = new JsonObject();
			copy(w, item, "id", "typeName", "title", "money", "givePayTime", "state");
			list.add(item);
		}
		Collections.sort(list, byDesc("id"));
		JsonObject r = ok("查询成功");
		r.add("ListWalletDetai", page(list, q));
		return r;
	}

	private JsonObject redPackets(JsonObject q) {
		int userId = num(q, "UserId", -1);
		if (student(userId) == null)
			return fail(-1, "用户不存在");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : rows("redPackets")) {
			if (num(p, "UserId", 0) != userId)
				continue;
			JsonObject item = new JsonObject();
			copy(p, item, "id", "remark", "validity_type", "validity_endTime", "addtime", "state", "rp_money_one");
			list.add(item);
		}
		Collections.sort(list, byDesc("id"));
		JsonObject r = ok("查询成功");
		r.add("rpList", page(list, q));
		return r;
	}

	private JsonObject openRedPacket(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		JsonObject p = find("redPackets", "id", num(q, "id", -1));
		if (s == null || p == null || num(p, "UserId", 0) != num(s, "userId", 0))
			return fail(-1, "红包不存在");
		if (num(p, "state", 0) != 0)
			return fail(-3, "红包已拆开");
		if (num(p, "validity_type", 1) != 1 && day(str(p, "validity_endTime")) != null
				&& day(str(p, "validity_endTime")).compareTo(today()) < 0)
			return fail(-2, "红包已过期");
		double amount = dbl(p, "rp_money_one", 0);
		p.addProperty("state", 1);
		p.addProperty("opentime", now());
		s.addProperty("balance", money(dbl(s, "balance", 0) + amount));
		addRecord(num(s, "userId", 0), "红包收入", "注册所得".equals(str(p, "remark")) ? "注册红包" : "邀请红包", amount, 1, 1);
		return ok("红包已拆开，金额已存入余额");
	}

	private JsonObject inviteCode(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "用户不存在");
		if (str(s, "inviteCode").isEmpty())
			s.addProperty("inviteCode", newInviteCode());
		return ok(str(s, "inviteCode"));
	}

	private JsonObject version(JsonObject q) {
		JsonObject found = null;
		for (JsonObject v : rows("versions"))
			if (num(v, "application", 0) == num(q, "application", 0) && num(v, "deviceType", 0) == num(q, "deviceType", 0))
				found = v;
		if (found == null)
			return fail(-1, "没有版本信息");
		JsonObject r = ok("查询成功");
		copy(found, r, "versions", "addtime", "remark");
		String link = str(found, "downloadLink");
		r.addProperty("downloadLink", link.startsWith("/") ? baseUrl() + link : link);
		return r;
	}

	private JsonObject payPasswordStatus(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "用户不存在");
		if (str(s, "payPwd").isEmpty())
			return fail(-2, "尚未设置支付密码");
		return ok("已设置支付密码");
	}

	private JsonObject setPayPassword(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "用户不存在");
		if (!str(s, "payPwd").isEmpty())
			return fail(-3, "已设置过支付密码，请使用修改支付密码");
		if (str(q, "newPayPwd").length() < 6)
			return fail(-4, "支付密码至少六位");
		s.addProperty("payPwd", str(q, "newPayPwd"));
		return ok("支付密码设置成功");
	}

	private JsonObject changePayPassword(JsonObject q) {
		JsonObject s = student(num(q, "UserId", -1));
		if (s == null)
			return fail(-1, "用户Id有误");
		if (str(s, "payPwd").isEmpty() || !str(s, "payPwd").equals(str(q, "payPwd")))
			return fail(-2, "原密码输入错误");
		if (str(q, "newPayPwd").length() < 6)
			return fail(-3, "新支付密码至少六位");
		s.addProperty("payPwd", str(q, "newPayPwd"));
		return ok("支付密码修改成功");
	}
}
