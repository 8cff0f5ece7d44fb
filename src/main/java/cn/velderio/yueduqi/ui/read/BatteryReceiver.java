/*
 * Turns battery broadcasts into a percentage on the owning view and redraws it, so level 45 of
 * scale 50 gives 90.
 */
package cn.velderio.yueduqi.ui.read;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class BatteryReceiver extends BroadcastReceiver {
	final ViewPhoneBattery owner;
	
	BatteryReceiver(ViewPhoneBattery owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		owner.batteryPercent = level * 100 / scale;
		owner.invalidate();
	}

}
