/*
 * Drives the banner auto-turn loop. Each delayed message of what 28, the scroll's autoTurnWhat,
 * either advances to the next ad or, after a touch, skips one turn, and then queues the next
 * message.
 */
package cn.velderio.yueduqi.ui.ad;

import android.os.Handler;
import android.os.Message;

class AdCycleHandler extends Handler {

	final AdCycleScroll cycle;
	
	AdCycleHandler(AdCycleScroll cycle) {
		this.cycle = cycle;
	}

	@Override
    public void handleMessage(Message msg) {
    	// destroy nulls the scroll's handler, so a message still queued at that point is dropped
    	// and the loop ends.
    	if (this.cycle.handler == null) {
    		return;
    	}
    	
        // With autoTurn off the message is not rescheduled, so the loop stops after it.
        if ((this.cycle.autoTurn) && (msg.what == 28)) {
        	if (!this.cycle.touched) {
                this.cycle.showNext();
        	} else {
        		this.cycle.touched = false;
        	}
            this.cycle.scheduleNextTurn();
        }
        
    }
}
