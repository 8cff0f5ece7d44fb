/*
 * Read-only view of a shelf book returned by Bookshelf.getBook; LocalBook implements it.
 */
package cn.velderio.yueduqi.ui.local_read.shelf;

public interface BookInfo {
	public int getId();
	public String getPath();
	public String getName();
	public String getCoverPath();
	public String getFileType(); 
	public String getFileSize();
}
