package cn.velderio.yueduqi.model.favorite;

/**
 * Entry point to the hot, new and named shelves, the favorite and own-list managers, and refresh
 * callbacks.
 */
public interface ShelfManager {
	void addRefreshCallback(RefreshCallback listener);

	BookShelf getHotShelf();

	BookShelf getNewShelf();

	BookShelf getShelf(String shelf);

	FavoriteManager getFavoriteManager();
	
	RecommendManager getRecommendManager();
	
	void removeRefreshCallback(RefreshCallback listener);
}
