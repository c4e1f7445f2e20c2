/*
 * Hosts a TctMapView map screen with zoom, floor switching through a popup, position markers and
 * route drawing. Map changes come from three places: numbered messages to the handler, broadcasts
 * to ReceiverMapMove (registered in onCreate and unregistered in onDestroy), and click listeners.
 * Most of these paths rebuild the shared static markers list, pass it to refreshMarkers and then
 * call refreshMap so the change is drawn. The route endpoints ps1 and ps2 carry state from a
 * "luxian" broadcast to later "luxian2" broadcasts, and are wiped on a floor change or when the
 * route is cleared. Everything that touches lMaps depends on onCreate having assigned it.
 */
package com.zalmevex.zksf.map.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapControls.Label;
import com.zalmevex.mapview.MapControls.Line;
import com.zalmevex.mapview.MapControls.Marker;
import com.zalmevex.mapview.MapPolygons;
import com.zalmevex.mapview.MapPolygons.Polygon;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.MapView.LMap;
import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.map.myview.CarPackData;
import com.zalmevex.zksf.map.myview.CarPackData.CarSpace;
import com.zalmevex.zksf.map.myview.TctMapView;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.entity.MapColorEntity;
import com.zalmevex.zksf.view.mainTab.MainTabActivity;
import com.zalmevex.zksf.view.natives.NavigateActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "deprecation", "static-access", "rawtypes","unchecked" })
public class BaseMapActivity extends Activity {
	// Static, so one marker list is shared by every instance; onRestart, "luxian" and getGPS clear
	// it before adding, while case 19158 and "luxian2" append to whatever it already holds.
	public static List<Marker> markers = new ArrayList<Marker>();
	public static List<Label> labels = new ArrayList<Label>();
	List<Marker> showallMarkers = new ArrayList<Marker>();
	int current = 0;
	// 用来绘制位置点
	public static Bitmap bmp;
	//路线起点和终点的图标
	private Bitmap startbmp;
	private Bitmap endBmp;
	
	private ReceiverMapMove receiverMapMove;
	BaseMapActivity context;
	
	public TctMapView tmv;
	
	//按钮
	private Button menuRight;
	//标题
	private TextView title;
	//清除导航线
	private Button qinchudaohangxian;
	
	// Marker size for position markers; route start and end markers use 24 instead.
	public static final float SIZE = 20f;
	public static LMap lMap;
	private ProgressDialog bar;
	
	private LMap lMaps;
	
	private PopupWindow popupWindow;
	// Position drawn by message 19158; that case does nothing while this is null.
	static double map[] = null;
	
	private CarPackData carPackData;
	
