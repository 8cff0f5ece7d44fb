package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shelf: the new-chapter check over the seeded books, the device-bound shelf backup (kept per
 * device uid) and the member shelf (kept per member, each entry stamped by a server clock so a pull
 * returns what changed since the stamp it sends).
 */
class ShelfEndpoints {
	/** Backed-up shelves by device uid: the books as the app sent them. */
	final Map<Long, JSONArray> deviceShelves = new HashMap<Long, JSONArray>();
	/** Member shelves by mid: book id to its entry (BookCache json + id, or {id, del:1}). */
	final Map<Long, Map<Integer, JSONObject>> memberShelves = new HashMap<Long, Map<Integer, JSONObject>>();
	/** The clock value at which each member entry last changed. */
	final Map<Long, Map<Integer, Integer>> memberStamps = new HashMap<Long, Map<Integer, Integer>>();
	int clock = 1;

	static void register(StubServer server) {
		ShelfEndpoints shelf = new ShelfEndpoints();
		server.endpoints.put("/update_books.php", req -> shelf.updateBooks(server, req));
		server.endpoints.put("/get_bookshelf.php", req -> new JSONObject().put("uid", shelf.uid(server, req))
				.put("books", shelf.deviceShelves.getOrDefault(shelf.uid(server, req), new JSONArray())));
		server.endpoints.put("/set_bookshelf.php", req -> {
			long uid = shelf.uid(server, req);
			shelf.deviceShelves.put(uid, req.optJSONArray("books") == null ? new JSONArray() : req.getJSONArray("books"));
			return new JSONObject().put("uid", uid);
		});
		server.endpoints.put("/update_member_bookshelf.php", req -> shelf.pull(server.memberOf(req), req.optInt("update_t")));
		server.endpoints.put("/modify_member_bookshelf.php", req -> shelf.modify(server.memberOf(req), req.optJSONArray("items")));
	}

	/** The request's uid, or the one the server keeps for its device (made on first sight). */
	long uid(StubServer server, JSONObject req) {
		if (req.optLong("uid") > 0) {
			return req.optLong("uid");
		}
		String device = req.optString("device_id");
		if (!server.deviceUids.containsKey(device)) {
			server.deviceUids.put(device, (long) server.deviceUids.size() + 1000);
		}
		return server.deviceUids.get(device);
	}

	/** Books whose catalog changed after the time the app knows ({i, t}), with their catalog facts. */
	JSONObject updateBooks(StubServer server, JSONObject req) throws Exception {
		JSONArray asked = req.optJSONArray("books");
		JSONArray books = new JSONArray();
		JSONArray seeded = server.seed.getJSONArray("books");
		for (int i = 0; asked != null && i < asked.length(); i++) {
			JSONObject q = asked.getJSONObject(i);
			for (int j = 0; j < seeded.length(); j++) {
				JSONObject book = seeded.getJSONObject(j);
				if (book.getInt("id") == q.optInt("i") && book.getInt("update_time") > q.optInt("t")) {
					books.put(catalogFacts(book));
				}
			}
		}
		return new JSONObject().put("interval", 600).put("books", books);
	}

	/** A seeded book in the fields the app reads for its catalog state. */
	static JSONObject catalogFacts(JSONObject book) throws Exception {
		JSONArray chapters = book.getJSONArray("chapters");
		JSONObject last = chapters.getJSONObject(chapters.length() - 1);
		return new JSONObject().put("id", book.getInt("id")).put("cr", 0).put("status", book.getInt("status"))
				.put("img", 1).put("catalog_t", book.getInt("update_time")).put("chapter_c", chapters.length())
				.put("chapter_i", last.getInt("id")).put("chapter_n", last.getString("title"));
	}

	/** The member's entries changed after update_t, and the clock now. */
	JSONObject pull(long mid, int updateTime) throws Exception {
		JSONArray items = new JSONArray();
		Map<Integer, JSONObject> entries = memberShelves.getOrDefault(mid, new HashMap<Integer, JSONObject>());
		for (Map.Entry<Integer, JSONObject> e : entries.entrySet()) {
			if (memberStamps.get(mid).get(e.getKey()) > updateTime) {
				items.put(e.getValue());
			}
		}
		return new JSONObject().put("update_t", clock).put("items", items);
	}

	/** Stores each item (a removal as {id, del:1}) at the next clock value. */
	JSONObject modify(long mid, JSONArray items) throws Exception {
		clock++;
		Map<Integer, JSONObject> entries = memberShelves.computeIfAbsent(mid, m -> new LinkedHashMap<Integer, JSONObject>());
		Map<Integer, Integer> stamps = memberStamps.computeIfAbsent(mid, m -> new HashMap<Integer, Integer>());
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			entries.put(item.getInt("id"), item);
			stamps.put(item.getInt("id"), clock);
		}
		return new JSONObject().put("update_t", clock);
	}
}
