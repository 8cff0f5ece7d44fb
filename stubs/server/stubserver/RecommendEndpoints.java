package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommend lists ("书单"): seeded from seed.json "recommend_lists", created, edited and deleted by
 * their owner (a member "m<mid>" by token, or a guest device "d<device_id>"), their books as the
 * app saved them (seeded books take their facts from the seed), at most 3 tags, one favor per
 * collecting device, and the reports received. Hot lists sort by favor, new ones by time.
 */
class RecommendEndpoints {
	static final int PAGE = 10;
	/** Lists by id: id, title, intro, favor, tags, books [{id, desc, ...}], owner, creator, t. */
	final Map<Integer, JSONObject> lists = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, Set<String>> favoredBy = new HashMap<Integer, Set<String>>();
	/** Reported list ids, in order. */
	final List<Integer> reports = new ArrayList<Integer>();
	final StubServer server;
	int nextId = 6001;

	RecommendEndpoints(StubServer server) throws JSONException {
		this.server = server;
		JSONArray seeded = server.seed.optJSONArray("recommend_lists");
		for (int i = 0; seeded != null && i < seeded.length(); i++) {
			JSONObject list = new JSONObject(seeded.getJSONObject(i).toString());
			lists.put(list.getInt("id"), list.put("owner", "seed"));
		}
	}

