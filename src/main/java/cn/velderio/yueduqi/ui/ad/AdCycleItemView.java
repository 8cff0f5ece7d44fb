/*
 * Shows one banner ad's picture inside the carousel. It decodes the ad's local file when there is
 * one; otherwise it shows a placeholder while the picture downloads with this view as listener.
 * The view is reused across ads, so bind first cancels the previous ad's download and recycles its
 * bitmap before taking the new one.
 */
package cn.velderio.yueduqi.ui.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.adsmogo.adsmogobanner.R;

import cn.velderio.yueduqi.model.ad.BannerAdItem;
import cn.velderio.yueduqi.model.ad.PictureDownloader;
import cn.velderio.yueduqi.model.ad.PictureListener;

class AdCycleItemView extends ImageView implements PictureListener {

    final AdCycleScroll cycle;
    
	private BannerAdItem adItem;

    private Bitmap bitmap;

    public AdCycleItemView(AdCycleScroll cycle, Context context) {
        super(context);
        
        this.cycle = cycle;
        
        this.setPadding(2, 0, 0, 0);
    }

    /**
     * Called from AdCycleScroll.destroy for every item view to free the decoded picture.
     */
    void recycleBitmap() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    @Override
    public void onResult(PictureDownloader pic, boolean success) {
        // Reads the path from the currently bound ad, not from the pic argument; on failure the
        // placeholder stays.
        if (success) {
            String localPath = this.adItem.getPic().getLocalPath();
            if (localPath != null) {
                this.bitmap = BitmapFactory.decodeFile(localPath);
                this.setImageBitmap(this.bitmap);
            }
        }
    }
    
    /**
     * 加载广告数据
     * 
     * @param adData
     */
    void bind(BannerAdItem adData) {
        // Cancelling first stops the old ad's download from reporting into this view after it is
        // rebound.
        if (this.adItem != null) {
            this.adItem.getPic().cancel();
        }

        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }

        this.adItem = adData;
        String localPath = this.adItem.getPic().getLocalPath();
        if (localPath != null) {
            this.bitmap = BitmapFactory.decodeFile(localPath);
            this.setImageBitmap(this.bitmap);
    
        } else {
            // Placeholder drawable from the imported library's resources, shown until onResult
            // sets the real picture.
            this.setImageResource(R.drawable.umeng_common_gradient_orange);
            adData.getPic().download(this);
        }
    }
}
