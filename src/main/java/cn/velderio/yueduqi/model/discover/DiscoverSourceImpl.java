/*
 * Creates each discovery source on first request and returns the same object afterwards: a hot
 * feed cached at hot_rank, a tuijian feed as a BidUploader cached at tuijian_list, and the
 * category and rank catalogs.
 */
package cn.velderio.yueduqi.model.discover;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.stat.BidUploader;

public class DiscoverSourceImpl implements DiscoverSource {
    private CategoryCatalog categories;
    private CategoryFeed hotFeed;
    private RankCatalogImpl ranks;
    private BidUploader tuijianFeed;

    @Override
    public Expirable getHotFeed() {
        if (this.hotFeed == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(Reader.getInstance().getAppCacheDir()).append("hot_rank");
            // Category id -1 makes CategoryFeed send no cateid or type, so this feed queries the
            // book URL with empty params.
            this.hotFeed = new CategoryFeed(-1, 0, sb.toString());
        }
        return this.hotFeed;
    }

    @Override
    public CategoryList getCategories() {
        if (this.categories == null) {
            this.categories = new CategoryCatalog();
        }
        return this.categories;
    }

    @Override
    public RankCatalog getRanks() {
        if (this.ranks == null) {
            this.ranks = new RankCatalogImpl();
        }
        return this.ranks;
    }

    @Override
    public Expirable getTuijianFeed() {
        if (this.tuijianFeed == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(Reader.getInstance().getAppCacheDir()).append("tuijian_list");
            this.tuijianFeed = new BidUploader(sb.toString());
        }
        return this.tuijianFeed;
    }
}
