/*
 * Horizontal carousel of banner ads that stays hidden until the ads load, then shows them and
 * turns through them on a timer. initAds creates the BannerAdView, the adapter and the
 * AdCycleHandler. loadAds reports back through onResult, which sets the adapter and starts the
 * loop, and the handler keeps rescheduling through scheduleNextTurn at the manager's interval. A
 * touch sets touched so the next tick is skipped, clicks dispatch on the ad's type, and destroy
 * ends the loop and frees the item bitmaps. setActivity must be called before app-info clicks,
 * overlay removal or the login flow, since all of them use the stored activity.
 */
package cn.velderio.yueduqi.ui.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.velderio.yueduqi.ActivityBookInfo;
import cn.velderio.yueduqi.AlertDialogView;
import cn.velderio.yueduqi.AlertLeftClickListener;
import cn.velderio.yueduqi.AlertRightClickListener;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ad.AdPlacement;
import cn.velderio.yueduqi.model.ad.BannerAdItem;
import cn.velderio.yueduqi.model.ad.BannerAdListener;
import cn.velderio.yueduqi.model.ad.BannerAdView;
import cn.velderio.yueduqi.model.ad.PageSource;
import cn.velderio.yueduqi.model.cache.ReaderControl;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;
import cn.velderio.yueduqi.ui.event.ActivityEventWebView;
import cn.velderio.yueduqi.ui.widget.CycleScrollAdapter;
import cn.velderio.yueduqi.ui.widget.HorizontalCycleScroll;
import cn.velderio.yueduqi.ui.widget.OnItemCenterListener;
import cn.velderio.yueduqi.ui.widget.OnItemClickedListener;

public class AdCycleScroll extends HorizontalCycleScroll implements View.OnTouchListener,
        AlertLeftClickListener, AlertRightClickListener, BannerAdListener,
        OnItemClickedListener, OnItemCenterListener {

    /**
     * Item size in pixels, read from dimension resources and used by AdCycleAdapter.
     */
    int itemHeight;
    int itemWidth;
    
    private AlertDialogView alertDialog;
    private Activity activity;
    BannerAdView adManager;
    
    /**
     * Null after destroy; both scheduleNextTurn and AdCycleHandler check this to stop the loop.
     */
    Handler handler;
    private final int autoTurnWhat = 28;
    private int requestCode = 1;
    
    
    private CycleScrollAdapter adapter;
    private AdAlertView overlayView;
    boolean autoTurn = true;
    /**
     * Set by onTouchEvent and cleared by the handler, which skips one turn while it is set.
     */
    boolean touched = false;

    public AdCycleScroll(PageSource place, Context context) {
        super(context);
        this.initAds(place, context);
    }
    
    private void initAds(PageSource place, Context context) {
        // 8 is View.GONE, so the carousel takes no space until onResult reports loaded ads.
        this.setVisibility(8);
        this.itemWidth = this.getResources().getDimensionPixelSize(R.dimen.ad_horizontal_scroll_ad_img_width);
        this.itemHeight = this.getResources().getDimensionPixelSize(R.dimen.ad_horizontal_scroll_ad_img_height);
        // The manager is built for the given page source; its item count, interval and items back
        // the whole carousel.
        this.adManager = new BannerAdView(place, context);
        this.adapter = new AdCycleAdapter(this);
        this.setOnItemClickedListener(this);
        this.adManager.loadAds(this);
        this.setOnItemCenterListener(this);
        this.handler = new AdCycleHandler(this);
    }

    final void scheduleNextTurn() {
    	if (this.handler == null) {
    		return;
    	}
        // Dropping any pending tick first keeps a single timer, so calls from onResult,
        // setAutoTurn and the handler never stack turns.
        this.handler.removeMessages(this.autoTurnWhat);
        this.handler.sendEmptyMessageDelayed(this.autoTurnWhat, this.adManager.getInterval());
    }
    
    public void destroy() {
    	// Nulling the handler makes pending ticks no-ops and stops rescheduling.
    	this.handler = null;
        for (View item : this.itemViews) {
            ((AdCycleItemView) item).recycleBitmap();
        }
        // Called at teardown, after onItemCenter has marked each ad that reached the center
        // through recordShown.
        this.adManager.reportImpressions();
    }
    
    @Override
    public void onItemCenter(int index) {
        this.adManager.getItem(index).recordShown();
    }

    @Override
    public void onItemClicked(View item, int index) {
        BannerAdItem adData = this.adManager.getItem(index);
        // The click is passed to the ad before dispatch, for every type, including types no case
        // handles.
        adData.onClick(this.getContext(), index);
        // Type 1 opens a book, 2 the app-info page and 3 an event or external link; any other type
        // does nothing more.
        switch (adData.type) {
            case 1: {
                ReaderControl book = Reader.getAppApi().getControlProvider().controlFor(adData.bid);
                // Falls back to the ad's name when the book control has none.
                ActivityBookInfo.start(this.getContext(), book.getId(), book.getName() != null ? book.getName() : adData.name);
                break;
            }
            case 2: {
                // Uses the activity from setActivity rather than the view's context.
                ActivityAppInfo.start(this.activity, adData.id, this.adManager.place, AdPlacement.kBanner);
                break;
            }
            case 3: {
                // When activity is 1, the event page opens in the app.
                if (adData.activity == 1) {
                    ActivityEventWebView.start(this.getContext(), adData.activityUrl);
                } else {
                    // Any failure opening the link, such as no app able to view the URI, is
                    // ignored, so the click just does nothing.
                    try {
                        Uri uri = Uri.parse(adData.url);
                        Intent it = new Intent("android.intent.action.VIEW", uri);
                        this.getContext().startActivity(it);
                    } catch (Exception ignored) {
                    }
                    break;
                }

                break;
            }
        }

    }

    @Override
    public void onResult(boolean success, String message) {
        if (success) {
            this.setVisibility(View.VISIBLE);
            this.setAdapter(this.adapter);
            this.scheduleNextTurn();
        }
    }

    /**
     * Returns true only when an overlay was attached and has now been detached from the activity's
     * rootView layout.
     */
    public boolean removeOverlay() {
        boolean removed;
        if (this.overlayView == null) {
            removed = false;
        } else {
            ((FrameLayout) this.activity.findViewById(R.id.rootView)).removeView(this.overlayView);
            this.overlayView = null;
            removed = true;
        }

        return removed;
    }

    @Override
    public void onAlertLeftClick(View view) {
        this.alertDialog.setVisibility(View.GONE);
    }

    @Override
    public void onAlertRightClick(View view) {
        Intent intent = new Intent(this.activity, ActivityAccountLogin.class);
        // requestCode is 1, so the activity's result handler sees 1 for this login.
        this.activity.startActivityForResult(intent, this.requestCode);
        this.alertDialog.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consumes touches only on the overlay so they don't pass to what lies beneath; every
        // other view gets false.
        return view == this.overlayView ? true : false;
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Marking touched before the scroll handles the event makes the next auto-turn tick a
		// skip.
		this.touched = true;
	    return super.onTouchEvent(event);
    }

	public void setActivity(Activity activity) {
    	this.activity = activity;
    }

	public void setAutoTurn(boolean flag) {
		// A repeated call with the same value does nothing, so it can't restart the timer.
		if (this.autoTurn == flag) {
			return;
		}
		
	    this.autoTurn = flag;
	    // Turning on only schedules when ads exist; turning off schedules nothing and lets the
	    // handler stop at its next tick.
	    if (this.autoTurn && (this.adManager.getAdSize() != 0)) {
	    	this.scheduleNextTurn();
	    }
    }
}
