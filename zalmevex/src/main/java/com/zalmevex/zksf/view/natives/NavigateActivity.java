/*
 * Lets the user pick a start and end point, or tap fixed shortcuts, then builds a searchRoad query
 * on ApplicationData.BASE_BASE_URL and passes it to AllNetLinkBiz.getSearchRoadData while a
 * progress dialog is shown. The chosen endpoints are static ApplicationData fields visible to
 * other screens. onRestart copies their names into the two text views, and clearData wipes them on
 * back or destroy. The public handler closes the dialog, then either reports an empty result or
 * broadcasts the route points with MAP_SEARCH_TO_MOVE2 and finishes.
 */
package com.zalmevex.zksf.view.natives;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.biz.AllNetLinkBiz;
import com.zalmevex.zksf.view.mainTab.child.ShouSuoActivity;

public class NavigateActivity extends Activity {

	/**
	 * Shared by every request path. Each new request overwrites it, and the handler dismisses
	 * whichever dialog it holds when a message arrives.
	 */
	private Dialog dialog;
	private TextView qidianTextView;
	private TextView zhongdianTextView;
	private Button daohang;
	private RelativeLayout daohangbaomingchu;
	private Button  daohangButton;
	/**
	 * Last route string taken from a SEARCHROAD_POINTS message, kept so the broadcast can carry
	 * it.
	 */
	private String points;

