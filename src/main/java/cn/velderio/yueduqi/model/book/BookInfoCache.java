package cn.velderio.yueduqi.model.book;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * Shares one BookInfoImpl per id while any caller still holds it, through weak references.
 */
public class BookInfoCache {

	private static final BookInfoCache instance = new BookInfoCache();
	private SparseArray cache = new SparseArray();

	static BookInfoCache getInstance() {
		return instance;
	}

	BookInfoImpl get(int id) {
		BookInfoImpl info = null;
		WeakReference reference = (WeakReference) cache.get(id);
		if (reference != null) {
			info = (BookInfoImpl) reference.get();
		}

		if (info == null) {
			info = new BookInfoImpl(id);
			// append falls back to put when the id is not the largest key, so a cleared entry is
			// replaced.
			cache.append(id, new WeakReference(info));
		}

		return info;
	}
}
