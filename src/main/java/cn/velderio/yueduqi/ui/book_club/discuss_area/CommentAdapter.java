/*
 * Adapter that feeds a comment list into CommentItemView rows for the post-detail activity, which
 * also serves as each row's listener. getView builds a row only when none is recycled and records
 * it in commentViews. Recycled rows are just rebound to their new comment. releaseViews walks
 * every recorded row and calls unbind, detaching any avatar listeners, for use when the screen
 * goes away.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.post.Comment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CommentAdapter extends BaseAdapter {
	final ActivityClubPostInfoShow activity;
	List comments;
	ArrayList commentViews = new ArrayList<>();

	CommentAdapter(ActivityClubPostInfoShow activity) {
		this.activity = activity;
	}

	public void releaseViews() {
		Iterator iterator = commentViews.iterator();
		while (iterator.hasNext()) {
			CommentItemView view = (CommentItemView) iterator.next();
			view.unbind();
		}
		return;
	}

	public void setComments(List comments) {
		this.comments = comments;
		notifyDataSetChanged();
		return;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setComments is
		// called.
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return comments != null ? comments.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItemView view = null;
		if (convertView == null) {
			view = new CommentItemView(activity);
			view.setViewCommentListener(activity);
			view.setComment((Comment) comments.get(position));
			// Only newly built rows are recorded, so each row appears here once however often it
			// is recycled.
			commentViews.add(view);
		} else {
			view = (CommentItemView) convertView;
			view.setComment((Comment) comments.get(position));
		}
		return view;
	}

}
