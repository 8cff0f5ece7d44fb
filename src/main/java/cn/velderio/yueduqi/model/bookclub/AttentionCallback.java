/*
 * Callback that receives the book id, the requested attention state and the outcome of a toggle.
 */
package cn.velderio.yueduqi.model.bookclub;

public interface AttentionCallback {
    void onAttentionChanged(int bookId, boolean attention,
            boolean success, String errorMessage);
}
