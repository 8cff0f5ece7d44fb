/*
 * Popup ad for the last page of a book. It starts hidden; setAdData builds a PopupAd for a page
 * source and loads it with this view as listener, and a successful onResult fills the texts and
 * images, shows the view and reports the show. The picture and logo load from cached files or
 * through download callbacks that write back into the package-visible image and bitmap fields.
 * Either button reports to the ad, applying the checkbox first, and then hides the view.
 */
package cn.velderio.yueduqi.ui.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.ad.PageSource;
import cn.velderio.yueduqi.model.ad.PopupAd;
import cn.velderio.yueduqi.model.ad.PopupAdListener;

public class LastPageAdView extends FrameLayout implements View.OnClickListener,
        PopupAdListener {

    private TextView subtitleView;
    private TextView descView;
    private TextView titleView;
    /**
     * Package-visible so the download callbacks can set them: imageView2 holds the picture
     * (bitmap1) and imageView1 the icon (bitmap2).
     */
    ImageView imageView2;
    ImageView imageView1;
    Bitmap bitmap1;
    Bitmap bitmap2;

    PopupAd adData;

    private CheckBox checkBox;

    public LastPageAdView(Context context) {
        super(context);
        this.initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_last_page_ad, this, true);
        // Stays gone until onResult reports a loaded ad.
        this.setVisibility(View.GONE);
        this.getViews();
        this.findViewById(R.id.bnCancel).setOnClickListener(this);
        this.findViewById(R.id.bnInstallApp).setOnClickListener(this);
        this.checkBox = (CheckBox) this.findViewById(R.id.ckNervNotice);
    }

    private void getViews() {
        this.imageView1 = (ImageView) this.findViewById(R.id.imgAppIcon);
        this.imageView2 = (ImageView) this.findViewById(R.id.imgAppView);
        this.titleView = (TextView) this.findViewById(R.id.textAppName);
        this.subtitleView = (TextView) this.findViewById(R.id.textAppSize);
        this.descView = (TextView) this.findViewById(R.id.textAppDesc);
    }

    public void refresh() {
        // Requires adData from setAdData; it is called from onResult once the ad has loaded.
        this.titleView.setText(this.adData.getName());
        this.subtitleView.setText(this.adData.getSize());
        this.descView.setText(this.adData.getIntro());
        String localPath = this.adData.getPic().getLocalPath();
        if (localPath != null) {
            this.bitmap1 = BitmapFactory.decodeFile(localPath);
            this.imageView2.setImageBitmap(this.bitmap1);
            // The picture decides visibility here; a picture still downloading leaves that to
            // LastPageAdImageCallback.
            this.setVisibility(View.VISIBLE);
        } else {
            this.adData.getPic().download(new LastPageAdImageCallback(this));
        }

        localPath = this.adData.getLogo().getLocalPath();
        if (localPath != null) {
            this.bitmap2 = BitmapFactory.decodeFile(localPath);
            this.imageView1.setImageBitmap(this.bitmap2);
        } else {
            this.adData.getLogo().download(new LastPageAdIconCallback(this));
        }
    }

    public void setAdData(PageSource adSource) {
        this.adData = new PopupAd(adSource);
        // Results return through onResult. Because the image callbacks read adData, a later call
        // switches them to the new ad.
        this.adData.load(this);
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            this.refresh();
            this.setVisibility(View.VISIBLE);
            // onShow runs once per successful load, after the view is visible.
            this.adData.onShow();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnInstallApp: {
                // A checked box enables reporting before the click is passed on, and the cancel
                // button below does the same.
                if (this.checkBox.isChecked()) {
                    this.adData.enableReporting();
                }
                this.adData.onClick();
                break;
            }
            case R.id.bnCancel: {
                if (this.checkBox.isChecked()) {
                    this.adData.enableReporting();
                }
                this.adData.onClose();
                break;
            }
        }

        // Every click hides the popup, whichever button it was.
        this.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so taps don't reach the page underneath while the popup is up.
        return true;
    }
}
