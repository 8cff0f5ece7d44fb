package cn.velderio.yueduqi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.velderio.yueduqi.model.book.ReviewEntry;

import java.util.ArrayList;

/**
 * Short reviews of a book as labels, three to a row, each with its support count. Tapping a label
 * reports its index to the support listener; the last label, when shown, is the publish button.
 */
public class ViewCommentTextViewList extends LinearLayout implements View.OnClickListener {
	private static final int PER_ROW = 3;
	private IndexChangeListener supportListener;
	private PublishClickListener publishListener;

	public ViewCommentTextViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnSupportClickListener(IndexChangeListener listener) {
		supportListener = listener;
	}

	public void setOnPublishClickListener(PublishClickListener listener) {
		publishListener = listener;
	}

	/**
	 * Rebuilds the labels: "text +count" for each review, then "我也说一句" when withPublish is set.
	 */
	public void setComments(ArrayList<ReviewEntry> comments, boolean withPublish) {
		removeAllViews();
		int total = comments.size() + (withPublish ? 1 : 0);
		LinearLayout row = null;
		for (int i = 0; i < total; i++) {
			if (i % PER_ROW == 0) {
				row = new LinearLayout(getContext());
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			TextLabelView label;
			if (i < comments.size()) {
				ReviewEntry entry = comments.get(i);
				label = new TextLabelView(getContext(), entry.content + " +" + entry.count);
			} else {
				label = new TextLabelView(getContext(), "我也说一句");
			}
			label.setTag(Integer.valueOf(i < comments.size() ? i : -1));
			label.setOnClickListener(this);
			row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	public void onClick(View v) {
		int index = ((Integer) v.getTag()).intValue();
		if (index < 0) {
			if (publishListener != null) {
				publishListener.onPublishClick(v);
			}
		} else if (supportListener != null) {
			supportListener.onIndexChanged(index);
		}
	}
}
