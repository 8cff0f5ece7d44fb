/*
 * Turns the panel's controls into seeks on a ScrollListener: a drag is reported only when the
 * finger lifts, the minus and plus buttons step by 100 of 10000 and clamp, and the chapter buttons
 * move the catalog's reading index and seek to 0. The chapter buttons need setIBook first, while
 * the step buttons work without a book. The step buttons only report a position; the bar moves
 * when setProgress is called.
 */
package cn.velderio.yueduqi.ui.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.cache.CatalogSource;
import cn.velderio.yueduqi.model.cache.ReaderControl;

/**
 * Progress panel: the position in the chapter from 0 to 10000 by the seek bar or its minus and
 * plus buttons (1% a press), and the previous and next chapter.
 */
public class ViewProgressSet extends HitTestLinearLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private ScrollListener listener;
	private ReaderControl book;
	private SeekBar seekBar;
	private TextView chapterText;

	public ViewProgressSet(Context context) {
		super(context);
		initView(context);
	}

	public ViewProgressSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_progress_set, this, true);
		seekBar = (SeekBar) findViewById(R.id.seekBarProgress);
		// The bar's range is the same 0..10000 that the listener's onProgressChanged takes, so bar
		// positions are passed on unchanged.
		seekBar.setMax(10000);
		seekBar.setOnSeekBarChangeListener(this);
		chapterText = (TextView) findViewById(R.id.currentChapter);
		findViewById(R.id.frontChapterBn).setOnClickListener(this);
		findViewById(R.id.nextChapterBn).setOnClickListener(this);
		findViewById(R.id.bnSubProgress).setOnClickListener(this);
		findViewById(R.id.bnAddProgress).setOnClickListener(this);
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	/**
	 * Takes the book whose chapters the buttons move through and shows the current chapter.
	 */
	public void setIBook(ReaderControl book) {
		this.book = book;
		CatalogSource catalog = book.getCatalog();
		// With an empty catalog no title is read and the label keeps its old text.
		if (catalog.count() > 0)
			chapterText.setText(catalog.titleAt(catalog.readingIndex()));
	}

	public void setOnProgressChangedListener(ScrollListener listener) {
		this.listener = listener;
	}

	private void seek(int progress) {
		if (listener != null)
			listener.onProgressChanged(progress);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.bnSubProgress == id || R.id.bnAddProgress == id) {
			// From 9950, plus gives 10050 and is clamped to 10000; from 50, minus gives -50 and is
			// clamped to 0.
			int progress = seekBar.getProgress() + (R.id.bnAddProgress == id ? 100 : -100);
			seek(Math.max(0, Math.min(10000, progress)));
		} else if (book != null) {
			CatalogSource catalog = book.getCatalog();
			int index = catalog.readingIndex() + (R.id.nextChapterBn == id ? 1 : -1);
			// At the first or last chapter the press is ignored, e.g. index 0 with previous gives
			// -1.
			if (index < 0 || index >= catalog.count())
				return;
			catalog.setReadingIndex(index);
			// The title is refreshed for the new index before the seek to the start of that
			// chapter.
			setIBook(book);
			seek(0);
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// onProgressChanged reports nothing while the thumb moves, so each drag causes exactly one
		// seek, at the position where it ends.
		seek(bar.getProgress());
	}
}
