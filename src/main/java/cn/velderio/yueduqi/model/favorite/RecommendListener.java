/*
 * Receives a create outcome, with the new list on success, else null.
 */
package cn.velderio.yueduqi.model.favorite;

public interface RecommendListener {
	void onChanged(boolean success, BookList list);
}
