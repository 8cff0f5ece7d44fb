/*
 * A single suggestion row: it inflates the suggestion layout into itself and shows the text set
 * through setText.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

public class SuggestItemView extends LinearLayout {
	private TextView textView;
	
	public SuggestItemView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.search_suggest_item, this, true);
		
		// The text view is looked up once here, so each setText is a plain field call.
		textView = (TextView) findViewById(R.id.suggest_text);
	}
	
	public void setText(String text) {
		textView.setText(text);
	}
}
