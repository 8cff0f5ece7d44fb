package cn.velderio.yueduqi.model.bookshelf;

import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.book.ImageSource;
import cn.velderio.yueduqi.model.cache.BookCache;
import cn.velderio.yueduqi.model.cache.ReaderControl;
import cn.velderio.yueduqi.storage.BookshelfDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shelf row. Id, time, name and flag are their own columns. The other fields are stored as
 * JSON in the info column. Items sort by time, newest first.
 */
public class BookshelfItem implements ShelfEntry, Comparable {
    public final int bookId;
    private String name;
    private long time;
    private int flags;
    private int updateTime;
    private int imageCount;
    private int unreadCount;
    private String lastChapterName;
    private boolean needsUpload;
    private boolean finished;

    public BookshelfItem(int bookId, long time, String name, int flag, String info) {
        this.bookId = bookId;
        this.time = time;
        this.name = name;
        this.flags = flag;
        this.parseExtras(info);
    }

    public BookshelfItem(BookCache ctl) {
        this.bookId = ctl.getId();
        this.name = ctl.getName();
        this.flags = 0;
        this.applyBookUpdate(ctl, false, false, 0);
    }

    private void parseExtras(String extras) {
        JSONObject json = null;

        try {
            json = new JSONObject(extras);
        } catch (JSONException e) {

        }

        // Keys must match toJson. A missing key reads as 0, false or null.
        this.updateTime = json.optInt("ut");
        this.imageCount = json.optInt("cs");
        this.unreadCount = json.optInt("ucc");
        this.lastChapterName = json.optString("lcn", null);
        this.needsUpload = json.optBoolean("np");
        this.finished = json.optBoolean("ie");
    }

    private String toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("ut", this.updateTime);
            json.put("cs", this.imageCount);
            json.put("ucc", this.unreadCount);
            json.put("lcn", this.lastChapterName);
            // needsUpload and finished are written only when true. parseExtras reads an absent key as
            // false, so the round trip keeps their values.
            if (this.needsUpload) {
                json.put("np", this.needsUpload);
            }

            if (this.finished) {
                json.put("ie", this.finished);
            }
        } catch (JSONException e) {

        }

        return json.toString();
    }

    public int getUpdateTime() {
        return this.updateTime;
    }

    public int compareByTime(BookshelfItem other) {
        // Reversed comparison: a larger time sorts earlier, which gives newest-first order.
        return other.time == this.time ? 0 : (other.time > this.time ? 1 : -1);
    }

    /**
     * Copies catalog info from ctl and returns the number of newly unread chapters, always 0
     * unless doMarkUnread is set. Example: previous 3, now 5, last chapter name changed, returns
     * 2, sets bit 0 and sets time to now.
     */
    public int applyBookUpdate(BookCache ctl, boolean updateDb,
                               boolean doMarkUnread, int prevUnreadCount) {
        int newUnread = 0;
        String prevChapterName = this.lastChapterName;
        this.updateTime = ctl.getCatalogTime();
        this.imageCount = ctl.getImageCount();
        this.unreadCount = ctl.getRemainingChapters();
        this.lastChapterName = ctl.getLastChapterName();
        this.finished = ctl.isFinished();
        if (doMarkUnread) {
            AppLog.info("cur_unread_count: " + this.unreadCount + ", last_unread_count: " + prevUnreadCount);
            // A higher count alone is not enough. The last chapter name must also differ or have
            // been unknown, so a recount without a new chapter adds nothing.
            if (this.unreadCount > prevUnreadCount && (prevChapterName == null || !prevChapterName.equals(this.lastChapterName))) {
                newUnread = this.unreadCount - prevUnreadCount;
                this.time = System.currentTimeMillis();
                // bit 0 marks newly arrived chapters
                this.flags |= 1;
            }
        } else {
            // Without unread marking, time is always moved to now.
            this.time = System.currentTimeMillis();
        }

        if (updateDb) {
            BookshelfDao.updateBookshelf(this.bookId, this.time, this.flags, this.toJson());
        }

        return newUnread;
    }

    public void setNeedsUpload(boolean value) {
        if (this.needsUpload != value) {
            this.needsUpload = value;
            BookshelfDao.updateBookshelf(this.bookId, this.time, this.flags, this.toJson());
        }

    }

    @Override
    public int getId() {
        return this.bookId;
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    @Override
    public int compareTo(Object obj) {
        BookshelfItem item = (BookshelfItem) obj;
        return this.compareByTime(item);
    }

    @Override
    public boolean hasUpdate() {
        return (this.flags & 1) != 0;
    }

    @Override
    public void clearUpdateFlagAndSave() {
        // -2 is ~1, so only bit 0 is cleared and the other flags are kept.
        this.flags &= -2;
        BookshelfDao.updateTimeAndFlag(this.bookId, this.time, this.flags);
    }

    public void resetUpdateFlag() {
        this.flags &= -2;
    }

    @Override
    public String getUpdateText() {
        return this.lastChapterName == null ? "连载中" : "更新至：" + this.lastChapterName;
    }

    @Override
    public String getUnreadText() {
        return this.unreadCount <= 0 ? "无未读章节" : this.unreadCount + "章未读";
    }

    @Override
    public int getImageCount() {
        return this.imageCount;
    }

    @Override
    public ImageSource getCover() {
        return Reader.getInstance().getImageCache().
                getImageOrPlaceholder(this.bookId, this.imageCount);
    }

    public BookCache toBook() {
        BookCache control = Reader.getInstance().
                getChapterStore().getOrCreateState(this.bookId);
        control.setName(this.name);
        return control;
    }

    public boolean save() {
        return BookshelfDao.insertBookshelf(this.bookId, this.time, this.name, this.flags, this.toJson());
    }

    public boolean needsUpload() {
        return this.needsUpload;
    }

    public boolean isFinished() {
        return this.finished;
    }
}
