/*
 * Central access point for shelves and managers. The hot and new recommendation shelves, the
 * favorites list and the user's own lists are created on first request and then reused. Tag
 * shelves are built fresh on every call. It also keeps a set of refresh callbacks that refresh()
 * calls in turn.
 */
package cn.velderio.yueduqi.model.favorite;

import java.util.HashSet;

public class ShelfManagerImpl implements ShelfManager {
    @Override
    public void addRefreshCallback(RefreshCallback listener) {
        this.listeners.add(listener);
    }

    @Override
    public BookShelf getHotShelf() {
        if (this.hotList == null) {
            this.hotList = new RecommendBookList(RecommendType.kHot);
        }
        return this.hotList;
    }

    @Override
    public FavoriteManager getFavoriteManager() {
        return this.getFavoriteList();
    }

    @Override
    public RecommendManager getRecommendManager() {
        return this.getMyLists();
    }

    @Override
    public BookShelf getNewShelf() {
        if (this.newList == null) {
            this.newList = new RecommendBookList(RecommendType.kNew);
        }
        return this.newList;
    }

    /**
     * Each call returns a new list, so loaded pages and listeners are not shared between callers
     * asking for the same tag.
     */
    @Override
    public BookShelf getShelf(String category) {
        return new RecommendBookList(category);
    }

    @Override
    public void removeRefreshCallback(RefreshCallback listener) {
        this.listeners.remove(listener);
    }
    
    /**
     * Created on first call; the same instance is then returned here and through
     * getFavoriteManager.
     */
    public FavoriteList getFavoriteList() {
        if (this.favoriteList == null) {
            this.favoriteList = new FavoriteList();
        }
        return this.favoriteList;
    }

    /**
     * Created on first call; the same instance also backs getRecommendManager.
     */
    public RecommendManagerImpl getMyLists() {
        if (this.myLists == null) {
            this.myLists = new RecommendManagerImpl();
        }
        return this.myLists;
    }

    /**
     * Calls every registered callback; the order follows the HashSet and is not fixed.
     */
    public void refresh() {
        for (RefreshCallback listener : (HashSet<RefreshCallback>)this.listeners) {
            listener.onRefresh();
        }
    }

    private RecommendBookList hotList;

    private HashSet listeners = new HashSet();
    private FavoriteList favoriteList;

    private RecommendManagerImpl myLists;

    private RecommendBookList newList;
}
