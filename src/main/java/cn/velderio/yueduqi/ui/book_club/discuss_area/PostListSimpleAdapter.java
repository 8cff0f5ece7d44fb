/*
 * Binds a list of PostSummary objects to ClubPostItemView rows exactly as PostListAdapter does. A
 * null list gives zero rows, and clicks on every row go to the activity.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.post.PostSummary;

import java.util.List;

class PostListSimpleAdapter extends BaseAdapter {
	final ActivityClubPostList activity;
	List posts;

	PostListSimpleAdapter(ActivityClubPostList activity) {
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
		// Returns null for every position; item data lives in each row's post field.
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
			// New rows get the activity as owner, Context and click listener; the click listener
			// is set only here.
			view = new ClubPostItemView(activity, activity);
			view.setOnClickListener(activity);
			view.setPost((PostSummary) posts.get(position));
		} else {
			// A recycled row keeps its click listener and only gets the new post.
			view = (ClubPostItemView) convertView;
			view.setPost((PostSummary) posts.get(position));
		}
		return view;
	}
}
