/*
 * Read-only view of a book, as handed out by BookList.getBook: identity, display text, a
 * recommendation rank and a cover image source.
 */
package cn.velderio.yueduqi.model;

import cn.velderio.yueduqi.model.book.ImageSource;

public interface Book {
	int getId();

	String getName();

	String getAuthor();

	String getCategory();

	String getStatusText();

	String getDescription();

	int getRecommendRank();

	ImageSource getCover();
}
