/*
 * Shows an install prompt for one banner ad's app on top of an AdCycleScroll. The constructor
 * stores the ad's id, name, download URL and source data, inflates view_install_prompt into itself
 * and wires both buttons. A click on either button acts on the stored ad and then asks the owning
 * scroll to remove its overlay, which detaches this view from the activity's root layout.
 */
package cn.velderio.yueduqi.ui.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.ad.AdPlacement;
import cn.velderio.yueduqi.model.ad.DownloadManager;
import cn.velderio.yueduqi.model.ad.PageSource;

public class AdAlertView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private String message;
    private View lButton;
    private View rButton;
    private TextView titleView;
    private long adId;
    private String appName;
    private String appUrl;
    private PageSource adData;
    private AdPlacement adSource;

    /**
     * Owner scroll; its removeOverlay is what takes this view off screen after a button press.
     */
    AdCycleScroll cycleScroll;

    protected AdAlertView(AdCycleScroll cycleScroll, Context context, long adId, String appName, String appUrl,
            PageSource adData, AdPlacement adSource) {
        super(context);
        this.cycleScroll = cycleScroll;
        this.context = context;
        this.adId = adId;
        this.appName = appName;
        this.appUrl = appUrl;
        this.adData = adData;
        this.adSource = adSource;
        // Attaching the layout to this before getViews is needed, since the lookups there search
        // this view's children.
        LayoutInflater.from(context).inflate(R.layout.view_install_prompt, this, true);
        this.getViews();
    }

    private void bindListeners() {
        this.lButton.setOnClickListener(this);
        this.rButton.setOnClickListener(this);
    }

    private void getViews() {
        // The prompt is the app name wrapped in a fixed question, so an appName of "Foo" reads
        // "是否安装Foo?".
        this.message = "是否安装" + this.appName + "?";
        this.titleView = (TextView) this.findViewById(R.id.alertMessage);
        this.titleView.setText(this.message);
        this.lButton = this.findViewById(R.id.checkDetalsButton);
        this.rButton = this.findViewById(R.id.installButton);
        this.bindListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkDetalsButton: {
                // Details always open with the kBanner placement, whatever adSource was passed in;
                // adSource reaches only the download call.
                ActivityAppInfo.start(this.context, this.adId, this.adData, AdPlacement.kBanner);
                break;
            }
            case R.id.installButton: {
                DownloadManager.startDownload(this.adId, this.appName, this.appUrl, this.adData, this.adSource);
                break;
            }
        }

        // Runs after both buttons and after any other id, so the prompt closes in each case.
        this.cycleScroll.removeOverlay();
    }
}
