/*
 * Contract for a book list as screens use it: metadata, books by index, tags, creator info,
 * saving, detail loading and observer registration.
 */
package cn.velderio.yueduqi.model.favorite;

import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.account.UserAvatar;

import java.util.ArrayList;

public interface BookList {
	int getId();

	String getTitle();

	String getIntro();

	int getFavor();

	boolean isOwnList();

	boolean isCollected();

	int getBookCount();

	boolean isChanged();

	void save();

	boolean canDelete();

	void fetchDetails();

	boolean hasBook(int bookId);

	ArrayList getTags();

	void saveTags(ArrayList tags, SaveCallback callback);

	void updateBook(Book book, String content);

	String getCreatorName();

	Book getBook(int index);

	void removeBook(int index);

	void addListener(BookListObserver listener);

	void removeListener(BookListObserver listener);

	UserAvatar getAvatar();

	int getCreatorMid();

	String getUpdatedTimeText();
}
