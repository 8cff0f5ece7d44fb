/*
 * Sets the last-page popup ad's icon once its logo download finishes, decoding the logo file into
 * the view's bitmap2 and showing it in imageView1.
 */
package cn.velderio.yueduqi.ui.ad;

import android.graphics.BitmapFactory;

import cn.velderio.yueduqi.model.ad.PictureDownloader;
import cn.velderio.yueduqi.model.ad.PictureListener;

class LastPageAdIconCallback implements PictureListener {
	
	final LastPageAdView view;

	LastPageAdIconCallback(LastPageAdView view) {
		this.view = view;
    }

	@Override
    public void onResult(PictureDownloader ad, boolean succ) {
		if (succ) {
			// The path comes from the view's current ad, not from the callback argument.
			String localPath = this.view.adData.getLogo().getLocalPath();
			this.view.bitmap2 = BitmapFactory.decodeFile(localPath);
			this.view.imageView1.setImageBitmap(this.view.bitmap2);
		}
    }
}
