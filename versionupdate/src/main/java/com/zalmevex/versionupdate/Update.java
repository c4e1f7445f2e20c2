/*
 * Checks a server for a newer build of the app. update posts to the given URL and reads
 * versionCode, an integer held as a string, and downUrl from the JSON reply. It then compares that
 * code with the installed package's versionCode. If the reply is missing or cannot be parsed, a
 * toast is shown and webCode keeps its earlier value, which is 0 on a fresh object, so the check
 * then reports no update.
 */
package com.zalmevex.versionupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.zalmevex.versionupdate.utils.HttpClientPost;

import org.json.JSONObject;

public class Update {
	protected int webCode;
	protected String WebdownUrl;
	public String downUrl = "";
	public boolean update(Context context, String versionCheckUrl) {
		boolean result = false;
		try {
			String doc = HttpClientPost.post(versionCheckUrl);
			if (doc == null) {
				Toast.makeText(context, "连接服务器出错!", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject json = new JSONObject(doc);
				webCode = Integer.parseInt(json.getString("versionCode"));
				WebdownUrl = json.getString("downUrl");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "连接服务器出错!", Toast.LENGTH_SHORT).show();
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			int curCode = pi.versionCode;
			// Only a strictly greater server code counts. downUrl is copied only in that case, so
			// otherwise it keeps whatever it held before.
			if (webCode > curCode) {
				result = true;
				downUrl = WebdownUrl;
			}
		} catch (Exception e) {

		}
		return result;
	}
}
