/*
 * Converts strings to and from Base64 text with Android's Base64 DEFAULT flags, which wrap lines;
 * strings and bytes convert with the platform default charset.
 */
package nortavio.ExeApp.utils;

import android.util.Base64;

public class MyBase64 {
	
	/**
	 * @Description: Base64编码
	 * @param input
	 */
	public static String encode(String input){
		byte[] readerbyte = input.getBytes();
		String reader = new String (Base64.encode(readerbyte,Base64.DEFAULT));
		return reader;
	}
	
	/**
	 * @Description: Base64解码
	 * @param input
	 */
	public static String decode(String input){
		byte[] readerbyte = input.getBytes();
		String reader = new String (Base64.decode(readerbyte,Base64.DEFAULT));
		return reader;
	}

}
