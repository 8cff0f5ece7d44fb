/*
 * Contract for the app-wide model object: a start and stop lifecycle, a daily activity report, and
 * getters that hand out the shared settings stores and book services. Two SearchService getters
 * exist, so general search and book selection can each have their own service.
 */
package cn.velderio.yueduqi.model;

import cn.velderio.yueduqi.model.author.AuthorProvider;
import cn.velderio.yueduqi.model.bookshelf.Bookshelf;
import cn.velderio.yueduqi.model.cache.ControlProvider;
import cn.velderio.yueduqi.model.discover.DiscoverSource;
import cn.velderio.yueduqi.model.favorite.ShelfManager;
import cn.velderio.yueduqi.model.search.SearchService;
import cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf;

public interface AppModel {
	void init();

	void reportActiveDaily();

	void release();

	NightModeSetting getNightModeSettings();

	ReaderView getReaderSettings();

	Bookshelf getBookStore();

	DiscoverSource getDiscoverSource();

	ControlProvider getControlProvider();

	LocalBookshelf getLocalReader();

	AuthorProvider getAuthorProvider();

	ShelfManager getShelfManager();

	SearchService getSearchService();

	SearchService getSelectBookSearchService();
}
