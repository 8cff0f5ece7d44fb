/*
 * A ranking row with a user's avatar, name, rank and adoption count. bind() copies the entry's
 * values into fields and calls loadCover(). loadCover() shows a cached avatar bitmap at once, or
 * clears the image, registers this view as a listener and starts a download. onAvatarResult()
 * later draws the current avatar's bitmap. Tapping the avatar opens the entry owner's personal
 * home page. Views are recycled, so one view may listen to several avatars in turn, and
 * detachListener() removes the current registration.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.AvatarCallback;
import cn.velderio.yueduqi.model.account.AvatarManager;
import cn.velderio.yueduqi.model.account.UserAvatar;
import cn.velderio.yueduqi.model.bookclub.ChaserEntryBase;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityPersonalHomePage;

public class RankItemView extends LinearLayout implements View.OnClickListener, AvatarCallback {
	final ActivityGrabBookRank rankActivity;
	private TextView titleView, countView, rankView;

	private ImageView coverView;

	private String bookTitle;
	private Bitmap coverBitmap;
	/**
	 * rankId is the value from entry.getAvatar() and is used as the key for
	 * AvatarManager.getAvatar.
	 */
	private int rank, rankId, recommendCount;
	private UserAvatar userAvatar;
	private long ownerId;
	private Context context;

	public RankItemView(ActivityGrabBookRank rankActivity, Context context) {
		super(context);
		this.rankActivity = rankActivity;
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_grade_book_rank, this, true);

		titleView = (TextView) findViewById(R.id.user_name);
		countView = (TextView) findViewById(R.id.count);
		coverView = (ImageView) findViewById(R.id.cover);
		coverView.setOnClickListener(this);

		rankView = (TextView) findViewById(R.id.rank);
	}

	/**
	 * Detaching first keeps a recycled row from getting the previous entry's avatar callback.
	 */
	private void loadCover() {
		detachListener();
		userAvatar = AvatarManager.getAvatar(rankId);
		coverBitmap = userAvatar.getBitmap();
		if (coverBitmap != null) {
			coverView.setImageBitmap(coverBitmap);
		} else {
			// Clears the image while the download runs, so the row does not keep showing the last
			// entry's picture.
			coverView.setImageDrawable(null);
			userAvatar.addListener(this);
			userAvatar.downloadAvatar();
		}

		titleView.setText(bookTitle);
		// For example, recommendCount 3 is shown as "被采纳 3 次".
		countView.setText("被采纳 " + recommendCount + " 次");
	}
	
	/**
	 * Safe to call before any bind, since userAvatar starts null.
	 */
	public void detachListener() {
		if (userAvatar != null) {
			userAvatar.removeListener(this);
		}
	}

	/**
	 * Every field is replaced before loadCover runs, because loadCover reads rankId, bookTitle and
	 * recommendCount. For example, ranking 2 shows "第 2 名".
	 */
	public void bind(ChaserEntryBase entry) {
		rankId = entry.getAvatar();
		recommendCount = entry.getStatNum();
		bookTitle = entry.getUserName();
		rank = entry.getRanking();
		ownerId = entry.getUserId();

		rankView.setText("第 " + rank + " 名");

		loadCover();
	}

	@Override
	public void onAvatarResult(boolean success, String message) {
		if (success) {
			// Reads the bitmap from userAvatar, the avatar most recently bound, not from the one
			// that raised the callback.
			coverView.setImageBitmap(userAvatar.getBitmap());
		} else {
			Toast.makeText(rankActivity, "获取头像失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cover) {
			// Uses the ownerId of the last bound entry.
			ActivityPersonalHomePage.start(context, ownerId);
		}

	}
}
