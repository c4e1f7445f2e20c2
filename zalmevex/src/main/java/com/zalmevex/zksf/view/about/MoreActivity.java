/*
 * Shows the more/about screen: a version label, a version check, two share entries, a vendor web
 * page and a link to the feedback screen. A version check shows a cancelable progress dialog,
 * stores it in dialog and calls AllNetLinkBiz.updateVersion. The handler then dismisses that
 * dialog and reports a server failure or that the app is current, or offers to start UpdataService
 * when ApplicationData.isUpdate is set. setView must run before setListener, because the listeners
 * are attached to the fields that setView fills.
 */
package com.zalmevex.zksf.view.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.biz.AllNetLinkBiz;
import com.zalmevex.zksf.model.service.UpdataService;
import com.zalmevex.zksf.model.utils.ToastUtil;

public class MoreActivity extends Activity {
	
	private Button fenxiangButton;
	private RelativeLayout banbengengxinRelative;
	private RelativeLayout jishuzhichi;
	private TextView versionView;
	private RelativeLayout banquansuoyou;
	private ProgressDialog dialog;
	/**
	 * Each handled case dismisses dialog, so these messages rely on a version check having stored
	 * one first.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ApplicationData.NET_LINK:
				dialog.dismiss();
				ToastUtil.showShort(MoreActivity.this,"访问服务器失败");
				break;
			case ApplicationData.GET_VERSION_SUCCESS_UPDATE:
				dialog.dismiss();
				// isUpdate is read when GET_VERSION_SUCCESS_UPDATE arrives. Only the confirm button starts
				// UpdataService; cancel just closes the prompt.
				if (ApplicationData.isUpdate) {
					// 弹出升级提示窗口
					new AlertDialog.Builder(MoreActivity.this)
							.setTitle("版本提示:")
							.setMessage("发现新版本,是否立即更新?")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									// 开启更新服务UpdataService
									Intent updateIntent = new Intent(MoreActivity.this,
											UpdataService.class);
									startService(updateIntent);
								}
							}).show();
				} else {
					ToastUtil.showShort(MoreActivity.this,"当前已经是最新版本");
				}
				break;
			// Reports the app as current without reading isUpdate.
			case ApplicationData.GET_VERSION_SUCCESS_NO_UPDATE:
				dialog.dismiss();
				ToastUtil.showShort(MoreActivity.this,"当前已经是最新版本");
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request comes before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// If one setup step throws, the steps after it are skipped and the exception is only
		// printed.
		try {
			setView();
			setListener();
			setText();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wrapped so that an exception from the statistics SDK is only printed and super.onPause still
	 * runs; onResume does the same.
	 */
	protected void onPause() {
		try {
			StatService.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	};
	protected void onResume() {
		try {
			StatService.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	};
	
	/**
	 * Shows the installed versionName with a "V" prefix, so "2.1" becomes "V2.1". Any lookup
	 * failure is swallowed and leaves the label as laid out.
	 */
	private void setText() {
		try {
			PackageManager pm=this.getPackageManager();
			PackageInfo pInfo;
			pInfo = pm.getPackageInfo(getPackageName(), 0);
			//PackageInfo.versionName为版本名称，可以定义为字符串形式 ，1.0+之类的
			String text="V"+pInfo.versionName;
			versionView.setText(text);
		} catch (Exception e) {
		}
	}
	private void setView() {
		versionView = (TextView) findViewById(R.id.about_textView_version);
		fenxiangButton=(Button) findViewById(R.id.about_fenxiaogbutton6);
		banbengengxinRelative=(RelativeLayout) findViewById(R.id.more_banbenxinxi);
		banquansuoyou=(RelativeLayout) findViewById(R.id.more_banquansuoyou);
		jishuzhichi=(RelativeLayout) findViewById(R.id.guanyu_jishuzhichi);
	}

	private void setListener() {
		findViewById(R.id.back_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// This button and banbengengxinRelative start the same check, sent to BASE_BASE_URL plus
		// "/app!update".
		findViewById(R.id.banbengengxinbutton2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog=ProgressDialog.show(MoreActivity.this, null, "  正在检测...                 ");
				// Cancelable, so the user can close the dialog with back while the request runs;
				// the handler still calls dismiss on it when the reply comes.
				dialog.setCancelable(true);
				//应用升级请求地址
				String url=ApplicationData.BASE_BASE_URL+"/app!update";
				new AllNetLinkBiz().updateVersion(MoreActivity.this,url);
			}
		});
		banquansuoyou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Same view as fenxiangButton. Shares a text whose download link carries the installed
		// versionCode, so code 5 ends the link with "versioncode=5".
		findViewById(R.id.about_fenxiaogbutton6).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					PackageManager packageManager=getPackageManager();
					PackageInfo packInfo=packageManager.getPackageInfo(getPackageName(),0);
					int localCode=packInfo.versionCode;
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);  
					intent.setType("text/*");  
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");  
					intent.putExtra(Intent.EXTRA_TEXT, "我正在使用："+"示例大学迎新手机客户端，邀请你来一起使用。下载链接："+ApplicationData.BASE_BASE_URL+"/app!downloadApp?versioncode="+localCode);  
					// Sent through a chooser titled with the activity title; the new-task flag
					// starts the chosen app in its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					startActivity(Intent.createChooser(intent, getTitle()));  
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Second share entry. It builds the same intent as the one above with a different message
		// text and catches only NameNotFoundException.
		findViewById(R.id.ruanjianfenxiang).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager packageManager=getPackageManager();
				try {
					PackageInfo packInfo=packageManager.getPackageInfo(getPackageName(),0);
					int localCode=packInfo.versionCode;
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);  
					intent.setType("text/*");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");  
					intent.putExtra(Intent.EXTRA_TEXT, "我正在使用“示例大学”手机客户端，邀请你一起来使用。下载链接："+ApplicationData.BASE_BASE_URL+"/app!downloadApp?versioncode="+localCode);  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					startActivity(Intent.createChooser(intent, getTitle()));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		banbengengxinRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog=ProgressDialog.show(MoreActivity.this, null, "  正在检测...                 ");
				dialog.setCancelable(true);
				//应用升级请求地址
				String url=ApplicationData.BASE_BASE_URL+"/app!update";
				new AllNetLinkBiz().updateVersion(MoreActivity.this,url);
			}
		});
		// Opens WebActivity on the vendor page, passing the page and header as "url" and "title"
		// extras, the same keys NotifyActivity uses.
		jishuzhichi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MoreActivity.this,WebActivity.class);
				intent.putExtra("url","http://www.software-vendor.example/");
				intent.putExtra("title","示例科技");
				startActivity(intent);
			}
		});
		// Opens IdeaActivity, which finishes itself after a successful submit.
		findViewById(R.id.yijianfankui).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MoreActivity.this,IdeaActivity.class);
				startActivity(intent);
			}
		});
	}
}
