/*
 * Read-only view of one category: its name, description and three expiring feeds.
 */
package cn.velderio.yueduqi.model.discover;

public interface CategoryInfo {
    String getDescription();

    Expirable getEndFeed();

    Expirable getHotFeed();

    String getName();

    Expirable getNewFeed();
}
