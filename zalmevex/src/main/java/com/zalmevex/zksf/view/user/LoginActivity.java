/*
 * Login screen that pre-fills saved credentials, validates the student number and password with
 * the server, and on success loads student details and room data before opening the map screen. A
 * login tap stores the entered values in studentID and password and opens a progress dialog. The
 * handler then reads those same fields at each stage: LOGIN_SUCCESS saves or clears the remembered
 * credentials and requests details, and LOGIN_GETDATASUCCESS requests room data and leaves for the
 * map. The failure codes close the dialog and either report the error or offer to retry the
 * validation. On creation the screen may also offer an app update and start the push service.
 */
package com.zalmevex.zksf.view.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.map.ui.BaseMapActivity;
import com.zalmevex.zksf.map.ui.SanWeiActivity;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.biz.AllNetLinkBiz;
import com.zalmevex.zksf.model.biz.GetStudentMessageBiz;
import com.zalmevex.zksf.model.service.UpdataService;
import com.zalmevex.zksf.model.utils.MD5;
import com.zalmevex.zksf.model.utils.Utils;
import com.zalmevex.zksf.view.mainTab.child.SignUpActivity;

import java.util.Calendar;

public class LoginActivity extends Activity {

	private EditText et;
	private CheckBox jizhumima;
	private EditText mima;
	/**
	 * Assigned in onCreate; the lifecycle methods and the handler use it as the activity
	 * reference.
	 */
	LoginActivity context;
	private Dialog dialog;
	/**
	 * Captured on each login tap and reused by the handler for retries, saving credentials and
	 * building the detail request.
	 */
	protected String studentID;
	protected String password;
	/**
	 * Prefix ending in "stuNum=" that is passed to the validation call.
	 */
	public static String XINXI_URL = ApplicationData.VALIDATE_BASE_URL + "/wbjk_validateStuPassword.do?stuNum=";
	/**
	 * LOGIN_SUCCESS appends the student number, the date and the skey to this prefix.
	 */
	String urltString = ApplicationData.STUINFO_BASE_URL + "/wbjk_getStuInfo.do?stuNum=";
	private RadioButton baomingliucheng;
	private RadioButton xiaoyuansousuo;

