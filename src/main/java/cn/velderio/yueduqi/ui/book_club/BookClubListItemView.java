/*
 * Shows one club entry in a list row and keeps its cover image current. bind fills every field
 * from the entry and subscribes the row to the entry's cover, onLoaded repaints when that cover
 * finishes loading, and releaseCover unsubscribes. A row reused for another entry drops its old
 * cover subscription first, so only the entry it shows now can repaint it.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.book.ImageListener;
import cn.velderio.yueduqi.model.book.ImageSource;
import cn.velderio.yueduqi.model.bookclub.BookClubEntryBase;

/**
 * One club row: cover, "name吧", follower and post counts, the followed mark and the
 * updated/completed label.
 */
public class BookClubListItemView extends LinearLayout implements ImageListener {
	public BookClubEntryBase item;
	private ImageSource cover;
	private ImageView coverView;
	private TextView nameView, followView, postView, statusView;
	private View followedView;

	public BookClubListItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_book_club_list, this, true);
		coverView = (ImageView) findViewById(R.id.imgBookCover);
		nameView = (TextView) findViewById(R.id.bookclubName);
		followView = (TextView) findViewById(R.id.focusNumber);
		postView = (TextView) findViewById(R.id.postNumber);
		statusView = (TextView) findViewById(R.id.grabLabel);
		followedView = findViewById(R.id.layoutFocus);
	}

	public void releaseCover() {
		if (cover != null) {
			cover.removeListener(this);
		}
	}

	/**
	 * Meant to be called again on a recycled row: releaseCover runs before cover is replaced,
	 * otherwise the old ImageSource would keep this row as a listener and could paint a previous
	 * entry's image into it.
	 */
	public void bind(BookClubEntryBase item) {
		this.item = item;
		releaseCover();
		cover = item.getCover();
		cover.addListener(this);
		// Shows whatever bitmap the cover holds at this moment; onLoaded replaces it later if
		// loading succeeds.
		coverView.setImageBitmap(cover.getBitmap());
		nameView.setText(item.getBookName() + "吧");
		followView.setText("关注：" + item.getAttentionCount());
		postView.setText("帖子：" + item.getPostCount());
		followedView.setVisibility(item.isAttention() ? VISIBLE : GONE);
		// The updated label wins when an entry is both updated and completed; with neither flag
		// set, the label is hidden.
		if (item.isUpdated()) {
			statusView.setText("更新");
			statusView.setVisibility(VISIBLE);
		} else if (item.isCompleted()) {
			statusView.setText("完结");
			statusView.setVisibility(VISIBLE);
		} else {
			statusView.setVisibility(GONE);
		}
	}

	@Override
	public void onLoaded(boolean result) {
		// A failed load keeps the bitmap that bind set.
		if (result) {
			coverView.setImageBitmap(cover.getBitmap());
		}
	}
}
