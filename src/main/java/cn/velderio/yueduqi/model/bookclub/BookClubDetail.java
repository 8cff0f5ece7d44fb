/*
 * Club detail for one book, fetched from the server and held in fields that screens read through
 * getters. load posts the book id and starts a task; its callback passes the response body to
 * parseDetail, clears the stale flag, and then informs the listener. Each section of the response
 * (top messages, newest chased section, vote, board, tieba block) is parsed by its own method.
 * Some of these methods reset a marker to -1 or 0 when their section is missing.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.book.ImageSource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookClubDetail implements DetailMarker {
    private int bookId;
    private String bookName;
    private int coverId;
    private int postCount;
    private int attentionCount;
    private boolean attention;
    /**
     * Set by the screen and read by the task callback, which calls it after every load, whether or
     * not the load succeeded.
     */
    StatusCallback listener;
    
    /**
     * Holds MessageItem objects from the top array; the getter returns this same list, so a reload
     * changes what callers already hold.
     */
    private ArrayList topItems = new ArrayList();
    private String voteSectionName;
    private String voteIntro;
    private String voteUserName;
    /**
     * -1 means the last response had no vote section, or that nothing has loaded yet.
     */
    private int voteSectionId = -1;
    private int acceptCount;
    private int rejectCount;
    private ArrayList boardItems;
    private String chaseSectionName;
    /**
     * -1 means the last response had no newest chased section, or that nothing has loaded yet.
     */
    private int chaseSectionId = -1;
    /**
     * 0 when the response has no tieba object; otherwise it is the server's show value.
     */
    private int tiebaShow;
    private String tiebaTitle;
    private String tiebaTextPrefix;
    /**
     * Starts true so the first check asks for a load; only a successful load clears it, and
     * markStale sets it again.
     */
    boolean stale = true;
    
    public BookClubDetail(int bookId) {
        boardItems = new ArrayList();
        this.bookId = bookId;
    }
    
    /**
     * Reads the plain fields with opt getters, so absent keys give 0 or an empty string; attention
     * is true only when isa is exactly 1, so isa 2 gives false.
     */
    void parseDetail(JSONObject obj) {
        coverId = obj.optInt("cover");
        postCount = obj.optInt("pc");
        attentionCount = obj.optInt("ac");
        attention = (1 == obj.optInt("isa"));
        bookName = obj.optString("bn");
        parseTop(obj.optJSONArray("top"));
        parseChaseNewest(obj.optJSONObject("chase_newst"));
        parseVote(obj.optJSONObject("vote"));
        parseBoard(obj.optJSONArray("board"));
        parseTieba(obj.optJSONObject("tieba"));
    }
    
    /**
     * Rebuilds the list from scratch, so a missing array leaves it empty and elements that are not
     * objects are skipped. Chapter items get book and section ids, rank items get a book id, and
     * items of any other type keep null args.
     */
    private void parseTop(JSONArray jsonArray) {
        topItems.clear();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    MessageItem item = new MessageItem();
                    item.type = MessageType.fromCode(obj.optInt("type"));
                    item.text = obj.optString("text");
                    JSONObject jsonArgs = obj.optJSONObject("args");
                    if (MessageType.kChapter == item.type) {
                        ChapterArgs args = new ChapterArgs();
                        args.bookId = jsonArgs.optInt("bid");
                        args.sectionId = jsonArgs.optInt("sid");
                        item.args = args;
                    } else if (MessageType.kRank == item.type) {
                        RankArgs args = new RankArgs();
                        args.bookId = jsonArgs.optInt("bid");
                        item.args = args;
                    }
                    topItems.add(item);
                }
            }
        }        
    }
    
    /**
     * Unlike parseTop, the old board items are kept when the array is absent, because clearing
     * happens only inside the null check.
     */
    private void parseBoard(JSONArray jsonArray) {
        if (jsonArray != null) {
            boardItems.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    BoardItem item = new BoardItem();
                    item.type = BoardType.fromCode(obj.optInt("type"));
                    item.title = obj.optString("title");
                    item.text = obj.optString("text");
                    JSONObject jsonArgs = obj.optJSONObject("args");
                    if (BoardType.kGrabBookView == item.type) {
                        GrabBookArgs args = new GrabBookArgs();
                        args.bookId = jsonArgs.optInt("bid");
                        item.args = args;
                    } else if (BoardType.kTalkAboutView == item.type) {
                        TalkAboutArgs args = new TalkAboutArgs();
                        args.bookId = jsonArgs.optInt("bid");
                        item.args = args;
                    }
                    boardItems.add(item);
                }
            }
        }        
    }
    
    /**
     * When the section is absent, only the id is reset to -1 and the previous name is left in
     * place.
     */
    private void parseChaseNewest(JSONObject obj) {
        if (obj == null) {
            chaseSectionId = -1;
        } else {
            chaseSectionId = obj.optInt("sid");
            chaseSectionName = obj.optString("sn");
        }
    }

    /**
     * When the section is absent, only the show value is reset to 0; the previous title and prefix
     * are left in place.
     */
    private void parseTieba(JSONObject obj) {
        if (obj == null) {
            tiebaShow = 0;
        } else {
            tiebaShow = obj.optInt("show");
            tiebaTitle = obj.optString("title");
            tiebaTextPrefix = obj.optString("text_prefix");
        }
    }
    
    /**
     * When the section is absent, only the id is reset to -1; the name, intro, user and counts
     * keep their previous values.
     */
    private void parseVote(JSONObject obj) {
        if (obj == null) {
            voteSectionId = -1;
        } else {
            voteSectionName = obj.optString("sn");
            voteIntro = obj.optString("intro");
            voteSectionId = obj.optInt("sid");
            voteUserName = obj.optString("un");
            acceptCount = obj.optInt("accept_c");
            rejectCount = obj.optInt("reject_c");
        }
    }

    public void load() {
        JSONObject req = new JSONObject();
        try {
            req.put("bid", bookId);
        } catch (JSONException e) {
        }        

        ServerUrls.addHeaders(req);
        String url = ServerUrls.getApiUrl("query_book_club_info.php");
        ApiClient client = Reader.getInstance().getNetworkHelper();        
        
        // The third task argument is the negation of the logged-in state, so it is true for guests
        // and false for signed-in users.
        new SimpleTask(url, client, !AccountManager.getInstance().isLoggedIn(),
                req, new BookClubDetailCallback(this)).start();
    }
    
    public void setListener(StatusCallback listener) {
        this.listener = listener;
    }

    public boolean isStale() {
        return stale;
    }

    /**
     * Only sets the flag; the data stays readable until the next successful load replaces it.
     */
    public void markStale() {
        stale = true;
    }

    public String getBookName() {
        return bookName;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public boolean isAttention() {
        return attention;
    }

    public ImageSource getCover() {
        // Looks up the image by cover id in the shared image cache on every call; the id is 0
        // until the first successful load.
        return Reader.getInstance().getImageCache().getImageById(coverId);
    }

    public ArrayList getTopItems() {
        return topItems;
    }

    public String getVoteSectionName() {
        return voteSectionName;
    }

    public String getVoteIntro() {
        return voteIntro;
    }

    public String getVoteUserName() {
        return voteUserName;
    }

    public int getVoteSectionId() {
        return voteSectionId;
    }

    public int getAcceptCount() {
        return acceptCount;
    }

    public int getRejectCount() {
        return rejectCount;
    }

    public ArrayList getBoardItems() {
        return boardItems;
    }

    public int getChaseSectionId() {
        return chaseSectionId;
    }

    public String getChaseSectionName() {
        return chaseSectionName;
    }

    public int getTiebaShow() {
        return tiebaShow;
    }

    public String getTiebaTitle() {
        return tiebaTitle;
    }

    public String getTiebaTextPrefix() {
        return tiebaTextPrefix;
    }
}
