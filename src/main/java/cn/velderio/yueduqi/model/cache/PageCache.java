package cn.velderio.yueduqi.model.cache;

import java.util.Iterator;
import java.util.LinkedList;

import cn.velderio.util.AppLog;

/**
 * Holds the text of at most two chapters, keyed by chapter id. Hit counters are static and are
 * only logged.
 */
public class PageCache
{
  private static int s_total;
  private static int s_hit;
  LinkedList entries = new LinkedList();

  /**
   * Returns 0 when the chapter is not cached, which callers treat as needing a load.
   */
  public int getLength(int paramInt)
  {
    int i = 0;
    Iterator localIterator = this.entries.iterator();
    while (localIterator.hasNext()) {
      PageEntry localPageEntry = (PageEntry)localIterator.next();
      if (localPageEntry.page == paramInt) {
        i = localPageEntry.text.length();
        break;
      }
    }
    return i;
  }

  /**
   * Copies into the start of the buffer. It returns 0 when the chapter is missing or the offset is
   * at or past the end. For example, length 100, offset 90 and max 50 copy 10.
   */
  public int copyPage(int paramInt1, int paramInt2, char[] paramArrayOfChar, int paramInt3) {
    s_total += 1;
    Iterator localIterator = this.entries.iterator();
    while (localIterator.hasNext()) {
      PageEntry localPageEntry = (PageEntry)localIterator.next();
      if (localPageEntry.page == paramInt1) {
        String str = localPageEntry.text;
        int j;
        if (str.length() <= paramInt2) {
          j = 0;
        } else {
          j = Math.min(str.length() - paramInt2, paramInt3);
          str.getChars(paramInt2, paramInt2 + j, paramArrayOfChar, 0);
          s_hit += 1;
          AppLog.debug("s_total: " + s_total + ", s_hit: " + s_hit);
        }
        return j;
      }
    }
    return 0;
  }

  public void putPage(int paramInt, String paramString) {
    // keeps at most two entries, newest first
    if (this.entries.size() >= 2) {
      this.entries.removeLast();
    }
    this.entries.addFirst(new PageEntry(paramInt, paramString));
  }
}
