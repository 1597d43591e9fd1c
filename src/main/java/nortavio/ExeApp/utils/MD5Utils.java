package nortavio.ExeApp.utils;

import java.security.MessageDigest;

public class MD5Utils {

	// Lower-case hex MD5 of the UTF-8 text.
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// AUTH request parameter: md5(CHECK + USER + TOKEN + pwd).
	public static String getAUTH(String CHECK, String USER, int TOKEN, String pwd) {
		return md5(CHECK + USER + TOKEN + pwd);
	}
}
