/*
 * One row of the shelf picker, showing a shelf entry's cover, title, update text, unread text and
 * an update mark. It also offers an add button while the book is not yet in the activity's book
 * list. bind fills the row and moves its cover listener from the old ImageSource to the new one,
 * so a late load for a previous entry cannot repaint a recycled row; onLoaded then paints the
 * cover. Tapping add builds the activity's selectedBook from the bound item and confirms the
 * selection.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.BookInfo;
import cn.velderio.yueduqi.model.book.ImageListener;
import cn.velderio.yueduqi.model.book.ImageSource;
import cn.velderio.yueduqi.model.bookshelf.BookshelfItem;
import cn.velderio.yueduqi.model.bookshelf.ShelfEntry;

public class BookListItemView extends LinearLayout implements View.OnClickListener, ImageListener {
	final ActivitySelectBookFromBookList activity;
	private TextView titleView;
	private TextView authorView;
	private TextView coverTextView;
	private ImageView coverView;
	private View checkedView;
	private View addButton;
	/**
	 * Id of the bound entry, set again on each bind.
	 */
	private int bookId;
	/**
	 * Cover source this row currently listens to; null until the first bind.
	 */
	private ImageSource observer;
	
	public BookListItemView(ActivitySelectBookFromBookList activity, Context context) {
		super(context);
		
		this.activity = activity;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.select_book_item, this, true);
		
		titleView = (TextView) findViewById(R.id.book_list_item_title);
		authorView = (TextView) findViewById(R.id.book_list_item_author);
		coverTextView = (TextView) findViewById(R.id.book_list_item_cover_text);
		coverView = (ImageView) findViewById(R.id.item_cover);
		checkedView = findViewById(R.id.book_list_item_check_mark);
		addButton = findViewById(R.id.book_list_add_button);
		addButton.setOnClickListener(this);
	}
	
	public void bind(ShelfEntry item) {
		// The tag holds the bound entry so onClick can read it back.
		setTag(item);
		bookId = item.getId();
		if(item.hasUpdate()) {
			checkedView.setVisibility(VISIBLE);
		} else {
			checkedView.setVisibility(INVISIBLE);
		}
		if(observer != null) {
			observer.removeListener(this);
		}
		// A null bitmap clears the recycled cover until onLoaded fills it.
		observer = item.getCover();
		observer.addListener(this);
		coverView.setImageBitmap(observer.getBitmap());
		titleView.setText(item.getTitle());
		coverTextView.setText(item.getUpdateText());
		authorView.setText(item.getUnreadText());
		
		// The button is made invisible, not gone, for books already in the list, so the row keeps
		// its layout.
		if(activity.bookList.hasBook(item.getId())) {
			addButton.setVisibility(View.INVISIBLE);
		} else {
			addButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaded(boolean success) {
		// A failed load leaves whatever bitmap bind set.
		if(success) {
			coverView.setImageBitmap(observer.getBitmap());
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only clicks from the add button select the book; the constructor wires no other view to
		// this listener.
		if(v.getId() == R.id.book_list_add_button) {
			BookshelfItem item = (BookshelfItem)getTag();
			// The selection carries the tapped item's id, title and image count.
			activity.selectedBook = new BookInfo(item.getId(), item.getTitle(), item.getImageCount());
			activity.confirmSelection();
		}
	}
}
