/*
 * Adapts the app list held by ActivityAdAppList's loader to rows of view_app_item. Counts and
 * items are read from the loader on every call, so the adapter keeps no copy of its own. A row and
 * its install button both carry the AppItem as a tag for onClick. Logos not yet on disk are
 * downloaded once each while tracked in pending, and each successful download redraws the whole
 * list.
 */
package cn.velderio.yueduqi.ui.ad;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.ad.AppItem;
import cn.velderio.yueduqi.model.ad.PictureDownloader;
import cn.velderio.yueduqi.model.ad.PictureListener;

/**
 * Backs the recommended-app list from the activity's loader. A row opens the app's detail, its
 * button downloads the app; a logo that arrives later redraws the list.
 */
class AdAppListAdapter extends BaseAdapter implements View.OnClickListener, PictureListener {

	final ActivityAdAppList list;
	/**
	 * Logo downloads in flight. A download starts only when add returns true, so rows rebinding
	 * during a scroll do not start the same one twice.
	 */
	private final HashSet<PictureDownloader> pending = new HashSet<PictureDownloader>();

	AdAppListAdapter(ActivityAdAppList list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.loader.getAppCount();
	}

	@Override
	public Object getItem(int position) {
		return this.list.loader.getApp(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Listeners are set only when a row is inflated; recycled rows keep them, and only their
		// tags change below.
		if (view == null) {
			view = LayoutInflater.from(this.list).inflate(R.layout.view_app_item, parent, false);
			view.setOnClickListener(this);
			view.findViewById(R.id.bnInstallApp).setOnClickListener(this);
		}
		AppItem app = this.list.loader.getApp(position);
		view.setTag(app);
		view.findViewById(R.id.bnInstallApp).setTag(app);
		((TextView) view.findViewById(R.id.textAppName)).setText(app.getName());
		((TextView) view.findViewById(R.id.textDesc)).setText(app.getIntro());
		((TextView) view.findViewById(R.id.textStorage)).setText(app.getSize());
		ImageView logo = (ImageView) view.findViewById(R.id.imgLogo);
		String localPath = app.getLogo().getLocalPath();
		if (localPath != null) {
			logo.setImageBitmap(BitmapFactory.decodeFile(localPath));
		} else {
			// Clearing the image keeps a recycled row from showing the previous app's logo while
			// this one downloads.
			logo.setImageDrawable(null);
			if (pending.add(app.getLogo())) {
				app.getLogo().download(this);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		AppItem app = (AppItem) v.getTag();
		if (v.getId() == R.id.bnInstallApp) {
			this.list.loader.download(app);
		} else {
			this.list.loader.showAppInfo(app, this.list);
		}
	}

	@Override
	public void onResult(PictureDownloader pic, boolean success) {
		// Removing the downloader whatever the outcome lets a failed logo be tried again on the
		// next getView.
		pending.remove(pic);
		if (success) {
			// A success redraws every row, and the row for this app then finds the logo's local
			// path.
			notifyDataSetChanged();
		}
	}
}
