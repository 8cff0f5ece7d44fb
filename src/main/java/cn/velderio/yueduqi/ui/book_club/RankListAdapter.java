/*
 * Adapts the rank activity's ranks list to RankItemView rows. Each view returned is also added to
 * the activity's pendingRanks, so refreshItems() can remove the avatar listeners of every row
 * handed out.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.bookclub.ChaserEntryBase;

import java.util.ArrayList;

class RankListAdapter extends BaseAdapter {
	final ActivityGrabBookRank rankActivity;
	public RankListAdapter(ActivityGrabBookRank rankActivity) {
		this.rankActivity = rankActivity;
		
		// Creating the adapter replaces any existing pendingRanks list on the activity.
		rankActivity.pendingRanks = new ArrayList<RankItemView>();
	}
	
	/**
	 * Only detaches listeners. The views stay in pendingRanks.
	 */
	public void refreshItems() {
		for (RankItemView view : rankActivity.pendingRanks) {
			view.detachListener();
		}
	}
	
	@Override
	public int getCount() {
		return rankActivity.ranks.size();
	}

	@Override
	public Object getItem(int position) {
		return rankActivity.ranks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankItemView view;
		
		if (null == convertView) {
			view = new RankItemView(rankActivity, rankActivity);
		} else {
			view = (RankItemView) convertView;
		}
		view.bind((ChaserEntryBase) rankActivity.ranks.get(position));
		
		// A recycled view is appended again each time it is bound, so the list can hold the same
		// view more than once.
		rankActivity.pendingRanks.add(view);
		
		return view;
	}

}
