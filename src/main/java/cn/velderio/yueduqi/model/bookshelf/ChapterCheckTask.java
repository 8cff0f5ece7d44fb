/*
 * Background pass started by BookshelfManager.downloadUpdates that finds shelf books with an
 * update flag or a missing chapter and starts their downloads. The background loop only checks and
 * publishes each book, and onProgressUpdate calls download(false) for it on the main thread. When
 * the loop ends, the task tells the user if nothing was found, frees the owner's checkTask slot,
 * clears the update flags and notifies listeners.
 */
package cn.velderio.yueduqi.model.bookshelf;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.BookCache;
import cn.velderio.yueduqi.model.cache.ReaderControl;

import java.util.ArrayList;
import java.util.Iterator;

class ChapterCheckTask extends AsyncTask {
    private final ArrayList bookList;
    final BookshelfManager owner;
    private int downloadCount;

    public ChapterCheckTask(BookshelfManager owner, ArrayList books) {
        this.owner = owner;
        // Copied so that later shelf edits on the main thread do not disturb the background
        // iteration.
        this.bookList = new ArrayList(books);
    }

    protected Void checkChapters(Void... unused) {
        Iterator i = this.bookList.iterator();

        while (i.hasNext()) {
            BookshelfItem item = (BookshelfItem) i.next();
            BookCache book = item.toBook();
            // A book that meets either condition is counted and published once.
            if (item.hasUpdate()) {
                ++this.downloadCount;
                this.publishProgress(new ReaderControl[]{book});
            } else if (book.isChapterMissing()) {
                ++this.downloadCount;
                this.publishProgress(new ReaderControl[]{book});
            }
        }

        return null;
    }

    protected void finishChecks(Void unused) {
        if (this.downloadCount == 0) {
            Reader.getInstance().showToast("没有需要下载的章节", Toast.LENGTH_SHORT);
        }

        // Cleared before the flags are saved, so downloadUpdates can start a fresh check.
        this.owner.checkTask = null;
        Iterator i = this.bookList.iterator();

        while (i.hasNext()) {
            BookshelfItem item = (BookshelfItem) i.next();
            // The flag is cleared for every flagged book in the copy, whether or not its download
            // has finished.
            if (item.hasUpdate()) {
                item.clearUpdateFlagAndSave();
            }
        }

        this.owner.notifyListeners();
    }

    protected void onChapterProgress(ReaderControl... book) {
        book[0].download(false);
    }

    /**
     * The raw AsyncTask overrides below only cast their arguments and forward to the typed
     * methods.
     */
    @Override
    protected Object doInBackground(Object... objects) {
        return checkChapters((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        finishChecks((Void) o);
    }

    @Override
    protected void onProgressUpdate(Object... objects) {
        onChapterProgress((ReaderControl[]) objects);
    }
}
