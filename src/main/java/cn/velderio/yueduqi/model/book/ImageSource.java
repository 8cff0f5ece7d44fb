/*
 * A bitmap that may arrive later, with listeners told when loading ends.
 */
package cn.velderio.yueduqi.model.book;

import android.graphics.Bitmap;

public interface ImageSource {
	public Bitmap getBitmap();

	public void addListener(ImageListener listener);

	public void removeListener(ImageListener listener);
}