	static void register(StubServer server) throws JSONException {
		RecommendEndpoints r = new RecommendEndpoints(server);
		Map<String, StubServer.Endpoint> e = server.endpoints;
		e.put("/query_recommend_list.php", req -> r.page(r.sorted(null, req.optInt("type") == 2), req.optInt("offset")));
		e.put("/query_recommends_by_tag.php", req -> r.page(r.sorted(req.optString("tag"), false), req.optInt("offset")));
		e.put("/query_recommend_tags.php", req -> new JSONObject().put("tags", r.tags()));
		e.put("/query_recommend.php", req -> r.detail(req.optInt("id")));
		e.put("/member_create_recommend.php", req -> r.create(req, "m" + server.memberOf(req)));
		e.put("/create_recommend.php", req -> r.create(req, "d" + req.optString("device_id")));
		e.put("/member_modify_recommend.php", req -> r.modify(req, "m" + server.memberOf(req)));
		e.put("/modify_recommend.php", req -> r.modify(req, "d" + req.optString("device_id")));
		e.put("/member_delete_recommend.php", req -> r.delete(req, "m" + server.memberOf(req)));
		e.put("/delete_recommend.php", req -> r.delete(req, "d" + req.optString("device_id")));
		e.put("/set_recommend_tags.php", r::setTags);
		e.put("/favor_recommend.php", r::favor);
		e.put("/get_member_recommend_list.php", req -> new JSONObject().put("list", r.summaries("m" + req.optLong("mid"))));
		e.put("/update_recommend_list.php", req -> {
			JSONArray ids = req.optJSONArray("ids");
			JSONArray out = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject list = r.lists.get(ids.optInt(i));
				if (list != null) {
					out.put(new JSONObject().put("id", list.getInt("id")).put("favor", list.getInt("favor")));
				}
			}
			return new JSONObject().put("list", out);
		});
		e.put("/user_report_recommend.php", req -> {
			if (!r.lists.containsKey(req.optInt("rid"))) {
				return StubServer.error(1, "书单不存在");
			}
			r.reports.add(req.optInt("rid"));
			return new JSONObject();
		});
	}

	/** The lists with the tag (all when null), hot (favor) first or newest first. */
	List<JSONObject> sorted(String tag, boolean newest) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject list : lists.values()) {
			if (tag == null || hasTag(list, tag)) {
				out.add(list);
			}
		}
		out.sort(newest ? Comparator.comparingLong((JSONObject l) -> -l.optLong("t")).thenComparingInt(l -> -l.optInt("id"))
				: Comparator.comparingInt((JSONObject l) -> -l.optInt("favor")));
		return out;
	}

	static boolean hasTag(JSONObject list, String tag) {
		JSONArray tags = list.optJSONArray("tags");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			if (tags.optString(i).equalsIgnoreCase(tag)) {
				return true;
			}
		}
		return false;
	}

	JSONObject page(List<JSONObject> all, int offset) throws Exception {
		JSONArray page = new JSONArray();
		for (int i = offset; i < all.size() && i < offset + PAGE; i++) {
			JSONObject list = all.get(i);
			page.put(new JSONObject().put("id", list.getInt("id")).put("title", list.getString("title"))
					.put("intro", list.optString("intro")).put("favor", list.getInt("favor")));
		}
		return new JSONObject().put("total", all.size()).put("list", page);
	}

	/** Every tag in use, the most used first. */
	JSONArray tags() {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JSONObject list : lists.values()) {
			JSONArray tags = list.optJSONArray("tags");
			for (int i = 0; tags != null && i < tags.length(); i++) {
				counts.merge(tags.optString(i), 1, Integer::sum);
			}
		}
		List<String> names = new ArrayList<String>(counts.keySet());
		names.sort((a, b) -> counts.get(b) - counts.get(a));
		return new JSONArray(names);
	}

	JSONObject detail(int id) throws Exception {
		JSONObject list = lists.get(id);
		if (list == null) {
			return StubServer.error(1, "书单不存在");
		}
		JSONArray books = new JSONArray();
		JSONArray stored = list.optJSONArray("books");
		for (int i = 0; stored != null && i < stored.length(); i++) {
			JSONObject book = new JSONObject(stored.getJSONObject(i).toString());
			JSONObject seeded = byId(server.seed.optJSONArray("books"), book.getInt("id"));
			if (seeded != null) {
				book.put("name", seeded.getString("name")).put("author", seeded.getString("author"))
						.put("cate", byId(server.seed.optJSONArray("categories"), seeded.getInt("category_id")).optString("name"))
						.put("status", seeded.getInt("status")).put("img", 1);
			}
			books.put(book.put("recommend", countLists(book.getInt("id"))));
		}
		String owner = list.getString("owner");
		JSONObject creator = new JSONObject().put("name", list.optString("creator", "游客")).put("avatar", 0).put("mid", 0);
		if (owner.startsWith("m")) {
			long mid = Long.parseLong(owner.substring(1));
			JSONObject member = server.members.get(mid);
			creator.put("name", member == null ? "" : member.optString("name")).put("mid", mid)
					.put("avatar", member == null ? 0 : member.optLong("avatar"));
		}
		return new JSONObject().put("favor", list.getInt("favor")).put("tags", list.optJSONArray("tags"))
				.put("books", books).put("creator", creator).put("t", list.optLong("t"));
	}

	static JSONObject byId(JSONArray array, int id) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i).optInt("id") == id) {
				return array.optJSONObject(i);
			}
		}
		return null;
	}

	int countLists(int bookId) {
		int count = 0;
		for (JSONObject list : lists.values()) {
			JSONArray books = list.optJSONArray("books");
			for (int i = 0; books != null && i < books.length(); i++) {
				if (books.optJSONObject(i).optInt("id") == bookId) {
					count++;
				}
			}
		}
		return count;
	}

	JSONObject create(JSONObject req, String owner) throws Exception {
		String title = req.optString("title").trim();
		if (title.isEmpty()) {
			return StubServer.error(2, "标题不能为空");
		}
		int id = nextId++;
		lists.put(id, new JSONObject().put("id", id).put("title", title).put("intro", req.optString("intro"))
				.put("favor", 0).put("tags", new JSONArray()).put("books", new JSONArray()).put("owner", owner)
				.put("t", System.currentTimeMillis() / 1000));
		return new JSONObject().put("id", id);
	}

	/** The list when the owner may change it, else null. */
	JSONObject owned(JSONObject req, String owner) {
		JSONObject list = lists.get(req.optInt("id"));
		return list != null && list.optString("owner").equals(owner) ? list : null;
	}

	JSONObject modify(JSONObject req, String owner) throws Exception {
		JSONObject list = owned(req, owner);
		if (list == null) {
			return StubServer.error(3, "无权修改该书单");
		}
		String title = req.optString("title").trim();
		if (title.isEmpty()) {
			return StubServer.error(2, "标题不能为空");
		}
		list.put("title", title).put("intro", req.optString("intro")).put("t", System.currentTimeMillis() / 1000)
				.put("books", req.optJSONArray("books") == null ? new JSONArray() : req.getJSONArray("books"));
		return new JSONObject();
	}

	JSONObject delete(JSONObject req, String owner) throws Exception {
		if (owned(req, owner) == null) {
			return StubServer.error(3, "无权删除该书单");
		}
		lists.remove(req.optInt("id"));
		return new JSONObject();
	}

	JSONObject setTags(JSONObject req) throws Exception {
		JSONObject list = lists.get(req.optInt("id"));
		JSONArray tags = req.optJSONArray("tags") == null ? new JSONArray() : req.getJSONArray("tags");
		if (list == null) {
			return StubServer.error(1, "书单不存在");
		}
		if (tags.length() > 3) {
			return StubServer.error(4, "标签不能超过3个");
		}
		Set<String> distinct = new HashSet<String>();
		for (int i = 0; i < tags.length(); i++) {
			int length = tags.optString(i).length();
			if (length < 2 || length > 5 || !distinct.add(tags.optString(i))) {
				return StubServer.error(5, "标签不合法：" + tags.optString(i));
			}
		}
		list.put("tags", tags);
		return new JSONObject();
	}

	JSONObject favor(JSONObject req) throws Exception {
		JSONObject list = lists.get(req.optInt("id"));
		if (list == null) {
			return StubServer.error(1, "书单不存在");
		}
		String who = req.optLong("uid") > 0 ? "u" + req.optLong("uid") : "d" + req.optString("device_id");
		if (favoredBy.computeIfAbsent(list.getInt("id"), k -> new HashSet<String>()).add(who)) {
			list.put("favor", list.getInt("favor") + 1);
		}
		return new JSONObject().put("favor", list.getInt("favor"));
	}

	JSONArray summaries(String owner) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject list : lists.values()) {
			if (list.optString("owner").equals(owner)) {
				out.put(new JSONObject().put("id", list.getInt("id")).put("title", list.getString("title"))
						.put("intro", list.optString("intro")).put("favor", list.getInt("favor")).put("tags", list.optJSONArray("tags")));
			}
		}
		return out;
	}
}
