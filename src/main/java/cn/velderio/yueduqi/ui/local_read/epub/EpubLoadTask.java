/*
 * Runs the EpubBook handler setup, catalog parse and first chapter load on a background thread. It
 * sets the book's loaded flag and reports the Boolean result to the listener on the UI thread.
 */
package cn.velderio.yueduqi.ui.local_read.epub;

import android.os.AsyncTask;

import cn.velderio.yueduqi.model.cache.ToggleListener;

class EpubLoadTask extends AsyncTask<Object, Object, Object> {

	final EpubBook owner;
	private ToggleListener listener;
		
	public EpubLoadTask(EpubBook owner, ToggleListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		boolean ret = false;
		// Short-circuit: open runs only after the handler exists, and loadCurrent runs only if the
		// catalog parsed.
		if(owner.createHandler() && owner.open()){
			owner.loadCurrent();
			ret = true;
			owner.loaded = true;
		}else
			owner.loaded = false;
		return ret;
	}

	@Override
	protected void onPostExecute(Object result) {
		listener.onLoaded((Boolean)result);
	}
}
