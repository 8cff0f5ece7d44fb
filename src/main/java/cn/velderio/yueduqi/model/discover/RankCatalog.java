/*
 * Indexed rank list that gives each rank's name and expiring feed.
 */
package cn.velderio.yueduqi.model.discover;

public interface RankCatalog {
    Expirable getFeed(int index);

    String getName(int index);

    int size();
}
