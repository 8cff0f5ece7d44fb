/*
 * Book list source that can also add, remove and sync favorites.
 */
package cn.velderio.yueduqi.model.favorite;

public interface FavoriteManager extends BookListSource {
	void sync();
	
	void remove(int id);

	void add(BookList list);
}
