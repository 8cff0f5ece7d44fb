/*
 * A book list that can report that its contents need reloading.
 */
package cn.velderio.yueduqi.model.discover;

import cn.velderio.yueduqi.model.BookList;

public interface Expirable extends BookList {
    boolean isExpired();
}