	@Override
	protected void onPause() {
		try {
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
		setContentView(R.layout.activity_login);
		// setView must run before setListeners and getLoginDataFromSharPref, because both use the
		// views it looks up.
		try {
			context = this;
			setView();
			setListeners();
			updateVersion();
			getLoginDataFromSharPref();
			// Push registration starts only when Utils.hasBind reports no existing binding.
			if (!Utils.hasBind(getApplicationContext())) {
				PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY,
						Utils.getMetaValue(this, "api_key"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateVersion() {
		try {
			// Global flag; Cancel just closes the dialog, while OK starts UpdataService.
			if (ApplicationData.isUpdate) {
				new AlertDialog.Builder(this).setTitle("版本提示:").setMessage("发现新版本,是否立即更新?").setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(LoginActivity.this, UpdataService.class);
								startService(intent);
							}
						}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getLoginDataFromSharPref() {
		// Fields come back empty when nothing was saved or when the last successful login had
		// "remember" unchecked, because that case stores empty strings.
		SharedPreferences logindata = getSharedPreferences("login_data", MODE_PRIVATE);
		String studentID = logindata.getString("studentID", "");
		String password = logindata.getString("password", "");
		String checkstate = logindata.getString("checkstate", "");
		et.setText(studentID);
		mima.setText(password);
		// Only the exact value "checked" ticks the box.
		if (checkstate.equals("checked")) {
			jizhumima.setChecked(true);
		} else {
			jizhumima.setChecked(false);
		}

	}

	private void setView() {
		et = (EditText) findViewById(R.id.login_EditText01);
		jizhumima = (CheckBox) findViewById(R.id.login_checkBox1);
		mima = (EditText) findViewById(R.id.login_mimaeditText1);
		baomingliucheng = (RadioButton) findViewById(R.id.login_radioButton1_baomingliucheng);
		xiaoyuansousuo = (RadioButton) findViewById(R.id.radioButton1_xiaoyuansousuo);
		try {
			// 重置与入住相关的设置
			ApplicationData.isRuZhu = false;
			ApplicationData.parentData.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setListeners() {
		findViewById(R.id.button1login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				studentID = et.getText().toString();
				password = mima.getText().toString();
				// Trimming makes whitespace-only input count as empty. The number is checked
				// before the password, so only one error is shown per tap.
				if (studentID.trim().equals("") && (et.getText() != null)) {
					et.setError("请输入您的准考证号");
				} else if (password.trim().equals("") && (mima.getText() != null)) {
					mima.setError("请输入密码");
				} else {
					// 利用handler 机制，先去访问服务器检验账号信息是否有效，如果有效，再去调用另一个接口获取用户的详细信息
					GetStudentMessageBiz sBiz = new GetStudentMessageBiz();
					// The request is sent before the progress dialog is built. A new dialog is
					// created on every tap, and being cancelable lets the user dismiss it with
					// Back.
					sBiz.validate(LoginActivity.this, studentID, password, XINXI_URL);
					View view = View.inflate(context, R.layout.login_dialog, null);
					LinearLayout ls = (LinearLayout) view.findViewById(R.id.start_progress);
					// An alpha of 20 out of 255 makes the progress background nearly transparent.
					ls.getBackground().setAlpha(20);
					dialog = new Dialog(context, R.style.dialog);
					dialog.setContentView(view);
					dialog.setCancelable(true);
					dialog.show();
				}

			}
		});
		jizhumima.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (jizhumima.isChecked()) {
					jizhumima.setChecked(true);
				} else {
					jizhumima.setChecked(false);
				}
			}
		});

		baomingliucheng.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
				startActivity(intent);
			}
		});

		xiaoyuansousuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SanWeiActivity.class);
				startActivity(intent);

			}
		});

	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ApplicationData.NET_LINK:

				// The progress dialog is closed before the retry prompt. A retry reuses the stored
				// studentID and password but does not show the dialog again.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				new AlertDialog.Builder(context).setTitle("连接提示:").setMessage("服务器连接失败,是否重新连接？")
						.setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								GetStudentMessageBiz sBiz = new GetStudentMessageBiz();
								sBiz.validate(LoginActivity.this, studentID, password, XINXI_URL);
							}
						}).show();
				break;
			case ApplicationData.LOGIN_SUCCESS:
				// 记住密码
				SharedPreferences logindata = getSharedPreferences("login_data", MODE_PRIVATE);
				SharedPreferences.Editor edit = logindata.edit();
				// When unchecked, empty strings overwrite any saved values, so the next launch
				// opens with blank fields.
				if (jizhumima.isChecked()) {
					edit.putString("studentID", studentID);
					edit.putString("password", password);
					edit.putString("checkstate", "checked");
					edit.commit();
				} else {
					edit.putString("studentID", "");
					edit.putString("password", "");
					edit.putString("checkstate", "");
					edit.commit();
				}
				// 验证成功后，应该立刻去访问另一个接口，获取用户的详细信息
				try {
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					// The month is shifted from 0-based to 1-based, and no zero padding is used,
					// so the fifth of March gives "-3-5".
					String date = year + "-" + month + "-" + day;
					String skey = studentID + date + "SKEY_SALT_PLACEHOLDER";
					// skey is the uppercase MD5 of the student number, the date and a fixed
					// suffix; for student "1001" the input starts with "1001" followed by the date
					// string.
					skey = MD5.getDefaultInstance().MD5Encode(skey).toUpperCase();
					String detailUrl = urltString + studentID + "&date=" + date + "&skey=" + skey;
					GetStudentMessageBiz getStudentMessageBiz = new GetStudentMessageBiz();
					getStudentMessageBiz.getDetailMessage(LoginActivity.this, detailUrl);
				} catch (Exception e) {
				}
				break;
			case ApplicationData.LOGIN_FIAL:

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, "账号或密码有误，请重新输入！", Toast.LENGTH_LONG).show();
				break;
			case ApplicationData.LOGIN_GETDATASUCCESS:
				// 如果账号相符，则去请求另一个接口，得到入住的菜单栏当中的内容

				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				StringBuilder urlBuilder = new StringBuilder();
				urlBuilder.append(ApplicationData.BASE_BASE_URL).append("building!selectRoomList?stuNum=");
				String ruzhuDateString = year + "-" + month + "-" + day;
				// This uses the trimmed text of the ID field rather than the stored studentID, so
				// leading and trailing spaces are removed here only.
				String ruzhuSkey = et.getText().toString().trim() + ruzhuDateString + "SKEY_SALT_PLACEHOLDER";
				ruzhuSkey = MD5.getDefaultInstance().MD5Encode(ruzhuSkey).toUpperCase();
				String ruzhuXinxiURL = urlBuilder.toString() + et.getText().toString().trim() + "&date="
						+ ruzhuDateString + "&skey=" + ruzhuSkey;
				Log.i("info", "可选寝室范围: " + ruzhuXinxiURL);
				AllNetLinkBiz allBiz = new AllNetLinkBiz();
				// The room request is only started; the map screen opens right away without
				// waiting for its result.
				allBiz.getRuZhuData(ruzhuXinxiURL, LoginActivity.this.context);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Intent intent = new Intent(context, BaseMapActivity.class);
				startActivity(intent);
				// Finishing removes the login screen from the back stack, so Back from the map
				// does not return to it.
				finish();
				break;
			case ApplicationData.LOGIN_GETDATAFAIL:

				// Reached when validation succeeded but fetching the details failed.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, "服务器连接错误，登陆失败！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
}
