package cn.velderio.net;

/**
 * Both counts are int. totalBytes is the bytes already on disk plus the response's content length.
 */
public interface ProgressListener
{
	/**
	 * 
	 * @param totalBytes
	 *            path file's bytes
	 * @param downloadBytes
	 *            downloaded bytes
	 */
	public void onProgress(int totalBytes, int downloadBytes);

}
