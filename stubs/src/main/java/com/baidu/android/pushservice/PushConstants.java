// A stand-in for the Baidu push SDK, which can't be had here: the one constant the app uses.
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
}
