package ink.parse;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Turns the content between the RMMessageStart/RMMessageEnd markers into ink XML.
 */
public final class InkDecoder {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private InkDecoder() {
	}

	/**
	 * Content that is already XML is returned as it is; otherwise it is base64 text of the
	 * UTF-8 XML.
	 */
	public static String decode(String src) {
		String text = src.trim();
		if (text.startsWith("<")) {
			return text;
		}
		return new String(Base64.decode(text, Base64.DEFAULT), UTF8);
	}
}
