/*
 * One app row on the last page. bind fills in the name, intro and size and loads the logo from a
 * cached file or a download. The two click paths differ: the install button downloads straight
 * away through the owner's ad loader, while a click elsewhere on the row goes through
 * LastPageItemClickListener, which records the click and opens the install prompt.
 */
package cn.velderio.yueduqi.ui.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.ad.AppItem;

/**
 * 单个广告项视图
 */
class LastPageItemView extends LinearLayout implements View.OnClickListener {
	
	final ViewLastPageAd ad;
	
	/**
	 * Package-visible because the click listener and the logo callback read or set them.
	 */
	ImageView imageView;
	TextView titleView;
	
	private TextView subtitleView;
	private TextView descView;
	
	AppItem adData;
	Bitmap bitmap;

    public LastPageItemView(ViewLastPageAd ad, Context context) {
        super(context);
        
		this.ad = ad;

        LayoutInflater.from(context)
                .inflate(R.layout.view_app_item, this, true);

        this.imageView = (ImageView) this.findViewById(R.id.imgLogo);
        
		this.titleView = (TextView) this.findViewById(R.id.textAppName);
        this.subtitleView = (TextView) this.findViewById(R.id.textDesc);
        this.descView = (TextView) this.findViewById(R.id.textStorage);
        
        // The button's own listener is this view, so a tap on it downloads without showing the
        // prompt.
        this.findViewById(R.id.bnInstallApp).setOnClickListener(this);
        
		this.setOnClickListener(new LastPageItemClickListener(this));
    }

    @Override
    public void onClick(View v) {
		this.ad.adLoader.download(LastPageItemView.this.adData);
    }

    /**
     * 加载广告数据
     * 
     * @param adData
     */
    public void bind(AppItem adData) {
        this.adData = adData;
        this.titleView.setText(adData.getName());
        this.subtitleView.setText(adData.getIntro());
        this.descView.setText(adData.getSize());

        String localPath = adData.getLogo().getLocalPath();
        if (localPath != null) {
            this.bitmap = BitmapFactory.decodeFile(localPath);
            this.imageView.setImageBitmap(this.bitmap);
        } else {
            // Until the download ends, the image keeps whatever the layout or a previous bind put
            // there.
            adData.getLogo().download(new LastPageItemImageCallback(this));
        }
    }
}
