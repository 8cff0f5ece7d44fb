/*
 * Receives the downloader that finished and whether its image download succeeded.
 */
package cn.velderio.yueduqi.model.ad;

public interface PictureListener {
	void onResult(PictureDownloader mDownloader, boolean success);
}
