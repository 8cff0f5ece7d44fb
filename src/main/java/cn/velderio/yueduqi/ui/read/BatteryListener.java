/*
 * Callback that receives the battery level as a percentage.
 */
package cn.velderio.yueduqi.ui.read;

public interface BatteryListener {
	public abstract void onBatteryChanged(int percent);
}
