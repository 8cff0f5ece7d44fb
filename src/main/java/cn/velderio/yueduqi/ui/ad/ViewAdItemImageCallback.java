/*
 * Shows a ViewAdItem's icon after its download. On success it decodes the downloaded file into
 * iconBitmap and sets it on iconView; a failed download leaves the icon unchanged.
 */
package cn.velderio.yueduqi.ui.ad;

import android.graphics.BitmapFactory;

import cn.velderio.yueduqi.model.ad.PictureDownloader;
import cn.velderio.yueduqi.model.ad.PictureListener;

class ViewAdItemImageCallback implements PictureListener {
	
	final ViewAdItem item;
	
	ViewAdItemImageCallback(ViewAdItem item) {
		this.item = item;
	}

	@Override
	public void onResult(PictureDownloader ad, boolean succ) {
		if (!succ) return;
		String localPath = ad.getLocalPath();
		this.item.iconBitmap = BitmapFactory.decodeFile(localPath);
		this.item.iconView.setImageBitmap(this.item.iconBitmap);
    }
}
