/*
 * Lists the entries of a RankCatalog as RankItemView rows, reusing converted rows. getItem returns
 * an entry's feed, while each row is bound only to that entry's name.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.discover.RankCatalog;

public class RankListAdapter extends BaseAdapter {
    private Context context;
    private RankCatalog catalog;

    public RankListAdapter(Context context, RankCatalog catalog) {
        super();
        this.context = context;
        this.catalog = catalog;
    }

    @Override
    public int getCount() {
        return this.catalog.size();
    }

    @Override
    public Object getItem(int position) {
        return this.catalog.getFeed(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankItemView item;

        if (convertView == null) {
            item = new RankItemView(this.context);
        } else {
            item = (RankItemView) convertView;
        }

        // Binds the row to the name at this position, not to the feed that getItem returns.
        item.bind(catalog.getName(position));

        return item;
    }

}
