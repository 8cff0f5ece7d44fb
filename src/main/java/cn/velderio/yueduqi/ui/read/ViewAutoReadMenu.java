/*
 * Auto-read panel with plus and minus speed buttons, a speed label and other buttons whose clicks
 * are forwarded by view id to a ProgressListener. Speed is read and written on the shared
 * ReaderView settings, and the label is refreshed after each change. contains() tests only the
 * progress area, which decides whether a press counts as outside the panel.
 */
package cn.velderio.yueduqi.ui.read;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ReaderView;

public class ViewAutoReadMenu extends HitTestLinearLayout  implements View.OnClickListener {
	/**
	 * Set as a field initializer, so it is ready before the constructor body calls initView, whose
	 * refreshSpeedText reads it.
	 */
	ReaderView settings = Reader.getAppApi().getReaderSettings();

	private ProgressListener listener;
	public TextView speedText;
	private View progressArea;
	public ViewAutoReadMenu(Context context) {
		super(context);
		initView(context);
	}

	public ViewAutoReadMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}


	private void refreshSpeedText(){
		speedText.setText(Integer.valueOf(settings.getAutoReadSpeed()).toString());
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.auto_read_menu, this, true);
		View plusBn = findViewById(R.id._page_plus_bn);
		View minusBn = findViewById(R.id._page_minus_bn);
		plusBn.setOnClickListener(this);
		minusBn.setOnClickListener(this);
		findViewById(R.id.btnAutoReadStop).setOnClickListener(this);
		speedText = (TextView)findViewById(R.id._page_number_text);
		progressArea = findViewById(R.id._progress_area);
		refreshSpeedText();
	}
	
	@Override
	public boolean contains(int x, int y) {
		// bounds is allocated once and reused. Only progressArea's on-screen rectangle counts, so
		// touches on other parts of this layout are treated as outside.
		if(bounds == null){
			bounds = new Rect();
		}
		progressArea.getGlobalVisibleRect(bounds);
		return bounds.contains(x, y);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id._page_plus_bn == id){
			// The buttons keep the speed within 1 to 20; a press at either end changes nothing.
			if(settings.getAutoReadSpeed() < 20){
				settings.setAutoReadSpeed(settings.getAutoReadSpeed() + 1);
				refreshSpeedText();
			}
		}else if (R.id._page_minus_bn == id){
			if(settings.getAutoReadSpeed() > 1){
				settings.setAutoReadSpeed(settings.getAutoReadSpeed() - 1);
				refreshSpeedText();
			}	
		}else if(listener != null){
			listener.onProgressChanged(v.getId());
		}
	}

	public void setOnMenuClickListener(ProgressListener listener) {
		this.listener = listener;
	}
}
