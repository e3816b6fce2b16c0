// Stand-in for the city platform's server (see CityServer): the home screen's news list
// (KNOWLEDGE_BASE_ANOUNCE, paged, each content sent Base64 as the app decodes it) and the app's newest
// version (GET_NEWEST_VERSION, its download path answered on the stand-in's own address, which doesn't
// serve it), from the "news" and "version" keys of seed.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class HomeCommands {
	/** Newest first, as the seed lists them: each {title, content (plain text or HTML), time}. */
	private final List<JsonObject> news = new ArrayList<JsonObject>();
	private JsonObject version = new JsonObject();

	private HomeCommands(CityServer server) {
		if (server.seed("news").isJsonArray()) {
			for (JsonElement element : server.seed("news").getAsJsonArray()) {
				news.add(element.getAsJsonObject());
			}
		}
		if (server.seed("version").isJsonObject()) {
			version = server.seed("version").getAsJsonObject();
		}
	}

	static HomeCommands register(CityServer server) {
		HomeCommands commands = new HomeCommands(server);
		server.command("KNOWLEDGE_BASE_ANOUNCE", commands::news);
		server.command("GET_NEWEST_VERSION", (body, call) -> commands.version(server));
		return commands;
	}

	/**
	 * Publishes a newer release, downloadPath like "/download/x.apk": what GET_NEWEST_VERSION answers from
	 * now on.
	 */
	public void release(int versionCode, String versionName, String downloadPath) {
		version = new JsonObject();
		version.addProperty("versionCode", versionCode);
		version.addProperty("versionName", versionName);
		version.addProperty("downloadUrl", downloadPath);
	}

	private JsonObject version(CityServer server) {
		JsonObject answer = version.deepCopy();
		answer.addProperty("downloadUrl", "http://127.0.0.1:" + server.port() + CityServer.text(version, "downloadUrl"));
		return answer;
	}

	/** Page curPage (from 1; below 1 is the first) of pageSize items; dataCount is the total. */
	private JsonObject news(JsonObject body, CityServer.Call call) {
		int page = Math.max(1, number(body, "curPage", 1));
		int size = number(body, "pageSize", 10);
		if (size < 1) {
			throw new CityServer.Failure("分页参数错误");
		}
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(news.size(), page * size); i++) {
			JsonObject item = news.get(i).deepCopy();
			String content = CityServer.text(item, "content");
			item.addProperty("content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
			list.add(item);
		}
		JsonObject result = new JsonObject();
		result.addProperty("dataCount", news.size());
		result.add("messagelist", list);
		return result;
	}

	private static int number(JsonObject body, String key, int missing) {
		String text = CityServer.text(body, key);
		try {
			return text.isEmpty() ? missing : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new CityServer.Failure("分页参数错误");
		}
	}
}
