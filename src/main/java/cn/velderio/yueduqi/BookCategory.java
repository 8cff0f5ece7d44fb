/*
 * Enumerates which books a listing covers: all books, online books, or local books.
 */
package cn.velderio.yueduqi;

public enum BookCategory {
    /**
     * 全部书籍
     */
    kAllBook,
    /**
     * 在线书籍
     */
    kOnlineBook,
    /**
     * 本地书籍
     */
    kLocalbook,
}
