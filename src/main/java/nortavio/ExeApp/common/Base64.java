/*
 * Thin wrappers over android.util.Base64 for turning bytes into text and back.
 */
package nortavio.ExeApp.common;

public class Base64 {

	// Standard Base64 without line breaks.
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
