package cn.velderio.yueduqi.ui.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import cn.velderio.yueduqi.R;

/**
 * An event page of a banner ad: a WebView that opens every link itself, shows JavaScript alerts
 * and reports page progress in the window's progress bar.
 */
public class ActivityEventWebView extends Activity {

	WebView webView;

	public static void start(Context ctx, String url) {
		Intent intent = new Intent(ctx, ActivityEventWebView.class);
		intent.putExtra("url", url);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_event_web);
		webView = (WebView) findViewById(R.id.eventWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new EventWebViewClient(this));
		webView.setWebChromeClient(new EventChromeClient(this));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
