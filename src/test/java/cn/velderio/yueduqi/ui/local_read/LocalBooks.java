/*
 * Writes sample books for the local-reading tests into the emulated external storage. A TXT is
 * built from a header line and TXT_CHAPTERS, each title followed by copies of line(i), then
 * encoded in a chosen charset. An EPUB is a zip with a container file, an OPF package, an NCX
 * table of contents, one XHTML file per EPUB_CHAPTERS entry and a PNG cover drawn with Bitmap. The
 * chapter arrays and line are public so tests can match the reader's text against what was
 * written.
 */
package cn.velderio.yueduqi.ui.local_read;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test data put "on the device": a GBK text file with chapters and a small EPUB 2 book, both over
 * the 10 KB the file screens ask for.
 */
public class LocalBooks {
	/**
	 * Index i here also picks the two characters line(i) puts in its body.
	 */
	public static final String[] TXT_CHAPTERS = { "第一章 山门", "第二章 下山", "第三章 入城" };
	public static final String[] EPUB_CHAPTERS = { "第一回 风起", "第二回 云涌" };

	/**
	 * Creates any missing parent folders too; an existing folder is reused, so calling this twice
	 * for the same path works.
	 */
	public static File storage(String dir) {
		File d = new File(Environment.getExternalStorageDirectory(), dir);
		d.mkdirs();
		return d;
	}

	/** The body line of chapter i, repeated to fill the book. */
	public static String line(int i) {
		// Takes two characters at offset 2·i from an eight-character string, so i must be 0 to 3;
		// for example i = 1 takes characters 2 and 3.
		return "这一回写" + "山门下山入城云涌".substring(2 * i, 2 * i + 2) + "，少年背着行囊走在路上。";
	}

	/**
	 * Every line ends with sep, including the last; the text has 1 + 3 × (1 + linesPerChapter)
	 * lines, so 304 lines for 100 per chapter.
	 */
	public static String txt(String sep, int linesPerChapter) {
		StringBuilder sb = new StringBuilder("书名：山河记" + sep);
		for (int i = 0; i < TXT_CHAPTERS.length; i++) {
			sb.append(TXT_CHAPTERS[i]).append(sep);
			for (int j = 0; j < linesPerChapter; j++)
				sb.append(line(i)).append(sep);
		}
		return sb.toString();
	}

	/**
	 * An existing file of that name is overwritten, and Charset.forName throws for an unknown
	 * charset name.
	 */
	public static File writeTxt(File dir, String name, String text, String charset) throws IOException {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(Charset.forName(charset)));
		}
		return f;
	}

	/** A GBK TXT of about 15 KB with CRLF lines. */
	public static File gbkTxt(File dir, String name) throws IOException {
		// Each body line is 18 characters, 36 GBK bytes plus 2 for CRLF, so the 300 body lines
		// alone come to 11400 bytes, past 10 KB (10240 bytes).
		return writeTxt(dir, name, txt("\r\n", 100), "GBK");
	}

	/**
	 * An EPUB 2 book: OPF with title and cover, an NCX with its DOCTYPE in its namespace, XHTML
	 * chapters that start with an empty paragraph.
	 */
	public static File epub(File dir, String name) throws IOException {
		File f = new File(dir, name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			// Compression is off and the mimetype entry is written first, as EPUB readers expect
			// at the start of the archive.
			zip.setLevel(0);
			put(zip, "mimetype", "application/epub+zip");
			// The container points at OEBPS/content.opf, so every later path in the book is under
			// OEBPS.
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>"
					+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			// The cover meta names the manifest item cover-img, and the spine order c1, c2 sets
			// the reading order; hrefs are relative to OEBPS.
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>风云录</dc:title>"
					+ "<dc:identifier id=\"id\">t1</dc:identifier><meta name=\"cover\" content=\"cover-img\"/></metadata>"
					+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
					+ "<item id=\"cover-img\" href=\"images/cover.png\" media-type=\"image/png\"/>"
					+ "<item id=\"c1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
					+ "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
					+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
			StringBuilder ncx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<!DOCTYPE ncx PUBLIC \"-//NISO//DTD ncx 2005-1//EN\" \"http://www.daisy.org/z3986/2005/ncx-2005-1.dtd\">"
					+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
					+ "<docTitle><text>风云录</text></docTitle><navMap>");
			for (int i = 0; i < EPUB_CHAPTERS.length; i++) {
				// One navPoint per chapter, with playOrder counting from 1: i = 1 gives id n1,
				// playOrder 2 and text/ch2.xhtml#top.
				ncx.append("<navPoint id=\"n" + i + "\" playOrder=\"" + (i + 1) + "\"><navLabel><text>")
						.append(EPUB_CHAPTERS[i]).append("</text></navLabel><content src=\"text/ch" + (i + 1)
								+ ".xhtml#top\"/></navPoint>");
			}
			put(zip, "OEBPS/toc.ncx", ncx.append("</navMap></ncx>").toString());
			for (int i = 0; i < EPUB_CHAPTERS.length; i++) {
				StringBuilder html = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">"
						// The second chapter has no title of its own.
						+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
						+ (i == 0 ? "<title>" + EPUB_CHAPTERS[i] + "</title>" : "") + "</head><body><p></p>");
				// Eighty paragraphs per chapter, each a full-width indent, its number, a
				// non-breaking space and the chapter's line.
				for (int j = 0; j < 80; j++)
					html.append("<p>　　第").append(j + 1).append("段&nbsp;").append(line(i)).append("</p>");
				// The file names ch1.xhtml and ch2.xhtml match the manifest's hrefs.
				put(zip, "OEBPS/text/ch" + (i + 1) + ".xhtml", html.append("</body></html>").toString());
			}
			// The cover is binary, so it is written as raw bytes instead of through put.
			zip.putNextEntry(new ZipEntry("OEBPS/images/cover.png"));
			zip.write(png());
			zip.closeEntry();
		}
		return f;
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		// UTF-8 matches the encoding the XML files declare.
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static byte[] png() {
		// An 8 × 12 bitmap filled with one opaque colour; PNG is lossless, so the quality of 100
		// doesn't matter.
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 12, android.graphics.Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF884422);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
