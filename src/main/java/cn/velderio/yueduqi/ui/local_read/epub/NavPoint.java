/*
 * One catalog entry: the chapter title, the src taken from the nav map, and its zero-based
 * position.
 */
package cn.velderio.yueduqi.ui.local_read.epub;

public class NavPoint {
	public String title;
	public String src;
	public int index;
}
