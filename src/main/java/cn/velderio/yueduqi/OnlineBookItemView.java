/*
 * A row listens to the cover ImageSource of the book it shows. bind detaches the row from the
 * previous source, attaches it to the new one and shows that source's current bitmap. onLoaded
 * swaps in the bitmap once a load succeeds. recycle must run before a row is dropped, so that the
 * source stops calling back into it.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.model.book.ImageListener;
import cn.velderio.yueduqi.model.book.ImageSource;
import cn.velderio.yueduqi.model.bookshelf.ShelfEntry;

/**
 * Row of an online shelf book: cover, name, read status, update status and the new-chapter flag.
 * The tag is the bound ShelfEntry.
 */
public class OnlineBookItemView extends LinearLayout implements ImageListener {
	private ImageView coverView;
	private View updateFlag;
	private TextView nameView;
	private TextView readStatusView;
	private TextView updateStatusView;
	private ImageSource imageSource;

	public OnlineBookItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_book_shelf_online, this, true);
		coverView = (ImageView) findViewById(R.id.book_item_cover);
		updateFlag = findViewById(R.id.flag_book_update);
		nameView = (TextView) findViewById(R.id.bookName);
		readStatusView = (TextView) findViewById(R.id.textBookReadStatus);
		updateStatusView = (TextView) findViewById(R.id.textBookUpdateStatus);
	}

	public void bind(ShelfEntry book) {
		setTag(book);
		// Detaching first keeps the previous book's cover source from holding this row and calling
		// it back.
		recycle();
		imageSource = book.getCover();
		imageSource.addListener(this);
		coverView.setImageBitmap(imageSource.getBitmap());
		nameView.setText(book.getTitle());
		readStatusView.setText(book.getUnreadText());
		updateStatusView.setText(book.getUpdateText());
		updateFlag.setVisibility(book.hasUpdate() ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Stops cover updates before the row is dropped.
	 */
	public void recycle() {
		if (imageSource != null) {
			imageSource.removeListener(this);
		}
	}

	@Override
	public void onLoaded(boolean ok) {
		// A failed load leaves the bitmap that bind set in place.
		if (ok) {
			coverView.setImageBitmap(imageSource.getBitmap());
		}
	}
}
