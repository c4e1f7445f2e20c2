package com.zalmevex.zksf.model.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class Utils {

	/**
	 * True once the push service has bound this app: the bind sets "bind_flag" to "ok" in the
	 * default preferences.
	 */
	public static boolean hasBind(Context context) {
		String flag = PreferenceManager.getDefaultSharedPreferences(context).getString("bind_flag", "");
		return "ok".equalsIgnoreCase(flag);
	}

	/**
	 * The application's manifest meta-data value for metaKey, or null when there is none.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				return metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
