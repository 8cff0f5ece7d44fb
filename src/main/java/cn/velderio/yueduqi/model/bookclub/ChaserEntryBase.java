/*
 * Read-only view of a ranking row: avatar, user name, stat number, ranking position and user id.
 */
package cn.velderio.yueduqi.model.bookclub;

public abstract class ChaserEntryBase {
    public abstract int getAvatar();
    public abstract String getUserName();
    public abstract int getStatNum();
    public abstract int getRanking();
    public abstract long getUserId();
}
