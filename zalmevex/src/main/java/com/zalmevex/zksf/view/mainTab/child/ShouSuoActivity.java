/*
 * Lets the user pick a start or end point from a grouped place list, from a keyword search, or
 * through a map screen, and stores the pick in static ApplicationData fields. readFlag copies the
 * "flag" extra into ApplicationData.flag. That flag decides whether a child click fills the
 * SOUSUO_RESULT_start or SOUSUO_RESULT_end fields, and it is forwarded to the map screen. The
 * initial list and the search results arrive as handler messages that rebuild adapter1, which the
 * click listener reads from. onRestart closes the screen once the coordinates for the current side
 * are already set.
 */
package com.zalmevex.zksf.view.mainTab.child;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.adapter.ClassifyAdapter;
import com.zalmevex.zksf.model.adapter.ShouSuoAdapter;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.biz.ClassifyJsonBiz;
import com.zalmevex.zksf.model.entity.ClassifyEntity;
import com.zalmevex.zksf.model.utils.ToastUtil;
import com.zalmevex.zksf.view.natives.DiTuXuanDianActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShouSuoActivity extends Activity {

	private TextView qidianTextView;// 左上角动态的标识
	private Map<String, List<ClassifyEntity>> map = new HashMap<String, List<ClassifyEntity>>();
	private ShouSuoAdapter adapter;
	private ArrayList<ClassifyEntity> entitieser;
	/**
	 * Replaced by each data message; the child click listener reads name, lon and lat through it.
	 */
	private ClassifyAdapter adapter1;
	private ImageView ivHead;// 左上角动态的图案
	private ProgressBar bar;
	private EditText et;
	private ExpandableListView ex;
	private Button sousuoButton, dituxuandian;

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
	protected void onDestroy() {
		try {
			clearData();
			// Resets the shared start/end flag when this screen goes away, after the list data is
			// cleared.
			ApplicationData.flag = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shou_suo);
		// setView runs first because readFlag and setListeners both use the views it finds.
		try {
			setView();
			setListeners();
			readFlag();
			jsonInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jsonInit() {
		ClassifyJsonBiz classifyJsonBiz = new ClassifyJsonBiz();
		classifyJsonBiz.jsonItForShousuoActivity(this);
	}

	// 读取intent中的起点/终点标识
	private void readFlag() {
		try {
			// If the extra is missing, flag becomes null and the equals call throws; the catch
			// then skips the end-point setup.
			ApplicationData.flag = getIntent().getStringExtra("flag");
			// Only "end" changes the screen. Any other value keeps the label, icon and hint from
			// the layout.
			if (ApplicationData.flag.equals("end")) {
				qidianTextView.setText("终点");
				// 设置左上角的图标
				if (Build.VERSION.SDK_INT < 16) {
					ivHead.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.qidiantubiao_ebd));
				} else {
					ivHead.setBackground(getResources().getDrawable(
							R.drawable.qidiantubiao_ebd));
				}
				et.setHint("请选择或输入终点");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView() {

		ivHead = (ImageView) findViewById(R.id.shousuo_butnimageView1);
		bar = (ProgressBar) findViewById(R.id.progressBar1_sjousuo);
		et = (EditText) findViewById(R.id.editText1_neirong_shoude);
		qidianTextView = (TextView) findViewById(R.id.sousuo_ttttextView1);
		ex = (ExpandableListView) findViewById(R.id.sousuo_expandableListView1fdf);
		ex.setGroupIndicator(null); // 取消前面的箭头图标
		sousuoButton = (Button) findViewById(R.id.sousuo_butuddbutton1);
		dituxuandian = (Button) findViewById(R.id.button1_kaishisouhoude_sear);
	}

	private void setListeners() {
		dituxuandian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(ShouSuoActivity.this,
							DiTuXuanDianActivity.class);
					// Passes the current start/end flag on, so the map screen knows which side it
					// is filling.
					intent.putExtra("flag", ApplicationData.flag);
					startActivity(intent);
				} catch (Exception e) {

				}

			}
		});
		ex.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// 如果点的是起点
				if (ApplicationData.flag.equals("start")) {
					ApplicationData.SOUSUO_RESULT_startNAME = adapter1.getName(
							childPosition, groupPosition);
					ApplicationData.SOUSUO_RESULT_startLON = adapter1.getLon(
							childPosition, groupPosition);
					ApplicationData.SOUSUO_RESULT_startLAT = adapter1.getLat(
							childPosition, groupPosition);
				} else {
					ApplicationData.SOUSUO_RESULT_endNAME = adapter1.getName(
							childPosition, groupPosition);
					ApplicationData.SOUSUO_RESULT_endLON = adapter1.getLon(
							childPosition, groupPosition);
					ApplicationData.SOUSUO_RESULT_endLAT = adapter1.getLat(
							childPosition, groupPosition);
				}
				finish();
				return false;
			}
		});
		findViewById(R.id.shousuo_goback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearData();
						finish();
					}
				});
		sousuoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et.getText().toString().trim().equals("")) {
					et.setError("请输入搜索关键字");
				} else {
					// Clears the old groups before the request. The trimmed keyword is sent
					// exactly as typed.
					clearData();
					ClassifyJsonBiz classifyJsonBiz = new ClassifyJsonBiz();
					classifyJsonBiz.jsonSearchForShouSuoActivity(et.getText()
							.toString().trim(), ShouSuoActivity.this);

				}
			}
		});
	}

	private void clearData() {
		try {
			map.clear();
			ApplicationData.parentData.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On error the input is cleared, the progress bar hidden and a short toast shown.
			case ApplicationData.NET_LINK:
				et.getText().clear();
				bar.setVisibility(View.GONE);
				ToastUtil.showShort(ShouSuoActivity.this, "亲,出错了！");
				break;
			case ApplicationData.GET_CLASSIFY_DATA_SUCCESS:
				map.clear();
				map = (Map<String, List<ClassifyEntity>>) msg.obj;
				adapter1 = new ClassifyAdapter(ShouSuoActivity.this, map,
						"close");
				ex.setAdapter(adapter1);
				ex.setVisibility(View.VISIBLE);
				// A map with no groups changes the hint to the nothing-found text.
				if (map.size() == 0) {
					et.setHint("暂无您想要的内容...");
				}
				break;
			case ApplicationData.GET_CLASSIFY_DATA_SEARCH_SUCCESS:
				map.clear();
				map = (Map<String, List<ClassifyEntity>>) msg.obj;
				adapter1 = new ClassifyAdapter(ShouSuoActivity.this, map, "open");
				ex.setAdapter(adapter1);
				ex.setVisibility(View.VISIBLE);
				// Expands the first group so matches are visible. If group 0 has no children, the
				// hint reports that nothing was found.
				ex.expandGroup(0);
				et.getText().clear();
				if (adapter1.getChildrenCount(0) == 0) {
					et.setHint("暂无您想要的内容...");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onRestart() {
		// Runs when the user returns to this stopped activity. If the side named by flag already
		// has both lon and lat, the screen closes; for example, with flag "end" and
		// SOUSUO_RESULT_endLON and endLAT both set, finish is called. Because the fields are
		// static, values left over from an earlier pick also close it.
		if (ApplicationData.flag.equals("start")) {
			if (ApplicationData.SOUSUO_RESULT_startLON != null
					&& ApplicationData.SOUSUO_RESULT_startLAT != null) {
				finish();
			}
		} else {
			if (ApplicationData.SOUSUO_RESULT_endLON != null
					&& ApplicationData.SOUSUO_RESULT_endLAT != null) {
				finish();
			}
		}
		super.onRestart();
	}
}
