/*
 * Read and write access to the night mode flag.
 */
package cn.velderio.yueduqi.model;

public interface NightModeSetting {
	void setNightMode(boolean value);

	boolean isNightMode();
}
