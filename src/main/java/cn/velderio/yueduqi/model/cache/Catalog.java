/*
 * Holds one book's chapter list as CatalogItem objects parsed from JSON, while the reading
 * position lives in the shared BookCache as readChapterIndex and is read and moved from here.
 * updateFrom appends entries and rewrites the caller's JSON into a compact form, and reloadFrom
 * replaces the list and realigns the reading position to a given chapter id; both end with
 * persist. needsRefresh and isCatalogStale compare the list and its version stamp with values the
 * BookCache holds. titleAt, canDownload, chapterIdAt and setReadingIndex answer an out-of-range
 * index with a toast instead of throwing.
 */
package cn.velderio.yueduqi.model.cache;

import android.widget.Toast;

import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.AccountManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalog implements CatalogSource {
    private final BookCache session;
    /**
     * List position is the chapter index used by every index-based method here.
     */
    public final ArrayList items = new ArrayList();
    /**
     * A set, so adding the same listener twice keeps one registration, and notification order is
     * not defined.
     */
    private HashSet listeners = new HashSet();
    /**
     * The "catalog_t" stamp from the last parsed JSON; a mismatch with the BookCache catalog time
     * marks the list as stale.
     */
    private int catalogVersion;

    public Catalog(BookCache session, int bookId) {
        this.session = session;
    }

    private void persist() {
        this.session.notifyRefresh();
    }

    @Override
    public int count() {
        return this.items.size();
    }

    @Override
    public String titleAt(int index) {
        Object title;
        if(index >= 0 && index < this.items.size()) {
            title = ((CatalogItem)this.items.get(index)).title;
        } else {
            Reader.getInstance().showToast("invalid index: " + index, Toast.LENGTH_SHORT);
            title = null;
        }

        return (String)title;
    }

    @Override
    public void addListener(ProgressListener listener) {
        this.listeners.add(listener);
    }

    public void updateFrom(JSONObject json) {
        // Keeps the previous stamp when the key is absent.
        this.catalogVersion = json.optInt("catalog_t", this.catalogVersion);
        JSONArray catalogArray = json.optJSONArray("catalog");
        if(catalogArray != null) {
            int i = 0;

            // Parsing stops at the first element that is not an object, so every entry after it is
            // dropped.
            for(int length = catalogArray.length(); i < length; ++i) {
                JSONObject entry = catalogArray.optJSONObject(i);
                if(entry == null) {
                    break;
                }

                // The list is not cleared first, so each call grows it by the parsed entries.
                this.items.add(new CatalogItem(entry));
            }
        }

        try {
            // Rebuilds the caller's "catalog" array from the whole list with only id ("i") and
            // title ("n"), dropping cost and the locked flag; with 3 items it becomes three
            // two-key objects.
            JSONArray compactArray = new JSONArray();
            Iterator iterator = this.items.iterator();

            while(iterator.hasNext()) {
                CatalogItem item = (CatalogItem)iterator.next();
                JSONObject entry = new JSONObject();
                entry.put("i", item.id);
                entry.put("n", item.title);
                compactArray.put(entry);
            }

            json.put("catalog", compactArray);
        } catch (JSONException e) {
            ;
        }

        AppLog.debug("update_t: " + this.catalogVersion + ", size: " + this.items.size());
        this.persist();
    }

    public void reloadFrom(JSONObject json, int chapterId) {
        JSONArray catalogArray = json.optJSONArray("catalog");
        // A missing or empty array changes nothing, not even the version stamp; it only logs a
        // warning.
        if(catalogArray != null && catalogArray.length() != 0) {
            this.catalogVersion = json.optInt("catalog_t", this.catalogVersion);
            this.items.clear();
            int i = 0;

            for(int length = catalogArray.length(); i < length; ++i) {
                JSONObject entry = catalogArray.optJSONObject(i);
                if(entry == null) {
                    break;
                }

                this.items.add(new CatalogItem(entry));
            }

            AppLog.debug("update_t: " + this.catalogVersion + ", size: " + this.items.size());
            // Clamp first so the index is valid even if chapterId is not found: index 12 with 10
            // new items becomes 0.
            if(this.session.readChapterIndex >= this.items.size()) {
                AppLog.warn("invalid reading_index: " + this.session.readChapterIndex + ", size: " + this.items.size());
                this.session.readChapterIndex = 0;
            }

            // move the reading index to the position of the given chapter id
            for(int index = 0; index < this.items.size(); ++index) {
                // If no item has chapterId, the index stays where the clamp left it.
                if(chapterId == ((CatalogItem)this.items.get(index)).id) {
                    if(this.session.readChapterIndex != index) {
                        AppLog.warn("fix reading_index from: " + this.session.readChapterIndex + " to: " + index);
                        this.session.readChapterIndex = index;
                    }
                    break;
                }
            }

            this.persist();
        } else {
            AppLog.warn("catalog is empty");
        }

    }

    public void notifyListeners(boolean changed) {
        // Listeners must not add or remove listeners inside onChanged, since the HashSet iterator
        // would throw ConcurrentModificationException.
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            ProgressListener listener = (ProgressListener)iterator.next();
            listener.onChanged(changed);
        }

    }

    @Override
    public int readingIndex() {
        return this.session.readChapterIndex;
    }

    @Override
    public void removeListener(ProgressListener listener) {
        this.listeners.remove(listener);
    }

    public boolean canDownload(int index) {
        boolean result;
        if(index >= 0 && index < this.items.size()) {
            CatalogItem item = (CatalogItem)this.items.get(index);
            // True only with a positive cost and the locked flag clear; cost 0 gives false.
            result = item.cost > 0 && !item.locked;
        } else {
            Reader.getInstance().showToast("invalid index: " + index, Toast.LENGTH_SHORT);
            result = false;
        }

        return result;
    }

    @Override
    public int currentChapterId() {
        int chapterId;
        // Only the upper bound is checked: an empty list with index 0 gives -1 and a toast.
        if(this.session.readChapterIndex >= this.items.size()) {
            Reader.getInstance().showToast("invalid reading_index: " + this.session.readChapterIndex, Toast.LENGTH_SHORT);
            chapterId = -1;
        } else {
            chapterId = ((CatalogItem)this.items.get(this.session.readChapterIndex)).id;
        }

        return chapterId;
    }

    @Override
    public void setReadingIndex(int index) {
        if(index >= 0 && index < this.items.size()) {
            // Setting the current index again does nothing; a real change also calls resetProgress
            // on the BookCache.
            if(this.session.readChapterIndex != index) {
                this.session.readChapterIndex = index;
                this.session.resetProgress();
            }
        } else {
            Reader.getInstance().showToast("invalid index: " + index, Toast.LENGTH_SHORT);
        }

    }

    public int chapterIdAt(int index) {
        int chapterId;
        if(index >= 0 && index < this.items.size()) {
            chapterId = ((CatalogItem)this.items.get(index)).id;
        } else {
            Reader.getInstance().showToast("invalid index: " + index, Toast.LENGTH_SHORT);
            chapterId = -1;
        }

        return chapterId;
    }

    public void nextChapter() {
        // Stops at the last item, so with 10 items index 9 stays 9. Unlike setReadingIndex,
        // neither step calls resetProgress or persist.
        if(this.session.readChapterIndex + 1 < this.items.size()) {
            BookCache current = this.session;
            ++current.readChapterIndex;
        }

    }

    public void previousChapter() {
        if(this.session.readChapterIndex > 0) {
            BookCache current = this.session;
            --current.readChapterIndex;
        }

    }

    @Override
    public boolean needsRefresh() {
        return this.session.copyright && AccountManager.getInstance().isLoggedIn() || this.items.isEmpty() || this.catalogVersion != this.session.getCatalogTime() || this.items.size() != this.session.getChapterCount();
    }

    public boolean isCatalogStale() {
        return this.items.isEmpty() || this.catalogVersion != this.session.getCatalogTime();
    }

    @Override
    public boolean requestCatalog() {
        return this.session.requestCatalog(false, true);
    }
}
