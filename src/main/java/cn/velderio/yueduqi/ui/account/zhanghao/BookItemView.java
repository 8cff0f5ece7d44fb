package cn.velderio.yueduqi.ui.account.zhanghao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.book.ImageListener;
import cn.velderio.yueduqi.model.book.ImageSource;

// 收藏列表项
public class BookItemView extends LinearLayout implements ImageListener {

		/**
		 * Inflates the bookcase row and hides its remove button, new icon and separator, leaving
		 * name, status and cover.
		 */
		public BookItemView(ActivityPersonalBookList activity, Context context) {
			super(context);
			this.activity = activity;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(2130903204 /* R.layout.bookcase_item */,
					this, true);

			nameView = (TextView) findViewById(2131362536 /* R.id.bc_item_name */);
			readStatusView = (TextView) findViewById(2131362537 /* R.id.bc_item_read_status */);
			updateStatusView = (TextView) findViewById(2131362538 /* R.id.bc_item_update_status */);
			coverView = (ImageView) findViewById(2131361878 /* R.id.bc_item_cover */);

			findViewById(2131362535 /* R.id.bc_button_remove */)
					.setVisibility(View.GONE);
			findViewById(2131362539 /* R.id.bc_new_icon */).setVisibility(
					View.GONE);
			findViewById(2131362541 /* R.id.update_sperator */).setVisibility(
					View.GONE);

		}

		/**
		 * Call when the row is discarded, so the cover stops notifying this view.
		 */
		public void releaseCover() {
			if (cover != null) {
				cover.removeListener(this);
			}
		}

		/**
		 * Detaches from the previous cover first, so a recycled row gets no load callback for
		 * another book. Shows the current bitmap now; onLoaded replaces it once loading succeeds.
		 */
		public void bind(BookInfo bookInfo) {
			this.bookInfo = bookInfo;
			if (cover != null) {
				cover.removeListener(this);
			}
			cover = Reader.getInstance().getSearchHelper().getImageOrPlaceholder(
					this.bookInfo.pageCount, this.bookInfo.bookId);
			cover.addListener(this);
			coverView.setImageBitmap(cover.getBitmap());

			nameView.setText(this.bookInfo.bookName);
			updateStatusView.setText(getUpdateStatus());
			readStatusView.setText(getReadStatus());
		}

		@Override
		public void onLoaded(boolean status) {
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
			// The last chapter never counts as unread: 10 total with 7 read gives 2. Results below
			// 1 become 0.
			int unread = bookInfo.totalChapters - bookInfo.readChapter - 1; // 查看最后一章雷同显示未读
			return unread <= 0 ? 0 : unread;
		}

		public String getUpdateStatus() {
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
