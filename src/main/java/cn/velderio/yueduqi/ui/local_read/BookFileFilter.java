/*
 * Accepts directories, and files whose whole name has no @ and ends in txt or epub in any letter
 * case.
 */
package cn.velderio.yueduqi.ui.local_read;

import java.io.File;
import java.io.FileFilter;

class BookFileFilter implements FileFilter {
	
    final ScanBooksTask scanTask;

	BookFileFilter(ScanBooksTask scanTask) {
		this.scanTask = scanTask;
	}

	@Override
	public boolean accept(File file) {
        return file.isDirectory() || file.getName().matches("[^@]+\\.(?i)(txt|epub)$");
    }
}
