/*
 * SAX handler that turns a navigation map into NavPoint records appended to the list given to the
 * constructor. startElement stores each tag's local name in currentTag. characters keeps the last
 * non-blank text seen under a text tag as chapterTitle. Each content element met inside a navPoint
 * then emits one NavPoint carrying that title, its src attribute and a running index that starts
 * at 0. endElement clears the navPoint region when a navPoint closes.
 */
package cn.velderio.yueduqi.ui.local_read.epub;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NavMapHandler extends DefaultHandler {
	public String currentTag;
	public String chapterTitle; // 每个NavPoint输出的结果，在characters()里被赋值
	public String contentSrc; // 每个NavPoint输出的结果，在startElement()里被赋值
	private int index = 0;
	/**
	 * The constructor replaces this initial list with the caller's list, so records land in the
	 * caller's list.
	 */
	public ArrayList<NavPoint> navPoints = new ArrayList<NavPoint>();
	private boolean inNavPoint = false;

	public NavMapHandler(ArrayList<NavPoint> navPoints) {
		super();
		this.navPoints = navPoints;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// currentTag keeps its value until the next start tag, so text after a closing text tag
		// still reaches this branch; blank chunks are skipped and never overwrite the title.
		if (currentTag.equals("text")) {
			String s = new String(ch, start, length);
			s = s.trim(); // 预处理下
			if (s.length() >= 1) {
				chapterTitle = s;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Matches on localName; the catalog's SAX parser is namespace-aware so it is filled.
		if (localName.equals("navPoint")) {
			inNavPoint = false; // 一个NavPoint“配对”结束后，要初始化inNavPoint成员为false
		} 
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		currentTag = localName;
		
		// With nested navPoints, the first closing navPoint clears the flag even while an outer
		// one is still open.
		if (currentTag.equals("navPoint")) {
			inNavPoint = true;
		} 
		
		if (inNavPoint) // 只有在一个<navPoint ...>和</navPoint>中间的，才用到
		{
			// chapterTitle is never reset, so a navPoint without its own text reuses the previous
			// title. Indexes follow document order: the first content element gets 0, the second
			// gets 1.
			if (currentTag.equals("content")) {
				contentSrc = attributes.getValue("src");
				NavPoint navPoint =new NavPoint();
				navPoint.title=chapterTitle;
				navPoint.src =contentSrc;
				navPoint.index =index++;
				navPoints.add(navPoint);
			}
		} 
	}
};
