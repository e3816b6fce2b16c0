// Stand-in for the city platform's server (see CityServer): login, user info, registration and
// password commands, working on the server's in-memory users and tickets.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

final class UserCommands {
	static final String DEFAULT_CITYID = "320582";
	private static final Pattern SHA1_HEX = Pattern.compile("[0-9a-fA-F]{40}");

	private final CityServer server;
	/** purpose + ":" + phone -> the code last sent */
	final Map<String, String> verifyCodes = new HashMap<String, String>();
	private long lastUserid;

	private UserCommands(CityServer server) {
		this.server = server;
		if (server.seed("users").isJsonArray()) {
			for (JsonElement element : server.seed("users").getAsJsonArray()) {
				addUser(new Gson().fromJson(element, User.class));
			}
		}
	}

	static UserCommands register(CityServer server) {
		UserCommands commands = new UserCommands(server);
		server.command("LOGIN", commands::login);
		server.command("GET_USER_INFO", commands::userInfo);
		server.command("LOGOUT", commands::logout);
		server.command("REGISTER_SEND_VERIFY_CODE", commands::registerSendCode);
		server.command("REGISTER", commands::register);
		server.command("FORGOT_PASSWORD_SEND_VERIFY_CODE", commands::forgotSendCode);
		server.command("FORGOT_PASSWORD_RESET", commands::forgotReset);
		server.command("FORGOT_PASSWORD_ORIGINAL_IS_RIGHT", commands::originalIsRight);
		server.command("FORGOT_PASSWORD_UPDATE", commands::updatePassword);
		return commands;
	}

	private JsonObject login(JsonObject body, CityServer.Call call) {
		String username = CityServer.text(body, "username");
		String password = CityServer.text(body, "password").toLowerCase();
		User user = byLogin(username);
		if (user == null || username.isEmpty() || !user.password.equals(password)) {
			throw new CityServer.Failure("用户名或密码错误");
		}
		String ticket = server.newTicket();
		server.tickets.put(ticket, user.userid);
		JsonObject result = new JsonObject();
		result.addProperty("accessTicket", ticket);
		return result;
	}

	private JsonObject userInfo(JsonObject body, CityServer.Call call) {
		User user = call.user();
		JsonObject result = new JsonObject();
		result.add("USERBASIC", user.basic());
		result.add("USERAUTH", user.auth());
		result.add("LOCALUSER", user.local());
		return result;
	}

	private JsonObject logout(JsonObject body, CityServer.Call call) {
		server.tickets.remove(CityServer.text(body, "accessTicket"));
		return new JsonObject();
	}

	private JsonObject registerSendCode(JsonObject body, CityServer.Call call) {
		String phone = mobile(body);
		if (byMobile(phone) != null) {
			throw new CityServer.Failure("该手机号已注册");
		}
		sendCode("REGISTER", phone);
		return new JsonObject();
	}

	private JsonObject register(JsonObject body, CityServer.Call call) {
		String phone = CityServer.text(body, "MOBILENUM");
		checkCode("REGISTER", phone, CityServer.text(body, "CODE"));
		if (byMobile(phone) != null) {
			throw new CityServer.Failure("该手机号已注册");
		}
		User user = new User();
		user.userid = String.valueOf(lastUserid + 1);
		user.login = phone;
		user.mobilenum = phone;
		user.name = phone;
		user.level = "0101";
		user.cityid = DEFAULT_CITYID;
		user.password = password(body, "PASSWORD");
		addUser(user);
		verifyCodes.remove("REGISTER:" + phone);
		return new JsonObject();
	}

	private JsonObject forgotSendCode(JsonObject body, CityServer.Call call) {
		String phone = mobile(body);
		if (byMobile(phone) == null) {
			throw new CityServer.Failure("该手机号未注册");
		}
		sendCode("FORGOT_PASSWORD", phone);
		return new JsonObject();
	}

	private JsonObject forgotReset(JsonObject body, CityServer.Call call) {
		String phone = CityServer.text(body, "MOBILENUM");
		checkCode("FORGOT_PASSWORD", phone, CityServer.text(body, "CODE"));
		User user = byMobile(phone);
		if (user == null) {
			throw new CityServer.Failure("该手机号未注册");
		}
		user.password = password(body, "NEWPWD");
		verifyCodes.remove("FORGOT_PASSWORD:" + phone);
		return new JsonObject();
	}

	private JsonObject originalIsRight(JsonObject body, CityServer.Call call) {
		User user = ownUser(body, "USER_ID", call);
		if (!user.password.equals(CityServer.text(body, "PASSWORD").toLowerCase())) {
			throw new CityServer.Failure("原密码错误");
		}
		return new JsonObject();
	}

	private JsonObject updatePassword(JsonObject body, CityServer.Call call) {
		User user = ownUser(body, "USERID", call);
		if (!user.password.equals(CityServer.text(body, "OLDPWD").toLowerCase())) {
			throw new CityServer.Failure("原密码错误");
		}
		user.password = password(body, "NEWPWD");
		return new JsonObject();
	}

	/** The ticket's user; refuses a body user id that names someone else. */
	private User ownUser(JsonObject body, String key, CityServer.Call call) {
		User user = call.user();
		String userid = CityServer.text(body, key);
		if (!userid.isEmpty() && !userid.equals(user.userid)) {
			throw new CityServer.Failure("用户信息不一致，请重新登录");
		}
		return user;
	}

	private void addUser(User user) {
		server.users.put(user.userid, user);
		try {
			lastUserid = Math.max(lastUserid, Long.parseLong(user.userid));
		} catch (NumberFormatException e) {
			// a non-numeric seed id does not take part in numbering
		}
	}

	private String mobile(JsonObject body) {
		String phone = CityServer.text(body, "MOBILENUM");
		if (!CityServer.MOBILE.matcher(phone).matches()) {
			throw new CityServer.Failure("手机号码格式不正确");
		}
		return phone;
	}

	private static String password(JsonObject body, String key) {
		String password = CityServer.text(body, key);
		if (!SHA1_HEX.matcher(password).matches()) {
			throw new CityServer.Failure("密码格式不正确");
		}
		return password.toLowerCase();
	}

	private void sendCode(String purpose, String phone) {
		String code = String.format("%06d", server.random.nextInt(1000000));
		verifyCodes.put(purpose + ":" + phone, code);
		server.sms(phone, code);
	}

	/** Refuses unless code is the one last sent to phone for purpose; the caller removes it once used. */
	private void checkCode(String purpose, String phone, String code) {
		String sent = verifyCodes.get(purpose + ":" + phone);
		if (sent == null || !sent.equals(code)) {
			throw new CityServer.Failure("验证码错误");
		}
	}

	User byLogin(String login) {
		for (User user : server.users.values()) {
			if (user.login.equals(login)) {
				return user;
			}
		}
		return byMobile(login);
	}

	User byMobile(String phone) {
		for (User user : server.users.values()) {
			if (!phone.isEmpty() && (user.mobilenum.equals(phone) || user.login.equals(phone))) {
				return user;
			}
		}
		return null;
	}
}
