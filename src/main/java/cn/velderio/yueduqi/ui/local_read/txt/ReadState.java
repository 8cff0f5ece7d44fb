/*
 * Whether the catalog was opened during reading; invalid ordinals map to kInReading.
 */
package cn.velderio.yueduqi.ui.local_read.txt;

public enum ReadState {
	kInReading,
	kNoReading;
	public static ReadState fromOrdinal(int ordinal) {
        return (ordinal >= 0 && ordinal <values().length) ? values()[ordinal] : kInReading;
    }
}
