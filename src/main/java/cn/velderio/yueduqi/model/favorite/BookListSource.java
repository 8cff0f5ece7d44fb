/*
 * Read access by index to a sequence of book lists.
 */
package cn.velderio.yueduqi.model.favorite;

public interface BookListSource {
	int size();

	BookList getBook(int index);
}
