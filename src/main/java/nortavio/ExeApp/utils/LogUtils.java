/*
 * Wraps android.util.Log at debug, warning and error levels, each call passing through only while
 * the constant isDebug flag is true.
 */
package nortavio.ExeApp.utils;

import android.util.Log;

public class LogUtils {

	private static final boolean isDebug = true;
	
	public static void logD(String TAG,String MSG) {
		if (isDebug) {
			Log.d(TAG, MSG);
		}
	}
	
	public static void logW(String TAG,String MSG) {
		if (isDebug) {
			Log.w(TAG, MSG);
		}
	}
	
	public static void logE(String TAG,String MSG) {
		if (isDebug) {
			Log.e(TAG, MSG);
		}
	}
	
}
