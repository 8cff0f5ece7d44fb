/*
 * Finishes loading the last-page popup ad's main picture after its download. On success it decodes
 * the file into bitmap1, shows it in imageView2 and makes the ad view visible.
 */
package cn.velderio.yueduqi.ui.ad;

import android.graphics.BitmapFactory;
import android.view.View;

import cn.velderio.yueduqi.model.ad.PictureDownloader;
import cn.velderio.yueduqi.model.ad.PictureListener;

class LastPageAdImageCallback implements PictureListener {
	
	final LastPageAdView view;

	LastPageAdImageCallback(LastPageAdView view) {
		this.view = view;
    }

	@Override
    public void onResult(PictureDownloader ad, boolean succ) {
		if (succ) {
			String localPath = this.view.adData.getPic().getLocalPath();
			this.view.bitmap1 = BitmapFactory.decodeFile(localPath);
			this.view.imageView2.setImageBitmap(this.view.bitmap1);
			// Showing the view here covers the case where refresh ran before the picture was
			// cached.
			this.view.setVisibility(View.VISIBLE);
		}
    }
}
