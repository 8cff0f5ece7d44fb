/*
 * A list row showing one chapter section: its name, the provider's user name after a fixed "提供者："
 * label, and its intro text. The adapter calls bind() on new and recycled rows, so all shown text
 * and chapterIndex are overwritten on each call.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.bookclub.BookClubBaseSection;

public class ChapterItemView extends LinearLayout {
	final ActivityGrabBookChapterList owner;

	private TextView titleView, providerView, sourceView;
	/**
	 * Holds the bound section's id, not its position in the list.
	 */
	public int chapterIndex;

	public ChapterItemView(ActivityGrabBookChapterList owner, Context context) {
		super(context);
		this.owner = owner;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_grab_book_chapter_list, this, true);

		titleView = (TextView) findViewById(R.id.chapter_title);
		providerView = (TextView) findViewById(R.id.provider);
		sourceView = (TextView) findViewById(R.id.source);
	}

	private void reset() {
	}

	/**
	 * Sets every view from the section, so a recycled row keeps nothing from its earlier item.
	 */
	public void bind(BookClubBaseSection chapter) {
		titleView.setText(chapter.getSectionName());
		providerView.setText("提供者：" + chapter.getUserName());
		sourceView.setText(chapter.getIntro());
		
		this.chapterIndex = chapter.getSectionId();
				
		reset();
	}
}
