/*
 * Shows an EPUB book's table of contents in a list and closes when the back view is tapped. start
 * stores the mode in a static field and passes the book id as an intent extra. onCreate reads that
 * id, asks the local reader for the book, opens it and takes its catalog, and finishes at once if
 * there is no intent or the book fails to open. CatalogAdapter and CatalogItemClickListener read
 * book, catalog, bookId and mode straight from this activity's fields.
 */
package cn.velderio.yueduqi.ui.local_read.epub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;

public class ActivityEpubCatalog extends Activity implements View.OnClickListener {
	public static void start(Activity activity, int bookId, CatalogMode mode) {
		Intent intent;
		// mode is static, so it is shared by every instance; it is set before startActivity so the
		// new activity sees it, and each later start call overwrites it.
		ActivityEpubCatalog.mode = mode;
		
		intent = new Intent(activity, ActivityEpubCatalog.class);
		intent.putExtra(extraId, bookId);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ui_epub_catalog_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_epub_catalog);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// Yields -1 when the extra is absent.
		bookId = intent.getIntExtra(extraId, -1);
		book = (EpubBook) Reader.getAppApi().getLocalReader()
				.getBookFile(bookId);
		// The reader's book for this id is cast to EpubBook, so the id must belong to an EPUB
		// entry.
		if (!book.open()) {
			finish();
			return;
		}
		catalog = (EpubCatalog) book.getCatalog();

		initList();
		initListeners();
	}
	
	private void initList() {
		listView = (ListView) findViewById(R.id.ui_epub_catalog_list);
		adapter = new CatalogAdapter(this);
		listView.setAdapter(adapter);
		// Scrolls the list so the chapter currently being read is visible.
		listView.setSelection(catalog.readingIndex());
	}

	private void initListeners() {
		listView
				.setOnItemClickListener(new CatalogItemClickListener(this));
		findViewById(R.id.ui_epub_catalog_back).setOnClickListener(this);
	}

	private ListView listView = null;
	private CatalogAdapter adapter = null;
	public String title = null;
	
	static CatalogMode mode;
	EpubBook book;
	EpubCatalog catalog;
	int bookId;
	public static String extraId = "_id";
}
