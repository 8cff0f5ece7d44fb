/*
 * Bottom sheet of buttons laid over an activity's root frame. The constructor builds a full-screen
 * overlay with a vertical container anchored to the bottom, a hidden title and slide animations.
 * Callers then add buttons, call show, and receive the clicked button's index through
 * ActionSheetListener. Hiding slides the container down, and ActionSheetAnimationListener makes
 * the overlay GONE when that animation ends.
 */
package cn.velderio.yueduqi.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsmogo.adsmogobanner.R;

public class ActionSheet extends FrameLayout implements View.OnClickListener {

    public ActionSheet(Activity context, ActionSheetListener listener) {
        super(context);

        // Passes a null title, so the title view starts hidden until setTitle is called.
        this.init(context, listener, null);

    }

    /**
     * The activity's layout must contain a FrameLayout with id rootView, because the lookup result
     * is cast and used directly.
     */
    private void init(Activity context, ActionSheetListener listener, String title) {

        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.BOTTOM;

        this.container = new LinearLayout(context);
        this.addView(this.container, p);
        // Starts GONE, so nothing appears until show is called.
        this.setVisibility(GONE);
        // attach the sheet over the activity's root frame
        ((FrameLayout) context.findViewById(R.id.rootView)).addView(this, new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // This overlay color fills the whole screen behind the bottom container.
        this.setBackgroundColor(getResources().getColor(R.color.actionbar_title));
        this.listener = listener;
        container.setBackgroundColor(getResources().getColor(R.color.umeng_xp_apptext0));
        int padding = getResources().getDimensionPixelSize(R.dimen.edit_sheet_vg_container_padding_left_right);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.edit_sheet_vg_container_padding_top);
        container.setPadding(padding, verticalPadding, padding, verticalPadding);
        container.setOrientation(LinearLayout.VERTICAL);
        this.titleView = new TextView(context);
        this.titleView.setTextColor(Color.parseColor("#808080"));
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.edit_sheet_message_text_size));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The title is separated from the first button by the same vertical padding used around
        // the container.
        lp.bottomMargin = verticalPadding;
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(titleView, lp);
        this.setTitle(title);
        

        // Show slides the container up from one full height below its resting place.
        this.showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        this.showAnimation.setDuration(300);

        // Hide is the reverse slide, from the resting place down by one full height.
        this.hideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1);
        this.hideAnimation.setDuration(300);

        // The overlay becomes GONE only when the hide slide finishes.
        this.hideAnimation.setAnimationListener(new ActionSheetAnimationListener(this));
    }

    public void setTitle(String title) {
        if (title == null) {
            titleView.setVisibility(View.GONE);
        }
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * index is stored as the button's tag and handed to the listener on click; it need not match
     * the display order.
     */
    public void addButton(String title, int index, ActionSheetButtonType buttonType) {

        Button button = new Button(this.getContext());
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.edit_sheet_bn_text_size));
        button.setText(title);
        
        int heigth = getResources().getDimensionPixelSize(R.dimen.edit_sheet_bn_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heigth); 
        // Only the first button added gets the zero top margin; later ones get the same-type
        // spacing.
        if (!firstButton) {
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.edit_sheet_same_type_margin);
        } else {
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.edit_sheet_zero_margin);
            firstButton = false;
        }
        

        // kOtherAction and kShareAction are styled alike.
        switch (buttonType) {
        case kDestructAction:
            button.setTextColor(Color.RED);
            button.setBackgroundResource(R.drawable.bn_sheet_plain);
            break;
        case kCancelAction:
            button.setTextColor(Color.parseColor("#505050"));
            button.setBackgroundResource(R.drawable.bn_sheet_cancel);
            break;
        case kOtherAction:
            button.setBackgroundResource(R.drawable.bn_sheet_other);
            button.setTextColor(Color.WHITE);
            break;
        case kShareAction:
            button.setBackgroundResource(R.drawable.bn_sheet_other);
            button.setTextColor(Color.WHITE);
            break;
        case kNone:
            button.setBackgroundResource(R.drawable.bn_sheet_plain);
            button.setTextColor(Color.BLACK);
            break;
        }
        button.setOnClickListener(this);
        button.setTag(index);
        container.addView(button, lp);

    }

    /**
     * Only hides; it returns true if the sheet was showing and false otherwise, and it never shows
     * the sheet.
     */
    public boolean toggle() {
        if (this.isShowing()) {
            this.hide();
        
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        // Stays true while the hide animation runs, because GONE is set only when it ends.
        return (this.getVisibility() == VISIBLE);
    }

    public void show() {

        this.setVisibility(VISIBLE);
        // The overlay becomes visible at once while the container slides in.
        this.container.startAnimation(this.showAnimation);
    }

    public void hide() {
        // Visibility is not changed here; the animation listener sets GONE afterward.
        this.container.startAnimation(this.hideAnimation);
    }

    private LinearLayout container;
    private ActionSheetListener listener;
    private TranslateAnimation showAnimation;

    private TranslateAnimation hideAnimation;
    /**
     * Cleared by the first addButton call.
     */
    private boolean firstButton = true;
    private TextView titleView;

    @Override
    public void onClick(View v) {
        this.hide();
        // Tags are the Integer indexes set in addButton; any view that is not a Button is cast to
        // ImageView.
        int index = (Integer)(v instanceof Button ? ((Button)v).getTag(): ((ImageView)v).getTag());
        
        // The listener is called at once, before the hide animation has finished.
        this.listener.onButtonClicked(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.hide();
        return false;
    }
    
    /**
     * color is a color resource id, not a color value.
     */
    public void setBgColor(int color) {
        container.setBackgroundColor(getResources().getColor(color));
    }

}
