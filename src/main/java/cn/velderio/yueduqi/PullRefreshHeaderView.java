/*
 * A pull-to-refresh header for a ListView that can be collapsed or shown and carries a text label.
 * The constructor measures the inflated layout once and keeps that height, which hide uses as a
 * negative top padding. Both hide and show ask the list to lay out again.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.ui.DimenUtil;

import java.lang.ref.WeakReference;

public class PullRefreshHeaderView extends FrameLayout {
    private int headerHeight;
    /**
     * Weak, so the header does not keep the list alive; once the reference is cleared, the
     * relayout is skipped.
     */
    private final WeakReference listViewRef;

    public PullRefreshHeaderView(Context context, ListView listView) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.pull_refresh_header, this, true);
        
        DimenUtil.measureView(this);
        // Example: a measured height of 60 px gives a top padding of -60 in hide.
        this.headerHeight = this.getMeasuredHeight();
        this.listViewRef = new WeakReference(listView);
    }

    public void hide() {
        // negative top padding pushes the header out of view
        setPadding(0, this.headerHeight * -1, 0, 0);
        ListView listView = (ListView) this.listViewRef.get();
        if (listView != null) {
            listView.requestLayout();
        }
        setVisibility(GONE);
    }

    public void show() {
        setPadding(0, 0, 0, 0);
        ListView listView = (ListView) this.listViewRef.get();
        if (listView != null) {
            listView.requestLayout();
        }
        setVisibility(VISIBLE);
    }

    public void setBnText(String text) {
        ((TextView) findViewById(R.id.pull_refresh_header_textView))
                .setText(text);
    }
}