	/**
	 * Reports the pause to StatService before the superclass call. A failure there is printed and
	 * ignored so the lifecycle still completes.
	 */
	@Override
	protected void onPause() {
		//百度统计
		try {
			StatService.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		//百度统计
		try {
			StatService.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navigate);
	
		// setView must run first because setListener dereferences the views it looks up. Any
		// exception is swallowed, which can leave some listeners unattached.
		try {
			setView();
			setListener();
		} catch (Exception e) {
		}
	}
	/**
	 * Fixed start pair used by the shortcut paths. With these values each such URL's start segment
	 * reads start=114.677,33.633,0-1.
	 */
	double[] startLonLat={114.677,33.633};
	/**
	 * Shortcut click handler keyed by view id. Each case opens the same progress dialog and
	 * requests a route from startLonLat to its own hard-coded end pair; any other id does nothing.
	 */
	public void doClick(View view){
		switch (view.getId()) {
		case R.id.caiwuchu:
			View views = View.inflate(NavigateActivity.this,	R.layout.login_dialog, null);
			LinearLayout ls = (LinearLayout) views.findViewById(R.id.start_progress);
			// An alpha of 10 out of 255 leaves the progress panel's background almost fully
			// transparent.
			ls.getBackground().setAlpha(10);
			dialog = new Dialog(NavigateActivity.this, R.style.dialog);
			dialog.setContentView(views);
			// Cancelable, so the user can dismiss the dialog with back before a result arrives.
			dialog.setCancelable(true);
			dialog.show();
			
			String url= ApplicationData.BASE_BASE_URL +"/servlet/DataServlet?action=searchRoad&"
					+ "start="+
					startLonLat[0]+","+startLonLat[1]+","+"0"+"-"+"1"+"&end="+
					"114.677190145635"+","+"33.6359955968558"+","+ "0"+"-"+"1";
			
			new AllNetLinkBiz().getSearchRoadData(NavigateActivity.this,url);
			
			break;
		case R.id.shushefenopei:
			View views1 = View.inflate(NavigateActivity.this,	R.layout.login_dialog, null);
			LinearLayout ls1 = (LinearLayout) views1.findViewById(R.id.start_progress);
			ls1.getBackground().setAlpha(10);
			dialog = new Dialog(NavigateActivity.this, R.style.dialog);
			dialog.setContentView(views1);
			dialog.setCancelable(true);
			dialog.show();
			
			String url1= ApplicationData.BASE_BASE_URL +"/servlet/DataServlet?action=searchRoad&"
					+ "start="+
					startLonLat[0]+","+startLonLat[1]+","+"0"+"-"+"1"+"&end="+
					"114.676297847758"+","+"33.6349750669509"+","+ "0"+"-"+"1";
			
			new AllNetLinkBiz().getSearchRoadData(NavigateActivity.this,url1);
			
			break;

		default:
			break;
		}
	}
	/**
	 * 监听事件
	 */
	private void setListener() {
		// The start and end fields open ShouSuoActivity with flag "start" or "end", so the search
		// screen is told which endpoint is being chosen.
		qidianTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NavigateActivity.this,ShouSuoActivity.class);
				intent.putExtra("flag", "start");
				startActivity(intent);
			}
		});
		zhongdianTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NavigateActivity.this,ShouSuoActivity.class);
				intent.putExtra("flag", "end");
				startActivity(intent);
			}
		});
		
		//报名处导航
		daohangbaomingchu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View views = View.inflate(NavigateActivity.this,	R.layout.login_dialog, null);
				LinearLayout ls = (LinearLayout) views.findViewById(R.id.start_progress);
				ls.getBackground().setAlpha(10);
				dialog = new Dialog(NavigateActivity.this, R.style.dialog);
				dialog.setContentView(views);
				dialog.setCancelable(true);
				dialog.show();
				
				// Uses the same end pair as the shushefenopei case, so both lead to the same
				// destination.
				String url= ApplicationData.BASE_BASE_URL +"/servlet/DataServlet?action=searchRoad&"
						+ "start="+
						startLonLat[0]+","+startLonLat[1]+","+"0"+"-"+"1"+"&end="+
						"114.676297847758"+","+"33.6349750669509"+","+ "0"+"-"+"1";
				Log.i("info", "报名处导航:"+url);
				new AllNetLinkBiz().getSearchRoadData(NavigateActivity.this,url);
			}
		});
		
		findViewById(R.id.navigate_back_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored endpoints before finishing, so a later visit starts with none
				// selected.
				clearData();
				finish();
			}
		});
		

		daohang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// All four coordinates are required. If either endpoint is unset the tap does
					// nothing.
					if (ApplicationData.SOUSUO_RESULT_startLON != null
							&& ApplicationData.SOUSUO_RESULT_startLAT != null
							&& ApplicationData.SOUSUO_RESULT_endLON != null
							&& ApplicationData.SOUSUO_RESULT_endLAT != null) {
						// Unlike the shortcuts, each endpoint here writes SOUSUO_RESULT_...LAT
						// before SOUSUO_RESULT_...LON, followed by the same ",0-1" suffix.
						String searchURL = ApplicationData.BASE_BASE_URL +"/servlet/DataServlet?action=searchRoad&"
											+ "start="+ApplicationData.SOUSUO_RESULT_startLAT+","+
											ApplicationData.SOUSUO_RESULT_startLON
											+","+"0"+"-"+"1"+"&end="+ApplicationData.SOUSUO_RESULT_endLAT+","
											+ApplicationData.SOUSUO_RESULT_endLON+","+ "0"+"-"+"1";
						AllNetLinkBiz bll = new AllNetLinkBiz();
						bll.getSearchRoadData(NavigateActivity.this,searchURL);
						//显示进度对话框
						View view = View.inflate(NavigateActivity.this,	R.layout.login_dialog, null);
						LinearLayout ls = (LinearLayout) view.findViewById(R.id.start_progress);
						ls.getBackground().setAlpha(10);
						dialog = new Dialog(NavigateActivity.this, R.style.dialog);
						dialog.setContentView(view);
						dialog.setCancelable(true);
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * 初始化界面
	 */
	private void setView() {
		daohang = (Button) findViewById(R.id.navigate_daohanganniuutton1);
		qidianTextView = (TextView) findViewById(R.id.navigate_rl_rl_lin_editText1);
		zhongdianTextView = (TextView) findViewById(R.id.navigate_tteditText2);
		daohangbaomingchu = (RelativeLayout) findViewById(R.id.navigate_rl_sc_li_relati);
	}
	
	@Override
	protected void onRestart() {
		// Runs when the activity returns after being stopped. Only the text view named by
		// ApplicationData.flag is updated, and only when both coordinates of that endpoint are
		// set.
		if (ApplicationData.flag.equals("start") 
				&& ApplicationData.SOUSUO_RESULT_startLON != null
				&& ApplicationData.SOUSUO_RESULT_startLAT != null) {
			qidianTextView.setText(ApplicationData.SOUSUO_RESULT_startNAME);
		}else if (ApplicationData.flag.equals("end") 
				&& ApplicationData.SOUSUO_RESULT_endLON != null
				&& ApplicationData.SOUSUO_RESULT_endLAT != null) {
			zhongdianTextView.setText(ApplicationData.SOUSUO_RESULT_endNAME);
		}
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		try {
			// Errors are swallowed so onDestroy always reaches the superclass call.
			clearData();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	/**
	 * Nulling all six static fields makes the daohang check fail and onRestart skip updates until
	 * new endpoints are stored.
	 */
	public void clearData(){
		ApplicationData.SOUSUO_RESULT_startNAME=null;
		ApplicationData.SOUSUO_RESULT_startLON=null;
		ApplicationData.SOUSUO_RESULT_startLAT=null;
		ApplicationData.SOUSUO_RESULT_endNAME=null;
		ApplicationData.SOUSUO_RESULT_endLON=null;
		ApplicationData.SOUSUO_RESULT_endLAT=null;
	}
	
	/**
	 * 处理路线查询结果
	 */
	public Handler handler = new Handler() {
		// NET_LINK means a network error and SEARCHROAD_POINTS carries the route string in obj. Both dismiss the
		// progress dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ApplicationData.NET_LINK:	
				try {
					Toast.makeText(NavigateActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ApplicationData.SEARCHROAD_POINTS:
				try {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace(); 
				}
				try {
					//获取返回的路线值
					points = (String)msg.obj;
					// Treats null, the literal text "null" and the empty string alike as no route.
					if (points == null || points.equals("null") || points.equals("")) {
						new AlertDialog.Builder(NavigateActivity.this)
						.setTitle("提示：")
						.setMessage("暂无导航结果")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", null).create().show();
					}else {
						//发送广播，在地图页面处理
						Intent intent=new Intent();
						intent.setAction(ApplicationData.MAP_SEARCH_TO_MOVE2);
						intent.putExtra("result", "luxian");
						intent.putExtra("points", points);
						sendBroadcast(intent);
						// Closes this screen only on success. On an empty result the user stays
						// and can choose other endpoints.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
}
