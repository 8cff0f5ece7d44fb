/*
 * A footer that promotes one app under the joke and news lists. Its owner fills in the message,
 * the icon and the app's id, name and url through the setters, then calls show(); until then the
 * inner view stays gone. A tap downloads that app, tagged with the joke-and-news source and the
 * entertainment-tab placement.
 */
package cn.velderio.yueduqi.ui.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.ad.AdPlacement;
import cn.velderio.yueduqi.model.ad.DownloadManager;
import cn.velderio.yueduqi.model.ad.PageSource;

/**
 * Footer of the joke and news lists promoting the app behind them. Hidden until show(); a tap
 * downloads that app.
 */
public class ViewJokeAndNewsFootView extends LinearLayout implements View.OnClickListener {

	private View footView;
	private ImageView iconView;
	private TextView messageView;
	private long appId;
	private String appName;
	private String appUrl;

	public ViewJokeAndNewsFootView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_joke_news_foot, this, true);
		footView = findViewById(R.id.footView);
		iconView = (ImageView) findViewById(R.id.appIcon);
		messageView = (TextView) findViewById(R.id.message);
		// The inner footView, not this layout, is the part hidden and clickable, and show() makes
		// only it visible.
		footView.setVisibility(View.GONE);
		footView.setOnClickListener(this);
	}

	public void show() {
		footView.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setAppIcon(Bitmap icon) {
		iconView.setImageBitmap(icon);
	}

	public void setAppId(long id) {
		appId = id;
	}

	public void setAppName(String name) {
		appName = name;
	}

	public void setAppUrl(String url) {
		appUrl = url;
	}

	@Override
	public void onClick(View v) {
		// Uses whatever id, name and url were last set; a tap before the setters run sends 0 and
		// two nulls.
		DownloadManager.startDownload(appId, appName, appUrl, PageSource.kJokeAndNews, AdPlacement.kTabYule);
	}
}
