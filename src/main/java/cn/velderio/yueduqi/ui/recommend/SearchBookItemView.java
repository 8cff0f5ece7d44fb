/*
 * One row of search results, showing the cover, name, author, a status text and an add button. The
 * button is hidden when the book is already in the activity's book list. bind swaps the row's
 * cover listener to the new book's ImageSource, and onLoaded paints the bitmap once it arrives. A
 * click on the add button, the only view wired to this listener here, makes the bound book the
 * selection, finishes the selection and hides the soft keyboard.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.book.ImageListener;
import cn.velderio.yueduqi.model.book.ImageSource;

class SearchBookItemView extends LinearLayout implements View.OnClickListener, ImageListener {
	final ActivitySelectBookFromSearch activity;
	private TextView titleView;
	private TextView authorView;
	private TextView nameView;
	private ImageView coverView;
	private View addButton;
	private ImageSource observer;
	
	public SearchBookItemView(ActivitySelectBookFromSearch activity, Context context) {
		super(context);
		
		this.activity = activity;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.search_book_item, this, true);
		
		titleView = (TextView) findViewById(R.id.item_title_text);
		authorView = (TextView) findViewById(R.id.recommend_book_item_author);
		nameView = (TextView) findViewById(R.id.recommend_book_item_cover_text);
		coverView = (ImageView) findViewById(R.id.item_cover);
		addButton = findViewById(R.id.search_book_add_button);
		addButton.setOnClickListener(this);
	}

	/**
	 * Detaches the row from its current cover, so later loads no longer repaint it.
	 */
	public void unbind() {
		observer.removeListener(this);
	}
	
	public void bind(Book book) {
		setTag(book);
		
		if(observer != null) {
			observer.removeListener(this);
		}
		observer = book.getCover();
		observer.addListener(this);
		// A cover that is already loaded shows at once, and onLoaded fills in the rest later. If
		// the bitmap is null, the row shows no cover until then.
		Bitmap bitmap = observer.getBitmap();
		if(bitmap != null) {
			coverView.setImageBitmap(bitmap);
		} else {
			coverView.setImageDrawable(null);
		}
		
		nameView.setText(book.getStatusText());
		titleView.setText(book.getName());
		authorView.setText(book.getAuthor());
		
		// The button is hidden, not gone, so rows with and without it keep the same width.
		if(activity.bookList.hasBook(book.getId())) {
			addButton.setVisibility(View.INVISIBLE);
		} else {
			addButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaded(boolean success) {
		if(success) {
			coverView.setImageBitmap(observer.getBitmap());
		}
	}

	@Override
	public void onClick(View v) {
		// The tag set in bind holds the row's book, which becomes the activity's selection.
		activity.selectedBook = (Book) this.getTag();
		activity.finishSelection();
		// - 关闭输入法
		InputMethodManager inputManager = 
        	(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the search field's window token, and HIDE_NOT_ALWAYS leaves the keyboard up
        // if it was shown with SHOW_FORCED.
        inputManager.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
