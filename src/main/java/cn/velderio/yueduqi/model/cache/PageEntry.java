/*
 * Pairs a chapter id with its text for PageCache lookups.
 */
package cn.velderio.yueduqi.model.cache;

class PageEntry {
  public final int page;
  public final String text;

  public PageEntry(int chapterId, String text) {
    this.page = chapterId;
    this.text = text;
  }
}
