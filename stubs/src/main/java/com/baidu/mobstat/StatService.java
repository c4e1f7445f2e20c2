// A stand-in for the Baidu analytics SDK (mobstat), which can't be had here. It keeps only the
// calls the app makes; counting page visits is the SDK's business, so they do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
