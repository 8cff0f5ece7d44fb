/*
 * On a row tap, reads the NavPoint index stored in the CatalogItemView, moves the book to that
 * chapter, opens ActivityRead for the book in local EPUB mode, and then finishes the catalog.
 */
package cn.velderio.yueduqi.ui.local_read.epub;

import android.view.View;
import android.widget.AdapterView;

import cn.velderio.yueduqi.ui.local_read.shelf.CatalogItemView;
import cn.velderio.yueduqi.ui.read.ActivityRead;
import cn.velderio.yueduqi.ui.read.ReadMode;

class CatalogItemClickListener implements AdapterView.OnItemClickListener {

	CatalogItemClickListener(ActivityEpubCatalog context) {
		super();
		this.catalog = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		int localCatalogItemId = ((CatalogItemView) view)
				.getLocalCatalogItemId();
		// The static mode set by ActivityEpubCatalog.start picks the call: jumpToChapter while
		// reading, and seekChapter otherwise.
		if (catalog.mode == CatalogMode.kInReading) {
			catalog.book.jumpToChapter(localCatalogItemId);
		} else {
			catalog.book.seekChapter(localCatalogItemId);
		}
		ActivityRead.start(catalog, catalog.bookId, ReadMode.kLocalEpubBook);
		catalog.finish();
	}
	
	ActivityEpubCatalog catalog;
}
