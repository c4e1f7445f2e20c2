/*
 * Shows a sign-up procedure screen whose five step headers each expand or collapse a detail text,
 * and whose five navigation buttons ask for confirmation before showing a progress dialog. For
 * three of those buttons it builds a searchRoad URL from the fixed startLonLat pair and a fixed
 * end pair and passes it to AllNetLinkBiz.getPoint with this activity. The handler field receives
 * NET_LINK or SEARCHROAD_POINTS messages, dismisses the shared dialogsig, and then either shows a
 * no-route alert or broadcasts the route points and closes the screen. Page statistics are
 * reported through Baidu StatService in onResume and onPause.
 */
package com.zalmevex.zksf.view.mainTab.child;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.biz.AllNetLinkBiz;

public class SignUpActivity extends Activity {

	/**
	 * Detail texts for the five steps, filled in by setViews; doClick toggles their visibility.
	 */
	private TextView tv1, tv2, tv3, tv4, tv5;
	/**
	 * Each flag records whether the matching tv is currently VISIBLE, so the next click on that
	 * header knows which way to toggle.
	 */
	boolean bt1 = false, bt2 = false, bt3 = false, bt4 = false, bt5 = false;
	/**
	 * Start pair used in every route URL, written as "start=<[0]>,<[1]>,0-1".
	 */
	double[] startLonLat = { 114.676992650372, 33.633913232477 };
	/**
	 * Holds the progress dialog from the most recent confirmation; the handler dismisses whichever
	 * one was assigned last.
	 */
	private Dialog dialogsig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		// A failure while binding views or listeners is only printed, so the layout still shows
		// but clicks may then act on null text views.
		try {
			setViews();
			setListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		try {
			// Paired with StatService.onResume below so the statistics library can time how long
			// this page stays in the foreground.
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

	/**
	 * Binds the five detail texts in the same order as bt1 to bt5.
	 */
	private void setViews() {
		tv1 = (TextView) findViewById(R.id.tongyi_text);
		tv2 = (TextView) findViewById(R.id.cauwu_text);
		tv3 = (TextView) findViewById(R.id.lvse_text);
		tv4 = (TextView) findViewById(R.id.sushe_text);
		tv5 = (TextView) findViewById(R.id.hukou_text);

	}

	/**
	 * Only the back button is wired here; the step headers and navigation buttons reach doClick
	 * instead.
	 */
	private void setListeners() {
		findViewById(R.id.back_more_baomingliucheng).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Has the public (View) signature that Android uses for layout onClick attributes, and
	 * dispatches on the clicked view's id.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tongyibaodao:
			// Toggle example: the first click sets tv1 VISIBLE and bt1 true, and the second click
			// sets it GONE and bt1 false.
			if (!bt1) {
				tv1.setVisibility(View.VISIBLE);
				bt1 = true;
			} else {
				tv1.setVisibility(View.GONE);
				bt1 = false;
			}
			break;
		case R.id.daohang_1:
			// Cancel just closes the prompt; only the positive button starts the progress dialog
			// and route request.
			new AlertDialog.Builder(SignUpActivity.this)
					.setTitle("提示:")
					.setMessage("您确定要导航到[统一报到]处吗?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Closes the confirmation prompt before the progress dialog
									// replaces it.
									dialog.dismiss();
									View view = View.inflate(SignUpActivity.this,
											R.layout.login_dialog, null);
									LinearLayout ls = (LinearLayout) view
											.findViewById(R.id.start_progress);
									// Drawable alpha ranges from 0 to 255, so 10 leaves the
									// progress panel background almost fully transparent.
									ls.getBackground().setAlpha(10);
									dialogsig = new Dialog(SignUpActivity.this,
											R.style.dialog);
									dialogsig.setContentView(view);
									// Cancelable, so the back key can close the progress dialog
									// while the request is still outstanding.
									dialogsig.setCancelable(true);
									dialogsig.show();
									// Traced with these values, the query becomes
									// start=114.676992650372,33.633913232477,0-1&end=114.676297847758,33.6349750669509,0-1,
									// where the start values come from Java's double-to-string
									// conversion.
									String url = ApplicationData.BASE_BASE_URL
											+ "/servlet/DataServlet?action=searchRoad&start="
											+ startLonLat[0]
											+ "," + startLonLat[1]
											+ ",0-1&end=" + "114.676297847758"
											+ "," + "33.6349750669509"
											+ ",0-1";
									// The activity is passed along with the URL, and this
									// activity's handler is what dismisses dialogsig when a result
									// message arrives.
									new AllNetLinkBiz().getPoint(url,
											SignUpActivity.this);
								}
							}).create().show();
			break;
		case R.id.caiwujiaofei:
			if (!bt2) {
				tv2.setVisibility(View.VISIBLE);
				bt2 = true;
			} else {
				tv2.setVisibility(View.GONE);
				bt2 = false;
			}
			break;
		case R.id.daohang_2:
			new AlertDialog.Builder(SignUpActivity.this)
					.setTitle("提示:")
					.setMessage("您确定要导航到[财务缴费]处吗?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									View view = View.inflate(SignUpActivity.this,
											R.layout.login_dialog, null);
									LinearLayout ls = (LinearLayout) view
											.findViewById(R.id.start_progress);
									ls.getBackground().setAlpha(10);
									dialogsig = new Dialog(SignUpActivity.this,
											R.style.dialog);
									dialogsig.setContentView(view);
									dialogsig.setCancelable(true);
									dialogsig.show();
									// Same request shape as the first button, differing only in
									// the end pair.
									String url = ApplicationData.BASE_BASE_URL
											+ "/servlet/DataServlet?action=searchRoad&start="
											+ startLonLat[0]
											+ ","
											+ startLonLat[1]
											+ ",0-1&end="
											+ "114.677190145635"
											+ ","
											+ "33.6359955968558" + ",0-1";
									new AllNetLinkBiz().getPoint(url,
											SignUpActivity.this);
								}
							}).create().show();
			break;
		case R.id.lvsetongdao:
			if (!bt3) {
				tv3.setVisibility(View.VISIBLE);
				bt3 = true;
			} else {
				tv3.setVisibility(View.GONE);
				bt3 = false;
			}
			break;
		case R.id.daohang_3:
			new AlertDialog.Builder(SignUpActivity.this)
					.setTitle("提示:")
					.setMessage("您确定要导航到[绿色通道]处吗?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									View view = View.inflate(SignUpActivity.this,
											R.layout.login_dialog, null);
									LinearLayout ls = (LinearLayout) view
											.findViewById(R.id.start_progress);
									ls.getBackground().setAlpha(10);
									dialogsig = new Dialog(SignUpActivity.this,
											R.style.dialog);
									dialogsig.setContentView(view);
									dialogsig.setCancelable(true);
									dialogsig.show();
								}
							}).create().show();
			break;
		case R.id.sushefenpei:
			if (!bt4) {
				tv4.setVisibility(View.VISIBLE);
				bt4 = true;
			} else {
				tv4.setVisibility(View.GONE);
				bt4 = false;
			}
			break;
		case R.id.daohang_4:
			new AlertDialog.Builder(SignUpActivity.this)
					.setTitle("提示:")
					.setMessage("您确定要导航到[宿舍分配]处吗?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									View view = View.inflate(SignUpActivity.this,
											R.layout.login_dialog, null);
									LinearLayout ls = (LinearLayout) view
											.findViewById(R.id.start_progress);
									ls.getBackground().setAlpha(10);
									dialogsig = new Dialog(SignUpActivity.this,
											R.style.dialog);
									dialogsig.setContentView(view);
									dialogsig.setCancelable(true);
									dialogsig.show();
									// The end pair in this URL matches the one used by daohang_1.
									String url = ApplicationData.BASE_BASE_URL
											+ "/servlet/DataServlet?action=searchRoad&start="
											+ startLonLat[0]
											+ ","
											+ startLonLat[1]
											+ ",0-1&end="
											+ "114.676297847758"
											+ ","
											+ "33.6349750669509" + ",0-1";
									new AllNetLinkBiz().getPoint(url,
											SignUpActivity.this);
								}
							}).create().show();
			break;
		case R.id.hukouqianyi:
			if (!bt5) {
				tv5.setVisibility(View.VISIBLE);
				bt5 = true;
			} else {
				tv5.setVisibility(View.GONE);
				bt5 = false;
			}
			break;
		case R.id.daohang_5:
			new AlertDialog.Builder(SignUpActivity.this)
					.setTitle("提示:")
					.setMessage("您确定要导航到[户口迁移]处吗?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									View view = View.inflate(SignUpActivity.this,
											R.layout.login_dialog, null);
									LinearLayout ls = (LinearLayout) view
											.findViewById(R.id.start_progress);
									ls.getBackground().setAlpha(10);
									dialogsig = new Dialog(SignUpActivity.this,
											R.style.dialog);
									dialogsig.setContentView(view);
									dialogsig.setCancelable(true);
									dialogsig.show();
								}
							}).create().show();
			break;
		}
	}

	/**
	 * This handler is created with the activity on the main thread, so messages run on the UI
	 * thread where dialogs can be shown. Only NET_LINK and SEARCHROAD_POINTS are handled; other codes are
	 * ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the SEARCHROAD_POINTS branch uses the intent.
			Intent intent;
			switch (msg.what) {

			// no route available
			case ApplicationData.NET_LINK:
				try {
					// If no confirmation has run yet, dialogsig is null; the resulting exception
					// is caught, so the alert below is still shown.
					if (dialogsig.isShowing()) {
						dialogsig.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				new AlertDialog.Builder(SignUpActivity.this).setTitle("提示:")
						.setMessage("暂无导航路线!").setPositiveButton("确定", null)
						.setNegativeButton("取消", null).create().show();
				break;
			// route points returned in msg.obj
			case ApplicationData.SEARCHROAD_POINTS:
				try {
					// The same guard as above, so a missing dialog does not stop the points from
					// being processed.
					if (dialogsig.isShowing()) {
						dialogsig.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The sender must put a String in msg.obj; any other type fails this cast.
				String points = (String) msg.obj;

				// Three forms count as no result: a null object, the literal text "null" and an
				// empty string.
				if (points == null || points.equals("null")
						|| points.equals("")) {
					new AlertDialog.Builder(SignUpActivity.this).setTitle("提示：")
							.setMessage("暂无导航结果").setNegativeButton("取消", null)
							.setPositiveButton("确定", null).create().show();
				} else {
					intent = new Intent();
					// The points go out by broadcast rather than by starting an activity, so
					// whichever receiver is registered for MAP_SEARCH_TO_MOVE2 draws the route.
					intent.setAction(ApplicationData.MAP_SEARCH_TO_MOVE2);
					intent.putExtra("result", "luxian");
					intent.putExtra("points", points);
					sendBroadcast(intent);
					// Closes this screen once the route has been handed off, returning the user to
					// the previous screen.
					finish();
				}

				break;

			}

		};
	};
}
