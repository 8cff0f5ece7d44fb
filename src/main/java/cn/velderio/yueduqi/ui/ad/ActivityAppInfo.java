/*
 * Shows one ad app's detail and lets the user download it. onCreate reads the ad id, placement and
 * source from the extras that start() writes and may start a download at once. load() then builds
 * an AppDetail and loads it with this activity as DetailListener, and onResult(boolean, String)
 * fills the views. The logo is either decoded from its local path or downloaded with this as
 * PictureListener, which lands in the other onResult. The detail and its logo downloader are
 * shared by loading, the install button and onDestroy, which cancels both.
 */
package cn.velderio.yueduqi.ui.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.UpdateManager;
import cn.velderio.yueduqi.model.ad.AdPlacement;
import cn.velderio.yueduqi.model.ad.AppDetail;
import cn.velderio.yueduqi.model.ad.DetailListener;
import cn.velderio.yueduqi.model.ad.DownloadManager;
import cn.velderio.yueduqi.model.ad.PageSource;
import cn.velderio.yueduqi.model.ad.PictureDownloader;
import cn.velderio.yueduqi.model.ad.PictureListener;

/**
 * An ad app's detail: name, size, logo, screenshots and intro from get_ad_app_info.php, with an
 * install button. The notification of a failed download opens it with "need_download" to retry;
 * a failed app update ("up_qr") is retried at once.
 */
public class ActivityAppInfo extends Activity implements View.OnClickListener, DetailListener, PictureListener {

	/**
	 * Ad id, source and placement from the intent; every download this screen starts passes them
	 * on.
	 */
	private long adId;
	private PageSource place;
	private AdPlacement type;
	private AppDetail detail;

	private ImageView iconView;
	private TextView nameView;
	private TextView sizeView;
	private TextView descView;
	private ViewGroup shotsView;
	private View failView;

	/**
	 * The extra keys must match those onCreate reads; both enums travel as their int values and
	 * are turned back by fromValue.
	 */
	public static void start(Context ctx, long adId, PageSource place, AdPlacement type) {
		Intent intent = new Intent(ctx, ActivityAppInfo.class);
		intent.putExtra("ad id", adId);
		intent.putExtra("ad type", type.getValue());
		intent.putExtra("ad place", place.getValue());
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// An update extra short-circuits the screen: the update starts and the activity finishes
		// before any layout is set, so none of the view fields or detail are assigned on that
		// path.
		String update = intent.getStringExtra("up_qr");
		if (update != null) {
			UpdateManager.startUpdate(update);
			finish();
			return;
		}
		setContentView(R.layout.activity_app_info);
		// A missing id reads as 0, and missing placement or source values are passed to fromValue
		// as 0.
		adId = intent.getLongExtra("ad id", 0);
		type = AdPlacement.fromValue(intent.getIntExtra("ad type", 0));
		place = PageSource.fromValue(intent.getIntExtra("ad place", 0));

		iconView = (ImageView) findViewById(R.id.imgAppIcon);
		nameView = (TextView) findViewById(R.id.textAppName);
		sizeView = (TextView) findViewById(R.id.textAppSize);
		descView = (TextView) findViewById(R.id.textDesc);
		shotsView = (ViewGroup) findViewById(R.id.vgAppShots);
		failView = findViewById(R.id.viewLoadFail);
		findViewById(R.id.bnBack).setOnClickListener(this);
		findViewById(R.id.bnInstallApp).setOnClickListener(this);
		findViewById(R.id.bnReTry).setOnClickListener(this);

		// This download uses the name and url carried in the intent, not the detail, which has not
		// loaded yet; it starts alongside the detail load.
		if (intent.getBooleanExtra("need_download", false)) {
			DownloadManager.startDownload(adId, intent.getStringExtra("download_ad_name"),
					intent.getStringExtra("download_ad_url"), place, type);
		}
		load();
	}

	/**
	 * Used for the first load and by the retry button. It hides the failure view and replaces
	 * detail with a fresh AppDetail, so a later install or onDestroy acts on the newest one.
	 */
	private void load() {
		failView.setVisibility(View.GONE);
		detail = AppDetail.create(adId);
		detail.load(this);
	}

	@Override
	public void onResult(boolean success, String message) {
		// On failure the retry view shows and the message appears as a toast; the text views keep
		// whatever they held before.
		if (!success) {
			failView.setVisibility(View.VISIBLE);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return;
		}
		nameView.setText(detail.getName());
		sizeView.setText(detail.getSize());
		descView.setText(detail.getIntro());
		// A logo already on disk is decoded at once; otherwise its download reports to
		// onResult(PictureDownloader, boolean).
		String logoPath = detail.getLogo().getLocalPath();
		if (logoPath != null) {
			iconView.setImageBitmap(BitmapFactory.decodeFile(logoPath));
		} else {
			detail.getLogo().download(this);
		}
		// Old screenshot views are removed first, so a retry after a success does not stack
		// duplicates. Each picture gets its own AppInfoImageView, wrapping its width and matching
		// the row height.
		shotsView.removeAllViews();
		for (int i = 0; i < detail.getPictureCount(); i++) {
			AppInfoImageView shot = new AppInfoImageView(this, this);
			shot.setPadding(4, 0, 4, 0);
			shotsView.addView(shot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			shot.loadImage(detail.getPicture(i));
		}
	}

	@Override
	public void onResult(PictureDownloader logo, boolean success) {
		// A failed logo download leaves the icon as it was.
		if (success) {
			iconView.setImageBitmap(BitmapFactory.decodeFile(logo.getLocalPath()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnBack:
			finish();
			break;
		case R.id.bnReTry:
			load();
			break;
		case R.id.bnInstallApp:
			// The install button does nothing until the detail has an apk url.
			if (detail.getApkUrl() != null) {
				DownloadManager.startDownload(adId, detail.getName(), detail.getApkUrl(), place, type);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// detail is still null when the activity finished on the update path. Otherwise the detail
		// request and its logo download are cancelled along with the activity.
		if (detail != null) {
			detail.cancel();
			if (detail.getLogo() != null) {
				detail.getLogo().cancel();
			}
		}
	}
}
