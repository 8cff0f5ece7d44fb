/*
 * The user's club list for the books on the shelf, kept in memory and mirrored to a GBK-encoded
 * file in the club directory. The constructor fills the list from that file and registers for
 * bookshelf changes, which mark it dirty. fetch sends the shelf's book ids; on success the
 * callback writes the raw response to the file, reparses it, clears dirty and records loadTime,
 * and it then always notifies listeners. isExpired combines the dirty flag with an age limit.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.util.AppLog;
import cn.velderio.util.io.JsonFile;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.bookshelf.OnChangeListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookClubList extends BookClubListBase implements OnChangeListener {

    /**
     * Milliseconds since the epoch of the last successful fetch; it stays 0 until then, so a list
     * filled only from the file is expired by age as well.
     */
    long loadTime = 0;
    /**
     * Starts true, so the first isExpired check reports true even when the file has filled the
     * list.
     */
    boolean dirty = true;
    public ArrayList<BookClubEntry> items = new ArrayList<BookClubEntry>();
    ArrayList<BookClubListener> listeners = new ArrayList<BookClubListener>();
    
    protected BookClubList() {
        // The file is read before the bookshelf listener is registered, so a list loaded from the
        // file is marked dirty only by later shelf changes or by the initial flag.
        loadFromFile();
        Reader.getInstance().getBookshelfManager().addListener(this);
    }
    
    /**
     * Writes the whole response object, not just the items, so loadFromFile can parse it again the
     * same way.
     */
    void saveToFile(JSONObject obj) {
        AppLog.log("path: " + getDataPath());
        JsonFile.write(obj, new File(getDataPath()), "GBK");
    }

    /**
     * Replaces the list contents; elements that are not objects are skipped, and a missing items
     * array leaves the list empty.
     */
    void parseItems(JSONObject jsonObj, boolean fromCache) {
        items.clear();
        JSONArray jsonArray = jsonObj.optJSONArray("items");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    BookClubEntry entry = new BookClubEntry(obj, fromCache);
                    items.add(entry);
                }
            }
        }
        
    }
    
    /**
     * A missing or unreadable file leaves the list empty and raises no error.
     */
    private void loadFromFile() {
        File file = new File(getDataPath());
        if (file.exists()) {
            JSONObject obj = JsonFile.read(file, "GBK");
            if (null == obj) {
                return;
            }
            parseItems(obj, true);
        }
    }

    @Override
    public BookClubEntryBase getItem(int index) {
        return items.get(index);
    }

    @Override
    public void onBookshelfChanged() {
        dirty = true;
    }

    /**
     * Changes only the first entry with a matching id; ids not in the list are ignored.
     */
    public void setAttention(int bookId, boolean attention) {
        for (BookClubEntry item : items) {
            if (item.getBookId() == bookId) {
                item.setAttention(attention);
                break;
            }
        }
    }

    @Override
    public void addListener(BookClubListener l) {
        listeners.add(l);
    }

    String getDataPath() {
        // The club directory is joined by plain concatenation, so it must already end with a path
        // separator.
        return Reader.getInstance().getClubDir() + "MyBookClubList.dat";
    }

    @Override
    public void removeListener(BookClubListener l) {
        listeners.remove(l);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    // the loaded list goes stale after ten minutes
    @Override
    public boolean isExpired() {
        // With a loadTime of 1,000,000 the list expires once the clock passes 1,600,000 ms; before
        // any fetch loadTime is 0, so age alone makes it expired.
        return dirty || (System.currentTimeMillis() - loadTime > 600000);
    }

    public void invalidate() {
        dirty = true;
    }

    @Override
    public void fetch() {
        JSONObject req = new JSONObject();
        try {
            JSONArray bids = new JSONArray();
            // The request lists the id of every book on the shelf in shelf order; an empty shelf
            // sends an empty array.
            int count = Reader.getInstance().getBookshelfManager().size();
            for (int i = 0; i < count; i++) {
                bids.put(Reader.getInstance().getBookshelfManager().getItem(i).getId());
            }
            req.put("bids", bids);
        } catch (JSONException e) {
        }

        ServerUrls.addHeaders(req);
        String url = ServerUrls.getApiUrl("query_book_clubs.php");
        ApiClient client = Reader.getInstance().getNetworkHelper();
        
        // As with the detail load, the third argument is true only for guests.
        new SimpleTask(url, client, !AccountManager.getInstance().isLoggedIn(),
                req, new BookClubListCallback(this)).start();
    }
}
