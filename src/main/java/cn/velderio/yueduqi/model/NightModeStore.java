/*
 * Keeps the night mode flag in memory and mirrors it to the "user.conf" preferences under "nd". It
 * loads the flag once at construction and writes it through on every set.
 */
package cn.velderio.yueduqi.model;

import android.content.Context;
import android.content.SharedPreferences;

public class NightModeStore implements NightModeSetting {
	private boolean nightMode;

	public NightModeStore() {
		this.nightMode = true;
		// The stored value replaces the field's initial true; with no stored value, night mode
		// starts on.
		this.nightMode = this.getPrefs().getBoolean("nd", true);
	}

	private SharedPreferences getPrefs() {
		return Reader.getInstance().getSharedPreferences("user.conf", Context.MODE_PRIVATE);
	}

	@Override
	public void setNightMode(boolean value) {
		this.nightMode = value;
		SharedPreferences.Editor editor = this.getPrefs().edit();
		editor.putBoolean("nd", this.nightMode);
		// Synchronous commit, so the new value is on disk before setNightMode returns.
		editor.commit();
	}

	@Override
	public boolean isNightMode() {
		return this.nightMode;
	}
}
