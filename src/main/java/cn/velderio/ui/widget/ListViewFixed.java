/*
 * ListView whose child drawing catches IndexOutOfBoundsException silently and logs
 * IllegalArgumentException. Either error then ends that frame's drawing instead of propagating.
 * The constructors only forward to ListView.
 */
package cn.velderio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public class ListViewFixed extends ListView
{

    public ListViewFixed(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ListViewFixed(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ListViewFixed(Context context)
    {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        try
        {
            // When an exception is caught, any children not yet drawn in this pass are skipped for
            // that frame.
            super.dispatchDraw(canvas);
        }
        catch (IndexOutOfBoundsException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        	Log.e("test", e.getMessage());
        }
    }
}
