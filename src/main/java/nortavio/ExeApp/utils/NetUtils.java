/*
 * Answers connectivity questions from the active network of ConnectivityManager; each public
 * method goes through getInfo, which treats a network that is present but not connected as no
 * network.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	private static NetworkInfo getInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager also counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isConnect(Context context) {
		return getInfo(context) != null;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// 0 = offline, 1 = Wi-Fi, 2 = other (mobile)
	public static int getNetStatus(Context context) {
		NetworkInfo info = getInfo(context);
		if (info == null) {
			return 0;
		}
		// Any connected network that is not Wi-Fi maps to 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
