/*
 * Holds a line's start offset in the page text and its hardBreak flag.
 */
package cn.velderio.yueduqi.ui.read;

public class TextLine {
	public int start;
	public boolean hardBreak;

	public TextLine(int start, boolean hardBreak) {
		this.start = start;
		this.hardBreak = hardBreak;
	}
}
