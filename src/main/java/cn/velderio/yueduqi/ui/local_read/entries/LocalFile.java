/*
 * Plain holder for one file entry's name, path and File, each set and read through its own
 * accessor. EntryComparator orders instances by the path field.
 */
package cn.velderio.yueduqi.ui.local_read.entries;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * @描述：本地文件实体类
 */
public class LocalFile {
	private String name; // 文件名
	private String path; // 文件路径
	private File file; // 文件
	ArrayList<LocalFile> subEntries = null; // 子文件夹
	String[] extensions = { ".epub", ".txt" }; // 需要过滤的扩展名，数目可调

	public String getName() {
		return name;
	}


	public void setFile(File file) {
		this.file = file;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public File getFile() {
		return file;
	}

}
