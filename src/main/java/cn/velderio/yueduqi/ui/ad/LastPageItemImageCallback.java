/*
 * Shows a last-page app row's logo once its download finishes, decoding the downloaded file into
 * the row's bitmap and setting it on the row's image view; a failed download leaves the image as
 * it was.
 */
package cn.velderio.yueduqi.ui.ad;

import android.graphics.BitmapFactory;

import cn.velderio.yueduqi.model.ad.PictureDownloader;
import cn.velderio.yueduqi.model.ad.PictureListener;

class LastPageItemImageCallback implements PictureListener {
	
	final LastPageItemView item;

	LastPageItemImageCallback(LastPageItemView item) {
		this.item = item;
	}

	@Override
    public void onResult(PictureDownloader ad, boolean succ) {
		if (!succ) return;
        String localPath = ad.getLocalPath();
		this.item.bitmap = BitmapFactory.decodeFile(localPath);
		this.item.imageView.setImageBitmap(this.item.bitmap);
    }
}
