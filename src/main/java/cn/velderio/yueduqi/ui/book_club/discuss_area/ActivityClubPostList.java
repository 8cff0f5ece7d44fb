/*
 * Keeps two lists of a club's posts, one per tab, both backed by one PostListModel whose new and
 * hot lists the two adapters show. Every load goes through load, which raises the progress hud,
 * and ends in onResult, which dismisses it and redraws both lists, both footers and the empty tip
 * through refreshLists. Tab changes only swap which list is visible, except the first switch to
 * hot. Screens started for a result feed back into the model: a deleted post is removed locally,
 * and a publish reloads the newest posts.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.post.PostSummary;
import cn.velderio.yueduqi.model.post.task.PostListCallback;
import cn.velderio.yueduqi.model.post.task.PostListModel;
import cn.velderio.yueduqi.model.post.task.PostListSort;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

/**
 * A club's posts in two tabs, newest and hot. Each tab loads its first page when first shown and
 * further pages from its footer; publishing reloads the newest posts, and a post deleted on its
 * detail screen leaves both lists.
 */
public class ActivityClubPostList extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, PostListCallback {
	private static String KEY_BOOK_ID = "book id";
	private static String KEY_BOOK_NAME = "book name";
	/**
	 * Request codes that let onActivityResult tell the post detail screen from the publish screen.
	 */
	private static final int kPostRequest = 1;
	private static final int kPublishRequest = 2;

	private int forumId;
	private PostListModel model = new PostListModel();
	private ListView newList, hotList;
	private View newFooter, hotFooter;
	private PostListAdapter newAdapter;
	private PostListSimpleAdapter hotAdapter;
	/**
	 * Set on the first switch to the hot tab so that its first page loads only once; later
	 * switches just redraw.
	 */
	private boolean hotShown = false;

	public static void start(Context context, int bookId, String bookName) {
		Intent intent = new Intent(context, ActivityClubPostList.class);
		intent.putExtra(KEY_BOOK_ID, bookId);
		intent.putExtra(KEY_BOOK_NAME, bookName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_post_list);
		// The book id from the intent serves as the forum id for loading and for publishing; it is
		// 0 when absent.
		forumId = getIntent().getIntExtra(KEY_BOOK_ID, 0);
		NavigationBar navBar = (NavigationBar) findViewById(R.id.nav_bar);
		navBar.setTitle(getIntent().getStringExtra(KEY_BOOK_NAME) + "吧");
		navBar.getLeftBn().setOnClickListener(this);
		navBar.getRightBn().setOnClickListener(this);

		newList = (ListView) findViewById(R.id.bookPostList);
		hotList = (ListView) findViewById(R.id.bookHotPostList);
		newFooter = createFooter(newList);
		hotFooter = createFooter(hotList);
		newAdapter = new PostListAdapter(this);
		hotAdapter = new PostListSimpleAdapter(this);
		newList.setAdapter(newAdapter);
		hotList.setAdapter(hotAdapter);
		// The adapters get the model's lists only here; refreshLists never hands them new lists,
		// so new rows can appear only through these same list objects.
		newAdapter.setPosts(model.getNewPosts());
		hotAdapter.setPosts(model.getHotPosts());
		((RadioGroup) findViewById(R.id.viewPostListTab)).setOnCheckedChangeListener(this);

		// Only the newest tab loads at start; the hot tab waits for onCheckedChanged.
		load(PostListSort.kNewPost, true);
	}

	private View createFooter(ListView list) {
		// Footers start hidden; refreshLists shows each one only while the model reports more
		// posts for its sort. Their clicks come back to onClick.
		View footer = LayoutInflater.from(this).inflate(R.layout.view_load_more, list, false);
		footer.setOnClickListener(this);
		list.addFooterView(footer);
		footer.setVisibility(View.GONE);
		return footer;
	}

	/**
	 * refresh is true for first loads and after publishing, and false for footer clicks.
	 */
	private void load(PostListSort sort, boolean refresh) {
		// A refresh of the hot list starts again from its first offset.
		if (refresh && sort == PostListSort.kHotPost) {
			model.resetOffset();
		}
		ProgressHud.show(this);
		model.loadPosts(forumId, refresh, this, sort);
	}

	private boolean isHotChecked() {
		return ((RadioGroup) findViewById(R.id.viewPostListTab)).getCheckedRadioButtonId() == R.id.ckPostHot;
	}

	@Override
	public void onResult(boolean success, boolean refresh, String errorMessage) {
		// Runs for either sort, and both lists are redrawn because the callback does not say which
		// sort finished.
		ProgressHud.dismiss(this);
		// A failure still falls through to refreshLists, so the footers and the empty tip reflect
		// whatever the model holds.
		if (!success) {
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
		refreshLists();
	}

	private void refreshLists() {
		newAdapter.notifyDataSetChanged();
		hotAdapter.notifyDataSetChanged();
		newFooter.setVisibility(model.hasMoreNewPosts() ? View.VISIBLE : View.GONE);
		hotFooter.setVisibility(model.hasMoreHotPosts() ? View.VISIBLE : View.GONE);
		// The empty tip follows the checked tab only: it shows while that tab's loaded flag is
		// false, for example on the hot tab before its first result arrives.
		findViewById(R.id.textEmptyListTip).setVisibility(
				(isHotChecked() ? model.isHotPostsLoaded() : model.isNewPostsLoaded()) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		boolean hot = checkedId == R.id.ckPostHot;
		newList.setVisibility(hot ? View.GONE : View.VISIBLE);
		hotList.setVisibility(hot ? View.VISIBLE : View.GONE);
		// Coming back to hot later, or any switch to new, just redraws the lists and the tip for
		// the visible tab.
		if (hot && !hotShown) {
			hotShown = true;
			load(PostListSort.kHotPost, true);
		} else {
			refreshLists();
		}
	}

	@Override
	public void onClick(View v) {
		// Rows open the post for a result, so a deletion there can update both lists.
		if (v instanceof ClubPostItemView) {
			PostSummary post = ((ClubPostItemView) v).getPost();
			ActivityClubPostInfoShow.startPost(this, kPostRequest, post.getPid(), post.getCid());
		} else if (v == newFooter) {
			load(PostListSort.kNewPost, false);
		} else if (v == hotFooter) {
			load(PostListSort.kHotPost, false);
		} else if (v.getId() == R.id.bnNavbarRight) {
			ActivityPublishClubPost.start(this, forumId, kPublishRequest);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == kPostRequest && data != null) {
			// A missing post_id gives 0, which is passed to both removals as it is.
			long pid = data.getLongExtra("post_id", 0);
			model.removeNewPost(pid);
			model.removeHotPost(pid);
			refreshLists();
		} else if (requestCode == kPublishRequest) {
			// Only the newest list is reloaded; the hot list keeps its rows.
			load(PostListSort.kNewPost, true);
		}
	}
}
