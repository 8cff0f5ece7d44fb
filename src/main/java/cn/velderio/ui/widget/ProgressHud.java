/*
 * Full-screen spinner overlay with an optional message. It is attached to an activity's root
 * FrameLayout and found again through a fixed view id, so show adds at most one per activity. All
 * use goes through static methods. show creates and adds the overlay, or only updates the message
 * of an existing one. isShowing checks whether it is present, and dismiss stops the spin and
 * removes it. The overlay swallows touches, so views beneath get none while it is up.
 */
package cn.velderio.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velderio.res.LayoutIds;
import cn.velderio.res.ViewIds;

public class ProgressHud extends FrameLayout
{
    private TextView messageView;
    private ImageView spinnerView;
    private RotateAnimation spinAnimation;

    private ProgressHud(Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(LayoutIds.view_progress_hud, this, true);
        messageView = (TextView) findViewById(ViewIds.textProgress);
        spinnerView = (ImageView) findViewById(ViewIds.imageProgress);
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1000);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
    }

    public static ProgressHud show(Activity activity)
    {
        return show(activity, null);
    }

    public static ProgressHud show(Activity activity, String message)
    {
        // Reusing an existing overlay only changes its message. The spin started when it was
        // created keeps running.
        ProgressHud hud = (ProgressHud) findHud(activity);
        if (hud != null)
        {
            hud.setMessage(message);
        }
        else
        {
            hud = new ProgressHud(activity);
            hud.setMessage(message);

            FrameLayout frame = findRootLayout(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            // This id is how findHud locates the overlay later, so isShowing, dismiss and reuse
            // all depend on it.
            hud.setId(ViewIds.view_progress_hub);
            frame.addView(hud);
            hud.startSpin();
        }

        return hud;
    }

    private void startSpin()
    {
        spinnerView.startAnimation(spinAnimation);
    }

    private void setMessage(String message)
    {
        // A null or empty message hides the text view entirely rather than showing blank text.
        if (TextUtils.isEmpty(message))
        {
            messageView.setVisibility(View.GONE);
        }
        else
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    private void stopSpin()
    {
        spinnerView.clearAnimation();
    }

    public static boolean isShowing(Activity activity)
    {
        return findHud(activity) != null;
    }

    public static void dismiss(Activity activity)
    {
        ProgressHud hud = (ProgressHud) findHud(activity);
        // Does nothing when no overlay is present, so repeated calls are harmless.
        if (hud != null)
        {
            hud.stopSpin();
            findRootLayout(activity).removeView(hud);
        }
    }

    private static View findHud(Activity activity)
    {
        // The lookup searches only under the root view, the same frame that show adds the overlay
        // to.
        View frame = activity.findViewById(ViewIds.rootView);
        return frame.findViewById(ViewIds.view_progress_hub);
    }

    private static FrameLayout findRootLayout(Activity activity)
    {
        return (FrameLayout) activity.findViewById(ViewIds.rootView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consuming every touch blocks input to the views under the overlay until it is dismissed.
        return true;
    }
}
