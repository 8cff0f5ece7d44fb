/*
 * Adapter that shows PostSummary items as ClubPostItemView rows for the post list activity, which
 * also receives every row's clicks. A new row is built only when none is recycled. Recycled rows
 * are simply rebound with setPost, and a null list yields zero rows.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.post.PostSummary;

import java.util.List;

class PostListAdapter extends BaseAdapter {
	final ActivityClubPostList activity;
	List posts;

	PostListAdapter(ActivityClubPostList activity) {
		this.activity = activity;
	}

	public void setPosts(List posts) {
		this.posts = posts;
		notifyDataSetChanged();
		return;
	}

	@Override
	public int getCount() {
		return posts != null ? posts.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		// Returns null for every index; each row keeps its own post, readable through getPost.
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClubPostItemView view = null;
		if (convertView == null) {
			// The activity is both the row's owner and its Context.
			view = new ClubPostItemView(activity, activity);
			view.setOnClickListener(activity);
			view.setPost((PostSummary) posts.get(position));
		} else {
			view = (ClubPostItemView) convertView;
			view.setPost((PostSummary) posts.get(position));
		}
		return view;
	}
}
