/*
 * Reader display settings: background and text colours, including custom colour picks stored as
 * bar positions and x/y points, plus font size, page turning, auto-read speed, brightness,
 * orientation, day mode and full screen. A Task can be registered to hear about full-screen
 * changes.
 */
package cn.velderio.yueduqi.model;

import android.view.WindowManager;

public interface ReaderView {
	int getBackgroundIndex();

	int getCustomBgColor();

	/**
	 * Font size depends on a WindowManager that the caller supplies.
	 */
	int getFontSize(WindowManager windowManager);

	int getTurnPageMode();

	int getAutoReadSpeed();

	int getBrightness();

	void setTurnPageMode(int mode);

	void setFullScreen(boolean value);

	void toggleDayMode();

	void setFontSize(int size);

	void setCustomBgColor(int color);

	void setCustomBgBarX(float value);

	void setBrightness(int value);

	void setCustomTextColor(int color);

	/**
	 * The x and y set here come back as a float array from getCustomBgPoint.
	 */
	void setCustomBgPoint(float x, float y);

	void setCustomTextBarX(float value);

	void setBackgroundIndex(int index);

	/**
	 * The x and y set here come back as a float array from getCustomTextPoint.
	 */
	void setCustomTextPoint(float x, float y);

	/**
	 * Takes the same no-argument Task interface that is defined in this package.
	 */
	void setFullScreenListener(Task listener);

	void setAutoReadSpeed(int speed);

	void togglePortrait();

	boolean isDayMode();

	boolean isPortrait();

	boolean isFullScreen();

	double getAutoReadFactor();

	int getTextColor();

	float getCustomBgBarX();

	float getCustomTextBarX();

	float[] getCustomTextPoint();

	float[] getCustomBgPoint();
}
