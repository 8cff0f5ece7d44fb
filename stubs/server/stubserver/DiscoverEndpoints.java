package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discover and book detail: the category and rank catalogs (update_categorys.php, update_ranks.php:
 * the seed's, with their versions), the hot list and the category lists (query_books.php), the rank
 * lists the catalog names, search with hot keywords and prompts, an author's books, covers,
 * a book's details, and its short reviews. Lists come from the seeded books, PAGE at a time;
 * searches and reviews are kept in memory.
 */
class DiscoverEndpoints {
	static final int PAGE = 2;
	static final int MAX_KEYWORDS = 6;
	/** Searched keys with how often each was searched, in first-seen order. */
	final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
	/** Reviews by book id: text to how many times it was given, in first-given order. */
	final Map<Integer, Map<String, Integer>> reviews = new HashMap<Integer, Map<String, Integer>>();

	static final Comparator<JSONObject> BY_HOT = (a, b) -> Integer.compare(b.optInt("hot"), a.optInt("hot"));
	static final Comparator<JSONObject> BY_UPDATE = (a, b) -> Integer.compare(b.optInt("update_time"), a.optInt("update_time"));

	static void register(StubServer server) {
		DiscoverEndpoints d = new DiscoverEndpoints();
		server.endpoints.put("/update_categorys.php", req -> new JSONObject().put("ver", server.seed.getInt("categories_version"))
				.put("categorys", server.seed.getJSONArray("categories")));
		server.endpoints.put("/update_ranks.php", req -> new JSONObject().put("ver", server.seed.getInt("ranks_version"))
				.put("ranks", server.seed.getJSONArray("ranks")));
		server.endpoints.put("/query_books.php", req -> d.queryBooks(server, req));
		server.endpoints.put("/rank_hot.php", req -> page(server, req, books(server, b -> true, BY_HOT)));
		server.endpoints.put("/rank_new.php", req -> page(server, req, books(server, b -> true, BY_UPDATE)));
		server.endpoints.put("/rank_end.php", req -> page(server, req, books(server, b -> b.optInt("status") == 1, BY_HOT)));
		server.endpoints.put("/get_hot_keywords.php", req -> d.hotKeywords(server));
		server.endpoints.put("/search_books.php", req -> d.search(server, req));
		server.endpoints.put("/prompt_search.php", req -> prompts(server, req.optString("key")));
		server.endpoints.put("/query_author_books.php", req -> {
			String author = req.optString("author");
			return page(server, req, books(server, b -> b.optString("author").equals(author), BY_HOT));
		});
		server.raw.put("/cover.php", (req, exchange) -> {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			return cover(server, AdEndpoints.query(exchange).get("id"));
		});
		server.endpoints.put("/query_book_detail.php", req -> detail(server, req.optInt("id")));
		server.endpoints.put("/query_book_review.php", req -> d.reviewsOf(req.optInt("bid")));
		server.endpoints.put("/review_book.php", req -> d.review(server, req));
	}

	/** The seeded books that pass the filter, in the given order. */
	static List<JSONObject> books(StubServer server, Predicate<JSONObject> filter, Comparator<JSONObject> order) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = server.seed.optJSONArray("books");
		for (int i = 0; i < all.length(); i++) {
			if (filter.test(all.optJSONObject(i))) {
				list.add(all.optJSONObject(i));
			}
		}
		list.sort(order);
		return list;
	}

	/** The page at the request's offset: {total, books} in the fields the app's BookInfo reads. */
	static JSONObject page(StubServer server, JSONObject req, List<JSONObject> books) throws Exception {
		JSONArray page = new JSONArray();
		int offset = Math.max(0, req.optInt("offset"));
		for (int i = offset; i < books.size() && i < offset + PAGE; i++) {
			JSONObject book = books.get(i);
			page.put(new JSONObject().put("id", book.getInt("id")).put("name", book.getString("name"))
					.put("author", book.getString("author"))
					.put("cate", AdEndpoints.categoryName(server.seed, book.getInt("category_id")))
					.put("status", book.getInt("status")).put("img", 1).put("desc", book.getString("intro"))
					.put("favor", book.optInt("hot")).put("recommend", i));
		}
		return new JSONObject().put("total", books.size()).put("books", page);
	}

	/** Without cateid the hot list of all books; with it type 0 hot, 1 new, 2 finished. */
	JSONObject queryBooks(StubServer server, JSONObject req) throws Exception {
		if (!req.has("cateid")) {
			return page(server, req, books(server, b -> true, BY_HOT));
		}
		int cate = req.optInt("cateid");
		int type = req.optInt("type");
		Predicate<JSONObject> inCate = b -> b.optInt("category_id") == cate;
		if (type == 2) {
			return page(server, req, books(server, inCate.and(b -> b.optInt("status") == 1), BY_HOT));
		}
		return page(server, req, books(server, inCate, type == 1 ? BY_UPDATE : BY_HOT));
	}

	/** The most searched keys first, then the hottest book names, up to MAX_KEYWORDS. */
	JSONObject hotKeywords(StubServer server) throws Exception {
		List<String> keys = new ArrayList<String>(searches.keySet());
		keys.sort((a, b) -> Integer.compare(searches.get(b), searches.get(a)));
		Set<String> chosen = new LinkedHashSet<String>(keys);
		for (JSONObject book : books(server, b -> true, BY_HOT)) {
			chosen.add(book.getString("name"));
		}
		JSONArray keywords = new JSONArray();
		for (String key : chosen) {
			if (keywords.length() < MAX_KEYWORDS) {
				keywords.put(new JSONObject().put("key", key));
			}
		}
		return new JSONObject().put("keywords", keywords);
	}

	/** Books whose name or author holds the key; each first-page search counts for the hot keys. */
	JSONObject search(StubServer server, JSONObject req) throws Exception {
		String key = req.optString("key").trim();
		if (key.isEmpty()) {
			return StubServer.error(1, "请输入关键字");
		}
		if (req.optInt("offset") == 0) {
			searches.merge(key, 1, Integer::sum);
		}
		return page(server, req, books(server,
				b -> b.optString("name").contains(key) || b.optString("author").contains(key), BY_HOT));
	}

	/** Book names and authors that hold the key, names first. */
	static JSONObject prompts(StubServer server, String key) throws Exception {
		Set<String> found = new LinkedHashSet<String>();
		List<JSONObject> all = books(server, b -> true, BY_HOT);
		for (String field : new String[] { "name", "author" }) {
			for (JSONObject book : all) {
				if (!key.isEmpty() && book.getString(field).contains(key)) {
					found.add(book.getString(field));
				}
			}
		}
		return new JSONObject().put("prompts", new JSONArray(found));
	}

	/** A PNG cover in a colour of its own for each seeded book; 404 for other ids. */
	static byte[] cover(StubServer server, String id) throws Exception {
		JSONObject book = ReadEndpoints.book(server, (int) AdEndpoints.parseLong(id));
		if (book == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x406080 + book.getInt("id") * 0x2F1D13 & 0xFFFFFF;
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < 80; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The detail page's fields and the catalog facts the app keeps for the book. */
	static JSONObject detail(StubServer server, int id) throws Exception {
		JSONObject book = ReadEndpoints.book(server, id);
		if (book == null) {
			return StubServer.error(1, "书籍不存在");
		}
		return ShelfEndpoints.catalogFacts(book).put("img", 1).put("author", book.getString("author"))
				.put("cate", AdEndpoints.categoryName(server.seed, book.getInt("category_id")))
				.put("word", book.getInt("words")).put("desc", book.getString("intro")).put("buy", 0);
	}

	/** The books listed under the seed's tieba_books show a forum entry on their detail page. */
	static boolean hasForum(StubServer server, JSONObject book) {
		JSONArray ids = server.seed.optJSONArray("tieba_books");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optInt(i) == book.optInt("id")) {
				return true;
			}
		}
		return false;
	}

	/** uc is how many reviews were given; items the texts, most given first. */
	JSONObject reviewsOf(int bid) throws Exception {
		Map<String, Integer> given = reviews.getOrDefault(bid, new LinkedHashMap<String, Integer>());
		List<String> texts = new ArrayList<String>(given.keySet());
		texts.sort((a, b) -> Integer.compare(given.get(b), given.get(a)));
		JSONArray items = new JSONArray();
		int count = 0;
		for (String text : texts) {
			items.put(new JSONObject().put("r", text).put("c", given.get(text)));
			count += given.get(text);
		}
		return new JSONObject().put("uc", count).put("items", items);
	}

	/** Keeps a review of 1 to 8 characters for a seeded book and answers the new count. */
	JSONObject review(StubServer server, JSONObject req) throws Exception {
		String text = req.optString("review").trim();
		int bid = req.optInt("bid");
		if (ReadEndpoints.book(server, bid) == null) {
			return StubServer.error(1, "书籍不存在");
		}
		if (text.isEmpty() || text.length() > 8) {
			return StubServer.error(2, "评论信息在8个字以内！");
		}
		reviews.computeIfAbsent(bid, b -> new LinkedHashMap<String, Integer>()).merge(text, 1, Integer::sum);
		return new JSONObject().put("uc", reviewsOf(bid).getInt("uc"));
	}
}
