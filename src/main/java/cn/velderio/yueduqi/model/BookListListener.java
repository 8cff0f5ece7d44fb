/*
 * Callback for BookList loads. PagedBookList sets isQueryMore when the load used a nonzero offset,
 * and calls onReset after clearing its data.
 */
package cn.velderio.yueduqi.model;

public interface BookListListener {
	void onLoaded(boolean isQueryMore, boolean succ);

	void onReset();
}
