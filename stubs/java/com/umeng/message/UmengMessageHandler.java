// Stand-in for Umeng's UmengMessageHandler. There is no remote push service here, so no message
// ever reaches it; the default notification is none.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}
}
