package cn.velderio.yueduqi.ui.read;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

/**
 * Main reading menu: a top bar and a bottom bar over the page. Every item click goes to the
 * listener with the item's view id. The online-only items are hidden for local books.
 */
public class ViewReadMenu extends HitTestLinearLayout implements View.OnClickListener {
	private static final int[] ITEM_IDS = { R.id.bnBack, R.id.readError, R.id.bnInfoTranscoding,
			R.id.menu_download, R.id.menu_book_contents, R.id.menu_progress,
			R.id.day_night_switch_or_luminance_set, R.id.menu_rotate_screen, R.id.auto_read,
			R.id.menu_read_bg, R.id.menu_font, R.id.menu_read_setting };

	private ProgressListener listener;
	private View topMenu;
	private View mainMenu;
	private TextView rotateText;

	public ViewReadMenu(Context context) {
		super(context);
		initView(context);
	}

	public ViewReadMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_read_menu, this, true);
		for (int id : ITEM_IDS)
			findViewById(id).setOnClickListener(this);
		topMenu = findViewById(R.id.viewTopMenu);
		mainMenu = findViewById(R.id.viewMainMenu);
		rotateText = (TextView) findViewById(R.id.menu_rotate_screen);
		if (ActivityRead.bookType != ReadMode.kOnlineBook) {
			findViewById(R.id.readError).setVisibility(GONE);
			findViewById(R.id.bnInfoTranscoding).setVisibility(GONE);
			findViewById(R.id.menu_download).setVisibility(GONE);
		}
	}

	/**
	 * Only the two bars count as inside; a press between them closes the menu.
	 */
	@Override
	public boolean contains(int x, int y) {
		if (bounds == null)
			bounds = new Rect();
		topMenu.getGlobalVisibleRect(bounds);
		if (bounds.contains(x, y))
			return true;
		mainMenu.getGlobalVisibleRect(bounds);
		return bounds.contains(x, y);
	}

	/**
	 * The rotate item offers the other orientation.
	 */
	public void setMenuRotateScreenData(boolean portrait) {
		rotateText.setText(portrait ? "横屏" : "竖屏");
	}

	public void setOnMenuClickListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onProgressChanged(v.getId());
	}
}
