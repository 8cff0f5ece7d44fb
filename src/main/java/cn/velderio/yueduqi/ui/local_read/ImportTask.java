/*
 * Imports each path in the activity's selectedPaths into the local bookshelf in turn, stopping
 * early once the task is cancelled. Progress text is set before the run and refreshed on the
 * loading overlay whenever importPath returns -3; any other return is stored in lastStatus.
 * Afterwards the shelf is sorted and the spinner stopped. A toast is shown when the last path's
 * result is -1 or -2, and the activity finishes with RESULT_OK.
 */
package cn.velderio.yueduqi.ui.local_read;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

public class ImportTask extends AsyncTask {
	
	final ActivityFileList activity;
	
	/**
	 * the book could not be extracted.
	 */
	private final int resultOk = -1;
	
	/**
	 * the local database failed.
	 */
	private final int resultNotFound = -2;
	
	/**
	 * import success.
	 */
	private final int resultExtracting = -3;
	
	/**
	 * the progress message shown on the loading overlay.
	 */
	private String statusText;
	
	/**
	 * the result of the last import.
	 */
	private int lastResult = 0;
	
	/**
	 * the last result that was not a success.
	 */
	private int lastStatus = -4;

	public ImportTask(ActivityFileList activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Cancellation is read through the activity's importTask field, which startImport sets to
		// this instance before executing it.
		for (int i = 0; i < activity.selectedPaths.size() && !activity.importTask.isCancelled(); i++) {
			lastResult = activity.bookShelf.importPath((String) activity.selectedPaths.get(i));
			if (lastResult == resultExtracting) {
				statusText = "正在导入  " + i + "/" + activity.selectedPaths.size();
				publishProgress();
			} else {
				lastStatus = lastResult;
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		activity.bookShelf.sortBooks();
		activity.loadingOverlay.stopSpinning();
		if (lastResult == resultOk) {
			Toast.makeText(activity, "书籍解压缩异常！", Toast.LENGTH_SHORT).show();
		} else if (lastResult == resultNotFound) {
			Toast.makeText(activity, "本机数据库！", Toast.LENGTH_SHORT).show();
		}
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		statusText = "正在导入  0/" + activity.selectedPaths.size();
		activity.loadingOverlay.setMessage(statusText);
		
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		activity.loadingOverlay.setMessage(statusText);
	}

}
