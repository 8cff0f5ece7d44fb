/*
 * Callback that SearchSuggestions invokes after a hot-keyword request returns status 200.
 */
package cn.velderio.yueduqi.model.search;

public interface SearchListener {
    public void onSearchFinished();
}
