/*
 * Runs the pull-to-refresh header of a RefreshList as a four-state machine. attach must run before
 * onTouch or finish, since setState uses the header views it finds and the height it measures;
 * onTouch maps finger travel to kPull or kRelease and a qualifying release to kLoading plus
 * onLoadMore, and finish returns to kDone.
 */
package cn.velderio.ui.widget.list;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.res.LayoutIds;
import cn.velderio.res.ViewIds;
import cn.velderio.ui.DimenUtil;

/**
 * Pull-down state of one RefreshList: the header view, its tips, and the call into the listener
 * when a pull past the header's height is released.
 */
public class RefreshListController
{
    static final int kDone = 0;
    static final int kPull = 1;
    static final int kRelease = 2;
    static final int kLoading = 3;

    private final RefreshListListener listener;
    private View header;
    private View arrowView;
    private View loadingView;
    private TextView tipsView;
    private int headerHeight;
    private int state = kDone;
    private boolean tracking;
    private float startY;

    public RefreshListController(RefreshListListener listener)
    {
        this.listener = listener;
    }

    void attach(ListView list)
    {
        header = LayoutInflater.from(list.getContext()).inflate(LayoutIds.view_refresh_list_header, list, false);
        arrowView = header.findViewById(ViewIds.head_arrowImageView);
        loadingView = header.findViewById(ViewIds.imgRefreshing);
        tipsView = (TextView) header.findViewById(ViewIds.head_tipsTextView);
        DimenUtil.measureView(header);
        headerHeight = header.getMeasuredHeight();
        list.addHeaderView(header, null, false);
        setState(kDone, 0);
    }

    /**
     * Follows a pull that starts while the first row is shown; half the finger's travel moves the
     * header. Returns nothing: the list still scrolls as usual.
     */
    void onTouch(ListView list, MotionEvent event)
    {
        // While loading, touches are ignored, so a second pull cannot start another load before
        // finish.
        if (state == kLoading)
            return;
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // Tracking begins on the first down or move seen with row 0 visible, and startY is
            // taken there, so a list scrolled back to the top mid-gesture pulls from that point.
            if (!tracking && list.getFirstVisiblePosition() == 0)
            {
                tracking = true;
                startY = event.getY();
            }
            if (tracking && event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // With a 60 px header, a 100 px drag shows 50 px in kPull, and a 130 px drag shows
                // 65 px in kRelease.
                int distance = (int) ((event.getY() - startY) / 2);
                if (distance > 0)
                    setState(distance >= headerHeight ? kRelease : kPull, distance);
                else
                    setState(kDone, 0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            tracking = false;
            // A release short of kRelease, or one the listener refuses, folds the header away; a
            // load keeps it fully shown until finish.
            if (state == kRelease && listener.canLoadMore())
            {
                setState(kLoading, headerHeight);
                listener.onLoadMore();
            }
            else
            {
                setState(kDone, 0);
            }
            break;
        }
    }

    void finish()
    {
        setState(kDone, 0);
    }

    private void setState(int newState, int shown)
    {
        state = newState;
        // A top padding of shown minus headerHeight slides the header: 0 hides it, headerHeight
        // shows it whole, and more stretches it down.
        header.setPadding(0, shown - headerHeight, 0, 0);
        arrowView.setVisibility(newState == kLoading ? View.GONE : View.VISIBLE);
        arrowView.setRotation(newState == kRelease ? 180 : 0);
        loadingView.setVisibility(newState == kLoading ? View.VISIBLE : View.GONE);
        if (newState == kLoading)
            tipsView.setText("正在刷新...");
        else if (newState == kRelease)
            tipsView.setText("松开刷新");
        else
            tipsView.setText("下拉刷新");
    }
}
