package cn.velderio.yueduqi.ui.local_read.txt;

/**
 * Fires one forward toggle. The owner's pageTurnListener must be set before this runs.
 */
class FlipRunnable implements Runnable{
	final TxtSource owner;

	FlipRunnable(TxtSource flipRunnable) {
		owner = flipRunnable;
	}

	@Override
	public void run(){
		owner.pageTurnListener.onToggle(true);
	};
}
