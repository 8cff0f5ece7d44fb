/*
 * Holds a book summary built from a server JSON object, from an id, name and cover number, or by
 * copying another instance. Display getters adapt the raw fields: a null category reads as empty,
 * the status code becomes text through BookCache, and the cover number is resolved through the
 * shared image cache.
 */
package cn.velderio.yueduqi.model;

import org.json.JSONObject;

import cn.velderio.yueduqi.model.book.ImageSource;
import cn.velderio.yueduqi.model.cache.BookCache;

/**
 * 书籍简要信息
 * 
 */
public class BookInfo implements Book {
	public final int bookId;
	public final String name;
	public final String author;
	public final String category;
	public final int status;
	/**
	 * Numeric cover reference; getCover passes it to the image cache together with bookId.
	 */
	public final int cover;
	private int favorCount;
	private int recommendCount;
	public String description;

	/**
	 * Lightweight form: author, category and description stay null, status is 0, and both counts
	 * keep their default 0.
	 */
	public BookInfo(int id, String name, int cover) {
		this.bookId = id;
		this.name = name;
		this.cover = cover;
		this.author = null;
		this.category = null;
		this.description = null;
		this.status = 0;
	}

	/**
	 * Keys that are absent become 0 for numbers and null for strings, because each optString call
	 * passes null as its fallback.
	 */
	public BookInfo(JSONObject book) {
		this.bookId = book.optInt("id");
		this.name = book.optString("name", null);
		this.author = book.optString("author", null);
		this.category = book.optString("cate", null);
		this.status = book.optInt("status");
		this.cover = book.optInt("img");
		this.description = book.optString("desc", null);

		this.favorCount = book.optInt("favor");
		this.recommendCount = book.optInt("recommend");
	}

	/**
	 * Copies every field, including the private counts that have no getter.
	 */
	public BookInfo(BookInfo book) {
		this.bookId = book.bookId;
		this.name = book.name;
		this.author = book.author;
		this.category = book.category;
		this.status = book.status;
		this.cover = book.cover;
		this.description = book.description;
		this.favorCount = book.favorCount;
		this.recommendCount = book.recommendCount;
	}

	@Override
	public int getId() {
		return bookId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getCategory() {
		// Never returns null: a book built without a category, or from JSON lacking "cate", yields
		// "".
		return this.category != null ? this.category : "";
	}

	@Override
	public String getStatusText() {
		return BookCache.statusText(status);
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int getRecommendRank() {
		// Rank is one more than the stored recommend count, so a book with recommend 0 reports
		// rank 1 and one with 4 reports 5.
		return recommendCount + 1;
	}

	@Override
	public ImageSource getCover() {
		// Looks up the image through the Reader singleton's image cache, keyed by both bookId and
		// cover, and falls back to a placeholder.
		return Reader.getInstance().getImageCache().getImageOrPlaceholder(bookId, cover);
	}
}
