package cn.velderio.yueduqi.ui.local_read.txt;

/**
 * Reports a successful load. The owner's loadListener must be set before this runs.
 */
class FlipRunnable implements Runnable{
	final TxtSource owner;

	FlipRunnable(TxtSource flipRunnable) {
		owner = flipRunnable;
	}

	@Override
	public void run(){
		owner.loadListener.onLoaded(true);
	};
}
