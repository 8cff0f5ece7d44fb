/*
 * Timer handler for auto reading: message 1 is a tick that scrolls the owning AutoReader and posts
 * the next tick through scheduleNext.
 */
package cn.velderio.yueduqi.ui.read;

import android.os.Handler;
import android.os.Message;

class AutoReadHandler extends Handler {
	final AutoReader owner;
	
	AutoReadHandler(AutoReader owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// stop sets handler to null, so a tick already queued ends here without scheduling
		// another.
		if (owner.handler == null)
			return;
		switch (msg.what) {
		case 1:
			// While a finger is down, the page holds still but the ticks keep going.
			if (0 != owner.downTime) {
				owner.scheduleNext();
			} else {
				// Each tick advances pageHeight*factor/600 px, e.g. 800 px at factor 3 gives 4
				// px. Fractions carry over in pendingScroll.
				double delta = owner.owner.pageHeight * owner.settings.getAutoReadFactor() / 600.0;
				owner.pendingScroll += delta;
				int realDelta = (int) owner.pendingScroll;
				if (realDelta > 0) {
					owner.pendingScroll -= realDelta;
					// When scrollBy fails, the chain of ticks ends because scheduleNext is
					// skipped.
					if (!owner.scrollBy(realDelta))
						break;
				}
				owner.scheduleNext();
			}
			break;
		}
	}
}
