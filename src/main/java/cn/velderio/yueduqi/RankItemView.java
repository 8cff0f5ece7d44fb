/*
 * The layout is inflated once in the constructor and the name view is kept, so bind only sets text
 * and can run each time the row is reused.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row showing the name of one rank list.
 */
public class RankItemView extends LinearLayout {
	private TextView nameView;

	public RankItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.rank_item, this, true);
		nameView = (TextView) findViewById(R.id.textRankName);
	}

	public void bind(String name) {
		nameView.setText(name);
	}
}
