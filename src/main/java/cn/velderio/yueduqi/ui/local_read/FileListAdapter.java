/*
 * Turns the LocalFile list built by ActivityFileList into FileItemView rows and indexes them by
 * section. Each entry's path field is its group key: '@' for book files, '?' or an uppercase
 * letter for folders, and a section number is that key's first character code. A row shows a
 * folder or file icon, an item count or an extension with size, an imported badge or a check box
 * depending on the activity's bookshelf, and a check mark taken from the activity's selectedPaths.
 */
package cn.velderio.yueduqi.ui.local_read;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.ui.local_read.entries.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements SectionIndexer{
	
	private Context context;
	final ActivityFileList activity;
	private List items = null;
	private Bitmap folderIcon;
	private Bitmap fileIcon;
	
	public FileListAdapter(ActivityFileList activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
		this.items = new ArrayList();
		folderIcon = BitmapFactory.decodeResource(
				this.activity.getResources(), R.drawable.folder);
		fileIcon = BitmapFactory.decodeResource(
				this.activity.getResources(), R.drawable.file);
	}

	/**
	 * count the supported files and the folders directly under this directory.
	 * the entries are stored in the activity's file list.
	 */
	private int countSupportedFiles(File file) {
		File[] files2 = file.listFiles();
		// Each call assigns a new list to activity.files, replacing the list it held before.
		activity.files = new ArrayList();
		for (File f:files2) {
			if (isSupportedOrDirectory(f)) {
				activity.files.add(f);
			}
		}
		return activity.files.size();
	}
	
	/**
	 * Directories always pass; a plain file passes when its lowercased name ends with one of the
	 * activity's extensions, so 'Book.TXT' matches '.txt'.
	 */
	private boolean isSupportedOrDirectory(File f) {
		boolean result = true;
		if (!f.isDirectory()) {
			String name = f.getName().toLowerCase();
			for (String e:activity.extensions) {
				if(name.endsWith(e)) 
					return result;
			}
			result = false;
		}
		
		return result;
	}

	/**
	 * Returns the text after the last dot, or the input unchanged when there is no dot or the dot
	 * is last: 'a.epub' gives 'epub', while 'notes.' stays 'notes.'.
	 */
	public String getExtension(String fileName) {
		String ext = fileName;
		if (ext != null && ext.length() > 0) {
			int index = ext.lastIndexOf('.');
			if (index > -1 && index < ext.length() - 1) {
				ext = ext.substring(index + 1);
			}
		}
		return ext;
	}
	
	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Returns the first index whose key starts, once uppercased, with the section code, or -1 if
	 * none does. Example: section 65 finds the first folder keyed 'A'.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0 ; i < getCount(); i++) {
			if (((LocalFile) items.get(i)).getPath().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		
		return -1;
	}
	@Override
	public int getSectionForPosition(int position) {
		return ((LocalFile) items.get(position)).getPath().charAt(0);
	}
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalFile entry = (LocalFile) items.get(position);
		FileItemView view;
		
		//reuse the recycled view when there is one.
		if (convertView == null) {
			view = new FileItemView(activity, activity);
		} else {
			view = (FileItemView) convertView;
		}
		
		view.setFile(entry.getFile());
		//show the letter only on the first item of each letter group.
		if (position == getPositionForSection(getSectionForPosition(position))
				&& !entry.getPath().equals("@") && !entry.getPath().equals("?")) {
			view.setTvLetter(true);
			view.setTvLetter(entry.getPath());
		} else {
			// Recycled rows must hide the letter explicitly, or a stale letter from another
			// position would remain.
			view.setTvLetter(false);
		}
		
		// Plain files list as null and so start at zero items; for them, this text is replaced
		// below by extension and size.
		if(entry.getFile().listFiles() == null) {
			view.setFileCount("0项");
		} else {
			view.setFileCount(countSupportedFiles(entry.getFile()) + "项");
		}
		
		if (entry.getFile().isDirectory()) {
			view.setFileImage(folderIcon);
			view.setImaCheck(false);
			view.setHasImportView(false);
		} else {
			view.setFileImage(fileIcon);
			String ext = entry.getFile().getName();
			ext = getExtension(ext.toString());
			// Example: 2560 bytes gives 2.50, shown as 'txt  2.50k'.
			double fileSize = entry.getFile().length() / (double) 1024;
			view.setFileCount(ext + "  " + String.format("%.2f", fileSize) + "k");
			if (activity.bookShelf.containsName(entry.getFile().getAbsolutePath())) {
				view.setHasImportView(true);
				view.setImaCheck(false);
			} else {
				view.setHasImportView(false);
				view.setImaCheck(true);
			}
				
		}
		
		
		// Setting the check on every bind, both ways, keeps recycled rows from carrying another
		// file's mark.
		if (activity.selectedPaths.contains(entry.getFile().getAbsolutePath())) {
			view.setCheck(true);//the book has been selected.
			
		} else {
			view.setCheck(false);
		}
		
		view.setTvTitle(((LocalFile)items.get(position)).getName());
		
		return view;

	}
	
	
}