	// World coordinates of the current route's start and end, set by "luxian" and reused by
	// "luxian2" to redraw the end markers.
	float ps1[] = null,ps2[] = null;
	double realtime[] = null;
	MapView mv;
	// Applies map updates by message code, so senders must use one of the five values below; any
	// other code is ignored.
	public  Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only stores the car park data; case 66 reads its polygons, so this message must
			// arrive before any 66 message.
			case 67:
				try {
					carPackData = (CarPackData) msg.obj;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 65:
				// Dismisses the progress dialog only when it exists and is showing.
				if(bar != null && bar.isShowing()){
					bar.dismiss();
				}		
				break;
			case 19158:
				//绘制用户当前位置和标点
				if(map != null){
					Marker m = lMap.getControls().createMarker(bmp, lMap.getMap().map2World2f(map), SIZE, 0.0f, 0.0f);
					markers.add(m);
					lMap.getControls().refreshMarkers(markers);
					lMap.refreshMap();
				}			
				break;
			case 64:
				try {
					// Centres on a position stored globally by a search; Double.valueOf needs both
					// strings to be numeric, and a bad value is caught and only logged.
					if(ApplicationData.BASEMAP_ONRESTART_SEARCH_LON != null && ApplicationData.BASEMAP_ONRESTART_SEARCH_LAT != null){
						double[] dous = {Double.valueOf(ApplicationData.BASEMAP_ONRESTART_SEARCH_LON),Double.valueOf(ApplicationData.BASEMAP_ONRESTART_SEARCH_LAT)};
						lMaps.setScale(25.01f);
						lMaps.animateTo(dous);
						ArrayList<MapControls.Label> mls = new ArrayList<MapControls.Label>();
						mls.add(lMaps.getControls().createLabel(
								ApplicationData.CUR_PARK_CHEWEI_LABLE_NAME, lMaps.getMap().map2World2f(dous),
								Color.rgb(0x33, 0x66, 0x99), Color.argb(0xc8, 0xcc, 0x99, 0x66), 14, false));
						lMaps.getControls().refreshLabels(mls);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case 66:
				// Colours each polygon from the entries in msg.obj by matching the polygon's obj
				// against each entry's gid parsed as an integer, so gid and color must both be
				// decimal integer strings.
				ArrayList<MapColorEntity> ms = (ArrayList<MapColorEntity>) msg.obj;
				ArrayList<Polygon> list = carPackData.getShowPolygons();
				for(int k = 0;k < list.size(); k++){
					for(int j = 0;j < ms.size(); j++){
						String gid = ms.get(j).getGid();
						if(list.get(k).obj != null){
							// A non-matching entry resets the polygon to the default colour and
							// type "0", and a later match overwrites that and stops the inner
							// loop. For example, with entries [g5, g7] and a polygon matching 7,
							// it is first reset by g5 and then coloured by g7. A polygon that
							// matches no entry ends with the default, and an empty list leaves
							// every polygon unchanged.
							if(list.get(k).obj.equals(Integer.parseInt(gid) )){
								list.get(k).normalColor = Integer.parseInt(ms.get(j).getColor());//气泡的颜色
								
								((CarSpace)list.get(k).obj).type2 = ms.get(j).getType();//气泡的类型
								break;//如果一个气泡找到匹配的颜色，就不再循环
							}else {
								//默认气泡颜色
								list.get(k).normalColor = Color.rgb(0xa0,0xd8,0xf3);
								//设置气泡类型
								((CarSpace)list.get(k).obj).type2 = "0";
							}
						}
					}
				} 
				lMaps.getPolygons().refreshPolygons(list);
				lMaps.refreshMap();
				break;
			default:
				break;
			}

		}
	};
	private double[] douDes;
	@Override
	protected void onRestart() {	
		try {
			// Only runs when another screen has stored a position while this activity was stopped;
			// onPause nulls these fields, so values set earlier are discarded.
			if(ApplicationData.lon != null && ApplicationData.lat != null){
				lMaps.setScale(17.1F);
				double[] dous = {Double.parseDouble(ApplicationData.lat) , Double.parseDouble(ApplicationData.lon)};
				lMaps.animateTo(dous);
				float[] ps = lMaps.getMap().map2World2f(dous);
				Marker m = lMaps.getControls().createMarker(bmp, ps, 24, 0.0f, 0.0f);
				// Replaces all markers with the single position marker and removes any route line.
				markers.clear();
				lMaps.getControls().refreshLines(null);
				markers.add(m);
				lMaps.getControls().refreshMarkers(markers);
				lMaps.refreshMap();
				// Resetting the shared fields makes the jump happen once per stored position, not
				// on every restart.
				ApplicationData.lon = null;
				ApplicationData.lat = null;
				ApplicationData.name = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onRestart();
	}
	@Override
	protected void onPause() {
		try {
			StatService.onPause(this);
			ApplicationData.lat = null;
			ApplicationData.lon = null;
			if(popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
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
		try {
			// The no-title window feature has to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ygctlayout);
			context = this;
			bmp = BitmapFactory.decodeResource(getResources(),R.drawable.marker_home);
			startbmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.qidian);
			endBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.zhongdian);
			receiverMapMove = new ReceiverMapMove();//创建监听器
			IntentFilter fileFilter = new IntentFilter();
			fileFilter.addAction(ApplicationData.MAP_SEARCH_TO_MOVE2);
			// Listens for MAP_SEARCH_TO_MOVE2 broadcasts until onDestroy unregisters the receiver.
			registerReceiver(receiverMapMove, fileFilter);
			tmv = (TctMapView) findViewById(R.id.tct_map_view);
			LayoutParams ll2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tmv.setLayoutParams(ll2);
			// Map bounds in the order min longitude, min latitude, max longitude, max latitude;
			// getGPS uses the same order for its range check.
			douDes = new double[]{114.668,33.631,114.689,33.647};
			tmv.init("周口师范", douDes, new MapPolygons.OnClickListener() {
				@Override
				public void onClick(Polygon polygon, PointUtil pointUtil) {
				}
			}, 0, 1);
			setView();
			// lMaps is read only after the map view has been initialised and the views have been
			// bound.
			lMaps = tmv.getMapview().getLMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int ff = 1;
	String startaId = null;
	String endaId = null;

	/**
	 * 地图页按钮点击事件
	 */
	public void doClick(View V) {
		switch (V.getId()) {
		case R.id.erweiditu_imageButton2:
			// Zooms in by a factor of three and keeps the current rotation and skew, so a scale of
			// 6 becomes 18; the zoom-out button below divides by three instead.
			lMaps.animateTo(lMaps.getScale() * 3, lMaps.getRotateAngle(), lMaps.getSkewAngle());		
			break;
		case R.id.imageButton1_suoxiao:
			lMaps.animateTo(lMaps.getScale() / 3, lMaps.getRotateAngle(), lMaps.getSkewAngle());
			break;
		case R.id.floor_1:
			// If this floor's label is already shown, the click only toggles the popup. Otherwise
			// it loads floor 1, removes labels and route lines, and clears ps1/ps2 so that a later
			// "luxian2" has no stale endpoints. The other floor cases follow the same steps.
			if("1F".equals(menuRight.getText().toString())){
				showCloseWindow();
			}else{
				menuRight.setText("1F");
				showCloseWindow();
				tmv.getFloorMap(0, 1);
				lMaps.getControls().refreshLabels(null);
				lMaps.getControls().refreshLines(null);
				clearPs1Ps2();
			}
			break;
		case R.id.floor_2:
			if("2F".equals(menuRight.getText().toString())){
				showCloseWindow();
			}else{
				menuRight.setText("2F");
				showCloseWindow();
				tmv.getFloorMap(0, 2);
				lMaps.getControls().refreshLabels(null);
				lMaps.getControls().refreshLines(null);
				clearPs1Ps2();
			}
			break;
		case R.id.floor_3:
			if("3F".equals(menuRight.getText().toString())){
				showCloseWindow();
			}else{
				menuRight.setText("3F");
				showCloseWindow();
				tmv.getFloorMap(0, 3);
				lMaps.getControls().refreshLabels(null);
				lMaps.getControls().refreshLines(null);
				clearPs1Ps2();
			}
			
			break;
		case R.id.floor_4:
			if("4F".equals(menuRight.getText().toString())){
				showCloseWindow();
			}else{
				menuRight.setText("4F");
				showCloseWindow();
				tmv.getFloorMap(0, 4);
				lMaps.getControls().refreshLabels(null);
				lMaps.getControls().refreshLines(null);
				clearPs1Ps2();
			}
			break;
		case R.id.floor_5:
			if("5F".equals(menuRight.getText().toString())){
				showCloseWindow();
			}else{
				menuRight.setText("5F");
				showCloseWindow();
				tmv.getFloorMap(0, 5);
				lMaps.getControls().refreshLabels(null);
				lMaps.getControls().refreshLines(null);
				clearPs1Ps2();
			}
			break;
		case R.id.floor_6:
			if("6F".equals(menuRight.getText().toString())){
				showCloseWindow();
			}else{
				menuRight.setText("6F");
				showCloseWindow();
				tmv.getFloorMap(0, 6);
				lMaps.getControls().refreshLabels(null);
				lMaps.getControls().refreshLines(null);
				clearPs1Ps2();
			}
			break;
		case R.id.sanwei:
			Intent it = new Intent(context,SanWeiActivity.class);
			startActivity(it);		
			break;
		case R.id.daohang:
			Intent it5 = new Intent(this, NavigateActivity.class);
			startActivity(it5);
			break;
		case R.id.dingweisss:
			getGPS();
			break;
		case R.id.biaozhus:
			showCloseWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件并设置监听器
	 */
	private void setView() {
		menuRight = (Button) findViewById(R.id.biaozhus);
		title = (TextView) findViewById(R.id.tct_map_view_title);
		qinchudaohangxian = (Button) findViewById(R.id.qinchudaohangyan);
		setListeners();
	}
	
	// Nulling both endpoints is what stops "luxian2" from redrawing route markers after the route
	// is gone.
	private void clearPs1Ps2(){
		try {
			ps1 = null;
			ps2 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setListeners() {
		// Clears the route line and every marker, forgets the endpoints, and hides this button
		// again; "luxian" is what makes it visible.
		qinchudaohangxian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					lMaps.getControls().refreshLines(null);
					lMaps.getControls().refreshMarkers(new ArrayList<Marker>());
					lMaps.refreshMap();
					clearPs1Ps2();
					qinchudaohangxian.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//四个快捷入口
		findViewById(R.id.baomingliucheng).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,MainTabActivity.class);
				intent.putExtra("item", "1");
				startActivity(intent);
			}
		});
		findViewById(R.id.wodeqinshi).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,MainTabActivity.class);
				intent.putExtra("item", "2");
				startActivity(intent);
			}
		});
		findViewById(R.id.xiaoyuansousou).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,MainTabActivity.class);
				intent.putExtra("item", "3");
				startActivity(intent);
			}
		});
		findViewById(R.id.gerenzhongxin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,MainTabActivity.class);
				intent.putExtra("item", "4");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		try {
			//销毁监听器
			unregisterReceiver(receiverMapMove);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// The "result" extra selects the action: "center" resets scale and centre, "luxian" draws a
	// new route, and "luxian2" re-adds the route's end markers. Any other value does nothing. Only
	// NumberFormatException is caught around the body.
	class ReceiverMapMove extends BroadcastReceiver {
		private Marker markerStart;
		private Marker markerEnd;

		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				String result = intent.getStringExtra("result");
				if (result.equals("center")) {
					lMaps.setScale(4f);
					lMaps.setCenter(new double[] { 114.6785, 33.639 });
				}
				if (result.equals("luxian")) {
					String points = intent.getStringExtra("points");
					// The points string ends with one extra character that is cut off before
					// splitting on commas.
					points = points.substring(0, points.length() - 1);
					String[] strs = points.split(",");
					// Rounds the value count down to an even number so values pair up as longitude
					// and latitude. For example, "1,2,3,4," gives the start (1,2) and the end
					// (3,4), while "1,2,3," keeps only (1,2), so the start and the end are the
					// same point.
					double points2[] = new double[strs.length / 2 * 2];
					for (int j = 0; j < points2.length; j++) {
						points2[j] = Double.valueOf(strs[j]);
					}
					double startLon = points2[0];
					double startLat = points2[1];
					double endLon = points2[points2.length - 2];
					double endLat = points2[points2.length - 1];

					qinchudaohangxian.setVisibility(View.VISIBLE);
					Line l = lMaps.getControls().createLine(
							lMaps.getMap().map2World2f(points2), 2,
							Color.RED);
					ArrayList<Line> ls = new ArrayList<Line>();
					ls.add(l);
					lMaps.setScale(17.1f);
					double dous1[] = {startLon, startLat};
					double dous2[] = {endLon,endLat};
					lMaps.animateTo(dous1);
					ps1 = lMaps.getMap().map2World2f(dous1);
					ps2 = lMaps.getMap().map2World2f(dous2);
					markerStart = lMaps.getControls().createMarker(startbmp, ps1, 24, 0.0f , 0.0f);
					markerEnd = lMaps.getControls().createMarker(endBmp, ps2, 24, 0.0f, 0.0f);
					// A new route replaces all existing markers with exactly its start and end
					// markers.
					markers.clear();
					markers.add(markerStart);
					markers.add(markerEnd);
					lMaps.getControls().refreshMarkers(markers);
					lMaps.getControls().refreshLines(ls);
					lMaps.refreshMap();
				}
				
				if (result.equals("luxian2")) {
					try {
						// Appends new start and end markers to the current list without clearing
						// it first.
						if(ps1.length != 0 || ps2.length != 0){
							try {
								markerStart = lMaps.getControls().createMarker(startbmp, ps1, 24, 0.0f , 0.0f);
								markerEnd = lMaps.getControls().createMarker(endBmp, ps2, 24, 0.0f, 0.0f);
								markers.add(markerStart);
								markers.add(markerEnd);
								lMaps.getControls().refreshMarkers(markers);
								lMaps.refreshMap();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 打开或关闭楼层选择器
	 */
	private void showCloseWindow() {
		// The popupWindow field doubles as the open flag: non-null means a popup is shown, so this
		// call closes it, and null means this call opens one.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			openPopulWindow();
		}
	}
	
	/**
	 * 打开选择楼层窗口
	 */
	private void openPopulWindow() {
		View view = View.inflate(context, R.layout.floor_choose_item, null);
		// The popup is not focusable, and it accepts touches outside itself.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation((View) findViewById(R.id.center_qiantaode_map),Gravity.RIGHT, 0, 0);
		// Tapping the popup's own view closes it and nulls the field, so the next toggle opens a
		// fresh popup.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 判断GPS是否开启并定位
	 */
	private void getGPS() {
		try {
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			// 提醒用户去打开gps选项
			if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示:")
				.setMessage("使用定位功能,需要开启您的GPS!您需要现在就开启吗？")
				.setPositiveButton("开启", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 0);
						}
					}).setNegativeButton("取消", null).create();
				dialog.show();
			} else {
				Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					// Only a fix inside the campus frame douDes is shown; outside it, or with
					// no last known GPS fix, the view falls back to the fixed point
					// 114.677,33.633.
					if(location.getLongitude() >= douDes[0] && location.getLatitude() >= douDes[1] && location.getLongitude() <= douDes[2] && location.getLatitude() <= douDes[3]){
						lMaps.setScale(25.01f);
						lMaps.animateTo(new double[] { location.getLongitude(),location.getLatitude() });
						Marker m = lMaps.getControls().createMarker(bmp,lMaps.getMap().map2World2f(new double[] { location.getLongitude(), location.getLatitude() }), SIZE, 0.0f, 0.0f);
						markers.clear();
						markers.add(m);
						lMaps.getControls().refreshMarkers(markers);
						lMaps.refreshMap();
						markers.clear();
					}else{
						Toast.makeText(this, "您目前所在位置不在学校范围内，地图定位在校门口", Toast.LENGTH_SHORT).show();
						lMaps.setScale(25.01f);
						lMaps.animateTo(new double[] { 114.677,33.633 });
						Marker m = lMaps.getControls().createMarker(bmp,lMaps.getMap().map2World2f(new double[] { 114.677, 33.633 }), SIZE, 0.0f, 0.0f);
						markers.clear();
						markers.add(m);
						lMaps.getControls().refreshMarkers(markers);
						lMaps.refreshMap();
						markers.clear();
					}
				} else {
					Toast.makeText(this, "GPS定位失败，地图定位在校门口", Toast.LENGTH_SHORT).show();
					lMaps.setScale(25.01f);
					lMaps.animateTo(new double[] { 114.677,33.633 });
					Marker m = lMaps.getControls().createMarker(bmp,lMaps.getMap().map2World2f(new double[] { 114.677, 33.633 }), SIZE, 0.0f, 0.0f);
					markers.clear();
					markers.add(m);
					lMaps.getControls().refreshMarkers(markers);
					lMaps.refreshMap();
					markers.clear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	// Time of the last back press that showed the hint; starting at 0 means the first press always
	// shows the hint.
	long touchTime = 0;
	long waitTime = 2000;
	
	@Override
	public void onBackPressed() {
		// 获取当前按键时间
		long currentTime = System.currentTimeMillis();
		// 比较两次按键时间差
		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(this, "再按一次返回键回到桌面", Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			finish();
			return;
		}
	}
}
