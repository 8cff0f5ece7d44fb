package cn.velderio.yueduqi.model;

import android.view.WindowManager;

public interface ReaderView {
	int getWidth();

	int getHeight();

	int getDisplayWidth(WindowManager windowManager);

	int getLineCount();

	int getPageCount();

	int getPageIndex();

	void setPageIndex(int index);

	void setFullScreen(boolean value);

	void refreshLayout();

	void setStyle(int index);

	void setFontIndex(int index);

	void setTextSize(float value);

	void setTextColor(int value);

	void setLayoutMode(int mode);

	void setPadding(float w, float h);

	void setSpacing(float value);

	void setAnimation(int index);

	void setScroll(float x, float y);

	void setPageListener(Task listener);

	void setBrightness(int brightness);

	void redraw();

	boolean isVolumeKeyTurn();

	boolean isAutoPaging();

	boolean isSelecting();

	double getReadProgress();

	int getChapterIndex();

	float getVelocityX();

	float getVelocityY();

	float[] getUpPoint();

	float[] getDownPoint();
}
