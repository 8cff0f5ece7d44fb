/*
 * Orders LocalFile entries by path, with equal paths comparing as 0. The path "@" sorts before
 * every other path and "#" after every other path. All other paths compare by String.compareTo, so
 * every path must be non-null.
 */
package cn.velderio.yueduqi.ui.local_read.entries;

import java.util.Comparator;

public class EntryComparator implements Comparator<LocalFile> {
	public int compareEntries(LocalFile file1, LocalFile file2) { 
		if (file1.getPath().equals(file2.getPath())) {
			return 0;
		}
		// Checks for "@" on the left or "#" on the right first, so the pair "@" and "#" returns -1
		// whichever side each is on.
		if (!file1.getPath().equals("@") && !file2.getPath().equals("#")) {
			
		} else {
			return -1;
		}
		
		if (!file1.getPath().equals("#") && !file2.getPath().equals("@")) {
			
		} else {
			return 1;
		}
		
		int res = file1.getPath().compareTo(file2.getPath()); 
		return res;
	}

	
	@Override
	public int compare(LocalFile file1, LocalFile file2) {
		return compareEntries(file1, file2);
	}
}
