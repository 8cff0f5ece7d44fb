/*
 * Receives seek, info-change, jump-direction and pending-read-result events from a book.
 */
package cn.velderio.yueduqi.model.cache;

public interface ReaderCallback {
    void onSeek(int position);

    void onInfoChanged();

    void onJumped(boolean forward);

    void onPendingReadDone(boolean ok);
}
