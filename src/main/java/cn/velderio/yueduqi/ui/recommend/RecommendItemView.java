/*
 * One row of the recommendation book lists, showing a list's title, intro and favourite count. The
 * bound BookList is kept as the view's tag.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.favorite.BookList;

class RecommendItemView extends LinearLayout {

	final ActivityRecommend activity;
	private TextView titleView;
	private TextView introView;
	private TextView favorView;
	
	public RecommendItemView(ActivityRecommend activity, Context context) {
		super(context);
		
		this.activity = activity;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recommend_book_list_item, this, true);
		
		titleView = (TextView) findViewById(R.id.recommend_item_title);
		introView = (TextView) findViewById(R.id.recommend_item_intro);
		favorView = (TextView) findViewById(R.id.recommend_item_favor);
	}
	
	void bind(BookList item) {
		setTag(item);
		titleView.setText(item.getTitle());
		introView.setText(item.getIntro());
		// The int count is boxed and then turned into text, so 42 shows as "42"; passing a raw int
		// to setText would make TextView treat it as a resource id.
		favorView.setText(Integer.valueOf(item.getFavor()).toString());
	}

}
