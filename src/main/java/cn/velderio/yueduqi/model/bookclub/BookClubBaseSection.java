/*
 * Abstract view of a club section: its id, its name, its intro and the name of its user.
 */
package cn.velderio.yueduqi.model.bookclub;

public abstract class BookClubBaseSection {
    public abstract int getSectionId();
    public abstract String getSectionName();
    public abstract String getIntro();
    public abstract String getUserName();
}
