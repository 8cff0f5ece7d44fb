package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reading: the catalog (full, or the chapters after a known one), chapter downloads as GBK text,
 * the whole book as chapters.zip (one entry per chapter id), a chapter's source page and chapter
 * error reports. The copyright variants want a member token. Everything is served from the seeded
 * books.
 */
class ReadEndpoints {
	static final Charset GBK = Charset.forName("GBK");

	static void register(StubServer server) {
		server.endpoints.put("/query_catalog.php", req -> catalog(server, req));
		server.raw.put("/download_chapter.php", (req, exchange) -> chapterText(server, req));
		server.raw.put("/download_copyright_chapter.php", (req, exchange) -> {
			server.memberOf(req);
			return chapterText(server, req);
		});
		server.raw.put("/download_book.php", (req, exchange) -> chaptersZip(server, req));
		server.raw.put("/download_copyright_book.php", (req, exchange) -> {
			server.memberOf(req);
			return chaptersZip(server, req);
		});
		server.endpoints.put("/query_chapter_source.php", req -> {
			JSONObject chapter = chapter(book(server, req.optInt("id")), req.optInt("cid"));
			if (chapter == null) {
				return StubServer.error(1, "章节不存在");
			}
			return new JSONObject().put("url", "http://www.bookapp.example/book/" + req.optInt("id") + "/"
					+ req.optInt("cid") + ".html");
		});
		server.endpoints.put("/report_chapter_error.php", req -> {
			int type = req.optInt("type", -1);
			if (chapter(book(server, req.optInt("id")), req.optInt("cid")) == null) {
				return StubServer.error(1, "章节不存在");
			}
			if (type < 0 || type > 5 || (type == 0 && req.optString("content").trim().isEmpty())) {
				return StubServer.error(2, "报错内容无效");
			}
			return new JSONObject();
		});
	}

	static JSONObject book(StubServer server, int id) throws Exception {
		JSONArray books = server.seed.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			if (books.getJSONObject(i).getInt("id") == id) {
				return books.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject chapter(JSONObject book, int cid) throws Exception {
		JSONArray chapters = book == null ? new JSONArray() : book.getJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			if (chapters.getJSONObject(i).getInt("id") == cid) {
				return chapters.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * The book's catalog facts and its chapters {i, c, b, n}: all of them (delta 0), or with a
	 * known cid only those after it (delta 1).
	 */
	static JSONObject catalog(StubServer server, JSONObject req) throws Exception {
		JSONObject book = book(server, req.optInt("id"));
		if (book == null) {
			return StubServer.error(1, "书籍不存在");
		}
		JSONObject reply = ShelfEndpoints.catalogFacts(book);
		JSONArray chapters = book.getJSONArray("chapters");
		int from = 0;
		if (chapter(book, req.optInt("cid")) != null) {
			while (chapters.getJSONObject(from).getInt("id") != req.optInt("cid")) {
				from++;
			}
			from++;
		}
		JSONArray catalog = new JSONArray();
		for (int i = from; i < chapters.length(); i++) {
			JSONObject c = chapters.getJSONObject(i);
			catalog.put(new JSONObject().put("i", c.getInt("id")).put("c", 0).put("b", 0).put("n", c.getString("title")));
		}
		return reply.put("delta", from == 0 ? 0 : 1).put("catalog", catalog);
	}

	/** The chapter file: its title line, then its text, in GBK. */
	static byte[] textOf(JSONObject chapter) throws Exception {
		return (chapter.getString("title") + "\n" + chapter.getString("text")).getBytes(GBK);
	}

	static byte[] chapterText(StubServer server, JSONObject req) throws Exception {
		JSONObject chapter = chapter(book(server, req.optInt("id")), req.optInt("cid"));
		return chapter == null ? null : textOf(chapter);
	}

	static byte[] chaptersZip(StubServer server, JSONObject req) throws Exception {
		JSONObject book = book(server, req.optInt("id"));
		JSONArray cids = req.optJSONArray("cids");
		if (book == null || cids == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < cids.length(); i++) {
			JSONObject chapter = chapter(book, cids.getInt(i));
			if (chapter != null) {
				zip.putNextEntry(new ZipEntry(String.valueOf(cids.getInt(i))));
				zip.write(textOf(chapter));
				zip.closeEntry();
			}
		}
		zip.close();
		return bytes.toByteArray();
	}
}
