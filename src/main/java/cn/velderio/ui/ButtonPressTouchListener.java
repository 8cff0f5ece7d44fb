/*
 * Reproduces a button's pressed look and click by hand. It attaches itself to a view when
 * constructed and tracks a pressed flag across touch events. It calls the click listener on
 * release only if the touch started on the view and never left its measured bounds.
 */
package cn.velderio.ui;

import android.view.MotionEvent;
import android.view.View;

public class ButtonPressTouchListener implements View.OnTouchListener
{
    private boolean pressed;
    private View.OnClickListener clickListener;
    
    public ButtonPressTouchListener(View view)
    {
        // A view holds a single touch listener, so this replaces any listener already set. The
        // view's reference keeps this instance alive.
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        boolean result = false;
        // With no click listener the event is not consumed: the method returns false and the
        // pressed state is left alone.
        if (clickListener != null)
        {
            switch (event.getAction())
            {

            case MotionEvent.ACTION_OUTSIDE:
                pressed = false;
                view.setPressed(false);
                break;
                
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                view.setPressed(true);
                break;

            case MotionEvent.ACTION_UP:
                if (pressed) {
                    view.setPressed(false);
                    clickListener.onClick(view);
                }
                break;

            // Leaving the measured area, for example x = -1 or y greater than the height, clears
            // the press, so a later ACTION_UP fires no click.
            case MotionEvent.ACTION_MOVE:
                if (pressed)
                {
                    if (event.getX() < 0 || event.getY() < 0 || event.getX() > view.getMeasuredWidth()
                            || event.getY() > view.getMeasuredHeight()) {
                        pressed = false;
                        view.setPressed(false);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                view.setPressed(false);
                break;
            }

            // Every action is reported as consumed once a click listener exists, including actions
            // that no case handles.
            result = true;
        }

        return result;
    }
}
