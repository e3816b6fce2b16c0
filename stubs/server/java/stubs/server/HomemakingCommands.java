// Stand-in for the city platform's server (see CityServer): housekeeping (家政). The service
// categories, each user's seeded common contacts and orders come from the "homemaking" object of seed.json;
// contacts added, edited or deleted and the orders placed are kept in memory. An order is kept for
// its user as the app's order list reads it (ordersOf, order): My Orders' commands work on this
// store. No housekeeping company takes an order here.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HomemakingCommands {
	/** ServiceStatus of a new order: received, no company yet (the app shows 处理中...). */
	static final String RECEIVED = "05";
	/** ServiceStatus of an order whose service the user may confirm as done. */
	static final List<String> CONFIRMABLE = Arrays.asList("10", "15", "20");
	/** ServiceStatus of a done order, to be evaluated. */
	static final String DONE = "30";
	static final List<String> SATISFACTIONS = Arrays.asList("10", "20", "25", "30", "40");
	/** Satisfaction of an order not yet rated. */
	static final String NOT_RATED = "0";
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final DateTimeFormatter TIME_TEXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static final class Contact {
		long id;
		String userName = "";
		String phone = "";
		String address = "";
		String citizenNo = "";

		JsonObject toJson() {
			return new Gson().toJsonTree(this).getAsJsonObject();
		}
	}

	/** One order; its fields are named and written (all text) as the app reads an order list item. */
	static final class Order {
		String RowID = "";
		String UserId = "";
		String ComServiceField = "";
		String Description = "";
		String RequestPerson = "";
		String RequestNumber = "";
		String Address = "";
		String RequestDate = "";
		String ServiceStatus = RECEIVED;
		String Satisfaction = NOT_RATED;
		String Comment = "";
		String ComName = "";
		String ComAddress = "";
		String ComTel = "";

		JsonObject toJson() {
			return new Gson().toJsonTree(this).getAsJsonObject();
		}
	}

	private final JsonArray categories = new JsonArray();
	/** userid -> contacts in the order added */
	private final Map<String, List<Contact>> contacts = new HashMap<String, List<Contact>>();
	/** userid -> orders, oldest first */
	private final Map<String, List<Order>> orders = new HashMap<String, List<Order>>();
	private long lastContact = 0;
	private long lastOrder = 1000;

	private HomemakingCommands(CityServer server) {
		JsonElement seed = server.seed("homemaking");
		if (seed.isJsonObject()) {
			load(seed.getAsJsonObject());
		}
	}

	static HomemakingCommands register(CityServer server) {
		HomemakingCommands commands = new HomemakingCommands(server);
		server.command("HOMEMARKING_GET_ALL_CATEGORIES", commands::categories);
		server.command("HOMEMARKING_GET_ALL_COMMON_CONTACTS", commands::contacts);
		server.command("HOMEMARKING_ADD_SINGLE_CONTACTS", commands::addContact);
		server.command("HOMEMARKING_EDIT_SINGLE_CONTACTS", commands::editContact);
		server.command("HOMEMARKING_DELETE_SINGLE_CONTACTS", commands::deleteContact);
		server.command("HOMEMARKING_SUBMIT_ORDER", commands::submitOrder);
		server.command("EVALUATION_GET_ALL", commands::orderPage);
		server.command("EVALUATION_SUBMIT_ORDER", commands::evaluate);
		server.command("HOMEMAKING_CHANGE_STATUS", commands::confirm);
		return commands;
	}

	/** The orders of a user, oldest first (the live list). */
	List<Order> ordersOf(String userid) {
		return orders.computeIfAbsent(userid, k -> new ArrayList<Order>());
	}

	/** The order of a RowID, or null. */
	Order order(String rowId) {
		for (List<Order> list : orders.values()) {
			for (Order order : list) {
				if (order.RowID.equals(rowId)) {
					return order;
				}
			}
		}
		return null;
	}

	private void load(JsonObject seed) {
		JsonElement list = seed.get("categories");
		if (list != null && list.isJsonArray()) {
			for (JsonElement c : list.getAsJsonArray()) {
				JsonObject json = new JsonObject();
				json.addProperty("SelectText", CityServer.text(c.getAsJsonObject(), "SelectText"));
				json.addProperty("SelectCode", CityServer.text(c.getAsJsonObject(), "SelectCode"));
				json.addProperty("HasChild", CityServer.text(c.getAsJsonObject(), "HasChild"));
				categories.add(json);
			}
		}
		JsonElement seeded = seed.get("contacts");
		if (seeded != null && seeded.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : seeded.getAsJsonObject().entrySet()) {
				for (JsonElement e : entry.getValue().getAsJsonArray()) {
					Contact contact = contact(e.getAsJsonObject());
					contact.id = e.getAsJsonObject().get("id").getAsLong();
					lastContact = Math.max(lastContact, contact.id);
					contactsOf(entry.getKey()).add(contact);
				}
			}
		}
		JsonElement seededOrders = seed.get("orders");
		if (seededOrders != null && seededOrders.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : seededOrders.getAsJsonObject().entrySet()) {
				for (JsonElement e : entry.getValue().getAsJsonArray()) {
					Order order = new Gson().fromJson(e, Order.class);
					order.UserId = entry.getKey();
					ordersOf(entry.getKey()).add(order);
				}
			}
		}
	}

	private JsonArray categories(JsonObject body, CityServer.Call call) {
		return categories.deepCopy();
	}

	private JsonArray contacts(JsonObject body, CityServer.Call call) {
		JsonArray list = new JsonArray();
		for (Contact contact : contactsOf(call.user().userid)) {
			list.add(contact.toJson());
		}
		return list;
	}

	private JsonObject addContact(JsonObject body, CityServer.Call call) {
		User user = call.user();
		Contact contact = checked(contact(body));
		lastContact++;
		contact.id = lastContact;
		contactsOf(user.userid).add(contact);
		return contact.toJson();
	}

	private JsonObject editContact(JsonObject body, CityServer.Call call) {
		User user = call.user();
		Contact old = own(body, user);
		Contact contact = checked(contact(body));
		contact.id = old.id;
		contact.citizenNo = old.citizenNo;
		List<Contact> list = contactsOf(user.userid);
		list.set(list.indexOf(old), contact);
		return contact.toJson();
	}

	private JsonObject deleteContact(JsonObject body, CityServer.Call call) {
		User user = call.user();
		contactsOf(user.userid).remove(own(body, user));
		return new JsonObject();
	}

	private JsonObject submitOrder(JsonObject body, CityServer.Call call) {
		User user = call.user();
		Order order = new Order();
		order.ComServiceField = CityServer.text(body, "ComServiceField").trim();
		order.Description = CityServer.text(body, "Description").trim();
		order.RequestPerson = CityServer.text(body, "RequestPerson").trim();
		order.RequestNumber = CityServer.text(body, "RequestNumber").trim();
		order.Address = CityServer.text(body, "Address").trim();
		boolean known = false;
		for (JsonElement c : categories) {
			known |= CityServer.text(c.getAsJsonObject(), "SelectText").equals(order.ComServiceField);
		}
		if (!known) {
			throw new CityServer.Failure("服务类别不存在");
		}
		if (!CityServer.NAME.matcher(order.RequestPerson).matches()) {
			throw new CityServer.Failure("姓名输入不正确");
		}
		if (!CityServer.MOBILE.matcher(order.RequestNumber).matches()) {
			throw new CityServer.Failure("手机号码格式不正确");
		}
		if (order.Address.isEmpty()) {
			throw new CityServer.Failure("请输入地址");
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		lastOrder++;
		order.RowID = "HM" + now.format(SECOND) + lastOrder;
		order.UserId = user.userid;
		order.RequestDate = now.format(TIME_TEXT);
		ordersOf(user.userid).add(order);

		JsonObject info = new JsonObject();
		info.addProperty("Status", "1");
		info.addProperty("RowID", order.RowID);
		JsonObject result = new JsonObject();
		result.add("ReturnInfo", info);
		return result;
	}

	/** My Orders' housekeeping tab: the orders of body.UserId, newest first, one page of PageSize. */
	private JsonObject orderPage(JsonObject body, CityServer.Call call) {
		List<Order> list = new ArrayList<Order>(ordersOf(CityServer.text(body, "UserId")));
		Collections.reverse(list);
		int size = Math.max(1, number(body, "PageSize", 10));
		int index = Math.max(1, number(body, "CurrentPageIndex", 1));
		JsonArray page = new JsonArray();
		for (int i = (index - 1) * size; i < Math.min(list.size(), index * size); i++) {
			page.add(list.get(i).toJson());
		}
		JsonObject area = new JsonObject();
		area.add("ServiceList", page);
		JsonObject info = new JsonObject();
		info.addProperty("TotalPageCount", (list.size() + size - 1) / size);
		info.addProperty("TotalNumCount", list.size());
		JsonObject result = status("1");
		result.add("UserArea", area);
		result.add("PageInfo", info);
		return result;
	}

	/** The user confirms that the service was done: the order waits for its evaluation. */
	private JsonObject confirm(JsonObject body, CityServer.Call call) {
		Order order = order(CityServer.text(body, "RowID"));
		if (order == null || !CONFIRMABLE.contains(order.ServiceStatus)) {
			return status("0");
		}
		order.ServiceStatus = DONE;
		order.Satisfaction = NOT_RATED;
		return status("1");
	}

	/** The user's evaluation of a done order that has none yet. */
	private JsonObject evaluate(JsonObject body, CityServer.Call call) {
		Order order = order(CityServer.text(body, "RowID"));
		String satisfaction = CityServer.text(body, "Satisfaction");
		if (order == null || !order.UserId.equals(call.user().userid) || !DONE.equals(order.ServiceStatus)
				|| !(order.Satisfaction.isEmpty() || NOT_RATED.equals(order.Satisfaction))
				|| !SATISFACTIONS.contains(satisfaction)) {
			return status("0");
		}
		order.Satisfaction = satisfaction;
		order.Comment = CityServer.text(body, "Comment").trim();
		return status("1");
	}

	private static JsonObject status(String status) {
		JsonObject info = new JsonObject();
		info.addProperty("Status", status);
		JsonObject result = new JsonObject();
		result.add("ReturnInfo", info);
		return result;
	}

	private static int number(JsonObject body, String key, int otherwise) {
		try {
			return Integer.parseInt(CityServer.text(body, key).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Contact contact(JsonObject json) {
		Contact contact = new Contact();
		contact.userName = CityServer.text(json, "userName").trim();
		contact.phone = CityServer.text(json, "phone").trim();
		contact.address = CityServer.text(json, "address").trim();
		contact.citizenNo = CityServer.text(json, "citizenNo").trim();
		return contact;
	}

	private static Contact checked(Contact contact) {
		if (!CityServer.NAME.matcher(contact.userName).matches()) {
			throw new CityServer.Failure("姓名输入不正确");
		}
		if (!CityServer.MOBILE.matcher(contact.phone).matches()) {
			throw new CityServer.Failure("手机号码格式不正确");
		}
		if (contact.address.isEmpty()) {
			throw new CityServer.Failure("请输入地址");
		}
		return contact;
	}

	/** The user's contact of body.id; refuses an unknown id or one of another user. */
	private Contact own(JsonObject body, User user) {
		String id = CityServer.text(body, "id").trim();
		for (Contact contact : contactsOf(user.userid)) {
			if (String.valueOf(contact.id).equals(id)) {
				return contact;
			}
		}
		throw new CityServer.Failure("联系人不存在");
	}

	private List<Contact> contactsOf(String userid) {
		return contacts.computeIfAbsent(userid, k -> new ArrayList<Contact>());
	}
}
