package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad server (banners, app lists, popup, notification ads, the joke and news tabs, app
 * details, ad pictures, apks, event and news pages, ad stats) and the api's book events and
 * recommended books. Ads and apps come from the seed's "ads" and "apps"; an ad's "placement" is
 * the request's "type" (AdPlacement) and its "place" the PageSource it shows on.
 */
class AdEndpoints {
	/** Jokes and news per page. */
	static final int PAGE = 5;
	/** Recommended books per page. */
	static final int BOOK_PAGE = 10;

	static void register(StubServer server) {
		JSONObject seed = server.seed;
		JSONArray ads = seed.optJSONArray("ads");
		JSONArray apps = seed.optJSONArray("apps");
		/** Ad stats: ad id to event type to count. */
		Map<Long, Map<Integer, Integer>> adStats = new HashMap<Long, Map<Integer, Integer>>();
		/** Book events: book id to count. */
		Map<Integer, Integer> bookEvents = new HashMap<Integer, Integer>();

		server.endpoints.put("/get_ad_info.php", req -> {
			int placement = req.optInt("type");
			int place = req.optInt("place");
			int limit = req.optInt("limit");
			JSONObject reply = new JSONObject();
			JSONArray items = new JSONArray();
			if (placement == 2 || placement == 5) {
				for (int i = 0; i < apps.length() && (limit == 0 || i < limit); i++) {
					JSONObject app = apps.getJSONObject(i);
					items.put(new JSONObject().put("id", app.getLong("id")).put("apk", apkUrl(server, app))
							.put("name", app.getString("name")).put("intro", app.getString("intro"))
							.put("size", app.getString("size")).put("logo", app.getString("logo")));
				}
				return reply.put("items", items);
			}
			for (JSONObject ad : ofPlacement(ads, placement)) {
				if (ad.has("place") && ad.getInt("place") != place) {
					continue;
				}
				JSONObject app = appOf(apps, ad);
				if (placement == 1) {
					JSONObject item = new JSONObject().put("id", ad.getLong("id")).put("type", ad.getInt("type"))
							.put("bid", ad.optInt("bid")).put("pic", ad.getString("pic"))
							.put("activity", ad.optInt("activity"));
					if (app != null) {
						item.put("name", app.getString("name")).put("apk", apkUrl(server, app));
					} else if (ad.has("bid")) {
						item.put("name", ReadEndpoints.book(server, ad.getInt("bid")).getString("name"));
					}
					if (ad.getInt("type") == 3) {
						item.put("url", pageUrl(server, "event", ad)).put("activity_url", pageUrl(server, "event", ad));
					}
					items.put(item);
				} else if (placement == 3) {
					// One popup per place.
					return new JSONObject().put("id", ad.getLong("id")).put("size", app.getString("size"))
							.put("apk", apkUrl(server, app)).put("name", app.getString("name"))
							.put("intro", app.getString("intro")).put("logo", app.getString("logo"))
							.put("pic", ad.getString("pic"));
				} else if (placement == 4) {
					JSONObject item = new JSONObject().put("id", ad.getLong("id")).put("type", ad.getInt("type"))
							.put("msg", ad.getString("msg"));
					if (ad.has("auto_cancel")) {
						item.put("auto_cancel", ad.getInt("auto_cancel"));
					}
					if (ad.has("event")) {
						item.put("url", pageUrl(server, "event", byId(ads, ad.getLong("event"))));
					}
					items.put(item);
				}
			}
			if (placement == 6) {
				// The joke or news tab: one page of its category after "offset".
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject ad : ofPlacement(ads, 6)) {
					if (ad.getInt("category") == req.optInt("category")) {
						list.add(ad);
					}
				}
				int offset = req.optInt("offset");
				for (int i = offset; i < list.size() && i < offset + PAGE; i++) {
					JSONObject ad = list.get(i);
					JSONObject item = new JSONObject().put("content", ad.getString("content"))
							.put("reply_count", ad.getInt("reply_count")).put("time", ad.getLong("time"));
					if (ad.has("author")) {
						item.put("author", ad.getString("author"));
					}
					if (ad.has("text")) {
						item.put("url", pageUrl(server, "news", ad));
					}
					items.put(item);
				}
			}
			return placement == 3 ? reply : reply.put("items", items);
		});

