/*
 * Makes the action sheet GONE when its hide animation ends, so the slide-out stays visible before
 * the overlay disappears; start and repeat events are ignored.
 */
package cn.velderio.yueduqi.ui;

import android.view.View;
import android.view.animation.Animation;

class ActionSheetAnimationListener implements Animation.AnimationListener {

    ActionSheetAnimationListener(ActionSheet actionSheet) {
        this.sheet = actionSheet;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.sheet.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    final ActionSheet sheet;
}
