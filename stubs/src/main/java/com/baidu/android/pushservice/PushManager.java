// A stand-in for the Baidu push SDK, which can't be had here. startWork binds the app with its
// API key; a successful bind is recorded the way the app's Utils.hasBind reads it ("bind_flag" =
// "ok" in the default preferences), so later starts skip binding. No messages are pushed.
package com.baidu.android.pushservice;

import android.content.Context;
import android.preference.PreferenceManager;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		if (apiKey != null && apiKey.length() > 0) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bind_flag", "ok").commit();
		}
	}
}
