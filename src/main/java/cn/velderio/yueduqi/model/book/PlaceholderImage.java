/*
 * A fixed image decoded once from an app drawable resource; its getBitmap override never
 * downloads, and its page id is 0.
 */
package cn.velderio.yueduqi.model.book;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;

public class PlaceholderImage extends PageImage {
	public PlaceholderImage() {
		super(0);
	}

	@Override
	public Bitmap getBitmap() {
		if (bitmap == null) {
			int id = R.drawable.ic_action_search_grey;
			bitmap = BitmapFactory.decodeResource(Reader.getInstance().getResources(), id);
		}
		return bitmap;
	}
}
