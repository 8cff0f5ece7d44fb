/*
 * Coordinates ad APK downloads. It lazily creates the task map keyed by ad id and a two-slot
 * RequestPool, installs a recent file instead of downloading it again, refuses a second download
 * of the same id, and otherwise registers and starts an AdDownloadTask.
 */
package cn.velderio.yueduqi.model.ad;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.velderio.net.RequestPool;
import cn.velderio.yueduqi.model.Reader;

import java.io.File;
import java.util.HashMap;

public class DownloadManager {

	static HashMap tasks;
	static RequestPool executor;

	public static boolean startDownload(long id, String name, String url, PageSource source, AdPlacement place){
		if (null == tasks) {
			tasks = new HashMap();
		}
		if (null == executor) {
			executor = new RequestPool(2);
		}
		
		String path = getApkPath(id);
		File file = new File(path);
		// an APK downloaded within the last hour is installed instead of being downloaded again
		if (file.exists()){
			long t = file.lastModified();
			// The window is 3,600,000 ms: a file modified at t is installed until t plus one hour
			// and deleted after that.
			if ((t + 1000 * 60 * 60)> System.currentTimeMillis()){
				startInstall(path);
				return false;
			}else {
				file.delete();
			}
		}
		
		// The return value is true only when a new download was started.
		if (tasks.containsKey(id)) {
			Reader.getInstance().showToast("正在下载" + name, Toast.LENGTH_SHORT);
			return false;
		}
		
		AdDownloadTask task = new AdDownloadTask(id, name, url, source, place);
		tasks.put(id, task);
		task.start();
		return true;
		
	}
	
	/**
	 * Launches the package installer for the file and returns the same intent, which
	 * AdDownloadTask reuses for its notification.
	 */
	static Intent startInstall(String path){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		File file=new File(path);
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		Reader.getInstance().getApplicationContext().startActivity(intent);
		return intent;
	}
	
	static String getApkPath(long id){
		String root = Reader.getInstance().getCachePath();
		// No separator is inserted, so id 12 gives the cache path followed directly by "12.apk".
		String path = root + id + ".apk";
		return path;
	}
	
}
