/*
 * Stand-in for an outside SDK (an obfuscated EPUB library): cleans a chapter's XHTML so a plain
 * SAX parser can read it. Drops a leading BOM and the DOCTYPE, turns HTML named entities into
 * numeric ones (unknown ones into a space) and escapes a bare '&'.
 */
package b.a.a.a;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class h {
	private static final Pattern ENTITY = Pattern.compile("&([A-Za-z][A-Za-z0-9]*);");
	private static final Map<String, Integer> CODES = new HashMap<String, Integer>();

	static {
		String[] names = { "nbsp", "copy", "reg", "deg", "middot", "laquo", "raquo", "times",
				"ensp", "emsp", "thinsp", "ndash", "mdash", "lsquo", "rsquo", "ldquo", "rdquo",
				"bull", "hellip", "trade" };
		int[] codes = { 160, 169, 174, 176, 183, 171, 187, 215, 8194, 8195, 8201, 8211, 8212,
				8216, 8217, 8220, 8221, 8226, 8230, 8482 };
		for (int i = 0; i < names.length; i++)
			CODES.put(names[i], codes[i]);
	}

	public static String a(String html) {
		String text = html.replaceFirst("^[\\s\\uFEFF]+", "")
				.replaceAll("(?is)<!DOCTYPE[^>\\[]*(\\[.*?\\])?\\s*>", "")
				.replaceAll("&(?![A-Za-z][A-Za-z0-9]*;|#[0-9]+;|#[xX][0-9A-Fa-f]+;)", "&amp;");
		Matcher m = ENTITY.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			Integer code = CODES.get(name);
			String rep = name.matches("amp|lt|gt|quot|apos") ? m.group()
					: code != null ? "&#" + code + ";" : " ";
			m.appendReplacement(out, Matcher.quoteReplacement(rep));
		}
		m.appendTail(out);
		return out.toString();
	}
}
