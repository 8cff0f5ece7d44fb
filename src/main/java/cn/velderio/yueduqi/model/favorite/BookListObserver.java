/*
 * Receives a book list's edit, save and load outcomes.
 */
package cn.velderio.yueduqi.model.favorite;

public interface BookListObserver {
	void onUpdated();

	void onSaved(boolean success);

	void onLoaded(boolean success);
}
