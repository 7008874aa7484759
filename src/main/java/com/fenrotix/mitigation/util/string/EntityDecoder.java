package com.fenrotix.mitigation.util.string;

/**
 * Character-reference helpers for the work-authorization HTML that travels inside XML.
 */
public class EntityDecoder {

	/**
	 * Writes every character above 127 as a hexadecimal character reference, e.g. "£" becomes
	 * "&#xA3;", so the text parses as XML whatever the transport encoding. Null gives null.
	 */
	public static String encodeCharsToHexaChars(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			int c = text.codePointAt(i);
			if (c > 127) {
				sb.append("&#x").append(Integer.toHexString(c).toUpperCase()).append(';');
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/**
	 * Turns hexadecimal character references ("&#x3C;") back into their characters. Malformed
	 * references are left as they are. Null gives null.
	 */
	public static String hexaCharToHtml(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int semi;
			if (text.startsWith("&#x", i) && (semi = text.indexOf(';', i + 3)) > i + 3 && semi - i <= 9) {
				try {
					sb.appendCodePoint(Integer.parseInt(text.substring(i + 3, semi), 16));
					i = semi + 1;
					continue;
				} catch (IllegalArgumentException e) {
				}
			}
			sb.append(text.charAt(i));
			i++;
		}
		return sb.toString();
	}

	/**
	 * Replaces every occurrence of find with rep, literally (no regular expression). An empty or
	 * null find, or a null text, returns text unchanged.
	 */
	public static String replace(String text, String find, String rep) {
		if (text == null || find == null || find.length() == 0)
			return text;
		return text.replace(find, rep == null ? "" : rep);
	}
}
