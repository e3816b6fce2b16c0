// Stand-in for the city platform's server: a small working replacement used by the tests and by
// the README's start command. It keeps all data in memory, seeded from stubs/server/seed.json (or
// the file named by the system property stub.seed), and speaks the app's wire protocol: POST
// <host>/<COMMAND> with {"head":{appid,sign,version,accessTicket?},"body":{...}}, answered with
// {"head":{rtnCode,rtnMsg},"body":{...}}.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class CityServer {
	public static final int DEFAULT_PORT = 18680;
	static final String APP_ID = "YOUR_APP_ID";
	static final String SIGN_KEY = "YOUR_SIGN_KEY";
	static final String OK = "000000";
	static final String LOGIN_NEEDED = "100001";
	static final String FAILED = "999999";
	static final Pattern MOBILE = Pattern.compile("1[3-9][0-9]{9}");
	static final Pattern ID_CARD = Pattern.compile("[0-9]{17}[0-9Xx]");
	/** A Chinese name of 2 to 4 characters, as the app's forms check it. */
	static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5]{2,4}");

	/** One command: gets the request body and the call, returns the response body (an object or an array) or throws Failure. */
	interface Command {
		JsonElement handle(JsonObject body, Call call);
	}

	/** A refused request; the message is what the app shows. */
	static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Failure(String message) {
			this(FAILED, message);
		}

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** What a command sees of the request besides its body. */
	final class Call {
		final String path;
		final JsonObject head;

		Call(String path, JsonObject head) {
			this.path = path;
			this.head = head;
		}

		/** The user of head.accessTicket; refuses with 100001 when the ticket is missing or unknown. */
		User user() {
			String ticket = text(head, "accessTicket");
			User user = ticket.isEmpty() ? null : users.get(tickets.get(ticket));
			if (user == null) {
				throw new Failure(LOGIN_NEEDED, "登录已失效，请重新登录");
			}
			return user;
		}
	}

	final JsonObject seed;
	final SecureRandom random = new SecureRandom();
	/** userid -> user */
	final Map<String, User> users = new LinkedHashMap<String, User>();
	/** accessTicket -> userid */
	final Map<String, String> tickets = new HashMap<String, String>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	/** Web pages the stand-in serves besides the commands: path -> handler. */
	private final Map<String, HttpHandler> pages = new HashMap<String, HttpHandler>();
	private final StringBuilder log = new StringBuilder();
	private HttpServer http;
	final UserCommands userCommands;
	/** Coach tickets; tests mark orders paid through it. */
	public final BusCommands bus;
	/** The taxi dispatch centre; tests dispatch orders through it. */
	public final TaxiCommands taxi;
	/** Hospital registration; tests read the reservations through it. */
	public final ApptCommands appt;
	/** News and the newest version; tests publish releases through it. */
	public final HomeCommands home;
	/** Housekeeping: categories, contacts and the orders placed. */
	final HomemakingCommands homemaking;
	/** Citizen help posts. */
	public final MicroCommands micro;

	CityServer(JsonObject seed) {
		this.seed = seed;
		userCommands = UserCommands.register(this);
		bus = BusCommands.register(this);
		taxi = TaxiCommands.register(this);
		appt = ApptCommands.register(this);
		AuthCommands.register(this);
		home = HomeCommands.register(this);
		homemaking = HomemakingCommands.register(this);
		micro = MicroCommands.register(this);
	}

	public static CityServer start(int port) throws IOException {
		String seedPath = System.getProperty("stub.seed", "stubs/server/seed.json");
		String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
		CityServer server = new CityServer(JsonParser.parseString(text).getAsJsonObject());
		server.listen(port);
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		CityServer server = start(port);
		System.out.println("City server stand-in on http://127.0.0.1:" + server.port());
	}

	private void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
		for (Map.Entry<String, HttpHandler> page : pages.entrySet()) {
			http.createContext(page.getKey(), page.getValue());
		}
		http.start();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String log() {
		synchronized (log) {
			return log.toString();
		}
	}

	void log(String line) {
		synchronized (log) {
			log.append(line).append('\n');
		}
		System.out.println(line);
	}

	/** The SMS gateway's stand-in: the message only goes to the log. */
	void sms(String phone, String text) {
		log("SMS to " + phone + ": " + text);
	}

	/** Registers COMMAND under the path "/" + COMMAND. */
	void command(String name, Command command) {
		commands.put("/" + name, command);
	}

	/** Serves a web page (any method) under path. */
	void page(String path, HttpHandler handler) {
		pages.put(path, handler);
	}

	/** A plain picture of one colour, told apart by its name: the stand-in has no real photos. */
	static byte[] plainPicture(String name, String format) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Answers a page request with content of a type, or 404 when there is none. */
	static void reply(HttpExchange exchange, String type, byte[] content) throws IOException {
		if (content == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, content.length);
		OutputStream stream = exchange.getResponseBody();
		stream.write(content);
		stream.close();
	}

	/** The seed data of one area (e.g. "users"), or JsonNull when seed.json has none. */
	JsonElement seed(String area) {
		JsonElement element = seed.get(area);
		return element == null ? JsonNull.INSTANCE : element;
	}

	String newTicket() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return hex(bytes);
	}

	private void exchange(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		JsonObject response;
		try {
			byte[] request = readAll(exchange.getRequestBody());
			response = dispatch(path, new String(request, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			log(path + " error " + e);
			response = envelope(FAILED, "服务器繁忙，请稍后再试。", new JsonObject());
		}
		JsonObject head = response.getAsJsonObject("head");
		String code = head.get("rtnCode").getAsString();
		log(path + " " + code + (OK.equals(code) ? "" : " " + head.get("rtnMsg").getAsString()));
		byte[] out = new Gson().toJson(response).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream stream = exchange.getResponseBody();
		stream.write(out);
		stream.close();
	}

	private JsonObject dispatch(String path, String request) {
		JsonObject root;
		try {
			root = JsonParser.parseString(request).getAsJsonObject();
		} catch (RuntimeException e) {
			return envelope(FAILED, "请求格式错误", new JsonObject());
		}
		JsonObject head = root.get("head") instanceof JsonObject ? root.getAsJsonObject("head") : new JsonObject();
		JsonElement body = root.get("body") == null ? JsonNull.INSTANCE : root.get("body");
		String sign = sha1(APP_ID + new Gson().toJson(body) + SIGN_KEY);
		if (!sign.equals(text(head, "sign"))) {
			return envelope(FAILED, "签名错误", new JsonObject());
		}
		Command command = commands.get(path);
		if (command == null) {
			return envelope(FAILED, "不支持的请求", new JsonObject());
		}
		JsonObject requestBody = body instanceof JsonObject ? (JsonObject) body : new JsonObject();
		try {
			JsonElement result;
			synchronized (this) {
				result = command.handle(requestBody, new Call(path, head));
			}
			return envelope(OK, "成功", result == null ? new JsonObject() : result);
		} catch (Failure failure) {
			return envelope(failure.code, failure.getMessage(), new JsonObject());
		}
	}

	private static JsonObject envelope(String code, String message, JsonElement body) {
		JsonObject head = new JsonObject();
		head.addProperty("rtnCode", code);
		head.addProperty("rtnMsg", message);
		JsonObject response = new JsonObject();
		response.add("head", head);
		response.add("body", body);
		return response;
	}

	/** The text of object.key: a JSON string or number as text, "" when missing or not a primitive. */
	static String text(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
	}

	/** The array object.key, empty when missing or not an array. */
	static JsonArray array(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
	}

	/** n random decimal digits (uses the server's random, so not static). */
	String digits(int n) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < n; i++) {
			text.append(random.nextInt(10));
		}
		return text.toString();
	}

	static String sha1(String text) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}
}
