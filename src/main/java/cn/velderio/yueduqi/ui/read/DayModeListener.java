package cn.velderio.yueduqi.ui.read;

public interface DayModeListener {
	/**
	 * Notified when the day/night button is pressed.
	 */
	public abstract void toggleDayMode();
}
