/*
 * A paged source of book lists that reloads, loads further pages and notifies listeners.
 */
package cn.velderio.yueduqi.model.favorite;

public interface BookShelf extends BookListSource {
	void reload();

	void addListener(ShelfListener listener);

	void loadMore();

	boolean hasMore();

	void removeListener(ShelfListener listener);
}
