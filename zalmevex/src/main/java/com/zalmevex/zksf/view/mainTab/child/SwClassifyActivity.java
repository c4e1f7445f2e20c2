/*
 * Loads places from the GBK-encoded asset group.txt into three category lists and shows them in an
 * ExpandableListView, one group per category. Typing text and pressing search swaps in a
 * single-group adapter that lists only the places whose names match. Tapping any child copies that
 * place's lon, lat, name and content into static fields of ApplicationData and then finishes the
 * activity, so the opening screen reads the choice from those fields. iniLocalData must run before
 * setListeners, because FenleiAdapter is built from the lists it fills.
 */
package com.zalmevex.zksf.view.mainTab.child;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.entity.SwClassfyEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SwClassifyActivity extends Activity {

	
	private ExpandableListView ex;
	ArrayList<Double[]> lonlat = new ArrayList<Double[]>();
	/**
	 * Group titles, indexed by group position: 0 is dq, 1 is xz, 2 is xy. This order must match
	 * the group indexes used by FenleiAdapter and by the classify click listener.
	 */
	ArrayList<String> parentList = new ArrayList<String>();
	
	/**
	 * Places sorted by the type line in the asset: "xy", "xz" and "dq". These same list objects
	 * are passed to FenleiAdapter and read again by the click listener.
	 */
	ArrayList<SwClassfyEntity> xyList = new ArrayList<SwClassfyEntity>();
	ArrayList<SwClassfyEntity> xzList = new ArrayList<SwClassfyEntity>();
	ArrayList<SwClassfyEntity> dqList = new ArrayList<SwClassfyEntity>();
	
	ArrayList<SwClassfyEntity> xyList1 = new ArrayList<SwClassfyEntity>();
	ArrayList<SwClassfyEntity> xzList1 = new ArrayList<SwClassfyEntity>();
	ArrayList<SwClassfyEntity> dqList1 = new ArrayList<SwClassfyEntity>();
	
	/**
	 * Search matches, in dq, then xz, then xy order; one list object reused across searches.
	 */
	ArrayList<SwClassfyEntity> resultentities = new ArrayList<SwClassfyEntity>();	
	private Button searchButton;
	private EditText searchEdit;
	/**
	 * The text of the latest search; contains() tests it against each place name.
	 */
	protected String sousuoText;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sw_classify);
		// Any exception from setup is only printed, so the screen can open with no list or no
		// listeners.
		try {
			iniLocalData();
			setView();
			setListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Clears the lists before reading, so running it again does not duplicate entries.
	 */
	private void iniLocalData() {
		try {
			parentList.clear();
			xzList.clear();
			xyList.clear();
			dqList.clear();
			parentList.add("党群部门");
			parentList.add("行政部门");
			parentList.add("教学院系");
			
			// each entry: "lon lat", name, detail, type
			BufferedReader br = new BufferedReader(new InputStreamReader(getBaseContext().getAssets().open("group.txt"), "GBK"));
			String point;
			// Each pass reads four lines. The first line is split on a single space, so "113.1
			// 23.2" gives p[0] "113.1" as lon and p[1] "23.2" as lat.
			while((point = br.readLine()) != null){
				String[] p = point.split(" ");
				String name = br.readLine();
				String detail = br.readLine();
				String type = br.readLine();
				// An entry whose type is not one of the three codes is read and then dropped.
				if(type.equals("xz")){
					xzList.add(new SwClassfyEntity(name, p[0], p[1], detail));
				}
				if(type.equals("xy")){
					xyList.add(new SwClassfyEntity(name, p[0], p[1], detail));
				}
				if(type.equals("dq")){
					dqList.add(new SwClassfyEntity(name, p[0], p[1], detail));
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setView() {
		ex = (ExpandableListView) findViewById(R.id.expandableListView1_map_search);
		searchButton = (Button) findViewById(R.id.button1_jnrjewkqbnmsbdnasbd);
		searchEdit = (EditText) findViewById(R.id.secjnfkjewrn_shurukuang);
	}

	/**
	 * Must run after setView, because searchButton and ex are used here.
	 */
	private void setListeners() {
		// 返回主界面
		findViewById(R.id.back_more_baomingliuchengswdfdf).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sousuoText=searchEdit.getText().toString();
				// An empty query only shows an error on the field and leaves the current list in
				// place.
				if(searchEdit.getText().toString().equals("")){
					searchEdit.setError("请输入搜索内容！");
				}else{
				// The same list object is held by ResultAdapter and the click listener, so it is
				// cleared only when a new adapter follows, and an empty search keeps the results.
				resultentities.clear();
				try {
					// Plain String.contains, so the match is case-sensitive and any substring of
					// the name counts; a query that matches nothing gives an empty result group.
					for (int i = 0 ; i < dqList.size(); i++) { 
						if(dqList.get(i).getName().contains(sousuoText)){
							resultentities.add(dqList.get(i));
						}
					}
					for (int i = 0 ; i < xzList.size(); i++) { 
						if(xzList.get(i).getName().contains(sousuoText)){
							resultentities.add(xzList.get(i));
						}
					}
					for (int i = 0 ; i < xyList.size(); i++) { 
						if(xyList.get(i).getName().contains(sousuoText)){
							resultentities.add(xyList.get(i));
						}
					}
					//展示搜索结果
					ex.setAdapter(new ResultAdapter(resultentities));
					// Replaces the classify listener. With a single group, childPosition is a
					// direct index into resultentities.
					ex.setOnChildClickListener(new OnChildClickListener() {
						public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
							ApplicationData.lon = resultentities.get(childPosition).getLon();
							ApplicationData.lat = resultentities.get(childPosition).getLat();
							ApplicationData.name =resultentities.get(childPosition).getName();
							ApplicationData.content =resultentities.get(childPosition).getContent();
							finish();
							return true;
						}
					});
					// Expands the only group so that the matches show at once.
					ex.expandGroup(0);
				} catch (Exception e) {
				}}
			}
			
		
		});
		
		// The default view is the three category groups. A search replaces both this adapter and
		// the listener until the activity is opened again.
		ex.setAdapter(new FenleiAdapter(xyList, xzList, dqList));
		//实现点击之后定位到点的名称
		ex.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Each group position maps to its list: 0 to dq, 1 to xz, 2 to xy. Any other
				// position copies nothing but still finishes the activity.
				if(groupPosition == 0){
					ApplicationData.lon = dqList.get(childPosition).getLon();
					ApplicationData.lat = dqList.get(childPosition).getLat();
					ApplicationData.name = dqList.get(childPosition).getName();
					ApplicationData.content = dqList.get(childPosition).getContent();
				}
				if(groupPosition == 1){
					ApplicationData.lon = xzList.get(childPosition).getLon();
					ApplicationData.lat = xzList.get(childPosition).getLat();
					ApplicationData.name = xzList.get(childPosition).getName();
					ApplicationData.content = xzList.get(childPosition).getContent();
				}
				if(groupPosition == 2){
					ApplicationData.lon = xyList.get(childPosition).getLon();
					ApplicationData.lat = xyList.get(childPosition).getLat();
					ApplicationData.name = xyList.get(childPosition).getName();
					ApplicationData.content = xyList.get(childPosition).getContent();
				}
				finish();
				return true;
			}
		});
	}

	/**
	 * 搜索结果的适配器
	 */
	class ResultAdapter extends BaseExpandableListAdapter {
		
		ArrayList<SwClassfyEntity> entities = new ArrayList<SwClassfyEntity>();
		/**
		 * Stores the caller's list reference, so changes made later to resultentities show up
		 * here.
		 */
		public ResultAdapter(ArrayList<SwClassfyEntity> entities){  
			this.entities = entities;
		}

		@Override
		public int getGroupCount() {
			// One fixed group whose header reads as a result title.
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return entities.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new header view is built on every call and convertView is not reused.
			LinearLayout layout = new LinearLayout(SwClassifyActivity.this);
			layout.setOrientation(LinearLayout.VERTICAL);
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT
		            , LinearLayout.LayoutParams.FILL_PARENT);
		    TextView tView = new TextView(SwClassifyActivity.this);
			tView.setTextSize(20);
			tView.setText("搜索结果:");
		    layout.addView(tView);
			return layout;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row is inflated for each child, showing only the place name.
			View view = View.inflate(SwClassifyActivity.this, R.layout.child_item, null);
			TextView item = (TextView) view.findViewById(R.id.textView1_child_xinxi);
			item.setText(entities.get(childPosition).getName());
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	/**
	 * 搜索栏目的适配器
	 */
	class FenleiAdapter extends BaseExpandableListAdapter {
		ArrayList<SwClassfyEntity> xyList = new ArrayList<SwClassfyEntity>();
		ArrayList<SwClassfyEntity> xzList = new ArrayList<SwClassfyEntity>();
		ArrayList<SwClassfyEntity> dqList = new ArrayList<SwClassfyEntity>();

		/**
		 * The parameters come in xy, xz, dq order, but the groups are shown as dq, xz, xy.
		 */
		public FenleiAdapter(ArrayList<SwClassfyEntity> xyList, ArrayList<SwClassfyEntity> xzList, ArrayList<SwClassfyEntity> dqList){
			this.xyList = xyList;
			this.xzList = xzList;
			this.dqList = dqList;
		}
		
		
		@Override
		public int getGroupCount() {
			// Three groups, one for each title in parentList.
			return 3;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Positions outside 0 to 2 give 0 children.
			int size = 0;
			if (groupPosition == 0) {
				size = dqList.size();
			}
			if(groupPosition == 1){
				size = xzList.size();
			}
			if(groupPosition == 2){
				size = xyList.size();
			}
			return size;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(SwClassifyActivity.this, R.layout.parent_fenlei, null);
			TextView pareTextView = (TextView) view.findViewById(R.id.textView1_swparent_xinxi);
			// The title comes from the outer parentList, indexed by group position.
			pareTextView.setText(parentList.get(groupPosition));
			
			ImageView iv_up_down = (ImageView) view.findViewById(R.id.imageView1_svclassify);
			// The arrow shows up while the group is expanded and down while it is collapsed.
			if(isExpanded){
				iv_up_down.setImageResource(R.drawable.icon_up);
			}else {
				iv_up_down.setImageResource(R.drawable.icon_down);
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = View.inflate(SwClassifyActivity.this, R.layout.child_item, null);
			TextView item = (TextView) view.findViewById(R.id.textView1_child_xinxi);
			if (groupPosition == 0) {
				item.setText(dqList.get(childPosition).getName());
			}
			if(groupPosition == 1){
				item.setText(xzList.get(childPosition).getName());
			}
			if(groupPosition == 2){
				item.setText(xyList.get(childPosition).getName());
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
}
