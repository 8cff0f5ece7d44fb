/*
 * Contract for a paged, listener-driven list of books. Callers refresh or load more, then read
 * getCount and getBook once a listener's onLoaded fires.
 */
package cn.velderio.yueduqi.model;

public interface BookList {
	int getCount();

	Book getBook(int index);

	int getTotal();

	boolean hasMore();

	void refresh();

	void loadMore();

	void reset();

	void addListener(BookListListener listener);

	void removeListener(BookListListener listener);

	void fetchPrompts(String key, PromptListener listener);
}
