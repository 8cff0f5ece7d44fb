/*
 * Supplies a page's bitmap lazily. getBitmap first decodes a file from the app cache directory or,
 * if set, the cover directory; if neither file exists it queues a download through the shared
 * ImageCache and returns null. When the download ends, onTaskFinished clears loadTask and tells
 * each registered listener whether the server answered HTTP 200. Later getBitmap calls then find
 * the saved file and decode it.
 */
package cn.velderio.yueduqi.model.book;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.velderio.net.ApiTask;
import cn.velderio.net.DownloadTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Iterator;

public class PageImage implements TaskCallback, ImageSource {
	private final int pageId;
	protected Bitmap bitmap;

	private ApiTask loadTask;

	private HashSet listeners = new HashSet();

	@Override
	public Bitmap getBitmap() {
		// While a download is pending, this skips to returning the current bitmap, which is still
		// null, rather than starting another.
		if (bitmap == null && loadTask == null) {
			String path = Reader.getInstance().getAppCacheDir() + pageId + ".jpg";
			if ((new File(path)).exists()) {
				bitmap = BitmapFactory.decodeFile(path);
				return bitmap;
			}

			if (Reader.getInstance().getCoverDir() != null) {
				path = Reader.getInstance().getCoverDir() + pageId;
				if ((new File(path)).exists()) {
					bitmap = BitmapFactory.decodeFile(path);
					return bitmap;
				}
			}

			// not cached locally: download it and notify listeners when done
			String url = ServerUrls.getCoverUrl() + "?id=" + pageId;
			// path holds the last path tried: the cover directory file if that directory is set,
			// otherwise the app cache file ending in .jpg.
			loadTask = new DownloadTask(url, Reader.getInstance().getNetworkHelper(),
					path, this);
			Reader.getInstance().getImageCache().submit(loadTask);

			return null;
		}

		return bitmap;
	}

	public PageImage(int id) {
		pageId = id;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		loadTask = null;

		// Iterates over a copy so a listener may add or remove itself inside onLoaded.
		HashSet listeners2 = new HashSet(listeners);
		Iterator it = listeners2.iterator();
		while (it.hasNext()) {
			ImageListener listener = (ImageListener) it.next();
			listener.onLoaded(HttpURLConnection.HTTP_OK == task.result.statusCode);
		}

	}

	@Override
	public void addListener(ImageListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ImageListener listener) {
		listeners.remove(listener);
	}

}
