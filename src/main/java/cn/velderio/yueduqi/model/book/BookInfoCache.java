package cn.velderio.yueduqi.model.book;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * Shares one BookInfo2 per id while any caller still holds it, through weak references.
 */
public class BookInfoCache {

	private static final BookInfoCache instance = new BookInfoCache();
	private SparseArray cache = new SparseArray();

	static BookInfoCache getInstance() {
		return instance;
	}

	BookInfo2 get(int id) {
		BookInfo2 info = null;
		WeakReference reference = (WeakReference) cache.get(id);
		if (reference != null) {
			info = (BookInfo2) reference.get();
		}

		if (info == null) {
			info = new BookInfo2(id);
			// append falls back to put when the id is not the largest key, so a cleared entry is
			// replaced.
			cache.append(id, new WeakReference(info));
		}

		return info;
	}
}
