/*
 * Holds the text of at most two chapters, newest first, looked up by chapter id with a linear
 * scan. BookCache treats a getLength of 0 as not loaded, and copyPage returns 0 when the chapter
 * is absent or the offset is past its end. The static counters only feed a debug log line.
 */
package cn.velderio.yueduqi.model.cache;

import java.util.Iterator;
import java.util.LinkedList;

import cn.velderio.util.AppLog;

public class PageCache
{
  private static int s_total;
  private static int s_hit;
  LinkedList entries = new LinkedList();

  public int getLength(int chapterId)
  {
    int length = 0;
    Iterator iterator = this.entries.iterator();
    while (iterator.hasNext()) {
      PageEntry entry = (PageEntry)iterator.next();
      if (entry.page == chapterId) {
        length = entry.text.length();
        break;
      }
    }
    return length;
  }

  /**
   * Copies up to maxLength characters from offset into the start of buffer.
   */
  public int copyPage(int chapterId, int offset, char[] buffer, int maxLength) {
    s_total += 1;
    Iterator iterator = this.entries.iterator();
    while (iterator.hasNext()) {
      PageEntry entry = (PageEntry)iterator.next();
      if (entry.page == chapterId) {
        String text = entry.text;
        int copied;
        if (text.length() <= offset) {
          copied = 0;
        } else {
          copied = Math.min(text.length() - offset, maxLength);
          text.getChars(offset, offset + copied, buffer, 0);
          s_hit += 1;
          AppLog.debug("s_total: " + s_total + ", s_hit: " + s_hit);
        }
        return copied;
      }
    }
    return 0;
  }

  /**
   * Ids are not checked for duplicates; lookups find the newest entry first.
   */
  public void putPage(int chapterId, String text) {
    // keeps at most two entries, newest first
    if (this.entries.size() >= 2) {
      this.entries.removeLast();
    }
    this.entries.addFirst(new PageEntry(chapterId, text));
  }
}
