package cn.velderio.yueduqi.ui.ad;

/**
 * The content kinds of the app list's extra tabs; the value goes out as "category".
 */
public enum AdCategory {
	kEasyJoke(1),
	kNews(2),
	;

	private int value;

	AdCategory(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
