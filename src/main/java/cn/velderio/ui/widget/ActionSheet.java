/*
 * Full-screen dimmed overlay holding a message and a vertical stack of buttons pinned to the
 * bottom of the activity's root frame. It starts hidden. Callers construct it, add buttons in
 * display order, then call show. Tapping a button hides the sheet and passes that button's index
 * to the listener. The gap above each button depends on whether it has the same type as the button
 * before it.
 */
package cn.velderio.ui.widget;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.res.DimenIds;
import cn.velderio.res.DrawableIds;
import cn.velderio.res.ViewIds;
import cn.velderio.ui.ButtonPressTouchListener;

public class ActionSheet extends FrameLayout implements View.OnClickListener
{
    private ActionSheetListener listener;
    private LinearLayout buttonContainer;
    private TextView messageView;
    /**
     * Type of the most recently added button, used to pick the next button's top margin. kNone
     * means no button has been added yet.
     */
    private ActionSheetButtonType lastActionType = ActionSheetButtonType.kNone;

    public ActionSheet(Activity activity, ActionSheetListener listener, String message)
    {
        super(activity);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        buttonContainer = new LinearLayout(activity);
        
        // The sheet adds itself to the activity's view with id rootView, which must be a
        // FrameLayout or the cast throws. It is added hidden and sized to fill that frame.
        super.addView(buttonContainer, params);
        super.setVisibility(View.GONE);
        ((FrameLayout) activity.findViewById(ViewIds.rootView)).addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Semi-transparent black backdrop (alpha 0xB0) behind the button stack.
        super.setBackgroundColor(0xB0000000);

        this.listener = listener;

        buttonContainer.setBackgroundResource(DrawableIds.btn_style_alert_dialog_background);
        int paddingLeftRight = this.getResources().getDimensionPixelSize(
                DimenIds.action_sheet_vg_container_padding_left_right);
        int paddingTop = this.getResources().getDimensionPixelSize(DimenIds.action_sheet_vg_container_padding_top);
        buttonContainer.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, this.getResources()
                .getDimensionPixelSize(DimenIds.action_sheet_vg_container_padding_bottom));
        buttonContainer.setOrientation(LinearLayout.VERTICAL);

        messageView = new TextView(activity);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(
                DimenIds.action_sheet_message_text_size));
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The message is separated from the first button by the same gap as the container's top
        // padding.
        messageParams.bottomMargin = paddingTop;
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonContainer.addView(messageView, messageParams);
        // A null message hides the text view. An empty string still leaves the view visible, with
        // no text.
        if(message != null) {
            messageView.setText(message);
        }else {
            messageView.setVisibility(View.GONE);
        }
        
    }

    public void show()
    {
        super.setVisibility(View.VISIBLE);
    }

    /**
     * index is the value the listener receives. It does not depend on the order buttons are added,
     * and nothing stops two buttons sharing one index.
     */
    public void addButton(String str, int index, ActionSheetButtonType type)
    {
        Button button = new Button(super.getContext());
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(
                DimenIds.action_sheet_bn_text_size));
        button.setText(str);
        button.setTextColor(0xFFFFFFFF);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, this
                .getResources().getDimensionPixelSize(DimenIds.action_sheet_bn_height));

        // Example: adding other, other, then cancel gives the first button no margin, the second
        // the same-type margin, and the third the different-type margin.
        if (lastActionType != ActionSheetButtonType.kNone)
        {
            if (type == lastActionType)
            {
                buttonParams.topMargin = this.getResources().getDimensionPixelSize(
                        DimenIds.action_sheet_same_type_margin);
            }
            else
            {
                buttonParams.topMargin = this.getResources().getDimensionPixelSize(
                        DimenIds.action_sheet_different_type_margin);
            }
        }

        lastActionType = type;

        // kNone matches no case, so such a button keeps the default background and its white text.
        // Only kOtherAction switches to black text.
        switch (type)
        {
        case kOtherAction:
            button.setBackgroundResource(DrawableIds.btn_style_alert_dialog_button_selector);
            button.setTextColor(0xFF000000);
            break;

        case kCancelAction:
            button.setBackgroundResource(DrawableIds.btn_style_alert_dialog_cancel_selector);
            break;

        case kDestructAction:
            button.setBackgroundResource(DrawableIds.btn_style_alert_dialog_special_selector);
            break;
        }

        buttonContainer.addView(button, buttonParams);
        button.setOnClickListener(this);
        // The index is stored boxed as an Integer, which onClick casts back.
        button.setTag(index);
        // The press listener attaches itself to the button and replaces any touch listener it had.
        new ButtonPressTouchListener(button);
    }

    public void hide()
    {
        super.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        // The sheet is already hidden when the listener runs, so the listener may show it again.
        this.hide();
        listener.onButtonClicked((Integer) v.getTag());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// Consuming every touch keeps taps from reaching the views beneath. A tap on the dimmed
    	// area does not dismiss the sheet.
    	return true;
    }
}
