/*
 * Hands out one PageImage per page id through soft references, so images can be reclaimed under
 * memory pressure and are rebuilt on the next request. A single placeholder is shared for ids of 0
 * or less and for books with no images. Image downloads from PageImage are queued on a RequestPool
 * created with 1, and cancelAll clears that queue.
 */
package cn.velderio.yueduqi.model.book;

import android.util.SparseArray;

import cn.velderio.net.ApiTask;
import cn.velderio.net.RequestPool;

import java.lang.ref.SoftReference;

public class ImageCache {
	private RequestPool executor = new RequestPool(1);
	private SparseArray images = new SparseArray();
	private SoftReference placeholderRef;

	private PageImage getImage(int pageId) {
		PageImage img = null;
		SoftReference ref = (SoftReference) images.get(pageId);
		if (ref != null) {
			img = (PageImage) ref.get();
		}

		if (img == null) {
			img = new PageImage(pageId);
			// put replaces a cleared reference left under the same id.
			images.put(pageId, new SoftReference(img));
		}

		return img;
	}

	private PlaceholderImage getPlaceholder() {
		PlaceholderImage img = null;
		if (placeholderRef != null)
			img = (PlaceholderImage) placeholderRef.get();

		if (img == null) {
			img = new PlaceholderImage();
			placeholderRef = new SoftReference(img);
		}

		return img;
	}

	public PageImage getImageById(int id) {
		// Ids of 0 or less, including the placeholder's own 0, map to the placeholder.
		return id > 0 ? getImage(id) : getPlaceholder();
	}

	public PageImage getImageOrPlaceholder(int pageId, int imageCount) {
		if (imageCount == 0) {
			return getPlaceholder();
		}

		return getImage(pageId);
	}

	public void cancelAll() {
		executor.clear();
	}

	public void submit(ApiTask task) {
		executor.enqueue(task);
	}

}
