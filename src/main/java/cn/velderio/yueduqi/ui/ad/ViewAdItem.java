package cn.velderio.yueduqi.ui.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.ad.AppItem;
import cn.velderio.yueduqi.model.ad.AppListAd;

/**
 * One recommended app as a row: logo, name, intro and an install button. A tap on the row records
 * the click and opens the app's detail page; the install button downloads it.
 */
public class ViewAdItem extends LinearLayout implements View.OnClickListener {
	ImageView iconView;
	Bitmap iconBitmap;
	AppItem adData;
	AppListAd listener;
	private TextView nameView;
	private TextView introView;
	private View actionView;

	public ViewAdItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, 8, 0, 8);
		LayoutInflater.from(context).inflate(R.layout.view_ad_item, this, true);
		iconView = (ImageView) findViewById(R.id.ad_item_icon);
		nameView = (TextView) findViewById(R.id.ad_item_name);
		introView = (TextView) findViewById(R.id.ad_item_intro);
		actionView = findViewById(R.id.ad_item_action);
		actionView.setOnClickListener(this);
		setOnClickListener(new ViewAdItemClickListener(this));
	}

	/**
	 * The logo is decoded from the cache when it is there; otherwise it is downloaded and
	 * ViewAdItemImageCallback shows it.
	 */
	public void bind(AppItem app, AppListAd loader) {
		adData = app;
		listener = loader;
		nameView.setText(app.getName());
		introView.setText(app.getIntro());
		String localPath = app.getLogo().getLocalPath();
		if (localPath != null) {
			iconBitmap = BitmapFactory.decodeFile(localPath);
			iconView.setImageBitmap(iconBitmap);
		} else {
			app.getLogo().download(new ViewAdItemImageCallback(this));
		}
	}

	/** Hides the install button, so a tap anywhere opens the detail page. */
	public void hideAction() {
		actionView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		listener.download(adData);
	}
}
