/*
 * Abstract list contract with a static accessor for the single BookClubList, which is created when
 * this class is first initialised.
 */
package cn.velderio.yueduqi.model.bookclub;

public abstract class BookClubListBase {
    private static BookClubList instance = new BookClubList();
    
    public static BookClubList getInstance() {
        return instance;
    }
    
    public abstract BookClubEntryBase getItem(int index);
    public abstract void addListener(BookClubListener l);
    public abstract void removeListener(BookClubListener l);
    public abstract int getCount();
    public abstract boolean isExpired();
    public abstract void fetch();
}
