// Stand-in for the city platform's server (see CityServer): real-name authentication. City cards come
// from the "citycard" array of seed.json (card face number, holder's name and ID number, the mobile
// left when the card was issued, and the user it is bound to, if any); binding one needs the SMS code
// sent to that mobile and makes the card's ID number the user's. An ID-card authentication keeps the
// name, ID number and both photos for review and gives the user that ID number, pending review.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class AuthCommands {
	/** USERBASIC.level of a user whose ID-card authentication waits for review. */
	static final String LEVEL_REVIEW = "0201";

	private static final class CityCard {
		String cardnum = "";
		String name = "";
		String idcardcode = "";
		String mobile = "";
		/** The user the card is bound to; "" when free. */
		String userid = "";

		JsonObject info() {
			JsonObject info = new JsonObject();
			info.addProperty("cardnum", cardnum);
			info.addProperty("name", name);
			info.addProperty("mobile", mobile);
			info.addProperty("idcardcode", idcardcode);
			return info;
		}
	}

	/** An ID-card authentication waiting for review. */
	static final class IdCardAuth {
		String name;
		String idcardcode;
		byte[] front;
		byte[] back;
	}

	private final CityServer server;
	/** card face number -> card */
	private final Map<String, CityCard> cards = new LinkedHashMap<String, CityCard>();
	/** mobile -> binding code last sent */
	private final Map<String, String> bindCodes = new HashMap<String, String>();
	/** mobile -> when that code stops being valid (ms) */
	private final Map<String, Long> bindCodesUntil = new HashMap<String, Long>();
	/** userid -> the ID-card authentication submitted */
	final Map<String, IdCardAuth> idCardAuths = new HashMap<String, IdCardAuth>();

	private AuthCommands(CityServer server) {
		this.server = server;
		if (server.seed("citycard").isJsonArray()) {
			for (JsonElement element : server.seed("citycard").getAsJsonArray()) {
				CityCard card = new Gson().fromJson(element, CityCard.class);
				cards.put(card.cardnum, card);
				User holder = server.users.get(card.userid);
				if (holder != null) {
					holder.idcardcode = card.idcardcode;
				}
			}
		}
	}

	static AuthCommands register(CityServer server) {
		AuthCommands commands = new AuthCommands(server);
		server.command("CITY_CARD_NO_IS_USED", commands::cardIsFree);
		server.command("CITY_CARD_INFO_REQUEST", commands::cardInfo);
		server.command("CITY_CARD_BIND_SEND_VERIFY_CODE", commands::bindSendCode);
		server.command("CITY_CARD_BIND_SUBMIT", commands::bind);
		server.command("ID_CARD_AUTH", commands::idCardAuth);
		return commands;
	}

	/** true when the number is free to bind (an unknown number too: the info request says it is wrong). */
	private JsonElement cardIsFree(JsonObject body, CityServer.Call call) {
		CityCard card = cards.get(CityServer.text(body, "CARDNUM"));
		return new JsonPrimitive(card == null || card.userid.isEmpty());
	}

	/** The card's fields, {} for an unknown number. */
	private JsonElement cardInfo(JsonObject body, CityServer.Call call) {
		call.user();
		CityCard card = cards.get(CityServer.text(body, "cardNo"));
		return card == null ? new JsonObject() : card.info();
	}

	private JsonElement bindSendCode(JsonObject body, CityServer.Call call) {
		call.user();
		String phone = CityServer.text(body, "MOBILENUM");
		if (!CityServer.MOBILE.matcher(phone).matches()) {
			throw new CityServer.Failure("手机号码格式不正确");
		}
		if (!issuedTo(phone)) {
			throw new CityServer.Failure("该手机号码不是市民卡预留的手机号码");
		}
		int minutes;
		try {
			minutes = Integer.parseInt(CityServer.text(body, "VALID"));
		} catch (NumberFormatException e) {
			minutes = 20;
		}
		String code = String.format("%06d", server.random.nextInt(1000000));
		bindCodes.put(phone, code);
		bindCodesUntil.put(phone, System.currentTimeMillis() + minutes * 60000L);
		server.sms(phone, code);
		return new JsonObject();
	}

	private JsonElement bind(JsonObject body, CityServer.Call call) {
		User user = call.user();
		CityCard card = cards.get(CityServer.text(body, "CARDNUM"));
		if (card == null) {
			throw new CityServer.Failure("您输入的市民卡卡面号错误");
		}
		if (!card.name.equals(CityServer.text(body, "NAME")) || !CityServer.text(body, "IDCARDCODE").equals(card.idcardcode)
				|| !card.mobile.equals(CityServer.text(body, "MOBILENUM"))) {
			throw new CityServer.Failure("市民卡信息不符");
		}
		String code = bindCodes.get(card.mobile);
		Long until = bindCodesUntil.get(card.mobile);
		if (code == null || !code.equals(CityServer.text(body, "CODE")) || until < System.currentTimeMillis()) {
			throw new CityServer.Failure("验证码错误");
		}
		if (!card.userid.isEmpty()) {
			throw new CityServer.Failure("市民卡已被占用");
		}
		if (!user.idcardcode.isEmpty() && !user.idcardcode.equals(card.idcardcode)) {
			throw new CityServer.Failure("请使用本人的市民卡号进行绑定");
		}
		bindCodes.remove(card.mobile);
		card.userid = user.userid;
		user.idcardcode = card.idcardcode;
		return new JsonObject();
	}

	private JsonElement idCardAuth(JsonObject body, CityServer.Call call) {
		User user = call.user();
		if (LEVEL_REVIEW.equals(user.level)) {
			throw new CityServer.Failure("您的实名认证正在审核中，无需再次提交认证!");
		}
		IdCardAuth auth = new IdCardAuth();
		auth.name = CityServer.text(body, "NAME");
		auth.idcardcode = CityServer.text(body, "IDCARDCODE").toUpperCase();
		if (!CityServer.NAME.matcher(auth.name).matches()) {
			throw new CityServer.Failure("姓名不正确");
		}
		if (!CityServer.ID_CARD.matcher(auth.idcardcode).matches()) {
			throw new CityServer.Failure("身份证格式不正确");
		}
		if (!user.idcardcode.isEmpty() && !user.idcardcode.equals(auth.idcardcode)) {
			throw new CityServer.Failure("身份证号与已认证的不一致");
		}
		auth.front = jpeg(body, "FPICTURE", "请上传身份证正面照片");
		auth.back = jpeg(body, "BPICTURE", "请上传身份证反面照片");
		idCardAuths.put(user.userid, auth);
		user.idcardcode = auth.idcardcode;
		user.level = LEVEL_REVIEW;
		return new JsonObject();
	}

	/** The Base64 JPEG of body.key; refuses with message when it is missing or not a JPEG. */
	private static byte[] jpeg(JsonObject body, String key, String message) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(CityServer.text(body, key));
		} catch (IllegalArgumentException e) {
			throw new CityServer.Failure(message);
		}
		if (bytes.length < 3 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
			throw new CityServer.Failure(message);
		}
		return bytes;
	}

	private boolean issuedTo(String phone) {
		for (CityCard card : cards.values()) {
			if (card.mobile.equals(phone)) {
				return true;
			}
		}
		return false;
	}
}
