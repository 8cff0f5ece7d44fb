/*
 * Looks up the ReaderControl for a given book id.
 */
package cn.velderio.yueduqi.model.cache;

public interface ControlProvider {
    ReaderControl controlFor(int bookId);
}
