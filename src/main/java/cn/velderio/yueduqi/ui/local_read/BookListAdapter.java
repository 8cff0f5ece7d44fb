/*
 * Adapter that turns the scan activity's files list into BookItemView rows and keeps its state on
 * the activity: at construction it creates the activity's checkedViews list and decodes its
 * checked and unchecked box bitmaps. Rows whose path is already on the bookshelf show the imported
 * label with no checkbox. Other rows reveal the select-all button, show a tick when their path is
 * in selectedPaths and are appended to checkedViews.
 */
package cn.velderio.yueduqi.ui.local_read;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.R;

import java.io.File;
import java.util.ArrayList;

class BookListAdapter extends BaseAdapter{
	
	final ActivityScanningFileList activity;

    public BookListAdapter(ActivityScanningFileList activity) {
        super();
        this.activity = activity;
        activity.checkedViews = new ArrayList<BookItemView>();
        initBitmaps();
    }

	private void initBitmaps() {
        activity.uncheckedBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.uncheckedbox);
        activity.checkedBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.checkedbox);
    }

	@Override
	public int getCount() {
		return activity.files.size();
	}

	@Override
	public Object getItem(int position) {
        // Reads from checkedViews by position, while getCount counts files.
        return activity.checkedViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        BookItemView itemView;
        if (convertView == null) {
            itemView = new BookItemView(activity);
        } else {
            itemView = (BookItemView) convertView;
        }

        itemView.setFile((File) activity.files.get(position));

        if (activity.bookShelf.containsName(((File) activity.files.get(position)).getAbsolutePath())) {
            itemView.setimaCheckView(false);
            itemView.setHasImportView(true);
        } else {
            // Shown once any row that is not yet imported is rendered; this adapter never hides it
            // again.
            if (activity.selectAllButton.getVisibility() != View.VISIBLE) {
                activity.selectAllButton.setVisibility(View.VISIBLE);
            }

            itemView.setHasImportView(false);
            itemView.setimaCheckView(true);

            if (activity.selectedPaths.contains(itemView.getFilePath())) {
                itemView.setCheckState(true, activity.checkedBitmap);
            } else {
                itemView.setCheckState(false, activity.uncheckedBitmap);
            }

            activity.checkedViews.add(itemView);
        }

        return itemView;
    }


}
