/*
 * Maps the seek bar's 0..99 position to brightness levels 1..100, and turns clicks on the check
 * box, the step buttons and the day/night button into calls on the two listeners. Each level
 * change goes through apply, which first shows the level on the panel and then reports it, so the
 * panel and the listener see the same value. Seek bar moves made in code, such as those from
 * setLuminance, are not reported again.
 */
package cn.velderio.yueduqi.ui.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;

/**
 * Brightness panel: a level from 1 to 100 by the seek bar or its minus and plus buttons, the
 * system setting (level 0) by the check box, and the day/night switch.
 */
public class ViewLuminanceSet extends HitTestLinearLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private LuminanceListener luminanceListener;
	private DayModeListener dayModeListener;
	private SeekBar seekBar;
	private CheckBox systemBox;
	private TextView dayNightButton;

	public ViewLuminanceSet(Context context) {
		super(context);
		initView(context);
	}

	public ViewLuminanceSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_luminance_set, this, true);
		seekBar = (SeekBar) findViewById(R.id.seekBarLuminance);
		// With the +1 used everywhere the bar is read, positions 0..99 become levels 1..100.
		seekBar.setMax(99);
		seekBar.setOnSeekBarChangeListener(this);
		systemBox = (CheckBox) findViewById(R.id.bn_system_luminance);
		systemBox.setOnClickListener(this);
		dayNightButton = (TextView) findViewById(R.id.textMenuDayNight);
		dayNightButton.setOnClickListener(this);
		findViewById(R.id.bnSubLuminance).setOnClickListener(this);
		findViewById(R.id.bnAddLuminance).setOnClickListener(this);
	}

	/**
	 * Shows a level; 0 checks the system box and leaves the bar where it was.
	 */
	public void setLuminance(int level) {
		systemBox.setChecked(level <= 0);
		// A negative level is treated like 0 here: the box is checked and the bar keeps its old
		// position.
		if (level > 0)
			seekBar.setProgress(level - 1);
	}

	/**
	 * The day/night button offers the other mode.
	 */
	public void refresh() {
		dayNightButton.setText(Reader.getAppApi().getReaderSettings().isDayMode() ? "夜间模式" : "日间模式");
	}

	public void setOnLuminanceChangedListener(LuminanceListener listener) {
		this.luminanceListener = listener;
	}

	public void setOnDayModeChangedListener(DayModeListener listener) {
		this.dayModeListener = listener;
	}

	private void apply(int level) {
		setLuminance(level);
		if (luminanceListener != null)
			luminanceListener.applyBrightness(level);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.textMenuDayNight == id) {
			if (dayModeListener != null)
				dayModeListener.toggleDayMode();
			// refresh reads the mode back from the reader settings, so the button text follows
			// whatever the listener changed.
			refresh();
		} else if (R.id.bn_system_luminance == id) {
			// A check box has already toggled when its click listener runs: checked reports 0,
			// unchecked restores the bar's level, e.g. progress 49 gives level 50.
			apply(systemBox.isChecked() ? 0 : seekBar.getProgress() + 1);
		} else {
			// Steps are 10 levels and are clamped: progress 4 (level 5) minus gives -5, clamped to
			// 1; progress 95 (level 96) plus gives 106, clamped to 100.
			int level = seekBar.getProgress() + 1 + (R.id.bnAddLuminance == id ? 10 : -10);
			apply(Math.max(1, Math.min(100, level)));
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// fromUser keeps the setProgress call inside setLuminance from reporting the same level a
		// second time.
		if (fromUser)
			apply(progress + 1);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
