/*
 * Keeps the reading state of one online book and serves its chapter text to the reader in
 * page-sized slices. The position is a chapter in the Catalog plus a character offset into that
 * chapter. loadPageText dispatches to readCurrent, readNext or readPrevious, which fill the
 * caller's buffer through loadPage and the two-entry PageCache, reading chapter files from the
 * book directory or asking the ChapterDownloader for them. Catalog replies arrive through
 * onTaskFinished and handleResponse, and finishDownload then retries a read left waiting, releases
 * a held DownloadTask or starts prefetching. Callers call prepare before reading and close
 * afterwards, and state is persisted as a bookmark JSON through BookmarkDao.
 */
package cn.velderio.yueduqi.model.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;
import cn.velderio.util.DateFormatter;
import cn.velderio.util.io.FileUtil;
import cn.velderio.util.io.JsonFile;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.bookshelf.BookshelfManager;
import cn.velderio.yueduqi.storage.BookmarkDao;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BookCache
  implements TaskCallback, ReaderControl
{
  private final int bookId;
  private ChapterDownloader prefetcher;
  private int pageSize;
  /**
   * Character offset of the reading position within the current chapter, stored as "rcp" in the
   * bookmark.
   */
  private int offset;
  private String dir;
  private PageCache cache;
  private Catalog catalog;
  /**
   * Set when a read returned -2 because a catalog request is in flight; pendingType keeps that
   * read's direction so finishDownload can retry it once the reply arrives.
   */
  private boolean waiting;
  private int pendingType;
  /**
   * Length of the current chapter text, including the prefixed notice line; it is 0 until a
   * chapter is loaded, and readPrevious uses that 0 as the cue to initialise it.
   */
  private int chapterLength;
  int readChapterIndex;
  private int readChapterId;
  /**
   * Position in ten-thousandths of the chapter, from 0 to 10000 while offset lies within the
   * chapter.
   */
  private int progress;
  /**
   * True between prepare and close; prefetching after a successful catalog reply happens only
   * while it is set.
   */
  private boolean running;
  private HashSet<ReaderCallback> listeners = new HashSet<ReaderCallback>();
  private int lastReadTime;
  boolean copyright;

  private String name;
  private int status;
  private int imageCount;
  private int catalogTime;
  private int chapterCount;
  private int lastChapterIndex;
  private String lastChapterName;
  /**
   * Catalog request in flight; while it is non-null, requestCatalog starts no other request.
   */
  private ApiTask request;
  /**
   * Download held back until the catalog reply; finishDownload either enqueues it or reports it as
   * failed.
   */
  private DownloadTask downloadTask;
  /**
   * Set by page turns, seeks and resetProgress; it decides whether the last-read time is stamped
   * and is passed to the bookshelf on close.
   */
  private boolean changed;

  /**
   * The bookmark is read here, so the position fields are already set when the catalog is first
   * built from readChapterIndex.
   */
  public BookCache(int bookId) {
    this.bookId = bookId;
    this.prefetcher = new ChapterDownloader(this);
    initPath();
    loadLocal();
  }

  private void loadLocal() {
    JSONObject bookmark = BookmarkDao.getBookmark(this.bookId);
    if (bookmark != null)
      loadInfo(bookmark, false);
  }

  private void saveState() {
    BookmarkDao.saveBookmark(this.bookId, toJson());
  }

  /**
   * Returns false while the reader has no book directory; dir then stays null and ensureDir
   * retries later.
   */
  private boolean initPath() {
    boolean hasDir;
    String bookDir = Reader.getInstance().getBookDir();
    if (bookDir == null) {
      hasDir = false;
    }
    else {
      this.dir = (bookDir + this.bookId + "/");
      hasDir = true;
    }
    return hasDir;
  }

  /**
   * A plain file sitting on the path is deleted so the directory can be created; returns false if
   * dir cannot be resolved or mkdirs fails.
   */
  private boolean ensureDir() {
    boolean ready = false;
    if ((this.dir != null) || (initPath())) {
      File directory = new File(this.dir);
      if (!directory.isDirectory()) {
        if (directory.exists())
          directory.delete();
        if (!directory.mkdirs())
          return ready;
      }
      ready = true;
    }
    return ready;
  }

  private void updateProgress() {
    if (this.chapterLength == 0) {
      Reader.getInstance().showToast("unexpected, m_chapter_len: " + this.chapterLength, Toast.LENGTH_SHORT);
      return;
    }
    // Example: offset 2500 in a 10000-char chapter gives 2500; the long multiply keeps offset *
    // 10000 from overflowing int.
    int newProgress = (int) (this.offset * 10000L / this.chapterLength);
    if (newProgress != this.progress) {
      this.progress = newProgress;
      notifyProgress();
    }
  }

  private void notifyProgress() {
    AppLog.debug("m_progress: " + this .progress);
    Iterator iterator = this.listeners.iterator();
    while (iterator.hasNext())
      ((ReaderCallback)iterator.next()).onSeek(this.progress);
  }

  private File bookFile() {
    String path = this.dir + "book.dat";
    File file = new File(path);
    return file;
  }

  /**
   * A failed reply and an empty catalog both count as a failed catalog download.
   */
  private void handleResponse() {
    ApiTask task = this.request;
    this.request = null;
    if (!task.result.success) {
      AppLog.warn("status: " + task.result.statusCode);
      finishDownload(false);
    }
    else {
      JSONObject body = task.result.body;
      updateInfo(body);
      applyCatalog(body, true);
      if (this.catalog.count() == 0) {
        AppLog.warn("catalog is empty");
        finishDownload(false);
      }
      else {
        finishDownload(true);
      }
    }
  }

  /**
   * Returns the chapter length when its text is cached or found on disk, otherwise a negative
   * code: -5 when the catalog's canDownload holds for the index, -2 when the prefetcher accepted a
   * download for it, and -1 when it refused. A cached length of 0 counts as not loaded.
   */
  private int loadPage(int index, int chapterId) {
    int length = this.cache.getLength(chapterId);
    if (length <= 0) {
      File file = chapterFileAt(chapterId);
      if (!file.exists()) {
        if (loadCatalog().canDownload(index))
          length = -5;
        else if (this.prefetcher.downloadChapterAt(index, file.getPath()))
          length = -2;
        else
          length = -1;
      }
      else {
        // Chapter files are read as GBK and a fixed notice line is prepended, so the returned
        // length and all offsets include that line.
        String text = "（该网页已经技术转码）\n" + FileUtil.readText(file, "GBK");
        this.cache.putPage(chapterId, text);
        length = text.length();
      }
    }
    return length;
  }

  /**
   * Fills the buffer with the text just before the reading position, for direction -1, without
   * moving offset. At offset 0 this is the end of the previous chapter, and -3 means there is
   * none. Only the last buffer.length characters are taken: offset 3000 with a 1000-char buffer
   * copies characters 2000 to 2999.
   */
  private int readCurrent(char[] buffer) {
    int index = this.catalog.readingIndex();
    if ((this.offset == 0) && (--index < 0))
      return -3;

    int chapterId = this.catalog.chapterIdAt(index);
    int length = loadPage(index, chapterId);
    if (length < 0)
      return length;
    if (this.offset == 0)
      length = this.cache.getLength(chapterId);
    else {
      length = this.offset;
    }
    int start = 0;
    if (length > buffer.length)
      start = length - buffer.length;
    int count = length - start;

    length = this.cache.copyPage(chapterId, start, buffer, count);
    return length;
  }

  /**
   * Chapter files are named by chapter id directly under the book directory; DownloadTask checks
   * the same names when it skips stored chapters.
   */
  public static File chapterFile(String dir, int chapterId) {
    File file = new File(dir + chapterId);
    return file;
  }

  /**
   * Reads the page after the current one, for direction 1, without moving offset. Past the chapter
   * end it starts at offset 0 of the next chapter. After the last chapter, a stale catalog starts
   * an incremental request and returns -2 with the read marked pending, or -1 if the network check
   * fails; a current catalog returns -4.
   */
  private int readNext(char[] buffer) {
    int start = this.offset;
    start += this.pageSize;
    int index = this.catalog.readingIndex();
    if (start >= this.chapterLength) {
      start = 0;
      index++;
      if (index >= this.catalog.count()) {
        if (this.catalog.isCatalogStale())
          if (requestCatalog(true, true)) {
            this.waiting = true;
            this.pendingType = 1;
            return -2;
          }
        else
          return -1;
        return -4;
      }
    }

    int chapterId = this.catalog.chapterIdAt(index);
    int length = loadPage(index, chapterId);
    if (length < 0)
      return length;
    length = this.cache.copyPage(chapterId, start, buffer, buffer.length);
    return length;
  }

  /**
   * The write is skipped when the directory cannot be ensured.
   */
  private void saveBook(JSONObject json) {
    if (ensureDir())
      JsonFile.write(json, bookFile(), "GBK");
  }

  /**
   * A reply with delta 0 replaces the whole catalog and keeps the reader on readChapterId; any
   * other delta is merged, and a full request follows if the merge leaves the catalog needing
   * refresh. Only network replies are written to book.dat, so reading that file back does not
   * rewrite it.
   */
  private void applyCatalog(JSONObject json, boolean fromNetwork) {
    if (this.catalog == null) {
      this.catalog = new Catalog(this, this.readChapterIndex);
    }

    if (json.optInt("delta") == 0) {
      this.catalog.reloadFrom(json, this.readChapterId);
    }
    else {
      this.catalog.updateFrom(json);
      if (this.catalog.needsRefresh()) {
        requestCatalog(false, false);
      }
    }
    if (fromNetwork)
      saveBook(json);
  }

  /**
   * Reads the page at the current offset, for any direction other than -1 and 1. When
   * chapterLength is still 0, it is taken from the loaded text, and an offset past the end falls
   * back to 0 before progress is computed.
   */
  private int readPrevious(char[] buffer)
  {
    int index = this.catalog.readingIndex();
    int chapterId = this.catalog.chapterIdAt(index);
    int length = loadPage(index, chapterId);
    if (length < 0)
      return length;
    if (this.chapterLength == 0) {
      this.chapterLength = length;
      if (this.offset >= this.chapterLength) {
        this.offset = 0;
      }
      updateProgress();
    }
    length = this.cache.copyPage(chapterId, this.offset, buffer, buffer.length);
    return length;
  }

  /**
   * Status 0 maps to the ongoing label, 1 to the finished label and anything else to unknown;
   * isFinished tests the same value 1.
   */
  public static String statusText(int status) {
    String text;
    if (0 == status)
      text = "连载中";
    else if (1 == status)
      text = "已完结";
    else
      text = "未知";
    return text;
  }

  private void notifyJumped(boolean forward) {
    Iterator iterator = this.listeners.iterator();
    while (iterator.hasNext())
      ((ReaderCallback)iterator.next()).onJumped(forward);
  }

  /**
   * Runs after each catalog reply, whether it succeeded or not: catalog listeners are told first,
   * then the pending read is handled, then any held download or a prefetch.
   */
  private void finishDownload(boolean success) {
    if (this.catalog != null) {
      this.catalog.notifyListeners(success);
    }

    if (this.waiting) {
      this.waiting = false;
      if (success) {
        // If the retried read returns -2 again, it is still waiting, so the pending-read
        // listeners are not called yet.
        int result = loadPageText(new char[1], this.pendingType);
        if (-2 != result)
          notifyPendingReadDone(success);
      }
      else {
        notifyPendingReadDone(success);
      }
    }
    // A task held back by download starts only after the catalog has arrived. On failure,
    // onFinished reports the download as failed. Without a held task, prefetching happens only
    // while the book is open.
    if (this.downloadTask != null) {
      if (success)
        Reader.getInstance().getQueue().enqueue(this.downloadTask);
      else
        DownloadTask.onFinished(this.downloadTask);
      this.downloadTask = null;
    }
    else if ((success) && (this.catalog != null) && (this.running))
      this.prefetcher.preloadChapters(this, this .catalog);
  }

  @Override
  public void deleteFiles()
  {
    AppLog.debug("m_path: " + this.dir);
    if (null == this.dir)
      return;
    File bookDir = new File(this.dir);
    if (bookDir.exists()) {
      // the directory is renamed first, then deleted in the background
      File renamed = new File(bookDir.getPath() + "_" + (int)(Math.random() * 1000000.0D));
      if (!bookDir.renameTo(renamed))
        return;
      new StaleFileDeleter(renamed).start();
    }
  }

  @Override
  public String getFilePath() {
    return null;
  }

  @Override
  public Bitmap getCover() {
    return null;
  }

  @Override
  public String getFileSize() {
    return null;
  }

  @Override
  public String getFileType() {
    return null;
  }

  @Override
  public String getCatalogPath() {
    return null;
  }

  @Override
  public int getId() {
    return this.bookId;
  }

  /**
   * Returns the number of characters copied, possibly 0, or a negative code: -1 for failure or no
   * network, -2 while waiting for a catalog reply, -3 when there is no earlier chapter, -4 at the
   * end of the book, or -5 from loadPage. An empty catalog triggers a full request and marks the
   * read as pending.
   */
  @Override
  public int loadPageText(char[] buffer, int direction) {
    int result = -1;
    if ((this.catalog == null) || (this.cache == null)) {
      Reader.getInstance().showToast("unexpected, m_catalog: " + this.catalog + ", m_cache: " + this.cache, Toast.LENGTH_SHORT);
    }
    else if (this.catalog.count() == 0) {
      if (requestCatalog(false, true)) {
        this.waiting = true;
        this.pendingType = direction;
        result = -2;
      }
    }
    else {
      if (-1 == direction)
        result = readCurrent(buffer);
      else if (1 == direction)
        result = readNext(buffer);
      else {
        result = readPrevious(buffer);
      }
      // After every dispatch, whatever its result, the prefetcher looks ahead from the current
      // catalog position.
      this.prefetcher.preloadChapters(this, this .catalog);
    }

    return result;
  }

  public File chapterFileAt(int chapterId) {
    File file = chapterFile(this.dir, chapterId);
    return file;
  }

  @Override
  public void startLoading(ToggleListener listener) {
  }

  @Override
  public void onTaskFinished(ApiTask task) {
    // Replies for any task other than the current request are ignored.
    if (task == this.request) {
      // The request is cleared at the start of handling, so requestCatalog calls made while
      // handling can start a new one.
      handleResponse();
    }
  }

  @Override
  public void addCallback(ReaderCallback callback) {
    this.listeners.add(callback);
  }

  @Override
  public void setName(String name) {
    if (TextUtils.isEmpty(name))
      AppLog.warn("invalid name: " + name);
    else
      this.name = name;
  }

  public void updateInfo(JSONObject json)
  {
    this.copyright = (1 == json.optInt("cr"));
    this.status = json.optInt("status", this.status);
    this.imageCount = json.optInt("img", this.imageCount);
    this.catalogTime = json.optInt("catalog_t", this.catalogTime);
    this.chapterCount = json.optInt("chapter_c", this.chapterCount);
    this.lastChapterIndex = json.optInt("chapter_i", this.lastChapterIndex);
    this.lastChapterName = json.optString("chapter_n", this.lastChapterName);
    saveState();
  }

  /**
   * Restores state from bookmark keys; absent numbers become 0 and an absent name keeps the
   * current one. With save, the given JSON is stored as is, and notifyRefresh then writes the
   * rebuilt bookmark and tells the listeners.
   */
  public void loadInfo(JSONObject json, boolean save) {
    this.readChapterIndex = json.optInt("rci");
    this.readChapterId = json.optInt("rcid");
    this.offset = json.optInt("rcp");
    this.copyright = (1 == json.optInt("cr"));
    this.name = json.optString("n", this.name);
    this.status = json.optInt("s");
    this.imageCount = json.optInt("cs");
    this.catalogTime = json.optInt("ut");
    this.chapterCount = json.optInt("cc");
    this.lastChapterIndex = json.optInt("lci");
    this.lastChapterName = json.optString("lcn");
    this.lastReadTime = json.optInt("lrt");
    if (save)
      BookmarkDao.saveBookmark(this.bookId, json);
    notifyRefresh();
  }

  /**
   * Moves offset by one page without loading any text. Example going back from offset 0: a
   * 5000-char previous chapter with pageSize 1200 lands at 3800, its last page. chapterLength
   * comes from the page cache and is 0 when the new chapter is not cached.
   */
  @Override
  public void turnPage(boolean forward) {
    this.changed = true;
    if (forward) {
      this.offset += this.pageSize;
      if (this.offset >= this.chapterLength) {
        this.catalog.nextChapter();
        this.offset = 0;
        this.chapterLength = this.cache.getLength(this.catalog.currentChapterId());
        notifyRefresh();
      }
    }
    else if (this.offset == 0) {
      this.catalog.previousChapter();
      this.chapterLength = this.cache.getLength(this.catalog.currentChapterId());
      this.offset = (this.chapterLength > this .pageSize ? this.chapterLength - this.pageSize : 0);
      notifyRefresh();
    } else {
      this.offset = (this.offset > this.pageSize ? this.offset - this.pageSize : 0);
    }
    updateProgress();
  }

  /**
   * Returns false only when the network check fails. When a request is already in flight, it
   * returns true without starting another, and the caller waits on that one. Incremental requests
   * send the id of the last known chapter as cid.
   */
  public boolean requestCatalog(boolean incremental, boolean showToast)
  {
    boolean networkOk = true;
    if (!Reader.getInstance().checkNetworkAndToast(showToast)) {
      networkOk = false;
    }
    else if (this.request == null) {
      JSONObject params = new JSONObject();
      try {
        params.put("id", this.bookId);
        // Calling loadCatalog here ensures catalog is non-null before it is read on the next line.
        if ((incremental) && (loadCatalog().count() > 0))
          params.put("cid", this.catalog.chapterIdAt(this.catalog .count() - 1));
      }
      catch (JSONException e) {
      }
      ServerUrls.addHeaders(params);
      ApiClient client = Reader.getInstance().getNetworkHelper();
      this.request = new SimpleTask(ServerUrls.getQueryCatalogUrl(), client, true, params, this);
      this.request.start();
    }
    return networkOk;
  }

  @Override
  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  @Override
  public void removeCallback(ReaderCallback callback) {
    this.listeners.remove(callback);
  }

  public void notifyPendingReadDone(boolean ok) {
    Iterator iterator = this.listeners.iterator();
    while (iterator.hasNext())
      ((ReaderCallback)iterator.next()).onPendingReadDone(ok);
  }

  public boolean isRunning()
  {
    return this.running;
  }

  public int getLastReadTime() {
    return this.lastReadTime;
  }

  @Override
  public void seekTo(int progress)
  {
    this.progress = progress;
    notifyProgress();

    // Inverse of updateProgress: progress 5000 in a 10000-char chapter gives offset 5000.
    // Listeners get onSeek first, and onJumped only if the offset moved.
    int newOffset = (int) ((long) this.chapterLength * progress / 10000L);
    if (newOffset != this.offset) {
      this.changed = true;
      boolean forward = newOffset > this.offset;
      this.offset = newOffset;
      notifyJumped(forward);
    }
  }

  /**
   * Needs a writable book directory and no running download for this id, and adds the book to the
   * shelf if it is missing. When the catalog needs refresh, the task is created but held in
   * downloadTask until finishDownload, and no task is created if the network check fails;
   * otherwise the task is queued at once.
   */
  @Override
  public void download(boolean showNotification)
  {
    if (!ensureDir()) {
      Reader.getInstance().showToast("SD卡不可用，请检查！", Toast.LENGTH_SHORT);
      return;
    }
    if (DownloadTask.isDownloading(this.bookId)) {
      Reader.getInstance().showToast(this.name + "正在下载中!", Toast.LENGTH_SHORT);
      return;
    }
    Reader.getInstance().showToast(this.name + "已加入下载列表！", Toast.LENGTH_SHORT);

    BookshelfManager shelf = Reader.getInstance() .getBookshelfManager();
    if (!shelf.containsId(this.bookId)) {
      shelf.addBook(this.bookId);
    }
    if (loadCatalog().needsRefresh()) {
      if (requestCatalog(loadCatalog().isCatalogStale(), true)) {
        this.downloadTask = DownloadTask.start(this, this.dir, showNotification);
      }
    }
    else {
      DownloadTask task = DownloadTask.start(this, this.dir, showNotification);
      Reader.getInstance().getQueue().enqueue(task);
    }
  }

  /**
   * Refreshes readChapterId from the catalog when it has chapters, so the saved id follows the
   * reader. cr is written only when set, matching loadInfo's default of false. A JSON error leaves
   * a partial object.
   */
  public JSONObject toJson() {
    if ((this.catalog != null) && (this.catalog.count() != 0)) {
      this.readChapterId = this.catalog.currentChapterId();
    }
    JSONObject json = new JSONObject();
    try {
      json.put("lrt", this.lastReadTime);
      json.put("rci", this.readChapterIndex);
      json.put("rcid", this.readChapterId);
      json.put("rcp", this.offset);
      if (this.copyright)
        json.put("cr", 1);
      json.put("n", this.name);
      json.put("s", this.status);
      json.put("cs", this.imageCount);
      json.put("ut", this.catalogTime);
      json.put("cc", this.chapterCount);
      json.put("lci", this.lastChapterIndex);
      json.put("lcn", this.lastChapterName);
    }
    catch (JSONException e) {
    }
    return json;
  }

  @Override
  public boolean tryTurn(boolean forward)
  {
    return true;
  }

  @Override
  public String getName()
  {
    return this.name;
  }

  @Override
  public void setId(int id)
  {
  }

  @Override
  public boolean loadsAsync() {
    return false;
  }

  @Override
  public boolean isReady() {
    return true;
  }

  /**
   * Opening the book creates a fresh page cache and sets running. Reads before this, or after
   * close, find no cache and return -1.
   */
  @Override
  public boolean prepare()
  {
    boolean ready = false;
    AppLog.debug("enter");
    if (!ensureDir()) {
      Reader.getInstance().showToast("SD卡不可用，请检查！", Toast.LENGTH_SHORT);
      return ready;
    }
    loadCatalog();
    // A stale catalog gets an incremental request and one needing refresh gets a full request;
    // neither marks a read as pending, and the reply is not awaited here.
    if (this.catalog.isCatalogStale())
      requestCatalog(true, false);
    else if (this.catalog.needsRefresh()) {
      requestCatalog(false, false);
    }
    this.cache = new PageCache();
    this.running = true;
    ready = true;
    return ready;
  }

  /**
   * Stamps the last-read time in seconds only when the position changed, then persists; nothing is
   * saved while no catalog exists.
   */
  @Override
  public void saveReadingState() {
    if (this.catalog == null) {
      AppLog.warn("m_catalog is null!");
    } else {
      if (this.changed) {
        this.lastReadTime = (int)(System.currentTimeMillis() / 1000L);
      }
      saveState();
    }
  }

  @Override
  public void close()
  {
    // The cache and prefetcher are dropped, so the next prepare starts fresh. changed is cleared
    // only after the bookshelf has received it.
    this.cache = null;
    this.prefetcher.reset();
    this.waiting = false;
    this.running = false;
    Reader.getInstance().getBookshelfManager().updateBook(this, this.changed);
    this.changed = false;
  }

  @Override
  public int getProgress()
  {
    return this.progress;
  }

  @Override
  public CatalogSource getCatalog() {
    return loadCatalog();
  }

  /**
   * Builds the catalog once, starting at readChapterIndex, and fills it from book.dat when that
   * file exists; later calls return the same object. A read or parse error is shown as a toast,
   * and the catalog object is still kept.
   */
  public Catalog loadCatalog() {
    if (this.catalog == null) {
      AppLog.debug("m_id: " + this.bookId);
      this.catalog = new Catalog(this, this .readChapterIndex);
      File file = bookFile();
      if (!file.exists())
        return this.catalog;
      try {
        FileInputStream in = new FileInputStream(file);
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        in.close();
        String text = new String(bytes, "GBK");
        applyCatalog(new JSONObject(text), false);
      }
      catch (Exception e) {
        Reader.getInstance().showToast(e.toString(), Toast.LENGTH_SHORT);
      }
    }
    return this.catalog;
  }

  public int getCatalogTime() {
    return this.catalogTime;
  }

  public int getStatus() {
    return this.status;
  }

  public int getImageCount() {
    return this.imageCount;
  }

  @Override
  public boolean loadFileInfo() {
    return false;
  }

  /**
   * Restarts at the chapter start; chapterLength 0 makes the next readPrevious take the length
   * from the loaded text.
   */
  public void resetProgress() {
    this.offset = 0;
    this.chapterLength = 0;
    this.changed = true;
    notifyRefresh();
  }

  @Override
  public boolean isFinished() {
    return 1 == this.status;
  }

  /**
   * Reports false while a download for this book runs. A non-zero lastChapterIndex is used
   * directly as a chapter file name. Otherwise a catalog needing refresh counts as missing; if it
   * doesn't need refresh, its last chapter id is stored into lastChapterIndex and persisted, and
   * then that file is checked.
   */
  public boolean isChapterMissing()
  {
    boolean missing = false;
    if (DownloadTask.isDownloading(this.bookId))
      return missing;
    if (this.lastChapterIndex != 0) {
      if (!chapterFile(this.dir, this.lastChapterIndex).exists()) {
        missing = true;
      }
    }
    else {
      Catalog loadedCatalog = loadCatalog();
      if (loadedCatalog.needsRefresh()) {
        missing = true;
      }
      else {
        int lastChapterId = loadedCatalog.chapterIdAt(loadedCatalog.count() - 1);
        if (this.lastChapterIndex != lastChapterId) {
          this.lastChapterIndex = lastChapterId;
          BookmarkDao.saveBookmark(this.bookId, toJson());
        }
        if (!chapterFile(this.dir, this.lastChapterIndex).exists()) {
          missing = true;
        }
      }
    }
    return missing;
  }

  public String getUpdateTimeText()
  {
    // catalogTime is in seconds and is scaled to milliseconds for formatting.
    return DateFormatter.format(getCatalogTime() * 1000L);
  }

  @Override
  public String getRemainingText()
  {
    return this.catalog == null ? null : "还剩" + getRemainingChapters() + "章";
  }

  /**
   * Persists the bookmark on every call, then calls onInfoChanged on each listener.
   */
  public void notifyRefresh() {
    saveState();
    for (ReaderCallback callback : this.listeners)
      callback.onInfoChanged();
  }

  public String getLastChapterName()
  {
    return this.lastChapterName;
  }

  public int getChapterCount() {
    return this.chapterCount;
  }

  /**
   * Example: 120 chapters with the reader at index 19 leaves 100; negative results clamp to 0.
   */
  public int getRemainingChapters()
  {
    // falls back to the stored chapter count while the catalog is missing or stale
    int remaining = this.chapterCount - this.readChapterIndex - 1;
    if ((this.catalog != null) && (!this.catalog.isCatalogStale()))
      remaining = this.catalog.count() - this.catalog.readingIndex() - 1;
    if (remaining <= 0)
      remaining = 0;
    return remaining;
  }
}
