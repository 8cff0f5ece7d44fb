/*
 * Background scan that walks the file tree from the activity's startDir, counts every entry it
 * sees and picks out txt and epub books of at least 10 KB. Each book is published to the UI
 * thread, which puts epub files in ignoredFiles and txt files in directories and rebuilds the
 * activity's files list so the adapter refreshes during the scan. When the scan ends, the lists
 * are merged a last time, the scan overlay is hidden and scanTask is cleared. Cancellation is
 * polled through the activity's scanTask field, which must point at this task.
 */
package cn.velderio.yueduqi.ui.local_read;

import android.view.View;

import cn.velderio.util.ScanTaskBase;

import java.io.File;
import java.io.FileFilter;

class ScanBooksTask extends ScanTaskBase {
	final ActivityScanningFileList activity;
	
	private long lastUpdateTime;
	private int txtCount;
	private int epubCount;
	private int fileCount;
	private int lastType = 0;
	private String statusText;
	private final FileFilter fileFilter = new BookFileFilter(this);
	/**
	 * Levels below startDir now being scanned, 0 at the root, raised and lowered around each
	 * recursive call.
	 */
	private int depth = 0;

    ScanBooksTask(ActivityScanningFileList activity) {
		this.activity = activity;
	}

	private void scanDirectory(File directory) {
        // The filter returns subdirectories and book-named files; null means the directory could
        // not be listed, so nothing is counted.
        File[] fileList = directory.listFiles(fileFilter);

        if (fileList != null) {
            String[] names = directory.list();
            if (names == null) {
                return;
            }
            // Counts every entry in the directory before filtering, so the status shows all files
            // seen, not only books.
            int addFileCount = names.length;
            fileCount += addFileCount;
            long now = System.currentTimeMillis();

            // Throttle progress updates to at most one every 200 ms
            if (now - lastUpdateTime > 200) {
                publishProgress();
                lastUpdateTime = now;
            }

            for (int i = 0; i < fileList.length; i++) {
                if (activity.scanTask.isCancelled()) {
                    break;
                } else if (fileList[i].isDirectory()) {
                    // Recurse at most 7 levels deep
                    if (depth < 7) {
                        depth++;
                        scanDirectory(fileList[i]);
                        depth--;
                    }
                } else if (!activity.scanTask.isCancelled() && (fileSizeKb(fileList[i])) >= 10) {
                    if (getExtension(fileList[i].getName().toString()).equalsIgnoreCase("txt")) {
                        txtCount++;
                        lastType = 1;
                    } else if (getExtension(fileList[i].getName().toString()).equalsIgnoreCase("epub")) {
                        epubCount++;
                        lastType = 2;
                    }
                    // Any file that passed the filter ends in txt or epub, so one branch above has
                    // just set lastType.
                    publishProgress(fileList[i], lastType);
                }
            }
        }
    }

	private double fileSizeKb(File file) {
        double length = file.length();
        return length / 1024;
    }

    /**
     * Same rule as BookItemView.getExtension.
     */
    public String getExtension(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int i = filename.lastIndexOf('.');

            if ((i > -1) && (i < (filename.length() - 1))) {
                return filename.substring(i + 1);
            }
        }
        return filename;
    }

	@Override
	protected Object doInBackground(Object... params) {
        scanDirectory(ActivityScanningFileList.startDir);

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Shows what was published before the cancel and calls allowScreenOff.
        activity.adapter.notifyDataSetChanged();
        activity.scanTask = null;
        activity.allowScreenOff();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The final order puts epub books before txt books, then empties the staging lists so a
        // later scan starts fresh.
        activity.files.clear();
        activity.files.addAll(activity.ignoredFiles);
        activity.files.addAll(activity.directories);
        activity.directories.clear();
        activity.ignoredFiles.clear();
        activity.adapter.notifyDataSetChanged();
        activity.scanOverlay.setVisibility(View.GONE);
        activity.scanTask = null;
        activity.updateEmptyView();
        System.gc();
        activity.allowScreenOff();
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

        statusText = "已扫描了"+"0"+"个文件";
        activity.scanOverlay.setTitle(statusText);
        statusText = "扫描到"+"0"+"本书";
        activity.scanOverlay.setCountText(statusText);

        lastUpdateTime = System.currentTimeMillis();
	}

	@Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);

        // A publish with no values is the throttled status tick; a book publish carries the file
        // and its type, 1 for txt and 2 for epub.
        if (values.length != 0) {
            File file = (File) values[0];
            int type = ((Integer) values[1]).intValue();

            if (type == 2) {
                activity.ignoredFiles.add(file);
            } else if (type == 1) {
                activity.directories.add(file);
            }
        }
        statusText = "已扫描了"+fileCount+"个文件";
        activity.scanOverlay.setTitle(statusText);
        statusText = "找到:TXT("+txtCount+") EPUB("+epubCount+")";
        activity.scanOverlay.setCountText(statusText);
        activity.files.clear();
        activity.files.addAll(activity.ignoredFiles);
        activity.files.addAll(activity.directories);
        activity.adapter.notifyDataSetChanged();
    }
}
