package cn.velderio.yueduqi;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.ui.local_read.shelf.BookInfo;

import java.io.File;

/**
 * Row of a local shelf book: its saved cover, name and file type with size. The tag is the bound
 * BookInfo.
 */
public class LocalBookItemView extends LinearLayout {
	private ImageView coverView;
	private TextView nameView;
	private TextView summaryView;

	public LocalBookItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_book_shelf_local, this, true);
		coverView = (ImageView) findViewById(R.id.book_item_cover);
		nameView = (TextView) findViewById(R.id.bookName);
		summaryView = (TextView) findViewById(R.id.textBookReadStatus);
	}

	public void bind(BookInfo book) {
		setTag(book);
		// A book without a saved cover (or whose cover file is gone) shows the grey placeholder.
		String cover = book.getCoverPath();
		if (cover != null && cover.length() > 0 && new File(cover).exists()) {
			coverView.setImageBitmap(BitmapFactory.decodeFile(cover));
		} else {
			coverView.setImageResource(R.drawable.ic_action_search_grey);
		}
		nameView.setText(book.getName());
		summaryView.setText(book.getFileType() + "  " + book.getFileSize());
	}
}
