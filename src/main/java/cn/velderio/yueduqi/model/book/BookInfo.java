package cn.velderio.yueduqi.model.book;

/**
 * Details of one online book for the detail page; one shared instance per id (BookInfoCache).
 */
public abstract class BookInfo {

	public static BookInfo get(int id) {
		return BookInfoCache.getInstance().get(id);
	}

	/** True until a detail load has succeeded. */
	public abstract boolean needsLoading();

	public abstract void setCallback(ResultCallback callback);

	public abstract void loadDetail();

	public abstract String getAuthor();

	public abstract String getCategory();

	public abstract String getWordCount();

	/** Serial / finished text. */
	public abstract String getStatus();

	public abstract String getDescription();

	/** Time text of the last catalog update. */
	public abstract String getUpdateTime();

	/** Name of the latest chapter. */
	public abstract String getRecentChapter();

	public abstract ImageSource getCover();

	public abstract ReviewSource getReviewSource();
}
