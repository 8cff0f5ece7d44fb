/*
 * A row showing a recommended book list's title, intro and favor count. bind stores the list as
 * the view's tag, so getTag returns it.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.model.favorite.BookList;

class TagRecommendItemView extends LinearLayout {

	final ActivityTagRecommendList activity;
	
	private TextView titleView;

	private TextView introView;

	private TextView favorView;
	
	public TagRecommendItemView(ActivityTagRecommendList activity, Context context) {
		super(context);
		this.activity = activity;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.book_list_item, this, true);

		titleView = (TextView) findViewById(R.id.recommend_list_item_title);
		introView = (TextView) findViewById(R.id.recommend_list_item_intro);
		favorView = (TextView) findViewById(R.id.recommend_list_item_favor);
	}

	void bind(BookList source) {
		setTag(source);
		titleView.setText(source.getTitle());
		introView.setText(source.getIntro());
		// The count is turned into text, because setText with a raw int would be read as a string
		// resource id.
		favorView.setText(Integer.valueOf(source.getFavor()).toString());
	}
}
