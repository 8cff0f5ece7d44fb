/*
 * Holds a book club's intro data for one book. load() starts a BookClubIntroLoader, which fills
 * the package-visible fields from the server reply and then reports to the listener.
 */
package cn.velderio.yueduqi.ui.book_club;

public class BookClubIntro {
	String title;
	String text;
	String tiebaPrefix;
	String tiebaTitle;
	/**
	 * Stays -1 when the reply has no tieba object or no load has finished; otherwise it holds the
	 * reply's "show" value.
	 */
	int showStatus = -1;
	
	int bookId;
	
	BookClubIntroListener listener;
	
	public BookClubIntro(int bookId) {
		this.bookId = bookId;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * Must be set before load(), because the loader calls the listener without a null check.
	 */
	public void setListener(BookClubIntroListener listener) {
		this.listener = listener;
	}

	public String getTiebaTitle() {
		return tiebaTitle;
	}
	
	public String getText() {
		return text;
	}

	public String getTiebaPrefix() {
		return tiebaPrefix;
	}

	public int getShowStatus() {
		return showStatus;
	}
	
	/**
	 * Each call builds a new loader and request, so overlapping calls each write into these fields
	 * and each call the listener.
	 */
	public void load() {
		new BookClubIntroLoader(this).send();
	}
}
