/*
 * One recommendation row: it inflates its layout into itself, and each bind copies a collection's
 * title, intro and favourite count into three text views.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.favorite.BookCollection;

class RecommendItemView extends LinearLayout {

public RecommendItemView(ActivityPesonalRecommend recommend, Context context) {
		super(context);
		this.recommend =recommend;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		inflater.inflate(R.layout.recommend_item, this, true);
		titleView = (TextView) findViewById(R.id.textRecommendTitle);
		authorView = (TextView) findViewById(R.id.textRecommendOverview);
		countView = (TextView) findViewById(R.id.textColletCount);
	}

	void bind(BookCollection collection) {
		titleView.setText(collection.getTitle());
		// The view named authorView receives the intro text.
		authorView.setText(collection.getIntro());
		countView.setText(new Integer(collection.getFavor()).toString());
	}

	private TextView authorView;
	private TextView countView;
	final ActivityPesonalRecommend recommend;
	private TextView titleView;
}
