/*
 * Builds one favourites row and fills it from a BookInfo. The cover is a source from the shared
 * image cache that this view listens to. Because bind can run again on a recycled row, it first
 * detaches from the previous source; releaseCover does the same when rows are cleared. The two
 * status lines are derived from the chapter counts.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.book.ImageListener;
import cn.velderio.yueduqi.model.book.ImageSource;

// 收藏列表项
public class BookItemView extends LinearLayout implements ImageListener {

		public BookItemView(ActivityPersonalBookList activity, Context context) {
			super(context);
			this.activity = activity;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.bookcase_item,
					this, true);

			nameView = (TextView) findViewById(R.id.bookName);
			readStatusView = (TextView) findViewById(R.id.textBookReadStatus);
			updateStatusView = (TextView) findViewById(R.id.textBookUpdateStatus);
			coverView = (ImageView) findViewById(R.id.imgBookCover);

			// The update flag, add cell and hidden menu from the shared layout are hidden for
			// every row built here.
			findViewById(R.id.flag_book_update)
					.setVisibility(View.GONE);
			findViewById(R.id.jiahaoView).setVisibility(
					View.GONE);
			findViewById(R.id.hideMenuLayout).setVisibility(
					View.GONE);

		}

		public void releaseCover() {
			if (cover != null) {
				cover.removeListener(this);
			}
		}

		public void bind(BookInfo bookInfo) {
			this.bookInfo = bookInfo;
			if (cover != null) {
				cover.removeListener(this);
			}
			// The bitmap the source holds now is shown at once, and onLoaded replaces it once
			// loading succeeds.
			cover = Reader.getInstance().getImageCache().getImageOrPlaceholder(
					this.bookInfo.bookId, this.bookInfo.imageCount);
			cover.addListener(this);
			coverView.setImageBitmap(cover.getBitmap());

			nameView.setText(this.bookInfo.bookName);
			updateStatusView.setText(getUpdateStatus());
			readStatusView.setText(getReadStatus());
		}

		@Override
		public void onLoaded(boolean status) {
			// A failed load leaves the bitmap already shown in place.
			if (status) {
				coverView.setImageBitmap(cover.getBitmap());
			}
		}

		public String getReadStatus() {
			if (getUnreadChapterCount() <= 0) {
				return "无未读章节";
			} else {
				return getUnreadChapterCount() + "章未读";
			}
		}

		public int getUnreadChapterCount() {
			// With 10 total chapters and readChapter 7 this gives 10 - 7 - 1 = 2 unread, and any
			// negative result is clamped to 0.
			int unread = bookInfo.totalChapters - bookInfo.readChapter - 1; // 查看最后一章雷同显示未读
			return unread <= 0 ? 0 : unread;
		}

		public String getUpdateStatus() {
			// A null latest chapter shows the serialising label instead of a chapter name.
			return bookInfo.latestChapter == null ? "连载中" : "更新至："
					+ bookInfo.latestChapter;
		}

		final ActivityPersonalBookList activity;
		private TextView nameView;
		private TextView readStatusView; // 未读章节
		private TextView updateStatusView; // 更新状态
		private ImageView coverView;

		BookInfo bookInfo;
		private ImageSource cover;

	}
