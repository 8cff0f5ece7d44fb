/*
 * Opens the book detail screen for a tapped favourites row. The book id and name are read from the
 * row's bound BookInfo rather than looked up by position.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.view.View;
import android.widget.AdapterView;

import cn.velderio.yueduqi.ActivityBookInfo;

// 收藏项点击事件
class BookListItemClickListener implements AdapterView.OnItemClickListener {

		BookListItemClickListener(ActivityPersonalBookList activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView arg0, View view, int pos, long arg3) {
			// Any other view type is ignored.
			if (view instanceof BookItemView) {
				BookInfo bookInfo = ((BookItemView) view).bookInfo;
				ActivityBookInfo.start(activity, bookInfo.bookId,
						bookInfo.bookName);
			}
		}

	final ActivityPersonalBookList activity;
	}
