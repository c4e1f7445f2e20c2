package com.zalmevex.versionupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.zalmevex.versionupdate.utils.HttpClientPost_Version;

import org.json.JSONObject;

public class Update {
	protected int webCode;
	public String downUrl="";

	protected String WebdownUrl;

	public boolean update(Context ctx, String url) {
		boolean flag = false;
		try {
			String mes = HttpClientPost_Version.post(url);
			if (mes == null) {
				Toast.makeText(ctx, "连接服务器出错!", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject mJson = new JSONObject(mes);
				webCode = Integer.parseInt(mJson.getString("versionCode"));
				WebdownUrl = mJson.getString("downUrl");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		int locationCode;
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			locationCode = info.versionCode;
			if (webCode > locationCode) {
				flag = true;
				downUrl=WebdownUrl;
			}
		} catch (Exception e) {
		}
		return flag;
	}
}
