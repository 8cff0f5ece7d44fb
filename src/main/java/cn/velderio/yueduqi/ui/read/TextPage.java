/*
 * One laid-out page, holding its text, its line start offsets and whether layout filled the page.
 */
package cn.velderio.yueduqi.ui.read;

import java.util.Vector;

public class TextPage {
	Vector<TextLine> lines;
	char text[];
	boolean fullPage;

	public TextPage() {
		text = new char[2048]; 
		lines = new Vector<TextLine>();
	}

	public int getTextLength() {
		// Line starts of 0 and 85 give a length of 85.
		if (lines.size() < 2)
			return 0;
		return lines.lastElement().start - lines.firstElement().start;
	}
}
