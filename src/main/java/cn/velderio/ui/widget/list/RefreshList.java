package cn.velderio.ui.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView with a pull-down header: releasing a long enough pull asks the controller's listener
 * to load, and onLoadComplete folds the header away again. Without setup it is a plain ListView.
 */
public class RefreshList extends ListView
{
    private RefreshListController controller;

    public RefreshList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Adds the pull header, so call it before setAdapter. The host also sees the list's touches
     * first through its OnTouchListener.
     */
    public void setup(RefreshListController controller, View.OnTouchListener host)
    {
        this.controller = controller;
        controller.attach(this);
        setOnTouchListener(host);
    }

    public void onLoadComplete()
    {
        if (controller != null)
            controller.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (controller != null)
            controller.onTouch(this, event);
        return super.onTouchEvent(event);
    }
}
