/*
 * Adapts a CategoryList to a list view. A PairItemView is built only when there is no row to
 * reuse, and each row is rebound to the category at its position.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.discover.CategoryList;

public class PairListAdapter extends BaseAdapter {
    private Context context;
    private CategoryList categories;

    public PairListAdapter(Context context, CategoryList categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public Object getItem(int position) {
        return this.categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PairItemView item;

        // A null convertView means there is no row to reuse.
        if (convertView == null) {
            item = new PairItemView(this.context);
        } else {
            item = (PairItemView) convertView;
        }

        item.bind(this.categories.get(position));

        return item;
    }
}
