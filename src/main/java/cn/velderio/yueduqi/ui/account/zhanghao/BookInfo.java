/*
 * Holds one favourited book's id, name, cover image count and chapter progress for a list row.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

class BookInfo {
		public int imageCount;
		public int bookId;
		public String bookName;

		public int readChapter;
		public int totalChapters;
		public String latestChapter; // 书籍的最后章节
		final ActivityPersonalBookList activity;

		BookInfo(ActivityPersonalBookList activity) {
			this.activity = activity;
		}

	}
