/*
 * Lists the bookshelf books so one can be added to the list being edited, which is read from
 * ActivityRecommendInfo.pendingList at creation. confirmSelection adds selectedBook with an empty
 * reason and closes the screen.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.BookInfo;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.bookshelf.Bookshelf;
import cn.velderio.yueduqi.model.favorite.BookList;

import java.util.ArrayList;

/**
 * Adds a book of the bookshelf to the list being edited (ActivityRecommendInfo.pendingList).
 */
public class ActivitySelectBookFromBookList extends Activity implements View.OnClickListener {
	ArrayList itemViews;
	Bookshelf shelf;
	BookList bookList;
	BookInfo selectedBook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_book_shelf);
		bookList = ActivityRecommendInfo.pendingList;
		shelf = Reader.getAppApi().getBookStore();
		ListView listView = (ListView) findViewById(R.id.shelf_book_list);
		listView.setEmptyView(findViewById(R.id.shelf_empty_tip));
		listView.setAdapter(new BookListAdapter(this));
		findViewById(R.id.bn_back).setOnClickListener(this);
	}

	void confirmSelection() {
		// selectedBook must be set before this call; the book is added with "" as its reason.
		bookList.updateBook(selectedBook, "");
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is bound to this listener, so every click here closes the screen.
		finish();
	}
}
