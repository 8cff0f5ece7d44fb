package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accounts: phone register, login and password reset (the SMS code is not sent: it is kept in
 * {@link #codes} where a test reads it), the profile fields, avatars (multipart upload, download by
 * avatar id), privacy, another member's page (their shelf and recommend lists are read through
 * the shelf and recommend endpoints), a member's posts and comments and the replies to them (read
 * from ClubEndpoints), system messages (a welcome one per member; the unread counts ride on the
 * auth reply), the update check (a plain stand-in: {@link #latestVersion}) and that version's apk
 * (the download host).
 * Members live in server.members: phone, pw (as the app encodes it), name, gender, sign, avatar,
 * v_bs and v_br (1: others may see the shelf / the recommend lists), messages, and the times the
 * member last read the replies and the messages.
 */
public class AccountEndpoints {
	/** The last code "sent" to each phone. */
	public static final Map<String, String> codes = new HashMap<String, String>();
	/** The version check_update.php offers; null means the app's own version is the latest. */
	public static String latestVersion;
	final Map<Long, byte[]> avatars = new HashMap<Long, byte[]>();
	final StubServer server;

	AccountEndpoints(StubServer server) {
		this.server = server;
	}

	static void register(StubServer server) {
		AccountEndpoints a = new AccountEndpoints(server);
		Map<String, StubServer.Endpoint> e = server.endpoints;
		e.put("/phone_login.php", a::login);
		e.put("/account/get_register_verification_code.php", req -> a.registered(req) != null
				? StubServer.error(2, "该手机号已注册") : a.sendCode(req.optString("phone")));
		e.put("/account/phone_register_v2.php", a::register);
		e.put("/account/get_password_verification_code.php", req -> a.registered(req) == null
				? StubServer.error(5, "该手机号未注册") : a.sendCode(req.optString("phone")));
		e.put("/account/phone_set_password.php", a::setPassword);
		e.put("/account/get_bind_verification_code.php", req -> {
			server.memberOf(req);
			return a.registered(req) != null ? StubServer.error(2, "该手机号已绑定其他账号") : a.sendCode(req.optString("phone"));
		});
		e.put("/account/set_member_info.php", a::setInfo);
		e.put("/set_member_name.php", a::setName);
		e.put("/set_member_pw.php", req -> {
			long mid = server.memberOf(req);
			server.members.get(mid).put("pw", req.getString("pw"));
			return new JSONObject().put("pw", req.getString("pw")).put("token", a.newToken(mid));
		});
		e.put("/set_member_avatar.php", a::setAvatar);
		server.raw.put("/download_avatar.php", (req, exchange) -> {
			String query = exchange.getRequestURI().getQuery();
			return query == null ? null : a.avatars.get(Long.parseLong(query.replaceAll(".*id=(\\d+).*", "$1")));
		});
		e.put("/account/visit_profile.php", a::visitProfile);
		e.put("/account/visit_bookshelf_list.php", req -> {
			JSONObject m = a.visited(req);
			return m == null ? StubServer.error(6, "用户不存在") : m.optInt("v_bs", 1) == 0
					? StubServer.error(7, "对方没有公开书架") : new JSONObject().put("books", a.shelfOf(req.optLong("oid")));
		});
		e.put("/account/visit_recommend_list.php", req -> {
			JSONObject m = a.visited(req);
			return m == null ? StubServer.error(6, "用户不存在") : m.optInt("v_br", 1) == 0
					? StubServer.error(8, "对方没有公开书单") : new JSONObject().put("list", a.recommendOf(req.optLong("oid")));
		});
		e.put("/account/get_member_privacy.php", req -> a.privacy(server.members.get(server.memberOf(req))));
		e.put("/account/set_member_privacy.php", req -> {
			JSONObject m = server.members.get(server.memberOf(req));
			JSONObject privacy = req.optJSONObject("privacy");
			for (String key : new String[] { "v_bs", "v_br" }) {
				if (privacy != null && privacy.has(key)) {
					m.put(key, privacy.getInt(key));
				}
			}
			return a.privacy(m);
		});
		e.put("/update/check_update.php", req -> {
			String latest = latestVersion == null ? req.optString("header_av") : latestVersion;
			return new JSONObject().put("update", latest.equals(req.optString("header_av")) ? 0 : 1)
					.put("ver", latest).put("update_content", "修复了一些问题").put("id", "yueduqi-" + latest);
		});
		// The download host: the apk of the version offered, by the id the check gave.
		server.raw.put("/", (req, exchange) -> {
			if (latestVersion == null || !req.optString("id").equals("yueduqi-" + latestVersion)) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write(("<manifest package=\"cn.velderio.yueduqi\" versionName=\"" + latestVersion + "\"/>").getBytes(StandardCharsets.UTF_8));
			}
			exchange.getResponseHeaders().set("sdserververify", "1");
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			return bytes.toByteArray();
		});
		e.put("/get_my_posts.php", req -> a.page(req, "posts", a.myPosts(server.memberOf(req))));
		e.put("/get_my_post_comments.php", req -> a.page(req, "comments", a.myComments(server.memberOf(req))));
		e.put("/get_my_replied_messages.php", req -> {
			JSONObject m = server.members.get(server.memberOf(req));
			List<JSONObject> items = a.repliesTo(server.memberOf(req));
			if (req.optLong("max_t") == 0) {
				m.put("replies_read_t", a.latest(items));
			}
			return a.page(req, "messages", items);
		});
		e.put("/get_messages.php", req -> {
			JSONObject m = server.members.get(server.memberOf(req));
			List<JSONObject> items = a.list(m.optJSONArray("messages"));
			if (req.optLong("max_t") == 0) {
				m.put("messages_read_t", a.latest(items));
			}
			return a.page(req, "messages", items);
		});
		// The handshake also hands back the member's profile, which the app applies on re-auth.
		StubServer.Endpoint auth = e.get("/auth.php");
		e.put("/auth.php", req -> {
			JSONObject reply = auth.handle(req), m = server.members.get(req.optLong("mid"));
			return reply.put("user_info", a.userInfo(m)).put("unread_replies", a.newer(a.repliesTo(req.optLong("mid")), m.optLong("replies_read_t")))
					.put("unread_messages", a.newer(a.list(m.optJSONArray("messages")), m.optLong("messages_read_t")));
		});
	}

	/** Answers a request as the endpoint at path does, without HTTP (test setup). */
	public static JSONObject call(StubServer server, String path, JSONObject req) throws Exception {
		return server.endpoints.get(path).handle(req);
	}

	/** A member made directly (test setup); returns the mid. */
	public static long addMember(StubServer server, String phone, String password, String name) throws Exception {
		long mid = 20001 + server.members.size();
		server.members.put(mid, new JSONObject().put("phone", phone).put("pw", StubServer.md5(password)).put("name", name)
				.put("gender", 1).put("sign", "").put("avatar", 0).put("v_bs", 1).put("v_br", 1).put("messages", new JSONArray()
						.put(new JSONObject().put("text", "欢迎加入阅读器，" + name + "！").put("ct", System.currentTimeMillis() / 1000))));
		return mid;
	}

	JSONObject sendCode(String phone) throws Exception {
		if (!phone.matches("1[0-9]{10}")) {
			return StubServer.error(1, "手机号不合法");
		}
		String code = String.format("%06d", server.random.nextInt(1000000));
		codes.put(phone, code);
		return new JSONObject().put("hash_code", StubServer.md5(code + phone));
	}

	boolean codeMatches(String phone, String code) {
		return code.length() > 0 && code.equals(codes.get(phone));
	}

	/** The mid of the member with the request's phone, or null. */
	Long registered(JSONObject req) {
		for (Map.Entry<Long, JSONObject> m : server.members.entrySet()) {
			if (m.getValue().optString("phone").equals(req.optString("phone"))) {
				return m.getKey();
			}
		}
		return null;
	}

	String newToken(long mid) {
		String token = Long.toHexString(server.random.nextLong());
		server.tokens.put(token, mid);
		return token;
	}

	JSONObject userInfo(JSONObject m) throws Exception {
		return new JSONObject().put("name", m.optString("name")).put("avatar", m.optLong("avatar"))
				.put("gender", m.optInt("gender")).put("phone", m.optString("phone")).put("sign", m.optString("sign"));
	}

	/** What phone login, register and reset answer: the member id, the secret and a token. */
	JSONObject loggedIn(long mid) throws Exception {
		JSONObject m = server.members.get(mid);
		return new JSONObject().put("mid", mid).put("pw", m.getString("pw")).put("token", newToken(mid))
				.put("user_info", userInfo(m));
	}

	JSONObject login(JSONObject req) throws Exception {
		Long mid = registered(req);
		if (mid == null || !server.members.get(mid).getString("pw").equals(req.optString("pw"))) {
			return StubServer.error(3, "手机号或密码错误");
		}
		return loggedIn(mid);
	}

	JSONObject register(JSONObject req) throws Exception {
		String phone = req.optString("phone");
		if (!codeMatches(phone, req.optString("code"))) {
			return StubServer.error(4, "验证码错误");
		}
		if (registered(req) != null) {
			return StubServer.error(2, "该手机号已注册");
		}
		if (req.optString("name").trim().isEmpty() || req.optString("pw").isEmpty()) {
			return StubServer.error(9, "昵称或密码为空");
		}
		codes.remove(phone);
		long mid = addMember(server, phone, "", req.getString("name").trim());
		server.members.get(mid).put("pw", req.getString("pw")).put("gender", req.optInt("gender"));
		return loggedIn(mid);
	}

	JSONObject setPassword(JSONObject req) throws Exception {
		Long mid = registered(req);
		if (mid == null || !codeMatches(req.optString("phone"), req.optString("code"))) {
			return StubServer.error(4, "验证码错误");
		}
		codes.remove(req.optString("phone"));
		server.members.get(mid).put("pw", req.getString("pw"));
		return loggedIn(mid);
	}

	JSONObject setInfo(JSONObject req) throws Exception {
		JSONObject m = server.members.get(server.memberOf(req));
		JSONObject info = req.optJSONObject("user_info");
		if (info == null) {
			return StubServer.error(10, "参数错误");
		}
		if (info.has("phone")) {
			if (!codeMatches(info.getString("phone"), info.optString("code"))) {
				return StubServer.error(4, "验证码错误");
			}
			codes.remove(info.getString("phone"));
			m.put("phone", info.getString("phone"));
		}
		if (info.has("gender")) {
			m.put("gender", info.getInt("gender"));
		}
		if (info.has("sign")) {
			m.put("sign", info.getString("sign"));
		}
		return new JSONObject().put("user_info", userInfo(m));
	}

	JSONObject setName(JSONObject req) throws Exception {
		JSONObject m = server.members.get(server.memberOf(req));
		String name = req.optString("name").trim();
		if (name.isEmpty() || name.length() > 20) {
			return StubServer.error(11, "昵称长度应为1到20个字");
		}
		m.put("name", name);
		return new JSONObject().put("user_info", userInfo(m));
	}

	/** The multipart upload: the json part gives the token, the "avatar" part the picture. */
	JSONObject setAvatar(JSONObject req) throws Exception {
		JSONObject m = server.members.get(server.memberOf(req));
		JSONObject files = req.optJSONObject("files");
		if (files == null || !files.has("avatar")) {
			return StubServer.error(12, "没有收到图片");
		}
		long id = 500 + avatars.size();
		avatars.put(id, Base64.getDecoder().decode(files.getString("avatar")));
		m.put("avatar", id);
		return new JSONObject().put("user_info", userInfo(m));
	}

	JSONObject visited(JSONObject req) {
		return server.members.get(req.optLong("oid"));
	}

	JSONObject visitProfile(JSONObject req) throws Exception {
		JSONObject m = visited(req);
		if (m == null) {
			return StubServer.error(6, "用户不存在");
		}
		JSONObject info = userInfo(m);
		info.remove("phone");
		return new JSONObject().put("user_info", info).put("bs_num", shelfOf(req.optLong("oid")).length())
				.put("br_num", recommendOf(req.optLong("oid")).length());
	}

	/** The member's shelf as the shelf endpoints keep it (BookCache fields), removals left out. */
	JSONArray shelfOf(long mid) throws Exception {
		JSONArray books = new JSONArray();
		StubServer.Endpoint pull = server.endpoints.get("/update_member_bookshelf.php");
		JSONArray items = pull == null ? null
				: pull.handle(new JSONObject().put("token", newToken(mid)).put("update_t", 0)).optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.getJSONObject(i).optInt("del") == 0) {
				books.put(items.getJSONObject(i));
			}
		}
		return books;
	}

	/** The member's own recommend lists as the recommend endpoints keep them. */
	JSONArray recommendOf(long mid) throws Exception {
		StubServer.Endpoint lists = server.endpoints.get("/get_member_recommend_list.php");
		JSONArray list = lists == null ? null : lists.handle(new JSONObject().put("mid", mid)).optJSONArray("list");
		return list == null ? new JSONArray() : list;
	}

	/** One page (20, newest first, older than max_t when it is set) with the total and the oldest time "ct" or "ct_t". */
	JSONObject page(JSONObject req, String key, List<JSONObject> items) throws Exception {
		items.sort(Comparator.comparingLong((JSONObject i) -> i.optLong("ct", i.optLong("ct_t"))).reversed());
		JSONArray page = new JSONArray();
		long minTime = 0;
		for (JSONObject i : items) {
			long t = i.optLong("ct", i.optLong("ct_t"));
			if (page.length() < 20 && (req.optLong("max_t") == 0 || t < req.optLong("max_t"))) {
				page.put(i);
				minTime = t;
			}
		}
		return new JSONObject().put("total", items.size()).put("min_t", minTime).put(key, page);
	}

	List<JSONObject> list(JSONArray array) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}

	/** The newest time among the items: reading the first page marks all up to it read. */
	long latest(List<JSONObject> items) {
		long t = 0;
		for (JSONObject i : items) {
			t = Math.max(t, i.optLong("ct", i.optLong("ct_t")));
		}
		return t;
	}

	int newer(List<JSONObject> items, long time) {
		int n = 0;
		for (JSONObject i : items) {
			n += i.optLong("ct", i.optLong("ct_t")) > time ? 1 : 0;
		}
		return n;
	}

	String clubName(long cid) throws Exception {
		JSONObject book = ClubEndpoints.of(server).book((int) cid);
		return book == null ? "" : book.getString("name");
	}

	JSONObject postOf(long pid) {
		for (JSONObject p : ClubEndpoints.of(server).posts) {
			if (p.optLong("pid") == pid) {
				return p;
			}
		}
		return new JSONObject();
	}

	/** The member's posts, as the club endpoints keep them, with the club name. */
	List<JSONObject> myPosts(long mid) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject p : ClubEndpoints.of(server).posts) {
			if (p.optLong("uid") == mid) {
				items.add(new JSONObject(p.toString()).put("cn", clubName(p.optLong("cid"))));
			}
		}
		return items;
	}

	/** The member's comments, each with its post's title and comment count. */
	List<JSONObject> myComments(long mid) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject c : ClubEndpoints.of(server).comments) {
			if (c.optLong("uid") == mid) {
				JSONObject p = postOf(c.optLong("pid"));
				items.add(new JSONObject().put("cid", c.optLong("cid")).put("cn", clubName(c.optLong("cid"))).put("pid", c.optLong("pid"))
						.put("title", p.optString("title")).put("cmt_num", p.optInt("cmt_num")).put("text", c.optString("text"))
						.put("ct_t", c.optLong("ct_t")));
			}
		}
		return items;
	}

	/**
	 * What others wrote to the member: a comment on their post (type 1), a reply to their comment
	 * (2) or an answer to their reply (3). text is the member's own words, rtext the answer.
	 */
	List<JSONObject> repliesTo(long mid) throws Exception {
		ClubEndpoints club = ClubEndpoints.of(server);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject c : club.comments) {
			JSONObject p = postOf(c.optLong("pid"));
			if (p.optLong("uid") == mid && c.optLong("uid") != mid) {
				items.add(notice(c, 1, p.optString("title")));
			}
		}
		for (JSONObject r : club.replies) {
			if (r.optLong("uid") == mid) {
				continue;
			}
			if (r.has("by_uid") ? r.optLong("by_uid") == mid : commentOf(r.optLong("cmt_id")).optLong("uid") == mid) {
				String mine = r.has("by_uid") ? replyOf(r.optLong("by_rid")).optString("text") : commentOf(r.optLong("cmt_id")).optString("text");
				items.add(notice(r, r.has("by_uid") ? 3 : 2, mine));
			}
		}
		return items;
	}

	JSONObject notice(JSONObject answer, int type, String mine) throws Exception {
		JSONObject who = server.members.getOrDefault(answer.optLong("uid"), new JSONObject());
		return new JSONObject().put("cid", answer.optLong("cid")).put("cn", clubName(answer.optLong("cid"))).put("pid", answer.optLong("pid"))
				.put("cmt_id", answer.optLong("cmt_id")).put("text", mine).put("rtext", answer.optString("text"))
				.put("ruid", answer.optLong("uid")).put("run", answer.optString("un")).put("ravatar", who.optLong("avatar"))
				.put("ct", answer.optLong("ct_t")).put("type", type);
	}

	JSONObject commentOf(long id) {
		for (JSONObject c : ClubEndpoints.of(server).comments) {
			if (c.optLong("cmt_id") == id) {
				return c;
			}
		}
		return new JSONObject();
	}

	JSONObject replyOf(long id) {
		for (JSONObject r : ClubEndpoints.of(server).replies) {
			if (r.optLong("rid") == id) {
				return r;
			}
		}
		return new JSONObject();
	}

	JSONObject privacy(JSONObject m) throws Exception {
		return new JSONObject().put("privacy", new JSONObject().put("v_bs", m.optInt("v_bs", 1)).put("v_br", m.optInt("v_br", 1)));
	}

	/** A multipart/form-data body: the "json" part is the request, file parts go into "files" as base64. */
	static JSONObject readMultipart(HttpExchange exchange) throws Exception {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(bytes);
		String body = bytes.toString("ISO-8859-1");
		JSONObject request = new JSONObject();
		JSONObject files = new JSONObject();
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.contains("name=\"")) {
				continue;
			}
			String name = part.substring(0, head).replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			byte[] content = part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
			if (name.equals("json")) {
				request = new JSONObject(new String(content, StandardCharsets.UTF_8));
			} else {
				files.put(name, Base64.getEncoder().encodeToString(content));
			}
		}
		return request.put("files", files);
	}
}
