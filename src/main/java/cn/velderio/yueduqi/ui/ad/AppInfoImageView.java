/*
 * Image view for an app-info screen that shows a picture from its downloader. A cached local file
 * is decoded at once; otherwise a placeholder shows while the download runs with this view as
 * listener.
 */
package cn.velderio.yueduqi.ui.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.adsmogo.adsmogobanner.R;

import cn.velderio.yueduqi.model.ad.PictureDownloader;
import cn.velderio.yueduqi.model.ad.PictureListener;

class AppInfoImageView extends ImageView implements PictureListener {
	
	final ActivityAppInfo info;

	public AppInfoImageView(ActivityAppInfo info, Context context) {
		super(context);
		this.info = info;
	}
	
	private PictureDownloader adItem;
	private Bitmap bitmap;

	final void loadImage(PictureDownloader pic) {
		this.adItem = pic;
		String localPath = this.adItem.getLocalPath();
		if (localPath != null) {
			this.bitmap = BitmapFactory.decodeFile(localPath);
			this.setImageBitmap(this.bitmap);
		} else {
			// Placeholder from the imported library's resources, kept if the download fails.
			this.setImageResource(R.drawable.umeng_common_gradient_green);
			this.adItem.download(this);
		}
	}

	@Override
	public void onResult(PictureDownloader ad, boolean succ) {
		if (succ) {
			// Uses the path of the downloader passed to the callback.
			String localPath = ad.getLocalPath();
			this.bitmap = BitmapFactory.decodeFile(localPath);
			this.setImageBitmap(this.bitmap);
		}
	}
}
