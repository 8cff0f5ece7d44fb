/*
 * Stand-in for an outside SDK (an obfuscated EPUB library): reads an EPUB with java.util.zip and
 * the DOM parser. META-INF/container.xml names the OPF; the OPF gives the title (dc:title), the
 * cover, the NCX (spine toc) and the folder that chapter hrefs are relative to.
 */
package a.a.a.b;

import a.a.a.a.b_2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class f {

	/** The OPF entry named by META-INF/container.xml. */
	public b_2 a(String epub, String cs) throws IOException {
		Document container = parse(new b_2(epub, "META-INF/container.xml", cs));
		for (Element rootfile : elements(container, "rootfile")) {
			String path = rootfile.getAttribute("full-path");
			if (path.length() > 0)
				return new b_2(epub, path, cs);
		}
		throw new FileNotFoundException("no OPF in " + epub);
	}

	/** The book title (dc:title) of an OPF entry, or null. */
	public String a(b_2 opf) throws IOException {
		List<Element> titles = elements(parse(opf), "title");
		return titles.isEmpty() ? null : titles.get(0).getTextContent().trim();
	}

	/** The cover image entry, or null when the book names none or it is not in the zip. */
	public b_2 a(String epub, b_2 opf, String cs) throws IOException {
		Document doc = parse(opf);
		String href = null;
		for (Element meta : elements(doc, "meta"))
			if (href == null && "cover".equals(meta.getAttribute("name")))
				href = href(doc, meta.getAttribute("content"));
		for (Element item : elements(doc, "item"))
			if (href == null && (" " + item.getAttribute("properties") + " ").contains(" cover-image "))
				href = item.getAttribute("href");
		if (href == null)
			return null;
		b_2 cover = new b_2(epub, resolve(opf.name, href), cs);
		try (ZipFile zip = new ZipFile(new File(epub), Charset.forName(cs))) {
			return zip.getEntry(cover.name) != null ? cover : null;
		}
	}

	/** The entry for an href relative to the OPF's folder (a #fragment is dropped). */
	public b_2 a(String epub, String href, String cs) throws IOException {
		return new b_2(epub, resolve(a(epub, cs).name, href), cs);
	}

	/** The NCX entry: the manifest item named by the spine's toc attribute. */
	public b_2 b(String epub, String cs) throws IOException {
		b_2 opf = a(epub, cs);
		Document doc = parse(opf);
		String href = null;
		for (Element spine : elements(doc, "spine"))
			href = href(doc, spine.getAttribute("toc"));
		for (Element item : elements(doc, "item"))
			if (href == null && "application/x-dtbncx+xml".equals(item.getAttribute("media-type")))
				href = item.getAttribute("href");
		if (href == null)
			throw new FileNotFoundException("no NCX in " + epub);
		return new b_2(epub, resolve(opf.name, href), cs);
	}

	/** The href of the manifest item with this id, or null. */
	private static String href(Document doc, String id) {
		for (Element item : elements(doc, "item"))
			if (id.length() > 0 && id.equals(item.getAttribute("id")))
				return item.getAttribute("href");
		return null;
	}

	private static List<Element> elements(Document doc, String localName) {
		NodeList nodes = doc.getElementsByTagNameNS("*", localName);
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	private static Document parse(b_2 entry) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// No DTD is fetched from the network.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			return builder.parse(new ByteArrayInputStream(entry.b()));
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(entry.name + ": " + e, e);
		}
	}

	/** The zip entry name for an href relative to the folder of base. */
	private static String resolve(String base, String href) {
		int hash = href.indexOf('#');
		if (hash >= 0)
			href = href.substring(0, hash);
		try {
			href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			// not %-encoded: keep it as it is
		}
		String path = href.startsWith("/") ? href
				: base.substring(0, base.lastIndexOf('/') + 1) + href;
		LinkedList<String> parts = new LinkedList<String>();
		for (String part : path.split("/")) {
			if (part.equals("..")) {
				if (!parts.isEmpty())
					parts.removeLast();
			} else if (part.length() > 0 && !part.equals(".")) {
				parts.add(part);
			}
		}
		return String.join("/", parts);
	}
}
