/*
 * Overlay view that inflates book_importing into itself and shows a message line and a spinning
 * progress icon. The rotation is built before inflation and runs only between startSpinning and
 * stopSpinning. setMessage is called from UI-thread code such as ImportBooksTask's callbacks.
 */
package cn.velderio.yueduqi.ui.local_read;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

public class LoadingView extends FrameLayout {
    private TextView messageView;
    private ImageView iconView;
    private RotateAnimation rotateAnimation;

    public LoadingView(Context context) {
        super(context);
        initAnimation();
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.book_importing, this, true);
        getViews();
    }

    private void initAnimation() {
        // Full turn about the view's own centre, once a second at constant speed, restarting
        // forever; fill-after keeps the last frame until clearAnimation.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    private void getViews() {
        messageView = (TextView) findViewById(R.id.message);
        iconView = (ImageView) findViewById(R.id.progress);
    }

    public void startSpinning() {
        iconView.startAnimation(rotateAnimation);
    }

    public void stopSpinning() {
        iconView.clearAnimation();
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
