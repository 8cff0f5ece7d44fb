/*
 * Install prompt for a last-page app ad. It inflates view_install_prompt, asks whether to install
 * the named app and routes its two buttons to the ad loader of the owning ViewLastPageAd. Any
 * click hides the prompt and clears the owner's expanded flag, which LastPageItemClickListener set
 * when it showed the prompt, so a later row click can open a prompt again.
 */
package cn.velderio.yueduqi.ui.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.ad.AppItem;

public class InstallPromptView extends FrameLayout implements View.OnClickListener {
    
	private Context context;
    
	private String message;
    
	private View leftButton;
    private View rightButton;
    
	private TextView titleView;
    
	private String appName;
    private AppItem adData;

    final ViewLastPageAd ad;

    public InstallPromptView(ViewLastPageAd ad, Context context, String appName, AppItem adData) {
        super(context);
		this.ad = ad;
		
        this.context = context;
        this.appName = appName;
        this.adData = adData;
        this.initViews(context);
    }

    private void bindListeners() {
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_install_prompt, this, true);
        this.getViews();
    }

    public void getViews() {
        // The app name taken from the clicked row is wrapped in a fixed question.
        this.message = "是否安装" + this.appName + "?";
        this.titleView = (TextView) this.findViewById(R.id.alertMessage);
        this.titleView.setText(this.message);
        this.leftButton = this.findViewById(R.id.checkDetalsButton);
        this.rightButton = this.findViewById(R.id.installButton);
        this.bindListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkDetalsButton: {
                // Details open the app-info screen with this view's own context.
                this.ad.adLoader.showAppInfo(this.adData, this.getContext());
                break;
            }
            case R.id.installButton: {
            	this.ad.adLoader.download(this.adData);
                break;
            }
        }

        // Hiding rather than removing keeps the view in its parent, and clearing expanded
        // afterwards lets the next row click through.
        this.setVisibility(View.GONE);
        this.ad.expanded = false;
    }
}
