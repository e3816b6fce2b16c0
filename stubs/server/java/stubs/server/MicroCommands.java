// Stand-in for the city platform's server (see CityServer): citizen help posts ("microcosmic"). Posts,
// their dispatch notes and replies, and who follows which post come from the "micro" object of
// seed.json (its photos are served as plain one-colour pictures); uploaded pictures, new posts and follows are
// kept in memory. A new post waits for review (a state only the platform's staff change, which is not
// rebuilt). Lists are paged as {page:{pageNo,pageSize,totalCount,result}}, newest first.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class MicroCommands {
	static final String FOLLOWED = "已关注";
	private static final DateTimeFormatter TIME_TEXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

	private static final class Post {
		String observeId = "";
		String title = "";
		String content = "";
		String userId = "";
		String userName = "";
		String isAnonymous = "0";
		boolean isPublic = true;
		String govStatus = "";
		String govStatusZh = "";
		String statusZh = "";
		String createTime = "";
		String location = "";
		String longitude = "";
		String latitude = "";
		String contactMobile = "";
		List<String> photos = new ArrayList<String>();
		JsonArray dispatches = new JsonArray();
		JsonArray replies = new JsonArray();
	}

	private final CityServer server;
	/** newest first */
	private final List<Post> posts = new ArrayList<Post>();
	/** userid -> observeIds followed, in the order followed */
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** file name -> the seed photo or uploaded picture */
	final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/** The seed posts' photo names: each is served as a plain picture, made when asked for */
	private final Set<String> seedPhotos = new HashSet<String>();
	private long lastId;
	private int uploads;

	private MicroCommands(CityServer server) {
		this.server = server;
		JsonElement seed = server.seed("micro");
		if (seed.isJsonObject()) {
			for (JsonElement element : seed.getAsJsonObject().getAsJsonArray("posts")) {
				Post post = new Gson().fromJson(element, Post.class);
				posts.add(post);
				seedPhotos.addAll(post.photos);
				lastId = Math.max(lastId, Long.parseLong(post.observeId));
			}
			posts.sort((a, b) -> b.createTime.compareTo(a.createTime));
			JsonObject seedFollows = seed.getAsJsonObject().getAsJsonObject("follows");
			for (String userid : seedFollows.keySet()) {
				for (JsonElement id : seedFollows.getAsJsonArray(userid)) {
					followed(userid).add(id.getAsString());
				}
			}
		}
	}

	static MicroCommands register(CityServer server) {
		MicroCommands commands = new MicroCommands(server);
		server.command("MO_UPLOAD_PIC", commands::uploadPicture);
		server.command("MO_RELEASE", commands::release);
		server.command("MO_GET_ALL_LIST", (body, call) -> commands.page(body, commands.viewer(call), post -> post.isPublic));
		server.command("MO_GET_MINE_LIST", (body, call) -> {
			String userid = CityServer.text(body, "USER_ID");
			return commands.page(body, userid, post -> post.userId.equals(userid));
		});
		server.command("MO_GET_CONCERNED_LIST", (body, call) -> {
			User user = call.user();
			return commands.page(body, user.userid, post -> commands.followed(user.userid).contains(post.observeId));
		});
		server.command("MO_CONCERN", commands::concern);
		server.command("MO_CANCEL_CONCERN", commands::cancelConcern);
		server.command("MO_GET_COMMENTS", commands::comments);
		server.page("/mo/pic/", commands::picture);
		return commands;
	}

	/** A seed photo or uploaded picture, as the posts' photo addresses name it. */
	private void picture(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
		byte[] picture;
		synchronized (server) {
			picture = pictures.get(name);
		}
		if (picture == null && seedPhotos.contains(name)) {
			picture = CityServer.plainPicture(name, "jpg");
		}
		CityServer.reply(exchange, "image/jpeg", picture);
	}

	private JsonObject uploadPicture(JsonObject body, CityServer.Call call) {
		call.user();
		byte[] picture;
		try {
			picture = Base64.getMimeDecoder().decode(CityServer.text(body, "IMGSTR"));
		} catch (IllegalArgumentException e) {
			picture = new byte[0];
		}
		// a JPEG starts with FF D8, a PNG with 89 'P'
		if (picture.length < 4 || !((picture[0] & 0xff) == 0xff && (picture[1] & 0xff) == 0xd8 || (picture[0] & 0xff) == 0x89 && picture[1] == 'P')) {
			throw new CityServer.Failure("图片格式不正确");
		}
		String name = LocalDateTime.now().format(FILE_TIME) + (++uploads) + ".jpg";
		pictures.put(name, picture);
		JsonObject result = new JsonObject();
		result.addProperty("fileName", name);
		result.addProperty("fileURL", pictureUrl(name));
		return result;
	}

	private JsonObject release(JsonObject body, CityServer.Call call) {
		User user = call.user();
		if (!CityServer.text(body, "USER_ID").equals(user.userid)) {
			throw new CityServer.Failure("用户信息不一致，请重新登录");
		}
		Post post = new Post();
		post.title = CityServer.text(body, "TITLE").trim();
		post.content = CityServer.text(body, "CONTENT").trim();
		post.contactMobile = CityServer.text(body, "CONTACT_MOBILE");
		if (post.title.isEmpty() || post.content.isEmpty()) {
			throw new CityServer.Failure("请填写求助标题和内容");
		}
		if (!CityServer.MOBILE.matcher(post.contactMobile).matches()) {
			throw new CityServer.Failure("联系手机号码格式不正确");
		}
		String names = CityServer.text(body, "FILE_NAME");
		for (String name : names.isEmpty() ? new String[0] : names.split("&")) {
			if (!pictures.containsKey(name)) {
				throw new CityServer.Failure("图片未上传：" + name);
			}
			post.photos.add(name);
		}
		if (post.photos.size() > 6) {
			throw new CityServer.Failure("一次最多能上传6张图片");
		}
		post.observeId = String.valueOf(++lastId);
		post.userId = user.userid;
		post.userName = user.login;
		post.isAnonymous = "1".equals(CityServer.text(body, "IS_ANONYMOUS")) ? "1" : "0";
		post.isPublic = !"0".equals(CityServer.text(body, "IS_PUBLIC"));
		post.statusZh = "待审核";
		post.createTime = LocalDateTime.now().format(TIME_TEXT);
		post.location = CityServer.text(body, "LOCATION");
		post.longitude = CityServer.text(body, "LONGITUDE");
		post.latitude = CityServer.text(body, "LATITUDE");
		posts.add(0, post);
		return new JsonObject();
	}

	private JsonObject concern(JsonObject body, CityServer.Call call) {
		User user = call.user();
		Post post = visiblePost(body, user.userid);
		if (post.userId.equals(user.userid)) {
			throw new CityServer.Failure("不能关注自己的求助");
		}
		if (!followed(user.userid).add(post.observeId)) {
			throw new CityServer.Failure("您已关注该求助");
		}
		return new JsonObject();
	}

	private JsonObject cancelConcern(JsonObject body, CityServer.Call call) {
		User user = call.user();
		if (!followed(user.userid).remove(CityServer.text(body, "OBSERVE_ID"))) {
			throw new CityServer.Failure("您未关注该求助");
		}
		return new JsonObject();
	}

	private JsonObject comments(JsonObject body, CityServer.Call call) {
		Post post = visiblePost(body, viewer(call));
		JsonObject result = new JsonObject();
		result.add("dispatchList", post.dispatches);
		result.add("replyList", post.replies);
		return result;
	}

	/** A post that the viewer may see: a public one, or the viewer's own. */
	private Post visiblePost(JsonObject body, String viewer) {
		String id = CityServer.text(body, "OBSERVE_ID");
		for (Post post : posts) {
			if (post.observeId.equals(id) && (post.isPublic || post.userId.equals(viewer))) {
				return post;
			}
		}
		throw new CityServer.Failure("求助不存在");
	}

	/** The ticket's user id, or "" when the request has no valid ticket. */
	private String viewer(CityServer.Call call) {
		try {
			return call.user().userid;
		} catch (CityServer.Failure e) {
			return "";
		}
	}

	private Set<String> followed(String userid) {
		return follows.computeIfAbsent(userid, k -> new LinkedHashSet<String>());
	}

	private JsonObject page(JsonObject body, String viewer, Predicate<Post> filter) {
		int pageNo = number(body, "PAGE_INDEX", 1);
		int pageSize = number(body, "PAGE_COUNT", 10);
		List<Post> matching = new ArrayList<Post>();
		for (Post post : posts) {
			if (filter.test(post)) {
				matching.add(post);
			}
		}
		JsonArray result = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i < Math.min(matching.size(), pageNo * pageSize); i++) {
			result.add(toJson(matching.get(i), viewer));
		}
		JsonObject page = new JsonObject();
		page.addProperty("pageNo", pageNo);
		page.addProperty("pageSize", pageSize);
		page.addProperty("totalCount", matching.size());
		page.add("result", result);
		JsonObject response = new JsonObject();
		response.add("page", page);
		return response;
	}

	private JsonObject toJson(Post post, String viewer) {
		JsonObject json = new JsonObject();
		json.addProperty("observeId", post.observeId);
		json.addProperty("title", post.title);
		json.addProperty("content", post.content);
		json.addProperty("userId", post.userId);
		json.addProperty("userName", post.userName);
		User user = server.users.get(post.userId);
		if (user != null && !user.headphotourl.isEmpty()) {
			json.addProperty("userPhotoUrl", user.headphotourl);
		}
		json.addProperty("isAnonymous", post.isAnonymous);
		json.addProperty("govStatus", post.govStatus);
		json.addProperty("govStatusZh", post.govStatusZh);
		json.addProperty("statusZh", post.statusZh);
		json.addProperty("createTime", post.createTime);
		List<String> urls = new ArrayList<String>();
		for (String name : post.photos) {
			urls.add(pictureUrl(name));
		}
		json.addProperty("photoUrl", String.join(",", urls));
		json.addProperty("location", post.location);
		if (!viewer.isEmpty()) {
			json.addProperty("isAttention", followed(viewer).contains(post.observeId) ? FOLLOWED : "未关注");
		}
		return json;
	}

	private String pictureUrl(String name) {
		return "http://127.0.0.1:" + server.port() + "/mo/pic/" + name;
	}

	private static int number(JsonObject body, String key, int otherwise) {
		try {
			int value = Integer.parseInt(CityServer.text(body, key));
			return value > 0 ? value : otherwise;
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
