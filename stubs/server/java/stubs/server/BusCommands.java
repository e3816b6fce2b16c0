// Stand-in for the city platform's server (see CityServer): coach tickets. Departure areas and
// stations, destinations and per-route timetables come from the "bus" object of seed.json; shifts
// for any bookable day (today to today+13) are generated from the timetables. Passengers, seats
// taken, orders and payment serial numbers are kept in memory. An order becomes paid only through
// markPaid, which only tests call: the payment service itself is not rebuilt.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BusCommands {
	static final int BOOKABLE_DAYS = 14;
	static final int PAY_MINUTES = 30;
	static final String UNPAID = "01";
	static final String PAID = "02";
	static final String EXPIRED = "06";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final DateTimeFormatter TIME_TEXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static final class Station {
		String name;
		String code;
	}

	private static final class Destination {
		String cnName;
		String terminalstation;
		String offstationcode;
	}

	private static final class Route {
		Station station;
		Destination destination;
		BigDecimal price;
		BigDecimal halfprice;
		int seats;
		String gate;
		final List<Shift> shifts = new ArrayList<Shift>();
	}

	private static final class Shift {
		Route route;
		String shift;
		String starttime;
	}

	private static final class Passenger {
		String passengerid = "";
		String passengertype = "";
		String name = "";
		String cardtype = "";
		String cardnum = "";
		String phonenumber = "";

		JsonObject toJson() {
			return new Gson().toJsonTree(this).getAsJsonObject();
		}

		Passenger copy() {
			return new Gson().fromJson(toJson(), Passenger.class);
		}
	}

	private static final class Order {
		String orderid;
		String userid;
		Shift shift;
		LocalDate date;
		String state = UNPAID;
		LocalDateTime createtime;
		BigDecimal price;
		int full;
		int half;
		/** Copies of the passengers, passengertype being this order's ticket type. */
		final List<Passenger> passengers = new ArrayList<Passenger>();
		String fetchticketcode = "";
		String fetchticketkey = "";
	}

	private final CityServer server;
	private final JsonArray areas = new JsonArray();
	private final Map<String, Station> stations = new LinkedHashMap<String, Station>();
	private final Map<String, Destination> destinations = new LinkedHashMap<String, Destination>();
	/** station code + "|" + destination name -> route */
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Shift> shifts = new HashMap<String, Shift>();
	/** shift + "|" + yyyyMMdd -> seats taken */
	private final Map<String, Integer> taken = new HashMap<String, Integer>();
	/** userid -> passengers in the order added */
	private final Map<String, List<Passenger>> passengers = new HashMap<String, List<Passenger>>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** payment serial number -> orderid */
	private final Map<String, String> serials = new HashMap<String, String>();
	private long lastPassengerid = 1000;
	private long lastOrder = 1000;

	private BusCommands(CityServer server) {
		this.server = server;
		JsonElement seed = server.seed("bus");
		if (seed.isJsonObject()) {
			load(seed.getAsJsonObject());
		}
	}

	static BusCommands register(CityServer server) {
		BusCommands c = new BusCommands(server);
		server.command("BUS_GET_AREA", c::areas);
		server.command("BUS_GET_TIME", c::shifts);
		server.command("BUS_GET_PASSENGER", c::passengers);
		server.command("BUS_ADD_PASSENGER", c::addPassenger);
		server.command("BUS_EDIT_PASSENGER", c::editPassenger);
		server.command("BUS_DELETE_PASSENGER", c::deletePassenger);
		server.command("BUS_NEW_SUBMIT_ORDER", c::submitOrder);
		server.command("BUS_ORDER_TN", c::orderTn);
		server.command("BUS_GET_ORDER_DETAIL", c::orderDetail);
		server.command("BUS_GET_ORDER_PASSENGER", c::orderPassengers);
		server.command("My_Ticket", c::myTickets);
		server.command("Passenger", c::ticketPassengers);
		return c;
	}

	/**
	 * For tests only: the payment of an unpaid order has gone through. The order becomes "02" and
	 * gets its ticket code and key.
	 */
	public void markPaid(String orderId) {
		synchronized (server) {
			Order order = orders.get(orderId);
			if (order == null) {
				throw new IllegalArgumentException("no bus order " + orderId);
			}
			if (PAID.equals(order.state)) {
				return;
			}
			if (!UNPAID.equals(order.state)) {
				throw new IllegalStateException("bus order " + orderId + " is in state " + order.state);
			}
			order.state = PAID;
			order.fetchticketcode = server.digits(6);
			order.fetchticketkey = server.digits(4);
			server.log("bus order " + orderId + " paid");
		}
	}

	/** The state of an order ("01" unpaid, "02" paid, "06" expired), or null for an unknown id. */
	public String orderState(String orderId) {
		synchronized (server) {
			Order order = orders.get(orderId);
			return order == null ? null : order.state;
		}
	}

	private void load(JsonObject seed) {
		for (JsonElement a : CityServer.array(seed, "areas")) {
			JsonObject area = a.getAsJsonObject();
			JsonArray list = new JsonArray();
			for (JsonElement s : CityServer.array(area, "stations")) {
				Station station = new Station();
				station.name = CityServer.text(s.getAsJsonObject(), "name");
				station.code = CityServer.text(s.getAsJsonObject(), "code");
				stations.put(station.code, station);
				JsonObject json = new JsonObject();
				json.addProperty("name", station.name);
				json.addProperty("code", station.code);
				list.add(json);
			}
			JsonObject json = new JsonObject();
			json.addProperty("name", CityServer.text(area, "name"));
			json.addProperty("code", CityServer.text(area, "code"));
			json.add("busStationList", list);
			areas.add(json);
		}
		for (JsonElement d : CityServer.array(seed, "destinations")) {
			Destination destination = new Destination();
			destination.cnName = CityServer.text(d.getAsJsonObject(), "cnName");
			destination.terminalstation = CityServer.text(d.getAsJsonObject(), "terminalstation");
			destination.offstationcode = CityServer.text(d.getAsJsonObject(), "offstationcode");
			destinations.put(destination.cnName, destination);
		}
		for (JsonElement r : CityServer.array(seed, "routes")) {
			JsonObject json = r.getAsJsonObject();
			Route route = new Route();
			route.station = stations.get(CityServer.text(json, "station"));
			route.destination = destinations.get(CityServer.text(json, "destination"));
			if (route.station == null || route.destination == null) {
				throw new IllegalArgumentException("seed bus route with unknown station or destination: " + json);
			}
			route.price = money(CityServer.text(json, "price"));
			route.halfprice = money(CityServer.text(json, "halfprice"));
			route.seats = json.get("seats").getAsInt();
			route.gate = CityServer.text(json, "gate");
			for (JsonElement s : CityServer.array(json, "shifts")) {
				Shift shift = new Shift();
				shift.route = route;
				shift.shift = CityServer.text(s.getAsJsonObject(), "shift");
				shift.starttime = CityServer.text(s.getAsJsonObject(), "starttime");
				if (shifts.put(shift.shift, shift) != null) {
					throw new IllegalArgumentException("seed bus shift twice: " + shift.shift);
				}
				route.shifts.add(shift);
			}
			route.shifts.sort((x, y) -> x.starttime.compareTo(y.starttime));
			routes.put(route.station.code + "|" + route.destination.cnName, route);
		}
		JsonElement seeded = seed.get("passengers");
		if (seeded != null && seeded.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : seeded.getAsJsonObject().entrySet()) {
				for (JsonElement p : entry.getValue().getAsJsonArray()) {
					Passenger passenger = passenger(p.getAsJsonObject());
					passenger.passengerid = CityServer.text(p.getAsJsonObject(), "passengerid");
					passengersOf(entry.getKey()).add(passenger);
					String number = passenger.passengerid.replaceAll("[^0-9]", "");
					if (!number.isEmpty()) {
						lastPassengerid = Math.max(lastPassengerid, Long.parseLong(number));
					}
				}
			}
		}
	}

	private JsonObject areas(JsonObject body, CityServer.Call call) {
		JsonObject result = new JsonObject();
		result.add("areaList", areas.deepCopy());
		return result;
	}

	private JsonArray shifts(JsonObject body, CityServer.Call call) {
		Station station = stations.get(CityServer.text(body, "AREACODE"));
		if (station == null) {
			station = stationByName(CityServer.text(body, "ONSTAION"));
		}
		if (station == null) {
			throw new CityServer.Failure("始发车站不存在");
		}
		LocalDate date;
		try {
			date = LocalDate.parse(CityServer.text(body, "STARTDATE"));
		} catch (DateTimeParseException e) {
			throw new CityServer.Failure("日期格式错误");
		}
		JsonArray result = new JsonArray();
		Route route = routes.get(station.code + "|" + CityServer.text(body, "OFFSTATION"));
		if (route == null || !bookable(date)) {
			return result;
		}
		for (Shift shift : route.shifts) {
			JsonObject json = new JsonObject();
			json.addProperty("shift", shift.shift);
			json.addProperty("startdate", date.format(DAY));
			json.addProperty("starttime", shift.starttime);
			json.addProperty("onstation", route.station.name);
			json.addProperty("offstation", route.destination.cnName);
			json.addProperty("offstationcode", route.destination.offstationcode);
			json.addProperty("price", text(route.price));
			json.addProperty("halfprice", text(route.halfprice));
			json.addProperty("startstation", route.station.name);
			json.addProperty("terminalstation", route.destination.terminalstation);
			json.addProperty("availablenum", String.valueOf(available(shift, date)));
			result.add(json);
		}
		return result;
	}

	private JsonObject passengers(JsonObject body, CityServer.Call call) {
		User user = call.user();
		String name = CityServer.text(body, "name").trim();
		JsonArray list = new JsonArray();
		for (Passenger passenger : passengersOf(user.userid)) {
			if (name.isEmpty() || passenger.name.contains(name)) {
				list.add(passenger.toJson());
			}
		}
		JsonObject result = new JsonObject();
		result.add("passengerList", list);
		return result;
	}

	private JsonObject addPassenger(JsonObject body, CityServer.Call call) {
		User user = call.user();
		Passenger passenger = checkedPassenger(body, user, null);
		lastPassengerid++;
		passenger.passengerid = "P" + lastPassengerid;
		passengersOf(user.userid).add(passenger);
		return passengerResult(passenger);
	}

	private JsonObject editPassenger(JsonObject body, CityServer.Call call) {
		User user = call.user();
		Passenger old = ownPassenger(body, user);
		Passenger passenger = checkedPassenger(body, user, old.passengerid);
		passenger.passengerid = old.passengerid;
		List<Passenger> list = passengersOf(user.userid);
		list.set(list.indexOf(old), passenger);
		return passengerResult(passenger);
	}

	private JsonObject deletePassenger(JsonObject body, CityServer.Call call) {
		User user = call.user();
		passengersOf(user.userid).remove(ownPassenger(body, user));
		return new JsonObject();
	}

	private JsonObject submitOrder(JsonObject body, CityServer.Call call) {
		User user = call.user();
		String list = CityServer.text(body, "passengerlist");
		if (list.trim().isEmpty()) {
			throw new CityServer.Failure("请选择乘车人");
		}
		Order order = new Order();
		for (String entry : list.split("@")) {
			String[] parts = entry.split("-", -1);
			if (parts.length < 7) {
				throw new CityServer.Failure("乘车人信息有误");
			}
			Passenger known = null;
			for (Passenger p : passengersOf(user.userid)) {
				if (p.passengerid.equals(parts[0])) {
					known = p;
				}
			}
			if (known == null) {
				throw new CityServer.Failure("乘车人不存在");
			}
			for (Passenger p : order.passengers) {
				if (p.passengerid.equals(known.passengerid)) {
					throw new CityServer.Failure("乘车人重复");
				}
			}
			Passenger ticket = known.copy();
			ticket.passengertype = "0".equals(parts[1]) ? "0" : "1";
			if ("0".equals(ticket.passengertype)) {
				order.full++;
			} else {
				order.half++;
			}
			order.passengers.add(ticket);
		}
		if (order.full == 0) {
			throw new CityServer.Failure("儿童票需要成人携带，请购买成人票");
		}
		Shift shift = shifts.get(CityServer.text(body, "shift"));
		LocalDate date;
		try {
			date = LocalDate.parse(CityServer.text(body, "startDate"), DAY);
		} catch (DateTimeParseException e) {
			date = null;
		}
		if (shift == null || date == null || !bookable(date)
				|| !shift.starttime.equals(CityServer.text(body, "startTime"))
				|| !shift.route.destination.offstationcode.equals(CityServer.text(body, "offstationcode"))) {
			throw new CityServer.Failure("车次不存在");
		}
		if (!String.valueOf(order.full).equals(CityServer.text(body, "fullTicketNum").trim())
				|| !String.valueOf(order.half).equals(CityServer.text(body, "halfTicketNum").trim())) {
			throw new CityServer.Failure("票数与乘车人不符");
		}
		Route route = shift.route;
		order.price = route.price.multiply(BigDecimal.valueOf(order.full))
				.add(route.halfprice.multiply(BigDecimal.valueOf(order.half))).setScale(2);
		String sent = CityServer.text(body, "price");
		if (!sent.isEmpty() && (!sent.matches("[0-9]+(\\.[0-9]+)?") || new BigDecimal(sent).compareTo(order.price) != 0)) {
			throw new CityServer.Failure("票价已变动，请重新查询");
		}
		int count = order.passengers.size();
		if (count > available(shift, date)) {
			throw new CityServer.Failure("余票不足");
		}
		taken.merge(seatKey(shift, date), count, Integer::sum);
		LocalDateTime now = LocalDateTime.now().withNano(0);
		lastOrder++;
		order.orderid = "B" + now.format(SECOND) + lastOrder;
		order.userid = user.userid;
		order.shift = shift;
		order.date = date;
		order.createtime = now;
		orders.put(order.orderid, order);

		JsonObject result = new JsonObject();
		result.addProperty("orderid", order.orderid);
		result.addProperty("price", text(order.price));
		result.addProperty("state", order.state);
		result.addProperty("state_zh", "待支付");
		result.addProperty("createtime", order.createtime.format(TIME_TEXT));
		result.addProperty("shift", shift.shift);
		result.addProperty("startdate", date.format(DAY));
		result.addProperty("starttime", shift.starttime);
		result.addProperty("onstation", route.station.name);
		result.addProperty("offstation", route.destination.cnName);
		result.addProperty("startstation", route.station.name);
		result.addProperty("terminalstation", route.destination.terminalstation);
		result.addProperty("gate", route.gate);
		result.addProperty("fullprice", text(route.price));
		result.addProperty("halfprice", text(route.halfprice));
		result.addProperty("fullticketnum", order.full);
		result.addProperty("halfticketnum", order.half);
		return result;
	}

	private JsonObject orderTn(JsonObject body, CityServer.Call call) {
		Order order = ownOrder(CityServer.text(body, "order_no"), call.user());
		expire(order);
		if (PAID.equals(order.state)) {
			throw new CityServer.Failure("订单已支付");
		}
		if (!UNPAID.equals(order.state)) {
			throw new CityServer.Failure("订单已超时，请重新购票");
		}
		String amount = CityServer.text(body, "order_amt");
		if (body.has("order_amt")
				&& (!amount.matches("[0-9]+(\\.[0-9]+)?") || new BigDecimal(amount).compareTo(order.price) != 0)) {
			throw new CityServer.Failure("订单金额有误");
		}
		String tn;
		do {
			tn = LocalDateTime.now().format(SECOND) + server.digits(7);
		} while (serials.containsKey(tn));
		serials.put(tn, order.orderid);
		JsonObject result = new JsonObject();
		result.addProperty("trace_no", tn);
		result.addProperty("order_no", order.orderid);
		return result;
	}

	private JsonObject orderDetail(JsonObject body, CityServer.Call call) {
		Order order = paidOrder(body, call);
		Route route = order.shift.route;
		JsonObject result = new JsonObject();
		result.addProperty("orderid", order.orderid);
		result.addProperty("onstation", route.station.name);
		result.addProperty("offstation", route.destination.cnName);
		result.addProperty("shift", order.shift.shift);
		result.addProperty("fullticketnum", order.full);
		result.addProperty("halfticketnum", order.half);
		result.addProperty("fetchticketcode", order.fetchticketcode);
		result.addProperty("fetchticketkey", order.fetchticketkey);
		result.addProperty("starttime", order.date + " " + order.shift.starttime.substring(0, 2) + ":"
				+ order.shift.starttime.substring(2));
		result.addProperty("gate", route.gate);
		result.addProperty("state", "已支付");
		result.addProperty("price", text(order.price));
		return result;
	}

	private JsonArray orderPassengers(JsonObject body, CityServer.Call call) {
		Order order = paidOrder(body, call);
		JsonArray result = new JsonArray();
		for (Passenger p : order.passengers) {
			JsonObject json = p.toJson();
			json.addProperty("price", text("0".equals(p.passengertype) ? order.shift.route.price : order.shift.route.halfprice));
			result.add(json);
		}
		return result;
	}

	/** An unpaid order past its payment time expires and gives its seats back. */
	private void expire(Order order) {
		if (UNPAID.equals(order.state) && LocalDateTime.now().isAfter(order.createtime.plusMinutes(PAY_MINUTES))) {
			order.state = EXPIRED;
			taken.merge(seatKey(order.shift, order.date), -order.passengers.size(), Integer::sum);
		}
	}

	/** My Orders' ticket tab: the orders of the user named in the body, newest first. */
	private JsonArray myTickets(JsonObject body, CityServer.Call call) {
		String userid = CityServer.text(body, "userid");
		List<Order> own = new ArrayList<Order>();
		for (Order order : orders.values()) {
			if (order.userid.equals(userid)) {
				expire(order);
				own.add(0, order);
			}
		}
		JsonArray result = new JsonArray();
		for (Order order : own) {
			JsonObject json = new JsonObject();
			json.addProperty("orderid", order.orderid);
			json.addProperty("price", text(order.price));
			json.addProperty("state", order.state);
			json.addProperty("state_zh", PAID.equals(order.state) ? "已支付" : UNPAID.equals(order.state) ? "待支付" : "已过期");
			json.addProperty("createtime", order.createtime.format(TIME_TEXT));
			json.addProperty("onstation", order.shift.route.station.name);
			json.addProperty("offstation", order.shift.route.destination.cnName);
			json.addProperty("gate", order.shift.route.gate);
			result.add(json);
		}
		return result;
	}

	private JsonArray ticketPassengers(JsonObject body, CityServer.Call call) {
		JsonArray result = new JsonArray();
		for (Passenger p : ownOrder(CityServer.text(body, "orderid"), call.user()).passengers) {
			JsonObject json = new JsonObject();
			json.addProperty("name", p.name);
			result.add(json);
		}
		return result;
	}

	/** Moves an order's creation time back, as if it had been made minutes earlier (tests only). */
	public void backdate(String orderId, int minutes) {
		synchronized (server) {
			Order order = orders.get(orderId);
			order.createtime = order.createtime.minusMinutes(minutes);
		}
	}

	private Order paidOrder(JsonObject body, CityServer.Call call) {
		Order order = ownOrder(CityServer.text(body, "orderid"), call.user());
		if (!PAID.equals(order.state)) {
			throw new CityServer.Failure("订单未支付");
		}
		return order;
	}

	private Order ownOrder(String orderid, User user) {
		Order order = orders.get(orderid);
		if (order == null || !order.userid.equals(user.userid)) {
			throw new CityServer.Failure("订单不存在");
		}
		return order;
	}

	private Passenger ownPassenger(JsonObject body, User user) {
		String id = CityServer.text(passengerObject(body), "passengerid");
		for (Passenger p : passengersOf(user.userid)) {
			if (p.passengerid.equals(id)) {
				return p;
			}
		}
		throw new CityServer.Failure("乘车人不存在");
	}

	/** The body's passenger, checked; exceptId is the one being edited (its own card number is no duplicate). */
	private Passenger checkedPassenger(JsonObject body, User user, String exceptId) {
		Passenger p = passenger(passengerObject(body));
		if (p.name.isEmpty()) {
			throw new CityServer.Failure("请输入乘车人姓名");
		}
		if (!"0".equals(p.passengertype) && !"1".equals(p.passengertype)) {
			throw new CityServer.Failure("请选择乘客类型");
		}
		if (p.cardnum.isEmpty()) {
			throw new CityServer.Failure("请输入证件号码");
		}
		if (p.cardtype.isEmpty()) {
			p.cardtype = "1";
		}
		if ("1".equals(p.cardtype) && !CityServer.ID_CARD.matcher(p.cardnum).matches()) {
			throw new CityServer.Failure("身份证号码格式错误");
		}
		if (!p.phonenumber.isEmpty() && !CityServer.MOBILE.matcher(p.phonenumber).matches()) {
			throw new CityServer.Failure("手机号码格式错误");
		}
		for (Passenger other : passengersOf(user.userid)) {
			if (!other.passengerid.equals(exceptId) && other.cardnum.equalsIgnoreCase(p.cardnum)) {
				throw new CityServer.Failure("该乘车人已存在");
			}
		}
		return p;
	}

	private static JsonObject passengerObject(JsonObject body) {
		JsonElement element = body.get("passenger");
		if (element == null || !element.isJsonObject()) {
			throw new CityServer.Failure("乘车人信息有误");
		}
		return element.getAsJsonObject();
	}

	private static Passenger passenger(JsonObject json) {
		Passenger p = new Passenger();
		p.passengertype = CityServer.text(json, "passengertype").trim();
		p.name = CityServer.text(json, "name").trim();
		p.cardtype = CityServer.text(json, "cardtype").trim();
		p.cardnum = CityServer.text(json, "cardnum").trim();
		p.phonenumber = CityServer.text(json, "phonenumber").trim();
		return p;
	}

	private static JsonObject passengerResult(Passenger passenger) {
		JsonObject result = new JsonObject();
		result.add("passenger", passenger.toJson());
		return result;
	}

	private List<Passenger> passengersOf(String userid) {
		return passengers.computeIfAbsent(userid, k -> new ArrayList<Passenger>());
	}

	private Station stationByName(String name) {
		for (Station station : stations.values()) {
			if (station.name.equals(name)) {
				return station;
			}
		}
		return null;
	}

	private static boolean bookable(LocalDate date) {
		LocalDate today = LocalDate.now();
		return !date.isBefore(today) && date.isBefore(today.plusDays(BOOKABLE_DAYS));
	}

	private int available(Shift shift, LocalDate date) {
		Integer used = taken.get(seatKey(shift, date));
		return shift.route.seats - (used == null ? 0 : used);
	}

	private static String seatKey(Shift shift, LocalDate date) {
		return shift.shift + "|" + date.format(DAY);
	}

	private static BigDecimal money(String text) {
		return new BigDecimal(text).setScale(2);
	}

	private static String text(BigDecimal money) {
		return money.setScale(2).toPlainString();
	}
}
