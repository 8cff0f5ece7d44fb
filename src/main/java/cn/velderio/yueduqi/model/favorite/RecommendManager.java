/*
 * Book list source for the user's own lists: create, remove, sync and listener registration.
 */
package cn.velderio.yueduqi.model.favorite;

public interface RecommendManager extends BookListSource {
	void sync();

	void save(String title, String intro);

	void addListener(RecommendListener listener);
	
	void remove(int id);

	void clearRequest();

	void removeListener(RecommendListener listener);
}
