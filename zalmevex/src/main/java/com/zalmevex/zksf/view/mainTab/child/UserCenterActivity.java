/*
 * Shows the student's stored profile in a set of text views and reports page visits to Baidu
 * Mobile Stats in onResume and onPause. onCreate keeps the activity in context, then looks up the
 * views and only after that fills them from the "student_Info" SharedPreferences. doClick sends
 * the counsellor-phone view to the dialer and the notice view to NotifyActivity; the back and
 * about views get listeners in setListeners.
 */
package com.zalmevex.zksf.view.mainTab.child;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.view.about.MoreActivity;
import com.zalmevex.zksf.view.about.NotifyActivity;

/**
 * user center;user information and system information
 */
public class UserCenterActivity extends Activity {

	TextView guanyuView;
	private TextView username, adress, userid, usernum, classname, teachername, teacherphone,areaname;
	/**
	 * Set in onCreate and used by the stats calls and by doClick.
	 */
	UserCenterActivity context;
	@Override
	protected void onPause() {
		try {
			// A stats failure is only printed, so super.onPause still runs.
			StatService.onPause(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		try {
			StatService.onResume(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		
		try {
			// Assigned first, because later calls pass context to other APIs.
			context = this;
			setView();
			setListeners();
			initUserData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Public and taking a View, which is the signature a layout onClick handler needs; the view id
	 * picks the action.
	 */
	public void doClick(View view){
		switch (view.getId()) {
		case R.id.fudaoyuandianhua:
			// Dials only when the shown phone text, once trimmed, is non-empty and is not the
			// literal "null".
			if(teacherphone.getText().toString().trim() != null && !teacherphone.getText().toString().trim().equals("") && !teacherphone.getText().toString().trim().equals("null")){
				Uri	uri = Uri.parse("tel:"+teacherphone.getText().toString().trim());
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// press call.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(intent);
			}
			break;
		case R.id.tongzhizhongxin:
			startActivity(new Intent(context,NotifyActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * initial view for user information
	 */
	private void initUserData() {
		try {
			// Each key falls back to "" when it is missing. A value of "" or "null" in any case
			// shows a blank field.
			SharedPreferences preferences = getSharedPreferences(
					"student_Info", MODE_PRIVATE);
			String un = preferences.getString("username",
					"");
			String rn = preferences.getString("adress",
					"");	
			
			String ui = preferences.getString("userid",
					"");
			String unum = preferences.getString("usernum",
					"");
			String cn = preferences.getString("classname",
					"");
			String tn = preferences.getString("teachername",
					"");
			String tp = preferences.getString("teacherphone",
					"");
			String an = preferences.getString("areaname",
					"");

			if (un.equals("") || un.equalsIgnoreCase("null")) {
				username.setText("");
			} else {
				username.setText(un);
			}

			if (rn.equals("") || rn.equalsIgnoreCase("null")) {
				adress.setText("");
			} else {						
				adress.setText(rn);
			}
			if (ui.equals("") || ui.equalsIgnoreCase("null")) {
				userid.setText("");
			} else {
				userid.setText(ui);
			}
			if (unum.equals("") || unum.equalsIgnoreCase("null")) {
				usernum.setText("");
			} else {
				usernum.setText(unum);
			}
			if (cn.equals("") || cn.equalsIgnoreCase("null")) {
				classname.setText("");
			} else {
				classname.setText(cn);
			}
			if (tn.equals("") || tn.equalsIgnoreCase("null")) {
				teachername.setText("");
			} else {
				teachername.setText(tn);
			}
			if (tp.equals("") || tp.equalsIgnoreCase("null")) {
				teacherphone.setText("");
			} else {
				teacherphone.setText(tp);
			}
			// The stored areaname only decides whether anything shows. When it is non-empty, the
			// text comes from ApplicationData.My_RuZhu_FangJian.
			if (an.equals("") || an.equalsIgnoreCase("null")) {
				areaname.setText("");
			} else {
				areaname.setText(ApplicationData.My_RuZhu_FangJian);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before initUserData and setListeners, which use these views.
	 */
	private void setView() {
		guanyuView = (TextView) findViewById(R.id.user_center_guanyujian);
		ScrollView sView=(ScrollView)findViewById(R.id.scrollView1);
		sView.setVerticalScrollBarEnabled(false);
		sView.setHorizontalScrollBarEnabled(false);
		username = (TextView) findViewById(R.id.user_nametextView1);
		adress = (TextView) findViewById(R.id.user_roomnametextView2);
		userid = (TextView) findViewById(R.id.user_xuehaotextView3);
		usernum = (TextView) findViewById(R.id.user_zhunkaozhenghaotextView3);
		classname = (TextView) findViewById(R.id.user_zhuanyebanjitextView3);
		teachername = (TextView) findViewById(R.id.user_fudaoyuantextView3);
		teacherphone = (TextView) findViewById(R.id.user_fudaoyuphonetextView3);
		areaname = (TextView) findViewById(R.id.user_qinshiquyutextView3);

	}

	private void setListeners() {
		// 返回主界面
		findViewById(R.id.user_center_back_more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Opens MoreActivity on top of this screen; this activity stays open.
		guanyuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,
						MoreActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.imageView1_dadianhua).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
}
