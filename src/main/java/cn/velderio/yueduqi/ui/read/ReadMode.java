package cn.velderio.yueduqi.ui.read;

/**
 * Kind of book ActivityRead shows. It travels in the intent as its ordinal.
 */
public enum ReadMode {
	kOnlineBook,
	kLocalEpubBook,
	kLocalTxtBook;

	/**
	 * An unknown ordinal, such as -1 from an intent without extras, is a local book.
	 */
	public static ReadMode fromOrdinal(int ordinal) {
		return (ordinal >= 0 && ordinal < values().length) ? values()[ordinal] : kLocalTxtBook;
	}
}
