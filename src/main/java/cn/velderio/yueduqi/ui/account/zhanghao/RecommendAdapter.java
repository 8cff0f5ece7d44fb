/*
 * Shows the recommend activity's collections list, reusing an offered RecommendItemView when there
 * is one and rebinding it to the BookCollection at that position.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.favorite.BookCollection;

class RecommendAdapter extends BaseAdapter {

		RecommendAdapter(ActivityPesonalRecommend recommend) {
			this.recommend = recommend;
		}

		@Override
		public int getCount() {
			return recommend.collections.size();
		}

		@Override
		public Object getItem(int position) {
			return recommend.collections.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers must go by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendItemView itemView = null;
			if (convertView == null) {
				itemView = new RecommendItemView(recommend, recommend);
			} else {
				itemView = (RecommendItemView) convertView;
			}

			// The cast assumes every entry of collections is a BookCollection.
			itemView.bind((BookCollection) recommend.collections.get(position));
			return itemView;
		}
		final ActivityPesonalRecommend recommend;
	}
