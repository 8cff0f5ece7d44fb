package cn.velderio.yueduqi.ui.local_read;

import android.view.View;
import android.widget.AdapterView;

import cn.velderio.yueduqi.ui.local_read.entries.LocalFile;

import java.io.File;

class FileListItemClickListener implements AdapterView.OnItemClickListener {

	final ActivityFileList activity;
	
	FileListItemClickListener(ActivityFileList activity) {
		super();
		this.activity = activity;
	}
	
	@Override   
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// position indexes the adapter's sorted items, not activity.files.
		LocalFile entry = (LocalFile) activity.adapter.getItem(position);
		File file = entry.getFile();
		
		//if the selected item is an epub/txt file, check or uncheck it
		//for importing. otherwise go into the sub-directory.
		if (activity.isSupportedFile(file)) {
			// Rows come from FileListAdapter.getView, so every row is a FileItemView.
			FileItemView eview = (FileItemView)view;
			String filePath = eview.getPath();
			// Books already imported cannot be selected.
			if (activity.bookShelf.containsName(filePath))
				return;
			
			if(activity.selectedPaths.contains(filePath))
				activity.selectedPaths.remove(filePath);
			else
				activity.selectedPaths.add(filePath);
			
			// The check mark is flipped together with selectedPaths so the two stay in step.
			eview.setCheck(!eview.checked);
		} else {
			//remember the scroll position to restore it when going back up.
			activity.scrollStack.push(
					activity.listView.getFirstVisiblePosition());
			activity.loadDirectory(entry.getFile());
			// A new folder starts at the top; the old position was pushed above so going up can
			// restore it.
			activity.listView.setSelection(0);
		}
		
		activity.updateImportButton();
	}
	
}
