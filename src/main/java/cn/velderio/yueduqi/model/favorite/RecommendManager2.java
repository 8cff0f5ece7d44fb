package cn.velderio.yueduqi.model.favorite;

import java.util.HashSet;

/**
 * Each shelf and manager is created on first access, and that same instance is returned
 * afterwards.
 */
public class RecommendManager2 implements ShelfManager {
    @Override
    public void addRefreshCallback(RefreshCallback listener) {
        this.listeners.add(listener);
    }

    @Override
    public BookShelf getFavorites() {
        if (this.hotList == null) {
            this.hotList = new RecommendBookList(RecommendType.kHot);
        }
        return this.hotList;
    }

    @Override
    public FavoriteManager getFavoriteManager() {
        // The favorite manager here is the search list.
        return this.getSearch();
    }

    @Override
    public RecommendManager getRecommendManager() {
        // The recommend manager here is the tag manager.
        return this.getTags();
    }

    @Override
    public BookShelf getRecommendShelf() {
        if (this.newList == null) {
            this.newList = new RecommendBookList(RecommendType.kNew);
        }
        return this.newList;
    }

    /**
     * Unlike the hot and new lists, a tag shelf is new on every call, so it shares no loaded items
     * or listeners with earlier calls.
     */
    @Override
    public BookShelf getShelf(String category) {
        return new RecommendBookList(category);
    }

    @Override
    public void removeRefreshCallback(RefreshCallback listener) {
        this.listeners.remove(listener);
    }
    
    public FavoriteList getSearch() {
        if (this.search == null) {
            this.search = new FavoriteList();
        }
        return this.search;
    }

    public RecommendManagerImpl getTags() {
        if (this.tags == null) {
            this.tags = new RecommendManagerImpl();
        }
        return this.tags;
    }

    public void refresh() {
        for (RefreshCallback listener : (HashSet<RefreshCallback>)this.listeners) {
            listener.onRefresh();
        }
    }

    private RecommendBookList hotList;

    /**
     * A set, so adding the same callback twice registers it once.
     */
    private HashSet listeners = new HashSet();
    private FavoriteList search;

    private RecommendManagerImpl tags;

    private RecommendBookList newList;
}
