/*
 * Entry point for discovery content: categories, ranks, and the hot and tuijian feeds.
 */
package cn.velderio.yueduqi.model.discover;

public interface DiscoverSource {
    CategoryList getCategories();

    Expirable getHotFeed();

    RankCatalog getRanks();

    Expirable getTuijianFeed();
}
