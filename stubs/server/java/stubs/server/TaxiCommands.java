// Stand-in for the city platform's server (see CityServer): the taxi dispatch centre, which can't be
// had here. Orders sent from the call-a-car screen, or recorded through the phone-dispatch page that
// this stand-in also serves (GET/POST /taxi/phone), are kept in memory and start in state 0 (调派中).
// A passenger can cancel an order while it is dispatching (state 2). Only a test's own call to
// dispatch gives an order a car (state 1, car number and driver's phone); end closes it with 3..5.
// Coordinates are kept as the app sends them: GPS (WGS-84).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TaxiCommands {
	public static final int DISPATCHING = 0;
	public static final int DISPATCHED = 1;
	public static final int CANCELED = 2;
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** An order with the fields of the app's TaxiOrder that the dispatch centre fills. */
	private static final class Order {
		long orderId;
		int state;
		String userId = "";
		String phone = "";
		String customName = "";
		String pickupPlace = "";
		double custLatitude;
		double custLongitude;
		String destination = "";
		double desLatitude;
		double desLongitude;
		String time = "";
		String waitedCarTime = "";
		String carNo = "";
		String taxiPhone = "";
		transient LocalDateTime created;
	}

	private final CityServer server;
	private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	private long nextId = 1001;

	private TaxiCommands(CityServer server) {
		this.server = server;
	}

	static TaxiCommands register(CityServer server) {
		TaxiCommands commands = new TaxiCommands(server);
		server.command("SEND_ORDER_REQUEST", commands::sendOrder);
		server.command("CANCEL_ORDER_REQUEST", commands::cancelOrder);
		server.command("SINGLE_ORDER_BY_ID_REQUEST", commands::singleOrder);
		server.command("HISTORY_ORDER_REQUEST", commands::history);
		server.page("/taxi/phone", commands::phonePage);
		return commands;
	}

	/** For tests only: the dispatch centre found a car for a dispatching order. */
	public void dispatch(long orderId, String carNo, String taxiPhone) {
		synchronized (server) {
			Order order = existing(orderId);
			if (order.state != DISPATCHING) {
				throw new IllegalStateException("taxi order " + orderId + " is in state " + order.state);
			}
			order.state = DISPATCHED;
			order.carNo = carNo;
			order.taxiPhone = taxiPhone;
			server.log("taxi order " + orderId + " dispatched to " + carNo);
		}
	}

	/** For tests only: the order ends as 3 无供, 4 完成 or 5 放空. */
	public void end(long orderId, int state) {
		synchronized (server) {
			if (state < 3 || state > 5) {
				throw new IllegalArgumentException("end state " + state);
			}
			existing(orderId).state = state;
		}
	}

	/** An order as the app receives it, or null for an unknown id. */
	public JsonObject order(long orderId) {
		synchronized (server) {
			Order order = orders.get(orderId);
			return order == null ? null : json(order);
		}
	}

	/** Every order, oldest first. */
	public List<JsonObject> orders() {
		synchronized (server) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (Order order : orders.values()) {
				list.add(json(order));
			}
			return list;
		}
	}

	private Order existing(long orderId) {
		Order order = orders.get(orderId);
		if (order == null) {
			throw new IllegalArgumentException("no taxi order " + orderId);
		}
		return order;
	}

	private JsonElement sendOrder(JsonObject body, CityServer.Call call) {
		Order order = new Order();
		order.userId = CityServer.text(body, "userId");
		order.phone = CityServer.text(body, "phone");
		order.customName = CityServer.text(body, "customName");
		order.pickupPlace = CityServer.text(body, "pickupPlace").trim();
		order.destination = CityServer.text(body, "destination").trim();
		order.custLatitude = number(body, "custLatitude");
		order.custLongitude = number(body, "custLongitude");
		order.desLatitude = number(body, "desLatitude");
		order.desLongitude = number(body, "desLongitude");
		if (!CityServer.MOBILE.matcher(order.phone).matches()) {
			throw new CityServer.Failure("手机号码格式不正确");
		}
		if (order.pickupPlace.isEmpty() || order.custLatitude == 0 || order.custLongitude == 0) {
			throw new CityServer.Failure("请提供上车地点");
		}
		if (order.destination.isEmpty()) {
			throw new CityServer.Failure("请提供目的地");
		}
		add(order);
		JsonObject result = new JsonObject();
		result.addProperty("orderId", order.orderId);
		result.addProperty("state", order.state);
		return result;
	}

	private JsonElement cancelOrder(JsonObject body, CityServer.Call call) {
		Order order = find(body);
		if (!order.phone.equals(CityServer.text(body, "phone"))) {
			throw new CityServer.Failure("订单不存在");
		}
		if (order.state == DISPATCHED) {
			throw new CityServer.Failure("订单已调派，无法取消");
		}
		if (order.state != DISPATCHING) {
			throw new CityServer.Failure("订单已结束");
		}
		order.state = CANCELED;
		return json(order);
	}

	private JsonElement singleOrder(JsonObject body, CityServer.Call call) {
		return json(find(body));
	}

	private JsonElement history(JsonObject body, CityServer.Call call) {
		String phone = CityServer.text(body, "phone");
		int max = (int) number(body, "recordNumber");
		LocalDateTime since = LocalDateTime.now().minusDays((long) number(body, "days"));
		List<Order> list = new ArrayList<Order>(orders.values());
		JsonArray found = new JsonArray();
		for (int i = list.size() - 1; i >= 0 && found.size() < max; i--) {
			Order order = list.get(i);
			if (order.phone.equals(phone) && !order.created.isBefore(since)) {
				found.add(json(order));
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("recordNum", found.size());
		result.add("orderInfo", found);
		return result;
	}

	private Order find(JsonObject body) {
		Order order = orders.get((long) number(body, "orderId"));
		if (order == null) {
			throw new CityServer.Failure("订单不存在");
		}
		return order;
	}

	private void add(Order order) {
		order.orderId = nextId++;
		order.state = DISPATCHING;
		order.created = LocalDateTime.now();
		order.time = order.created.format(SECOND);
		order.waitedCarTime = order.created.format(MINUTE);
		orders.put(order.orderId, order);
		server.log("taxi order " + order.orderId + " from " + order.phone + ": " + order.pickupPlace + " -> " + order.destination);
	}

	/** The phone-dispatch page: GET shows the form for name and phone, POST records a phone order. */
	private void phonePage(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), form);
		String html;
		if ("POST".equals(exchange.getRequestMethod())) {
			parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
			html = recordPhoneOrder(form);
		} else {
			html = formPage(value(form, "name"), value(form, "phoneNo"), "");
		}
		CityServer.reply(exchange, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private String recordPhoneOrder(Map<String, String> form) {
		Order order = new Order();
		order.customName = value(form, "name").trim();
		order.phone = value(form, "phoneNo").trim();
		order.pickupPlace = value(form, "pickupPlace").trim();
		order.custLatitude = parse(value(form, "latitude"));
		order.custLongitude = parse(value(form, "longitude"));
		if (order.customName.isEmpty() || !CityServer.MOBILE.matcher(order.phone).matches()) {
			return formPage(order.customName, order.phone, "请填写姓名和正确的手机号码");
		}
		synchronized (server) {
			add(order);
		}
		return page("<p>电话召车已受理，订单号 " + order.orderId + "。</p><p>调度中心将致电 " + escape(order.phone)
				+ " 确认上车地点。</p>");
	}

	private static String formPage(String name, String phone, String message) {
		return page((message.isEmpty() ? "" : "<p>" + escape(message) + "</p>")
				+ "<form method=\"post\" action=\"/taxi/phone\">"
				+ "<p>姓名 <input name=\"name\" value=\"" + escape(name) + "\"></p>"
				+ "<p>手机 <input name=\"phoneNo\" value=\"" + escape(phone) + "\"></p>"
				+ "<p>上车地点 <input name=\"pickupPlace\"></p>"
				+ "<input type=\"hidden\" name=\"latitude\" id=\"latitude\">"
				+ "<input type=\"hidden\" name=\"longitude\" id=\"longitude\">"
				+ "<p><button type=\"submit\">电话召车</button></p></form>"
				+ "<script>if (navigator.geolocation) navigator.geolocation.getCurrentPosition(function (p) {"
				+ "document.getElementById('latitude').value = p.coords.latitude;"
				+ "document.getElementById('longitude').value = p.coords.longitude; });</script>");
	}

	private static String page(String content) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>电话召车</title>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + content + "</body></html>";
	}

	private static void parseForm(String text, Map<String, String> form) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static String value(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static double number(JsonObject body, String key) {
		return parse(CityServer.text(body, key));
	}

	private static double parse(String text) {
		try {
			return text.isEmpty() ? 0 : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonObject json(Order order) {
		return new Gson().toJsonTree(order).getAsJsonObject();
	}
}
