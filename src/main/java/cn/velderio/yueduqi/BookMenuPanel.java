package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.bookshelf.Bookshelf;
import cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf;

/**
 * Menu over the shelf for one book: details and download for an online book, removal for either
 * kind. bind() passes the shelf the book is on; the other one is null.
 */
public class BookMenuPanel extends FrameLayout implements View.OnClickListener {
	private String title;
	private int bookId;
	private Bookshelf onlineBooks;
	private LocalBookshelf localBooks;

	public BookMenuPanel(Context context, View.OnTouchListener listener) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.book_menu_panel, this, true);
		// Touches that no button takes stay on the panel instead of reaching the shelf below.
		setOnTouchListener(listener);
	}

	public void bind(String title, int bookId, Bookshelf online, LocalBookshelf local) {
		this.title = title;
		this.bookId = bookId;
		this.onlineBooks = online;
		this.localBooks = local;
	}

	/**
	 * Finds the views afresh, shows the bound title and the buttons that fit the book's kind.
	 */
	public void getViews() {
		((TextView) findViewById(R.id.textBookName)).setText(title);
		int online = onlineBooks != null ? View.VISIBLE : View.GONE;
		findViewById(R.id.buttoncheck).setVisibility(online);
		findViewById(R.id.buttondown).setVisibility(online);
		findViewById(R.id.buttoncheck).setOnClickListener(this);
		findViewById(R.id.buttondown).setOnClickListener(this);
		findViewById(R.id.buttonremove).setOnClickListener(this);
		findViewById(R.id.hideMenuLayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttoncheck:
			ActivityBookInfo.start(getContext(), bookId, title);
			break;
		case R.id.buttondown:
			Reader.getInstance().getChapterStore().getOrCreateState(bookId).download(true);
			break;
		case R.id.buttonremove:
			if (onlineBooks != null) {
				onlineBooks.removeFromShelf(bookId);
			} else {
				localBooks.removeBook(bookId);
			}
			break;
		}
		setVisibility(View.GONE);
	}
}
