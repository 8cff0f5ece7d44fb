/*
 * A two-line row showing a category's name and description. bind also stores the CategoryInfo as
 * the view's tag, so getTag on the row returns the category it shows.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.model.discover.CategoryInfo;

public class PairItemView extends LinearLayout {
	private TextView nameView;
	private TextView descriptionView;
	
	public PairItemView(Context context) {
		super(context);
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.pair_item, this, true);
		
		nameView = (TextView)findViewById(R.id.pair_item_name);
		descriptionView = (TextView)findViewById(R.id.pair_item_description);
	}
	
	public void bind(CategoryInfo info) {
		setTag(info);
		
		nameView.setText(info.getName());
		descriptionView.setText(info.getDescription());
	}
}
