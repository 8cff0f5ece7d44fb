/*
 * Downloads one ad image, named by an app id and an image name, from the ad-resource URL into a
 * cache file "<id>_<name>" and tells a PictureListener whether it succeeded. getLocalPath exposes
 * the file once it exists.
 */
package cn.velderio.yueduqi.model.ad;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.DownloadTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.io.File;
import java.io.IOException;

public class PictureDownloader implements TaskCallback {
	private long id;
	private String name;
	private File file;
	private cn.velderio.net.DownloadTask request;
	private PictureListener listener;
	
	PictureDownloader(long mId, String mPath) {
		id = mId;
		name = mPath;
		
		String cachepath = Reader.getInstance().getCachePath();
		file = resolveCacheFile(cachepath, id, name);
	}

	/**
	 * The full name is used only if its canonical path stays inside the directory the cache path
	 * points into. Otherwise, or on an IOException, only the last name segment is kept:
	 * "a/../../x.png" becomes "<cache><id>_x.png".
	 */
	private static File resolveCacheFile(String cachepath, long id, String name) {
		File candidate = new File(cachepath + id + "_" + name);
		File base = new File(cachepath + id + "_").getAbsoluteFile().getParentFile();
		if (base != null) {
			try {
				String basePath = base.getCanonicalPath();
				// The trailing separator stops a sibling such as "/cache2" from passing as inside
				// "/cache".
				if (!basePath.endsWith(File.separator)) {
					basePath = basePath + File.separator;
				}
				if (candidate.getCanonicalPath().startsWith(basePath)) {
					return candidate;
				}
			} catch (IOException e) {
			}
		}
		return new File(cachepath + id + "_" + new File(name).getName());
	}
	
	/**
	 * Builds "<ad resource URL>?id=<id>&name=<name>".
	 */
	private String buildUrl(){
		StringBuilder build = new StringBuilder();
		String url = ServerUrls.getDownloadAdResUrl();
		build.append(url);
		build.append("?id=");
		build.append(id);
		build.append("&name=");
		build.append(name);
		return build.toString();
	}
	
	public String getLocalPath(){
		// Returns null until a downloaded file exists.
		if(file.exists()){
			return file.getAbsolutePath();
		}
		return null;
	}

	@Override
	public void onTaskFinished(ApiTask mRequest) {
		if (mRequest.result.success) {
			if (listener != null) {
				listener.onResult(this, true);
			}
		}else {
			if (listener != null) {
				listener.onResult(this, false);
			}
		}
		
		this.listener = null;
		this.request = null;
	}
	
	public void download(PictureListener listener){
		// Any existing file is deleted first, so each call fetches the image again.
		if (file.exists()) {
			file.delete();
		}
		
		this.listener = listener;
		ApiClient client = Reader.getInstance().getNetworkHelper();
		String url = buildUrl();
		request = new DownloadTask(url, client, file.getPath(), this);
		request.start();
	}
	
	public void cancel(){
		// Only the listener is detached; a running download still writes the file.
		this.listener = null;
	}

}
