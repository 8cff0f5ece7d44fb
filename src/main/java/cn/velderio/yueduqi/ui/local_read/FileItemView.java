package cn.velderio.yueduqi.ui.local_read;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

import java.io.File;

/*
 	one item of the list view.
*/
public class FileItemView extends LinearLayout {
	
	/**
	 * the activity to which this view belongs.
	 */
	final ActivityFileList activity;
	
	/**
	 * the check box, shown for files that can be imported.
	 */
	private ImageView checkIcon;
	
	/**
	 * in the first line of the item, usually showing the file's name.
	 */
	private TextView titleView;
	
	/**
	 * in the second line of the item, usually showing the number of files and the size.
	 */
	private TextView countView;
	
	/**
	 * the view showing the initial letter for grouping.
	 */
	private TextView letterView;
	
	/**
	 * the icon of the file or folder.
	 */
	private ImageView fileIcon;
	
	/**
	 * indicates whether the book has been imported.
	 */
	private TextView importBadge;
	
	/**
	 * the file this entry represents.
	 */
	private File file;
	
	/**
	 * whether the item is checked.
	 */
	boolean checked;
	
	/**
	 * cx inflates the layout; the adapter passes the activity for both arguments.
	 */
	public FileItemView(ActivityFileList activity, Context cx) {
		super(cx);
		this.activity = activity;
		initViews(cx);
	}
	
	private void initViews(Context cx) {
		// With attachToRoot true, the layout's children go into this LinearLayout, so the lookups
		// below find them.
		LayoutInflater.from(cx).inflate(R.layout.file_item, this, true);
		titleView = (TextView) findViewById(R.id.tv_title);
		
		letterView = (TextView) findViewById(R.id.tv_letter);
		
		fileIcon = (ImageView) findViewById(R.id.im_fave);
		
		countView = (TextView) findViewById(R.id.tv_file_count);
		
		checkIcon = (ImageView) findViewById(R.id.im_check);
		
		importBadge = (TextView) findViewById(R.id.tv_import);
	}
	

	
	private File getFile() {
		return file;
	}
	/**
	 * setFile must be called first; the adapter calls it for every row.
	 */
	final String getPath() {
		return file.getAbsolutePath();
	}
	
	final void setFile(File file) {
		this.file = file;
	}
	
	/**
	 * 
	 * @param check
	 * 		true if it is to be checked.
	 */
	public void setCheck(boolean check) {
		if (check) {
			checked = true;
			checkIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.checked));
		} else {
			checked = false;
			checkIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.unchecked));
		}
	}

	/**
	 * Shows whatever the caller passes, for example "12项" or "txt  15.00k".
	 */
	public void setFileCount(String invalidateContent) {
		countView.setText(invalidateContent);
	}
	public void setFileImage(Bitmap folderIcon) {
		fileIcon.setImageBitmap(folderIcon);
	}
	
	public void setHasImportView(boolean visibility) {
		if (visibility)
			importBadge.setVisibility(View.VISIBLE);
		else
			importBadge.setVisibility(View.GONE);
	}
	public void setImaCheck(boolean visibility) {
		if (visibility)
			checkIcon.setVisibility(View.VISIBLE);
		else
			checkIcon.setVisibility(View.GONE);
	}
	
	public void setTvLetter(String string) {
		letterView.setText(string);
	}
	/**
	 * Overload by argument type: boolean sets visibility, String sets the text.
	 */
	public void setTvLetter(boolean visibility) {
		if (visibility)
			letterView.setVisibility(View.VISIBLE);
		else
			letterView.setVisibility(View.GONE);
	}
	public void setTvTitle(String string) {
		titleView.setText(string);
	}

}
