// Stand-in for Umeng's PushAgent. There is no remote push service here: the agent keeps the
// handler it is given and delivers nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;
	private UmengMessageHandler messageHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}
}
