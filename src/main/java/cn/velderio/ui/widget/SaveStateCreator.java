/*
 * Parcelable creator for ImageViewWithCheck.SaveState. The framework's untyped createFromParcel
 * and newArray delegate to typed helpers, which build a state from the parcel or an array of the
 * requested size.
 */
package cn.velderio.ui.widget;

import android.os.Parcel;
import android.os.Parcelable;

class SaveStateCreator implements Parcelable.Creator {
	
	public ImageViewWithCheck.SaveState createState(Parcel parcel) {
		return new ImageViewWithCheck.SaveState(parcel);
	}
	public ImageViewWithCheck.SaveState[] createStateArray(int size) {
		return new ImageViewWithCheck.SaveState[size];
	}
	@Override
	public Object createFromParcel(Parcel parcel) {
		return createState(parcel);
	}
	@Override
	public Object[] newArray(int size) {
		return createStateArray(size);
	}
}
