/*
 * Cancelable alert dialog showing a spinning image and a message. It is built once from a layout
 * and reused. show starts the endless rotation and displays the dialog, optionally recording a
 * callback that runs if the user cancels. dismiss stops the spin. release drops the dialog and
 * view references, so show must not be called afterwards.
 */
package cn.velderio.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velderio.res.LayoutIds;
import cn.velderio.res.ViewIds;

public class LoadingDialog
{
    private AlertDialog dialog;
    private ImageView spinnerView;
    private TextView messageView;

    private RotateAnimation spinAnimation;
    
    /**
     * Package-private so the cancel listener can read it. Each show overwrites it.
     */
    CancelCallback cancelCallback;

    public LoadingDialog(Context context)
    {
        setUp(context);
    }

    private void setUp(Context context)
    {
        // One full turn per second around the image centre, at constant speed, repeating without
        // end.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1000);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(LayoutIds.dlg_taskwaiting, null, true);
        messageView = (TextView) v.findViewById(ViewIds.waitingDlgMessage);
        spinnerView = (ImageView) v.findViewById(ViewIds.waitingImg);
        builder.setView(v);
        dialog = builder.create();
        // The cancel listener reads cancelCallback at cancel time, so it sees whichever callback
        // the latest show set.
        dialog.setOnCancelListener(new LoadingDialogCancelListener(this));
    }

    public void dismiss()
    {
        // The spin is cleared only when the dialog was still showing.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            spinnerView.clearAnimation();
        }
    }

    public void show(String message)
    {
        // Clears any callback from an earlier show, so a later cancel does not run it.
        cancelCallback = null;
        messageView.setText(message);
        spinnerView.startAnimation(spinAnimation);
        dialog.show();
    }
    
    public void show(String message, CancelCallback callback)
    {
        cancelCallback = callback;
        messageView.setText(message);
        spinnerView.startAnimation(spinAnimation);
        dialog.show();
    }

    public boolean isShowing()
    {
        return dialog != null && dialog.isShowing();
    }
    
    /**
     * Releases the view references so they could be recycled 
     */
    public void release()
    {
        if(dialog != null) {
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
            
            // Detaches the inflated layout before the references are dropped below.
            dialog.setView(null);
        }
        
        spinnerView = null;
        messageView = null;
        dialog = null;
    }
}
