package cn.velderio.yueduqi.model.favorite;

/**
 * Receives a shelf's result: the success flag and whether its content changed.
 */
public interface ShelfListener {
	void onShelfChanged(BookShelf shelf, boolean success, boolean changed);
}
