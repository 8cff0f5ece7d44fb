/*
 * SAX handler that gathers the readable text of an XHTML chapter into content. startDocument
 * creates a fresh builder. The head's title text is appended first, and fallbackTitle is used
 * instead when that text is blank. Paragraph text inside body is appended trimmed, and a newline
 * plus a two-character full-width indent follows each paragraph that produced text. reset clears
 * the position flags between documents but leaves text and content as they are.
 */
package cn.velderio.yueduqi.ui.local_read.epub;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BodyTextHandler extends DefaultHandler {
	public String pClass; // 当前<p ...>的localName
	private boolean inParagraph = false; // 是否在<p ...>和</p>中间
	private boolean inBody = false; // 是否在<body ...>和</body>中间
    private boolean inHead = false;
    private boolean inTitle = false;
    private String text = "";
	/**
	 * 采集到的所有文本放在content中
	 */
	public StringBuilder content;
	private String fallbackTitle;
	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (inBody && inParagraph) {
			text = new String(ch, start, length);
			text = text.trim();
			if (text.length() >= 1) {
				if (text.startsWith("　　")) {
					text = text.substring(2, text.length());
				}
				content.append(text);
			} 
		} 
		// Only the first characters callback inside title counts, because the flags are cleared
		// right after it. A whitespace-only chunk writes fallbackTitle instead.
		if (inTitle) {
            text = new String(ch, start, length);
            text = text.trim();
            if (text.length() >= 1) {
                content.append(text);
            } else {
            	content.append(fallbackTitle);
            }
            content.append("\n");
            content.append("　　");
            text = "";
            inTitle = false;
            inHead = false;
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
		if (localName.equals("p")) {
			// text holds the last trimmed chunk, so a paragraph whose final chunk was blank gets
			// no line break.
			if (text.length() > 0) {
				content.append("\n");
				content.append("　　");
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new builder per document, so text from a previously parsed document is not carried
		// over.
		content = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if (inBody) {
			// The p element is matched on its qualified name, and inParagraph is set whenever the
			// local name is non-null.
			if (name.equals("p")) {
				pClass = localName;
				if (pClass != null)
				{
					inParagraph = true;
				} else {
					inParagraph = false;
				}
			}
		}

		if (name.equals("body")) {
			inBody = true;
		}

        // head is matched on the qualified name while title is matched on the local name.
        if (name.equals("head")) {
            inHead = true;
        }

        if (inHead) {
            if (localName.equals("title")) {
                inTitle = true;
            }
        }
	}
	
	public void reset() {
		inBody = false;
		inParagraph = false;
		inHead = false;
		inTitle = false;
	}

	public void setFallbackTitle(String title) {
		fallbackTitle = title;
	}
}
