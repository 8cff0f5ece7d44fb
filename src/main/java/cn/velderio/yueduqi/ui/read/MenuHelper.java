package cn.velderio.yueduqi.ui.read;

import android.view.View;

import java.util.HashMap;

/**
 * Shows one reading panel at a time. Panels are registered under integer keys and start hidden.
 */
class MenuHelper {
	final ActivityRead activity;
	private final HashMap<Integer, HitTestLinearLayout> menus = new HashMap<Integer, HitTestLinearLayout>();
	private HitTestLinearLayout currentMenu;

	MenuHelper(ActivityRead activity) {
		this.activity = activity;
	}

	/**
	 * Touches on a panel go to the activity first, which keeps them off the page for the colour
	 * picker.
	 */
	public void addMenu(Integer key, HitTestLinearLayout menu) {
		menus.put(key, menu);
		menu.setVisibility(View.GONE);
		menu.setOnTouchListener(activity);
	}

	public void showMenu(Integer key) {
		HitTestLinearLayout menu = menus.get(key);
		if (menu == null)
			return;
		if (currentMenu != null && currentMenu != menu)
			currentMenu.setVisibility(View.GONE);
		menu.setVisibility(View.VISIBLE);
		menu.bringToFront();
		currentMenu = menu;
	}

	/**
	 * Closing the colour picker saves its colours; closing the auto-read panel resumes the
	 * auto-reading that opening it paused.
	 */
	public void hideMenu() {
		HitTestLinearLayout menu = currentMenu;
		if (menu == null)
			return;
		currentMenu = null;
		if (menu == activity.colorPicker)
			activity.saveCustomColors();
		else
			menu.setVisibility(View.GONE);
		if (menu == menus.get(Integer.valueOf(19)) && activity.contentMgr.isAutoReading())
			activity.contentMgr.startAutoRead();
	}

	public boolean isShowing() {
		return currentMenu != null;
	}

	public HitTestLinearLayout getCurrentMenu() {
		return currentMenu;
	}
}
