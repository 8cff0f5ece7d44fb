/*
 * A rank book list whose URL is the API base URL followed by the given api name, cached through
 * CachedFeed at the given path.
 */
package cn.velderio.yueduqi.model.discover;

import cn.velderio.yueduqi.model.ServerUrls;

public class RankFeed extends CachedFeed {
    private final String apiName;

    public RankFeed(String apiName, String path) {
        super(path);
        this.apiName = apiName;
    }

    @Override
    protected String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(ServerUrls.getApiBaseUrl()).append(this.apiName);
        return sb.toString();
    }
}
