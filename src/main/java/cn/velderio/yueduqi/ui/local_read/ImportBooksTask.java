/*
 * Background task that imports each path in the activity's selectedPaths through the bookshelf.
 * When it ends, it sorts the shelf, stops the overlay spinner, shows a toast for an error status
 * and finishes the activity with RESULT_OK. The progress text is built on the worker thread in
 * progressMessage and shown on the UI thread by onProgressUpdate. The loop checks the activity's
 * importTask field for cancellation, so that field must point at this task while it runs.
 */
package cn.velderio.yueduqi.ui.local_read;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

public class ImportBooksTask extends AsyncTask{
	private final int ERROR_UNZIP;
	private final int ERROR_LOCAL_DB;
	private final int IMPORTING;
	private int result = 0;
	private int lastResult = -4;
	private String progressMessage;
	
	final ActivityScanningFileList activity;

    public ImportBooksTask(ActivityScanningFileList activity) {
		this.activity = activity;
		ERROR_UNZIP = -1;
        ERROR_LOCAL_DB = -2;
        IMPORTING = -3;

	}

	@Override
    protected Object doInBackground(Object... params) {
        for (int i = 0; i < activity.selectedPaths.size(); i++) {
            if (activity.importTask.isCancelled()) {
                break;
            }
            result = activity.bookShelf.importPath((String) activity.selectedPaths.get(i));

            // An IMPORTING status (-3) only updates the progress text; any other status goes to
            // lastResult. The count is the zero-based index, so the first update of a three-book
            // import shows 0/3.
            if (result == IMPORTING) {
                progressMessage = "正在导入  " + i + "/" + activity.selectedPaths.size();
                publishProgress();
                continue;
            } else {
                lastResult = result;
            }
        }

        return null;
    } 
    
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        activity.bookShelf.sortBooks();
        activity.importOverlay.stopSpinning();

        // Checks the field result, the status of the last path attempted, not the callback
        // parameter, which doInBackground always returns as null.
        if (this.result == ERROR_UNZIP) {
            Toast.makeText(activity, "书籍解压缩异常！", Toast.LENGTH_SHORT).show();
        } else if (this.result == ERROR_LOCAL_DB) {
            Toast.makeText(activity, "本机数据库！", Toast.LENGTH_SHORT).show();
        }

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
	}

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cleared like ScanBooksTask does, so Back can leave and a new import gets a new task.
        activity.importTask = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressMessage = "正在导入  " + "0" + "/" + activity.selectedPaths.size();
        activity.importOverlay.setMessage(progressMessage);
        
    }
    
    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        activity.importOverlay.setMessage(progressMessage);
    }
}
