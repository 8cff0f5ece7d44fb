/*
 * One row of a recommended book list, showing the cover, name, category, an optional description
 * and a two-colour recommendation count line. bind moves the row's cover listener from any earlier
 * ImageSource to the book's. It shows the current bitmap at once and lets onLoaded replace it when
 * the load succeeds. unbind detaches the listener for good.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.book.ImageListener;
import cn.velderio.yueduqi.model.book.ImageSource;

class RecommendInfoItemView extends LinearLayout implements ImageListener {
	final ActivityRecommendInfo activity;

	private TextView titleView;
	private TextView rankView;
	private TextView categoryView;
	private ImageView coverView;
	private TextView descView;

	/**
	 * The ImageSource this row listens to; it stays null until the first bind, which is why unbind
	 * checks it first.
	 */
	private ImageSource observer;
	
	public RecommendInfoItemView(ActivityRecommendInfo activity, Context context) {
		super(context);
		
		this.activity = activity;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recommend_ensure_book_item, this, true);
		
		titleView = (TextView) findViewById(R.id.item_title_text);
		rankView = (TextView) findViewById(R.id.recommend_book_item_rank);
		categoryView = (TextView) findViewById(R.id.recommend_book_item_category);
		coverView = (ImageView) findViewById(R.id.item_cover);
		descView = (TextView) findViewById(R.id.recommend_book_item_desc);
	}

	public void unbind() {
		if (null != observer) {
			observer.removeListener(this);
		}
	}
	
	void bind(Book book) {
		setTag(book);

		if(observer != null) {
			observer.removeListener(this);
		}
		observer = book.getCover();
		observer.addListener(this);
		coverView.setImageBitmap(observer.getBitmap());
		titleView.setText(book.getName());

		// Builds HTML with the rank in one colour and the fixed suffix in grey, so a single
		// TextView renders both; a rank of 12 becomes a red 12 followed by the grey text.
		Spanned sp = Html.fromHtml(new StringBuffer().append("<font color='#be0000'>" + book.getRecommendRank() + "</font>").append("<font color='#aaaaaa'>人推荐</font>").toString());  
		rankView.setText(sp);

		categoryView.setText(book.getCategory());
		
		// An empty or null description hides the view entirely, so it takes no space.
		if(TextUtils.isEmpty(book.getDescription())) {
			descView.setVisibility(View.GONE);
		} else {
			descView.setVisibility(View.VISIBLE);
			descView.setText(book.getDescription());
		}
	}

	@Override
	public void onLoaded(boolean success) {
		if(success) {
			coverView.setImageBitmap(observer.getBitmap());
		}
		
	}
}
