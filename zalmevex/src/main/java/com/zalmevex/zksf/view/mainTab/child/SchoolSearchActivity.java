/*
 * Shows a grouped place list in an ExpandableListView, lets a keyword search replace it, and
 * stores the tapped entry's coordinates and name in ApplicationData before closing. onCreate asks
 * ClassifyJsonBiz for the full list, and the search button asks it for matches. The handler turns
 * success messages carrying a map into a new ClassifyAdapter. Child clicks resolve entries by
 * pairing the group index with ApplicationData.parentData and then reading map, so both must
 * describe the same groups. clearData empties both when the user goes back and on destroy.
 */
package com.zalmevex.zksf.view.mainTab.child;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.adapter.ClassifyAdapter;
import com.zalmevex.zksf.model.adapter.ShouSuoAdapter;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.biz.ClassifyJsonBiz;
import com.zalmevex.zksf.model.entity.ClassifyEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolSearchActivity extends Activity {

	private ExpandableListView ex;
	private ProgressBar bars;// 仅当第一次加载时才显示
	private EditText seach;
	private Button seacheButton;
	private String data;
	ArrayList<ClassifyEntity> entitieser = new ArrayList<ClassifyEntity>();
	private Map<String, List<ClassifyEntity>> map = new HashMap<String, List<ClassifyEntity>>();
	private ShouSuoAdapter adapter;
	private String flag;
	/**
	 * Holds the same object as this once onCreate runs; the lifecycle callbacks and the dialog use
	 * it as their Context.
	 */
	SchoolSearchActivity context;

	@Override
	protected void onDestroy() {
		try {
			// ApplicationData.parentData is static and outlives this activity, so it has to be
			// emptied here as well.
			clearData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		try {
			// The exception is caught so a failure in StatService cannot keep super.onPause from
			// running.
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
		setContentView(R.layout.activity_school_search);

		// Order matters: setView finds the views that setListeners attaches to, and the initial
		// load is requested last.
		try {
			context = this;
			setView();
			setListeners();
			jsonIni();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void jsonIni() {
		ClassifyJsonBiz classifyJsonBiz = new ClassifyJsonBiz();
		// Starts the full list load; the progress bar stays visible until the handler receives
		// GET_CLASSIFY_DATA_SUCCESS or NET_LINK.
		classifyJsonBiz.jsonIt(context);
	}

	private void setListeners() {
		findViewById(R.id.classify_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							clearData();
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		seacheButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank or whitespace-only input only sets an error on the field and sends no
				// search.
				if (seach.getText().toString().trim().equals("")) {
					seach.setError("请输入搜索关键字");
				} else {

					String sdata = seach.getText().toString().trim();
					// 寝室 is rewritten to 舍 before the query, so "3号寝室" becomes "3号舍". Both
					// branches then make the same jsonSearch call.
					if (sdata.contains("寝室")) {
						sdata = sdata.replace("寝室", "舍");
						ClassifyJsonBiz classifyJsonBiz = new ClassifyJsonBiz();
						classifyJsonBiz.jsonSearch(sdata, SchoolSearchActivity.this);
					} else {
						ClassifyJsonBiz classifyJsonBiz = new ClassifyJsonBiz();
						classifyJsonBiz.jsonSearch(sdata, SchoolSearchActivity.this);
					}

				}
			}
		});
		ex.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Resolves the tapped entry as map[parentData[groupPosition]][childPosition]. The
				// same lookup runs three times to fill lat, lon and name.
				ApplicationData.lat = map
						.get(ApplicationData.parentData.get(groupPosition))
						.get(childPosition).getLat();
				ApplicationData.lon = map
						.get(ApplicationData.parentData.get(groupPosition))
						.get(childPosition).getLon();
				ApplicationData.name = map
						.get(ApplicationData.parentData.get(groupPosition))
						.get(childPosition).getChildName();
				finish();
				return false;
			}
		});
	}

	/**
	 * Empties the local map and the shared static parentData list, so a later screen starts
	 * without these groups.
	 */
	private void clearData() {
		try {
			map.clear();
			ApplicationData.parentData.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView() {
		ex = (ExpandableListView) findViewById(R.id.expandableListView1);
		ex.setGroupIndicator(null); // 取消前面的箭头图标
		bars = (ProgressBar) findViewById(R.id.progressBar1_jieshu);
		seach = (EditText) findViewById(R.id.editText1_shurukuang);
		seacheButton = (Button) findViewById(R.id.search_button1);
	}

	/**
	 * Created during construction on the main thread, so this Handler runs on the main Looper and
	 * may update views directly.
	 */
	public Handler handler = new Handler() {
		private ClassifyAdapter adapter1;

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case ApplicationData.GET_CLASSIFY_DATA_SUCCESS:
				// The old map is cleared before msg.obj takes its place. The full list gets a
				// "close" adapter, while search results use "open" and also expand group 0.
				map.clear();
				map = (Map<String, List<ClassifyEntity>>) msg.obj;
				adapter1 = new ClassifyAdapter(SchoolSearchActivity.this, map,
						"close");
				ex.setAdapter(adapter1);
				bars.setVisibility(View.GONE);
				ex.setVisibility(View.VISIBLE);
				bars.setVisibility(View.GONE);
				seach.getText().clear();
				break;
			case ApplicationData.GET_CLASSIFY_DATA_SEARCH_SUCCESS:
				map.clear();
				map = (Map<String, List<ClassifyEntity>>) msg.obj;
				adapter1 = new ClassifyAdapter(SchoolSearchActivity.this, map,
						"open");
				ex.setAdapter(adapter1);
				bars.setVisibility(View.GONE);
				ex.setVisibility(View.VISIBLE);
				// Expands the first group so matches show at once. If that group has no children,
				// the field hint changes to the nothing-found text.
				ex.expandGroup(0);
				bars.setVisibility(View.GONE);
				seach.getText().clear();
				if (adapter1.getChildrenCount(0) == 0) {
					seach.setHint("暂无您想要的内容...");
				}
				break;

			// On connection failure the progress bar is hidden and a dialog appears; both of its
			// buttons only close it.
			case ApplicationData.NET_LINK:
				bars.setVisibility(View.GONE);
				new AlertDialog.Builder(context).setTitle("连接提示:")
				.setMessage("服务器连接失败,是否重新连接？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;

			default:
				break;
			}
		};
	};
}
