/*
 * Notified each time a club list fetch finishes, whatever its outcome.
 */
package cn.velderio.yueduqi.model.bookclub;

public interface BookClubListener {
    void onChanged();
}
