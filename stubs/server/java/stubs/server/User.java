// Stand-in for the city platform's server (see CityServer): one account of the in-memory user store,
// read from the "users" array of seed.json or created by REGISTER.
package stubs.server;

import com.google.gson.JsonObject;

final class User {
	String userid = "";
	String login = "";
	/** Lower-case hex SHA-1 of the password, as the app sends it. */
	String password = "";
	String name = "";
	String level = "";
	String headphotourl = "";
	String idcardcode = "";
	String mobilenum = "";
	String email = "";
	String cityid = "";

	JsonObject basic() {
		JsonObject basic = new JsonObject();
		basic.addProperty("login", login);
		basic.addProperty("headphotourl", headphotourl);
		basic.addProperty("userid", userid);
		basic.addProperty("name", name);
		basic.addProperty("level", level);
		return basic;
	}

	JsonObject auth() {
		JsonObject auth = new JsonObject();
		auth.addProperty("idcardcode", idcardcode);
		auth.addProperty("mobilenum", mobilenum);
		auth.addProperty("email", email);
		auth.addProperty("userid", userid);
		return auth;
	}

	JsonObject local() {
		JsonObject local = new JsonObject();
		local.addProperty("userid", userid);
		local.addProperty("cityid", cityid);
		return local;
	}
}