		// An app's id, or an ad's id (a banner or popup): the app that ad names.
		server.endpoints.put("/get_ad_app_info.php", req -> {
			JSONObject ad = byId(ads, req.optLong("id"));
			JSONObject app = ad != null ? appOf(apps, ad) : byId(apps, req.optLong("id"));
			if (app == null) {
				return StubServer.error(1, "应用不存在");
			}
			return new JSONObject().put("size", app.getString("size")).put("apk", apkUrl(server, app))
					.put("name", app.getString("name")).put("intro", app.getString("intro"))
					.put("logo", app.getString("logo")).put("pics", app.getJSONArray("pics"));
		});

		server.endpoints.put("/report_ad_stat.php", req -> {
			JSONArray items = req.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject event = items.getJSONObject(i);
				Map<Integer, Integer> counts = adStats.computeIfAbsent(event.getLong("id"), id -> new HashMap<Integer, Integer>());
				counts.merge(event.getInt("et"), event.optInt("c", 1), Integer::sum);
			}
			return new JSONObject();
		});

		// A picture of an ad or app: its banner/popup picture, logo or screenshots, by the
		// ad's id (a popup shows its app's logo under the ad's id).
		server.raw.put("/download_ad_res.php", (req, exchange) -> {
			Map<String, String> query = query(exchange);
			JSONObject entry = byId(ads, parseLong(query.get("id")));
			if (entry == null) {
				entry = byId(apps, parseLong(query.get("id")));
			}
			if (entry == null) {
				return null;
			}
			Set<String> names = new HashSet<String>();
			JSONObject app = entry.has("app") ? byId(apps, entry.getLong("app")) : entry.has("pics") ? entry : null;
			JSONObject colored = entry.has("color") ? entry : app;
			if (entry.has("pic")) {
				names.add(entry.getString("pic"));
			}
			if (app != null) {
				names.add(app.getString("logo"));
				for (int i = 0; i < app.getJSONArray("pics").length(); i++) {
					names.add(app.getJSONArray("pics").getString(i));
				}
			}
			if (!names.contains(query.get("name"))) {
				return null;
			}
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			return png(64, 48, Integer.parseInt(colored.getString("color"), 16));
		});

		// The apk of an app; a "Range: bytes=N-" asks for the rest after N bytes.
		server.raw.put("/download_apk.php", (req, exchange) -> {
			JSONObject app = byId(apps, parseLong(query(exchange).get("id")));
			if (app == null) {
				return null;
			}
			byte[] apk = apk(app);
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Only the open form "bytes=N-" is honoured here. HTTP also allows a range with an end
			// ("bytes=N-M") and a suffix range ("bytes=-N"), and both of those get the whole apk.
			if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
				int from = Integer.parseInt(range.substring(6, range.length() - 1));
				if (from >= apk.length) {
					return null;
				}
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
				byte[] rest = new byte[apk.length - from];
				System.arraycopy(apk, from, rest, 0, rest.length);
				return rest;
			}
			return apk;
		});

		// The app the joke and news footers install, on the apps host (ServerUrls.getAppsUrl).
		server.raw.put("/app/reader.apk", (req, exchange) -> {
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			return apk(new JSONObject().put("id", 0).put("name", "reader"));
		});

		server.raw.put("/event.php", (req, exchange) -> page(exchange, byId(ads, parseLong(query(exchange).get("id")))));
		server.raw.put("/news.php", (req, exchange) -> page(exchange, byId(ads, parseLong(query(exchange).get("id")))));

		server.endpoints.put("/report_book_event.php", req -> {
			JSONArray events = req.optJSONArray("evts");
			for (int i = 0; events != null && i < events.length(); i++) {
				JSONObject event = events.getJSONObject(i);
				bookEvents.merge(event.getInt("id"), event.optInt("c", 1), Integer::sum);
			}
			return new JSONObject();
		});

		// Books the shelf lacks, most read first: the seed's "hot" plus the book events.
		server.endpoints.put("/get_tuijian_list.php", req -> {
			Set<Integer> shelf = new HashSet<Integer>();
			JSONArray bids = req.optJSONArray("bids");
			for (int i = 0; bids != null && i < bids.length(); i++) {
				shelf.add(bids.getInt(i));
			}
			List<JSONObject> books = new ArrayList<JSONObject>();
			JSONArray all = seed.getJSONArray("books");
			for (int i = 0; i < all.length(); i++) {
				if (!shelf.contains(all.getJSONObject(i).getInt("id"))) {
					books.add(all.getJSONObject(i));
				}
			}
			books.sort((a, b) -> Integer.compare(readCount(b, bookEvents), readCount(a, bookEvents)));
			JSONArray page = new JSONArray();
			int offset = req.optInt("offset");
			for (int i = offset; i < books.size() && i < offset + BOOK_PAGE; i++) {
				JSONObject book = books.get(i);
				page.put(new JSONObject().put("id", book.getInt("id")).put("name", book.getString("name"))
						.put("author", book.getString("author")).put("cate", categoryName(seed, book.getInt("category_id")))
						.put("status", book.getInt("status")).put("img", 1).put("desc", book.getString("intro"))
						.put("favor", book.getInt("hot")).put("recommend", readCount(book, bookEvents)));
			}
			return new JSONObject().put("total", books.size()).put("books", page);
		});
	}

	static int readCount(JSONObject book, Map<Integer, Integer> bookEvents) {
		return book.optInt("hot") + bookEvents.getOrDefault(book.optInt("id"), 0);
	}

	static String categoryName(JSONObject seed, int id) {
		JSONObject category = byId(seed.optJSONArray("categories"), id);
		return category == null ? "" : category.optString("name");
	}

	static List<JSONObject> ofPlacement(JSONArray ads, int placement) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < ads.length(); i++) {
			if (ads.optJSONObject(i).optInt("placement") == placement) {
				list.add(ads.optJSONObject(i));
			}
		}
		return list;
	}

	static JSONObject byId(JSONArray array, long id) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i).optLong("id") == id) {
				return array.optJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject appOf(JSONArray apps, JSONObject ad) {
		return ad.has("app") ? byId(apps, ad.optLong("app")) : null;
	}

	static String apkUrl(StubServer server, JSONObject app) {
		return "http://" + server.host() + "/download_apk.php?id=" + app.optLong("id");
	}

	static String pageUrl(StubServer server, String kind, JSONObject ad) {
		return "http://" + server.host() + "/" + kind + ".php?id=" + ad.optLong("id");
	}

	static long parseLong(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The query of a GET; values decoded as UTF-8. */
	static Map<String, String> query(HttpExchange exchange) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** An event or news page: the ad's title (or content) and text. */
	static byte[] page(HttpExchange exchange, JSONObject ad) throws Exception {
		if (ad == null || !ad.has("text")) {
			return null;
		}
		String title = ad.optString("title", ad.optString("content"));
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + ad.getString("text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A small apk: a zip with the app's name as its manifest stand-in. */
	static byte[] apk(JSONObject app) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Android reads an apk's AndroidManifest.xml as compiled binary XML and needs the apk
			// to be signed. This zip holds only plain text and no signature, so a device would not
			// install it.
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"example.app" + app.getLong("id") + "\" label=\"" + app.getString("name") + "\"/>")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** A PNG of one colour. */
	static byte[] png(int width, int height, int rgb) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			packed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		long value = crc.getValue();
		out.write(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
	}
}
