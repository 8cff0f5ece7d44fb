/*
 * Bridges page events from a WebView to the hosting ActivityEventWebView. Legacy console messages
 * go to the log, and each JavaScript alert becomes a dialog that cannot be cancelled, whose button
 * confirms the pending JsResult through JsConfirmListener. Load progress is multiplied by 100
 * before it is passed to the activity.
 */
package cn.velderio.yueduqi.ui.event;

import android.app.AlertDialog;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class EventChromeClient extends WebChromeClient {

	final ActivityEventWebView activity;
	
	EventChromeClient(ActivityEventWebView webView) {
		activity = webView;
	}
	
	@Override
	public void onConsoleMessage(String message, int lineNumber,
			String sourceID) {
		Log.w("MyApplication", message + " -- From line " + lineNumber + " of " + sourceID);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("报警")
		.setMessage(message).setPositiveButton("ok", new JsConfirmListener(this, result));
		builder.setCancelable(false);
		builder.create();
		builder.show();
		// Returning true tells WebView the alert is handled here, so the page stays blocked until
		// the dialog button confirms the result.
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		Log.e("onProgressChanged", "onProgressChanged = " + newProgress);
		//the activity progress runs up to 10000.
		activity.setProgress(newProgress * 100);
	}
	
	
}
