// Stand-in for Umeng's UmengRegistrar. There is no remote push service here, so the device never
// gets a registration id: it is "".
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
