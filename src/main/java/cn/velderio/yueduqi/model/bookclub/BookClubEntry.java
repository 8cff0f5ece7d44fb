/*
 * One row of the user's club list, built from a server or cached JSON object, with its cover
 * looked up through the image cache.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.book.ImageSource;

import org.json.JSONObject;

public class BookClubEntry extends BookClubEntryBase {
    private int bookId;
    private String bookName;
    private int attentionCount;
    private int postCount;
    private boolean attention;
    private boolean updated;
    private boolean completed;
    private int coverId;
    
    public BookClubEntry(JSONObject obj, boolean fromCache) {
        bookId = obj.optInt("bid");
        bookName = obj.optString("bn");
        attentionCount = obj.optInt("ac");
        postCount = obj.optInt("pc");
        // Only an isa value of exactly 1 counts as followed.
        attention = (1 == obj.optInt("isa"));
        // newst_status is read twice: 1 marks updated and 2 marks completed, so at most one of
        // them is true, and any other value leaves both false.
        updated = (1 == obj.optInt("newst_status"));
        completed = (2 == obj.optInt("newst_status"));
        coverId = obj.optInt("cover");
    }

    @Override
    public int getBookId() {
        return bookId;
    }

    /**
     * Adjusts the count by one locally instead of refetching: toggling on with 10 followers gives
     * 11. Each call moves the count, even when the state passed matches the current one.
     */
    public void setAttention(boolean attention) {
        this.attention = attention;
        if (attention) {
            attentionCount++;
        } else {
            attentionCount--;
        }
    }
    
    @Override
    public String getBookName() {
        return bookName;
    }

    @Override
    public int getAttentionCount() {
        return attentionCount;
    }

    @Override
    public int getPostCount() {
        return postCount;
    }

    @Override
    public boolean isAttention() {
        return attention;
    }

    @Override
    public boolean isUpdated() {
        return updated;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public ImageSource getCover() {
        return Reader.getInstance().getImageCache().getImageById(coverId);
    }

}
