/*
 * Splash screen that asks the server for the building list, then for version information, and then
 * opens either the guide or the login screen. Navigation is chained through the handler:
 * GET_CLASSIFY_DATA_SUCCESS starts the version request, and GET_VERSION_SUCCESS_UPDATE or a
 * NET_LINK failure both pick the next screen. That choice depends on the "islook" flag in the
 * "version_look" preferences, which is empty until the first routing completes.
 */
package com.zalmevex.zksf.view.start;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.biz.AllNetLinkBiz;
import com.zalmevex.zksf.model.net.NetWorkUtils;
import com.zalmevex.zksf.model.utils.ToastUtil;
import com.zalmevex.zksf.view.guid.GuideMainActivity;
import com.zalmevex.zksf.view.user.LoginActivity;

public class StartActivity extends Activity {
	/**
	 * Created during activity construction on the main thread, so it runs handleMessage on the
	 * main looper and may touch views and start activities.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ApplicationData.NET_LINK:
				// The toast only tells the user whether the network is off or the server is
				// unreachable; routing still continues below, so a failed connection does not
				// leave the user stuck on the splash screen.
				if (!NetWorkUtils.getNetworkInfo(StartActivity.this)) {
					ToastUtil.showShort(StartActivity.this, "系统发现您的网络未开启,请先开启您的网络连接！");
				} else {
					ToastUtil.showShort(StartActivity.this, "服务器连接失败...");
				}
				try {
					SharedPreferences savedLookInfo = getSharedPreferences("version_look", MODE_PRIVATE);
					String look = savedLookInfo.getString("islook", "");
					// An empty "islook" marks a first launch, which gets the guide; any other
					// stored value, such as "look", sends the user straight to login.
					if (look.equals("")) {
						Intent intent = new Intent(StartActivity.this, GuideMainActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(StartActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					// The flag is written only after the next screen has been started, so the
					// first launch still sees the empty value and shows the guide.
					SharedPreferences saveLookInfo = getSharedPreferences("version_look", MODE_PRIVATE);
					SharedPreferences.Editor edit = saveLookInfo.edit();
					edit.putString("islook", "look");
					edit.commit();
					finish();
				} catch (Exception e) {
					// If routing throws on the network-failure path, the fallback is the guide;
					// the version-success path below falls back to login instead.
					Intent intent = new Intent(StartActivity.this, GuideMainActivity.class);
					startActivity(intent);
					finish();
					e.printStackTrace();
				}

				break;
			// Same routing as the failure path, without a toast.
			case ApplicationData.GET_VERSION_SUCCESS_UPDATE:
				try {
					SharedPreferences savedLookInfo = getSharedPreferences("version_look", MODE_PRIVATE);
					String look = savedLookInfo.getString("islook", "");
					if (look.equals("")) {
						Intent intent = new Intent(StartActivity.this, GuideMainActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(StartActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					SharedPreferences saveLookInfo = getSharedPreferences("version_look", MODE_PRIVATE);
					SharedPreferences.Editor edit = saveLookInfo.edit();
					edit.putString("islook", "look");
					edit.commit();
					finish();
				} catch (Exception e) {
					Intent intent = new Intent(StartActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					e.printStackTrace();
				}
				break;
			case ApplicationData.GET_CLASSIFY_DATA_SUCCESS:
				try {
					StringBuilder url = new StringBuilder();
					// Second step of the startup chain, reached only after the building list
					// succeeded.
					url.append(ApplicationData.BASE_BASE_URL).append("/app!update");
					AllNetLinkBiz aBiz = new AllNetLinkBiz();
					aBiz.startVersion(url.toString(), StartActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		try {
			StatService.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			StatService.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		initData();
	}

	private void initData() {
		try {
			// Starts the chain. Exceptions are discarded here without being logged.
			StringBuilder url = new StringBuilder();
			url.append(ApplicationData.BASE_BASE_URL).append("/building!list");
			AllNetLinkBiz aBiz = new AllNetLinkBiz();
			aBiz.getClassifyData(this, url.toString());
		} catch (Exception e) {
		}
	}

}
