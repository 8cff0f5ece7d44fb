/*
 * Opens a url in an embedded WebView, under the title given by start(). The progress bar is
 * package-visible, and both the WebViewClient and the WebChromeClient receive this activity.
 */
package cn.velderio.yueduqi.ui.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

/**
 * A news page from the app list's news tab: a title bar, a WebView that opens links in place and
 * a progress bar while a page loads.
 */
public class ActivityRecreationWebView extends Activity implements View.OnClickListener {

	ProgressBar progressBar;
	private WebView webView;

	public static void start(Context ctx, String url, String title) {
		Intent intent = new Intent(ctx, ActivityRecreationWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recreation_web);
		((TextView) findViewById(R.id.textTitle)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.bnBack).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.eventWebView);
		// JavaScript is switched on before the clients are set and the url is loaded, so the first
		// page already runs with it.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new RecreationWebViewClient(this));
		webView.setWebChromeClient(new RecreationChromeClient(this));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Only the back button has this listener, so any click closes the page.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
