/*
 * Chrome client for ActivityRecreationWebView that logs page console output as warnings and
 * mirrors load progress onto the activity's progress bar.
 */
package cn.velderio.yueduqi.ui.ad;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class RecreationChromeClient extends WebChromeClient {

	final ActivityRecreationWebView view;
	
	RecreationChromeClient(ActivityRecreationWebView view) {
		this.view = view;
	}
	
    @SuppressWarnings("deprecation")
	@Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // Logs under the tag "MyApplication" with the page line and source appended.
        Log.w("MyApplication", message + " -- From line " + lineNumber + " of " + sourceID);
    }
    
    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        // The newer overload defers to the base class.
        return super.onConsoleMessage(cm);
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Max is set on every call so the bar's range matches the WebView's 0 to 100 progress
        // scale.
        this.view.progressBar.setMax(100);

		// Below 100 the bar is re-shown whenever it is hidden. At 100 it is pinned full and set
		// INVISIBLE, which keeps its layout space.
		if (newProgress < 100) {
			if (this.view.progressBar.getVisibility() != View.VISIBLE) {
				this.view.progressBar.setVisibility(View.VISIBLE);
			}
			this.view.progressBar.setProgress(newProgress);
		} else {
			this.view.progressBar.setProgress(100);
			this.view.progressBar
					.setVisibility(View.INVISIBLE);
		}
        
        // The base call is made after the bar has been updated.
        super.onProgressChanged(view, newProgress);
    }
    
}
