/*
 * Feeds an AdCycleScroll's carousel from the scroll's BannerAdView. The count, the items and the
 * fixed item size all come from fields on the scroll, and each item view is an AdCycleItemView
 * rebound to the ad at the requested index.
 */
package cn.velderio.yueduqi.ui.ad;

import android.view.View;

import cn.velderio.yueduqi.ui.widget.CycleScrollAdapter;

class AdCycleAdapter implements CycleScrollAdapter {

	final AdCycleScroll cycle;
	
	AdCycleAdapter(AdCycleScroll cycle) {
		this.cycle = cycle;
	}
	
	@Override
    public int getCount() {
        // A null manager reports zero items, so the carousel shows nothing before the ad manager
        // exists.
        return this.cycle.adManager == null ? 0 : this.cycle.adManager.getAdSize();
    }

    @Override
    public View getView(int adItemIndex, View convertView) {
        // Reuses a recycled view when one is given; bind swaps its ad and releases the old bitmap.
        AdCycleItemView itemView = (AdCycleItemView) convertView;
        if (itemView == null) {
            itemView = new AdCycleItemView(this.cycle, this.cycle.getContext());
        }

        itemView.bind(this.cycle.adManager.getItem(adItemIndex));
        return itemView;
    };

    @Override
    public int getItemWidth() {
        return this.cycle.itemWidth;
    }

    @Override
    public int getItemHeight() {
        return this.cycle.itemHeight;
    }

}
