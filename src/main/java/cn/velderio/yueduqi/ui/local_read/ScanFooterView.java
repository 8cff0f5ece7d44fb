/*
 * Scan progress panel inflated from scan_footer, showing a title, a count line, a spinning icon
 * and an action button. Taps on the button go through onClick to the registered
 * OnActionClickListener, and with none registered a tap does nothing. The spin starts when
 * setActionListener is called, not at construction, and this class has no method to stop it.
 */
package cn.velderio.yueduqi.ui.local_read;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

public class ScanFooterView extends FrameLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView actionButton;
    private ImageView iconView;
    private RotateAnimation rotateAnimation;
    private OnActionClickListener actionListener;
    private TextView countView;

    public ScanFooterView(Context context) {
        super(context);
        initAnimation();
        inflateLayout(context);
    }

    private void setListeners() {
        actionButton.setOnClickListener(this);
    }

    /**
     * getViews must run before setListeners, which uses actionButton.
     */
    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.scan_footer, this, true);
        getViews();
        setListeners();
    }

    /**
     * Same one-second endless rotation about the icon's centre as in LoadingView.
     */
    private void initAnimation() {
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    private void getViews() {
        titleView = (TextView) findViewById(R.id.message);
        iconView = (ImageView) findViewById(R.id.progress);
        actionButton = (TextView) findViewById(R.id.action);
        countView = (TextView) findViewById(R.id.count);
    }

    /**
     * Calling this again replaces the listener and restarts the spin.
     */
    public void setActionListener(OnActionClickListener actionListener) {
        this.actionListener = actionListener;

        // Start the animation when connecting action listener
        iconView.startAnimation(rotateAnimation);
    }

    public void setTitle(String message) {
        titleView.setText(message);
    }
    
    public void setCountText(String message) {
        countView.setText(message);
    }

    
    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the action button has this listener, and the id check keeps any other view from
        // firing the callback.
        if (id == R.id.action) {
            if (actionListener != null) {
                actionListener.onActionClick();
            }
        }
    }
}
