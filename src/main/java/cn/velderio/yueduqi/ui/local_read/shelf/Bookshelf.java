/*
 * Shelf operations: lookup by index, count, deletion or removal by id, and registration of
 * ChangeListeners for change notices.
 */
package cn.velderio.yueduqi.ui.local_read.shelf;

public interface Bookshelf {
	public void deleteBook(int bookId);
	public void removeBook(int bookId);
	public BookInfo getBook(int bookIdx);
	public int getCount();
	public void addChangeListener(ChangeListener listener);
	public void removeChangeListener(ChangeListener listener);
}
