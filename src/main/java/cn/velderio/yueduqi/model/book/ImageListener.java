package cn.velderio.yueduqi.model.book;

/**
 * Called when a pending image download finishes.
 */
public interface ImageListener {
	/**
	 * 
	 * @param result
	 *            the result from image loading
	 */
	public void onLoaded(boolean result);
}
